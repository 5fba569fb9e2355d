/*
 * Defines the input operations a remote session accepts: binding to a session and service, the
 * screen-to-remote transform, and sends for text, keys, pointer, buttons, wheel and relative
 * motion. The last three methods are the raw primitives, and AbstractInputSender builds the others
 * on sendMotion and sendRelativeMove.
 */
package com.galsario.remote.session.input;

import android.graphics.PointF;

import com.galsario.remote.service.ClientServiceInterface;

public interface InputSender {
    /**
     * attach binds later sends to a session id and service, and detach undoes that binding.
     */
    void attach(long sessionId, ClientServiceInterface service);

    void detach(long sessionId, ClientServiceInterface service);

    void setScale(float scale);

    void setOffset(int offsetX, int offsetY);

    void sendText(CharSequence chunk);

    void sendKey(int keycode);

    void sendPointerEvent(int action, PointF pt, int count);

    void sendButton(int action, int code, int extra);

    void sendClick(int action, int code);

    void sendWheel(int deltaX, int delta);

    void sendKeyCombo(int combo, int keys);

    void sendMoveRelative(int moveX, int moveY);

    void sendMotion(int action, int x, int y);

    void sendPointer(int action, int x, int y);

    void sendRelativeMove(int cmd, int x, int y);
}
