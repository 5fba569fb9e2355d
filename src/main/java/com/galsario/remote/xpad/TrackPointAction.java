/*
 * Turns track-point drag deltas into relative pointer moves on the shared input sender, scaled by
 * the profile's sensitivity. In modes 1 and 2 it also holds a mouse button for the whole drag: it
 * sends the button-down before the first move and the button-up on a zero-delta update.
 */
package com.galsario.remote.xpad;

import com.galsario.remote.session.input.InputSender;
import com.galsario.remote.xpad.action.Action;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;

public class TrackPointAction extends Action {
    private final InputSender session;
    private       float       sensitivity;
    /**
     * Starts true so the first update of a drag sends pressEvent; a zero-delta update sets it
     * again for the next drag.
     */
    private       boolean     pressed      = true;
    private       EventCode   pressEvent;
    private       EventCode   releaseEvent;

    public TrackPointAction(XPadHost context,
                            TrackPointInfo param) {
        this.session = context.getSession();
        this.sensitivity = param.getSensitivity();

        // mode 1 holds the left button while moving, mode 2 the right one
        switch (param.getTpmode()) {
            case 1:
                pressEvent = EventCode.LEFT_BUTTON_DOWN;
                releaseEvent = EventCode.LEFT_BUTTON_UP;
                break;
            case 2:
                pressEvent = EventCode.RIGHT_BUTTON_DOWN;
                releaseEvent = EventCode.RIGHT_BUTTON_UP;
                break;
            default:
                pressEvent = null;
                releaseEvent = null;
                break;
        }
    }

    @Override
    public void update(float dx, float dy) {
        // Each delta is truncated to a whole number before scaling, e.g. dx 25.7 at sensitivity 4
        // gives 25 * 4 / 10 = 10.
        int xx = (int) ((long) dx * sensitivity / 10);
        int yy = (int) (sensitivity * (long) dy / 10);

        if (pressed && (pressEvent != null)) {
            session.sendMotion(pressEvent.data, 0, 0);
            pressed = false;
        }

        session.sendMoveRelative(xx, yy);
        // A (0, 0) update ends the drag: the zero move is still sent first, then the button-up.
        if ((0 == dx) && (0 == dy)) {
            if (releaseEvent != null) {
                pressed = true;
                session.sendMotion(releaseEvent.data, 0, 0);
            }
        }
    }
}
