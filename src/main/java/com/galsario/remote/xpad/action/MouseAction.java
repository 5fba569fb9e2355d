/*
 * Maps one profile mouse event to the codes and packed parameters sent on press and release
 * through the shared input sender. The constructor picks a press code and release code per event
 * kind and packs the event data into param2. press and release send a code only when it is
 * positive, so a release code of -1 means release sends nothing.
 */
package com.galsario.remote.xpad.action;

import com.galsario.remote.session.input.InputSender;
import com.galsario.remote.xpad.XPadHost;
import com.galsario.remote.xpad.profile.dao.ActionInfo;

public class MouseAction extends Action {
    private final ActionInfo.Event event;
    private final InputSender      session;
    private final int              pressCode;
    private final int              releaseCode;
    private final long             param1;
    private final long             param2;
    private       float            scale = 1.0f;

    public MouseAction(XPadHost context,
                       ActionInfo.Event event) {
        this.event = event;
        this.session = context.getSession();

        // Any event code not listed reaches the default case and throws IllegalArgumentException,
        // so only mouse-type events can build this action.
        switch (this.event.eCode) {
            case SPECIAL_EVENT:
                pressCode = 0x60;
                releaseCode = -1;
                param1 = event.data1;
                param2 = event.data2;
                break;
            case LEFT_BUTTON_CLICK:
                pressCode = 5;
                releaseCode = 6;
                param1 = 0;
                param2 = 0;
                break;
            case RIGHT_BUTTON_CLICK:
                pressCode = 8;
                releaseCode = 9;
                param1 = 0;
                param2 = 0;
                break;
            case MIDDLE_BUTTON_CLICK:
                pressCode = 14;
                releaseCode = 15;
                param1 = 0;
                param2 = 0;
                break;
            case MOUSE_WHEEL:
                pressCode = event.eCode.data;
                releaseCode = -1; // no release
                param1 = 0;
                // Puts data2 in the high 16 bits and data1 in the low 16 bits, which is the
                // reverse of the move cases below.
                param2 = (event.data2 << 16) & 0xFFFF0000 | (event.data1) & 0x0000FFFF;
                break;
            case MOUSE_MOVE_TO:
            case MOUSE_MOVE_OFFSET:
                pressCode = event.eCode.data;
                releaseCode = -1; // no release
                param1 = 0;
                // Puts data1 in the high 16 bits and data2 in the low 16 bits, e.g. data1 3 and
                // data2 5 give 0x00030005.
                param2 = (event.data1 << 16) & 0xFFFF0000 | (event.data2) & 0x0000FFFF;
                break;
            default:
                throw new IllegalArgumentException("invalid mouse event: " + this.event.eCode);
        }
    }

    @Override
    public void press() {
        if (0 < pressCode)
            sendCode(pressCode);
    }

    @Override
    public void release() {
        if (0 < releaseCode)
            sendCode(releaseCode);
    }

    /**
     * Codes 0x0b and 0x8a skip the packed params and send data1 and data2 multiplied by scale and
     * truncated to int; every other code goes to sendMotion with param1 and param2.
     */
    private void sendCode(int code) {
        switch (code) {
            case 0x0b:
                session.sendWheel((int) (event.data1 * scale), (int) (event.data2 * scale));
                break;
            case 0x8a:  // 138
                session.sendMoveRelative((int) (event.data1 * scale), (int) (event.data2 * scale));
                break;
            default:
                session.sendMotion(code, (int) param1, (int) param2);
                break;
        }
    }
}
