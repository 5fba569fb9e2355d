/*
 * Delivers input to a remote session through a ClientServiceInterface. Pointer-style primitives go
 * out through sendMouse and button or key commands through sendKeyboard, each wrapped in a
 * PointerEvent for the attached session id. attach must run first; until then, and after detach,
 * every send is dropped without notice.
 */
package com.galsario.remote.session.input;

import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.service.ClientServiceInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceInputSender extends AbstractInputSender {

    private final Logger LOG = LoggerFactory.getLogger("ST-InputEvent");

    /**
     * Null until attach and again after detach; each send method checks it.
     */
    private ClientServiceInterface service;
    private long sessionId;

    @Override
    public final void attach(long sessionId, ClientServiceInterface service) {
        this.sessionId = sessionId;
        this.service = service;
    }

    @Override
    public final void detach(long sessionId, ClientServiceInterface service) {
        // The arguments are not compared with the current binding, so any detach call clears it.
        this.sessionId = 0;
        this.service = null;
    }

    @Override
    public final void sendMotion(int action, int x, int y) {
        if (service != null) {
            // The three values go into the PointerEvent in the order they were received.
            service.sendMouse(this.sessionId, new PointerEvent(action, x, y));
        }
    }

    @Override
    public void sendRelativeMove(int action, int x, int y) {
        if (service != null) {
            // the last two values are passed in swapped order
            service.sendKeyboard(this.sessionId, new PointerEvent(action, y, x));
        }
    }

    @Override
    public void sendPointer(int action, int x, int y) {
        if (service != null) {
            service.sendMouse(this.sessionId, new PointerEvent(action, x, y));
        }
    }
}
