/*
 * Sends the key of one profile event through the shared input sender: a key-down on press and a
 * key-up on release.
 */
package com.galsario.remote.xpad.action;

import com.galsario.remote.session.input.InputSender;
import com.galsario.remote.xpad.XPadHost;
import com.galsario.remote.xpad.profile.dao.ActionInfo;

public class KeyAction extends Action {
    private final ActionInfo.Event event;
    private final InputSender session;

    public KeyAction(XPadHost context,
                     ActionInfo.Event event) {
        this.event = event;
        this.session = context.getSession();
    }

    @Override
    public void press() {
        // The first sendClick argument marks the direction (0 here, 0x1 on release), and the event
        // code's data field identifies the key.
        session.sendClick(0, event.eCode.data);
    }

    @Override
    public void release() {
        session.sendClick(0x1, event.eCode.data);
    }
}
