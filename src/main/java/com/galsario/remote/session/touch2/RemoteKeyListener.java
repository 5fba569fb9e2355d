/*
 * Consumes MENU and BACK key events from a mouse source on API 9 and above, so that the wrapped
 * listener never sees them. Below API 15 it also sends them as pointer button messages; on API 15
 * and above it only consumes them. Every other key goes to the delegate through
 * KeyListenerWrapper.
 */
package com.galsario.remote.session.touch2;

import android.graphics.PointF;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.session.input.InputUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteKeyListener extends KeyListenerWrapper {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    public RemoteKeyListener() {
    }

    public RemoteKeyListener(View.OnKeyListener listener) {
        super(listener);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD &&
                InputUtil.hasFlag(event.getSource(), InputDevice.SOURCE_MOUSE)) {
            // Mouse MENU/BACK keys are sent with the same message types as the tertiary/secondary buttons
            int msgType = -1;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    handled = true;
                    // On API 15 and above the key is consumed but msgType stays -1, so no message
                    // is sent.
                    if (android.os.Build.VERSION.SDK_INT >= 15) {
                        break;
                    }
                    // Actions other than DOWN and UP leave msgType at -1, so the key is consumed
                    // silently.
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            msgType = 14;
                            break;
                        case KeyEvent.ACTION_UP:
                            msgType = 15;
                            break;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    handled = true;
                    if (android.os.Build.VERSION.SDK_INT >= 15) {
                        break;
                    }
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            msgType = 8;
                            break;
                        case KeyEvent.ACTION_UP:
                            msgType = 9;
                            break;
                    }
                    break;
            }
            // The message carries position (0, 0), not the pointer location.
            if (msgType > 0) {
                InputUtil.getInstance().sendPointerEvent(msgType, new PointF(0, 0), 0);
            }
        }

        // The delegate is consulted only for keys not consumed above, including every key from a
        // non-mouse source.
        return handled || super.onKey(v, keyCode, event);
    }
}
