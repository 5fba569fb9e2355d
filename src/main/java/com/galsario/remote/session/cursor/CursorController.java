/*
 * Remembers whether the cursor was last shown or hidden and sends the hide flag over the shared
 * command channel only when a request changes that state. show() and hide() are synchronized, so
 * the check, the send and the mode update happen as one step per call.
 */
package com.galsario.remote.session.cursor;

import com.galsario.remote.session.command.CommandChannelHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CursorController {
    private final Logger LOG = LoggerFactory.getLogger("ST-View");

    private enum CursorMode {
        UNKNOWN,
        SHOWN,
        HIDDEN;
    }

    /**
     * Starting as UNKNOWN, which matches neither target, makes the first show() or hide() always
     * send.
     */
    private CursorMode mode = CursorMode.UNKNOWN;

    public CursorController() {
    }

    private void setMode(CursorMode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            LOG.trace("CursorMode --> {}", this.mode);
        }
    }

    public synchronized void show() {
        LOG.trace("currentMode:{}", mode);

        if (CursorMode.SHOWN != mode) {
            CommandChannelHolder.getInstance().setCursorHidden(false);
            setMode(CursorMode.SHOWN);
        } else {
            LOG.trace("already in SHOWN");
        }
    }

    public synchronized void hide() {
        LOG.trace("currentMode:{}", mode);

        if (CursorMode.HIDDEN != mode) {
            CommandChannelHolder.getInstance().setCursorHidden(true);
            setMode(CursorMode.HIDDEN);
        } else {
            LOG.trace("already in HIDDEN");
        }
    }

    /**
     * Not synchronized and leaves the mode alone, so the next show() or hide() still skips sending
     * if the mode already matches.
     */
    public void onResume() {
        LOG.trace("");
        CommandChannelHolder.getInstance().sendIconStart();
    }

    public void onPause() {
        LOG.trace("");
        CommandChannelHolder.getInstance().sendIconStop();
    }
}
