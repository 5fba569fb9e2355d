/*
 * Session tracking entry with structure version "2", serialized after the client header as
 * key=value pairs. Every field starts as empty text except rtc, which starts as "0", and all
 * setters return this for chaining. A SessionResult must be set through setType before toString,
 * which otherwise throws AssertionError.
 */
package com.galsario.remote.tracking;

import android.text.TextUtils;

public class SessionRecord implements TrackingEntry {
    private final String version = "2";

    private String type;
    private String loadPath;
    private String sessionType;
    private String serverVersion;
    private String sessionId;
    private String connectionType;
    private String result;
    private String endpoint;
    private String serverOs;
    private String serverIp;
    private String fps;
    private String rtt;
    private String ping;
    private String bandwidth;
    private String drop;
    private String rtc;

    /**
     * Codes stored by setType and printed under key s. RESULT_UNKNOWN carries null, so selecting
     * it leaves the record unprintable, just like passing null.
     */
    public enum SessionResult {
        RESULT_UNKNOWN(null),
        RESULT_NORMAL_TERMINATE("201"),
        RESULT_BACKGROUND_TIMEOUT("202"),
        RESULT_IDLE_TIMEOUT("203"),
        RESULT_DROP("400"),
        RESULT_REJECT("403");

        private final String code;
        private SessionResult(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }

    }

    public SessionRecord() {
        this.type = "";
        this.loadPath = "";
        this.sessionType = "";
        this.endpoint = "";
        this.serverOs = "";
        this.serverVersion = "";
        this.sessionId = "";
        this.serverIp = "";
        this.connectionType = "";
        this.result = "";
        this.fps = "";
        this.rtt = "";
        this.ping = "";
        this.bandwidth = "";
        this.drop = "";
        this.rtc = "0";
    }

    /**
     * Null and RESULT_UNKNOWN both store null here, since neither supplies a code.
     */
    public SessionRecord setType(SessionResult sessionResult) {
        this.type = sessionResult != null ? sessionResult.getCode() : null;
        return this;
    }

    public SessionRecord setSessionType(String sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public SessionRecord setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public SessionRecord setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public SessionRecord setServerOs(String serverOs) {
        this.serverOs = serverOs;
        return this;
    }

    /**
     * Stores the server's version, printed under sv; the record's own structure version stays "2".
     */
    public SessionRecord setServerVersion(String version) {
        this.serverVersion = version;
        return this;
    }

    public SessionRecord setConnectionType(String connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    public SessionRecord setResult(String result) {
        this.result = result;
        return this;
    }

    public SessionRecord setServerIp(String serverIp) {
        this.serverIp = serverIp;
        return this;
    }

    /**
     * The metric fields (fps, rtt, ping, bandwidth, drop) are free text and are printed unchanged,
     * without parsing.
     */
    public SessionRecord setFps(String fps) {
        this.fps = fps;
        return this;
    }

    public SessionRecord setRtt(String rtt) {
        this.rtt = rtt;
        return this;
    }

    public SessionRecord setPing(String ping) {
        this.ping = ping;
        return this;
    }

    public SessionRecord setBandwidth(String bandwidth) {
        this.bandwidth = bandwidth;
        return this;
    }

    public SessionRecord setDrop(String drop) {
        this.drop = drop;
        return this;
    }

    public SessionRecord setRtc(String rtc) {
        this.rtc = rtc;
        return this;
    }

    public SessionRecord setLoadPath(String loadPath) {
        this.loadPath = loadPath;
        return this;
    }

    /*
       sip = server ip address
       st = session type
       sid = session id
       r = result
    */
    @Override
    public String toString() {
        // Only type is checked. A null or empty value throws, and Tracker's catch then drops the
        // event.
        if (TextUtils.isEmpty(this.type)) {
            throw new AssertionError("Connection result should not be null");
        }
        // Keys don't all match field names: t is the structure version, s is the result type, sp
        // carries endpoint, rt is rtt, bw is bandwidth and d is drop. Unset fields print as empty
        // text, or as "null" if a setter was given null.
        return String.format("t=%s,s=%s,lp=%s,st=%s,sv=%s,sid=%s,sp=%s,so=%s,ct=%s,r=%s,sip=%s,fps=%s,rt=%s,ping=%s,bw=%s,d=%s,rtc=%s",
                version, type, loadPath, sessionType, serverVersion, sessionId,
                endpoint, serverOs, connectionType,
                result, serverIp, fps, rtt, ping, bandwidth, drop,
                rtc);
    }
}
