/*
 * Turns high-level input calls into the two primitives that subclasses provide: sendMotion for
 * mouse-style events and sendRelativeMove for button and key commands. Coordinates and deltas are
 * packed two to an int, with the second value in the upper 16 bits and the first in the lower 16,
 * so each keeps only its low 16 bits. Pointer positions are first mapped from screen space to
 * remote space with the scale and offset set beforehand. scale starts at 0, so setScale must be
 * called before pointer events map to meaningful positions.
 */
package com.galsario.remote.session.input;

import android.graphics.PointF;
import android.text.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractInputSender implements InputSender {

    private final Logger LOG = LoggerFactory.getLogger("ST-InputEvent");

    private float scale;
    private int offsetX;
    private int offsetY;

    @Override
    public final void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public final void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final void sendWheel(int deltaX, int deltaY) {
        // Example: deltaX -1 and deltaY 3 give 0x0003FFFF; the packed value goes in the x slot and
        // y is 0.
        sendMotion(ControlMessages.CONTROL_MSG_WHEELMOVE, ((deltaY << 16) & 0xFFFF0000) | (deltaX & 0x0000FFFF), 0);
    }

    @Override
    public final void sendMoveRelative(int moveX, int moveY) {
        // Uses the same packing as sendWheel but carries it in the y slot with x set to 0; for
        // example, moveX 70000 keeps only its low 16 bits, 0x1170.
        sendMotion(ControlMessages.CONTROL_MSG_MOVEREL, 0, ((moveY << 16) & 0xFFFF0000) | (moveX & 0x0000FFFF));
    }

    @Override
    public final void sendPointerEvent(int action, PointF point, int extra) {
        try {
            // A null point makes mapPoint return null and the next field access throws; the catch
            // logs the error and nothing is sent.
            PointF pt = mapPoint(point);
            // The int cast truncates mapped coordinates toward zero; extra goes in the x slot and
            // the packed point in y.
            sendMotion(action, extra, ((((int) pt.y) << 16) & 0xFFFF0000) | (((int) pt.x) & 0x0000FFFF));
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("doSendMouse exception\n", e);
        }
    }

    @Override
    public final void sendButton(int action, int code, int extra) {
        // action 0 is sent as command 1, action 1 as command 2
        switch (action) {
            case 0:
                sendRelativeMove(1, code, extra);
                break;
            case 1:
                sendRelativeMove(2, code, extra);
                break;
            default:
                // Any other action is logged and dropped.
                LOG.warn("Unsupported action:{}", action);
                break;
        }
    }

    @Override
    public void sendClick(int action, int code) {
        // -1 fills the extra slot.
        sendButton(action, code, -1);
    }

    @Override
    public final void sendKey(int keycode) {
        // Key presses use command 64 with -1 as the extra value.
        sendRelativeMove(64, keycode, -1);
    }

    @Override
    public final void sendText(CharSequence text) {
        // Null or empty text sends nothing. Each UTF-16 unit goes out as its own key code through
        // the shared instance from InputUtil, so a character outside the basic plane is sent as
        // two surrogate codes.
        if (!TextUtils.isEmpty(text)) {
            char ch;
            int code;
            for (int i = 0; i < text.length(); i++) {
                ch = text.charAt(i);
                code = (int) ch;
                InputUtil.getInstance().sendKey(code);
            }
        }
    }

    @Override
    public final void sendKeyCombo(int combo, int keys) {
        // Command 66 carries the combination and the keys as its two values.
        sendRelativeMove(66, combo, keys);
    }

    /* Convert from the local screen position to remote position. */
    protected final PointF mapPoint(PointF pt) {
        if (pt == null) {
            return null;
        }
        // Example: offset (100, 50), scale 2 and screen point (300, 250) map to (100, 100).
        return new PointF((pt.x - offsetX) / scale, (pt.y - offsetY) / scale);
    }
}
