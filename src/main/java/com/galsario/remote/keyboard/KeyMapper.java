/*
 * Static tables that turn a soft keyboard's primary code into what the sender needs: a category, a
 * key-code sequence and, for special keys, an action and a device type. Non-negative codes pass
 * through as ordinary key codes. Negative codes name the keyboard's own keys and are sorted by
 * explicit case lists, so a new negative key must be added to every table that should know it.
 */
package com.galsario.remote.keyboard;

import android.view.KeyEvent;

public class KeyMapper {
    public enum KeyType {
        UNKNOWN, LOCAL, SPECIAL, KEYCODE, KEYCODE_COMB
    }

    /**
     * Any code from 0 up is treated as a plain key code, and negatives not listed below fall to
     * UNKNOWN.
     */
    public static KeyType toKeyType(int primaryCode) {

        if (primaryCode >= 0) {
            return KeyType.KEYCODE;
        }

        // Negative codes are the keyboard's own keys
        switch (primaryCode) {
            case -2:
            case -1:
                return KeyType.LOCAL;
            case -84:
            case -83:
            case -82:
            case -81:
            case -80:
            case -11:
            case -10:
                return KeyType.SPECIAL;
            case -17:
            case -16:
            case -15:
            case -14:
            case -13:
            case -12:
                return KeyType.KEYCODE_COMB;
            default:
                return KeyType.UNKNOWN;
        }
    }

    /**
     * Only the -80 to -84 group gets device type 2; every other code, including -10 and -11, gets
     * 0.
     */
    public static int toDeviceType(int primaryCode) {

        switch (primaryCode) {
            case -84:
            case -83:
            case -82:
            case -81:
            case -80:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Codes without an action return null, which callers treat as unknown. The codes -80 to -84
     * map to 1 through 5 in reverse, so -84 gives 5, while -11 and -10 give 1 and 2.
     */
    public static Integer toAction(int primaryCode) {
        Integer action;
        switch (primaryCode) {
            case -11:
                action = 1;
                break;
            case -10:
                action = 2;
                break;
            case -84:
                action = 5;
                break;
            case -83:
                action = 4;
                break;
            case -82:
                action = 3;
                break;
            case -81:
                action = 2;
                break;
            case -80:
                action = 1;
                break;
            default:
                action = null;
        }
        return action;
    }

    /**
     * Non-negative codes come back as a one-element array, and the six combination codes give
     * modifier-first pairs. Any other negative code gives null.
     */
    public static int[] toKeyCode(final int primaryCode) {
        if (primaryCode >= 0) {
            return new int[]{primaryCode};
        }

        int[] keyCode = null;

        // Window or Ctrl combined with V, X or C
        switch (primaryCode) {
            case -17:
                keyCode = new int[]{KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_V};
                break;
            case -16:
                keyCode = new int[]{KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_X};
                break;
            case -15:
                keyCode = new int[]{KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_C};
                break;
            case -14:
                keyCode = new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_V};
                break;
            case -13:
                keyCode = new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_X};
                break;
            case -12:
                keyCode = new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_C};
                break;
        }
        return keyCode;
    }

    /**
     * True for the F1 to F12 key code range, both ends included.
     */
    public static boolean isFunctionKey(int primaryCode) {
        return (primaryCode >= KeyEvent.KEYCODE_F1 && primaryCode <= KeyEvent.KEYCODE_F12);
    }
}
