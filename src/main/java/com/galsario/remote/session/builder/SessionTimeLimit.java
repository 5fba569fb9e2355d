/*
 * Holds the time limit and warning settings of one session, built from a service token's session
 * control block.
 */
package com.galsario.remote.session.builder;

import android.os.SystemClock;

import com.galsario.fulong.json.FulongServiceTokenJson;

import java.io.Serializable;

public class SessionTimeLimit implements Serializable {
    public boolean warnShown = false;
    /**
     * the SystemClock.uptimeMillis() right when session started
     */
    public long startTime;
    public boolean timeLimited = false;
    public int maxDuration;
    public String initMsg;
    public int warnTime;
    public String warnMsg;

    public static SessionTimeLimit fromControl(FulongServiceTokenJson.SessionControl control) {
        SessionTimeLimit timelimit = new SessionTimeLimit();
        // SystemClock.uptimeMillis() does not advance during deep sleep, so elapsed time must be
        // measured with the same clock.
        timelimit.startTime = SystemClock.uptimeMillis();
        // timeLimited and warnShown keep their false defaults. A null control throws
        // NullPointerException on this first read.
        timelimit.maxDuration = control.maxDuration;
        timelimit.initMsg = control.initMsg;
        timelimit.warnTime = control.warnTime;
        timelimit.warnMsg = control.warnMsg;

        return timelimit;
    }
}
