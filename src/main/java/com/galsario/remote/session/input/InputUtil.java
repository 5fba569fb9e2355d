/*
 * Provides the process-wide InputSender and two small input helpers: a bit-mask test and a search
 * of a MotionEvent's pointers for a tool type. A table from Android key codes to their constant
 * names is filled once when the class loads.
 */
package com.galsario.remote.session.input;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class InputUtil {

    /**
     * Created on the first getInstance call and shared afterwards; AbstractInputSender.sendText
     * sends its characters through it.
     */
    private static InputSender instance;

    /**
     * Keys are KeyEvent codes and values are the matching constant names as strings; initKeyNames
     * fills it once from the static block.
     */
    private static final SparseArray<String> KEY_NAMES = new SparseArray<>();

    static {
        // Runs once when the class is initialized, before any of its static methods can be used.
        initKeyNames();
    }

    /**
     * The null check is repeated inside the lock so that two threads racing on the first call do
     * not both construct a sender; every later call returns the same ServiceInputSender.
     */
    public static InputSender getInstance() {
        if (instance == null) {
            synchronized (InputUtil.class) {
                if (instance == null) {
                    instance = new ServiceInputSender();
                }
            }
        }
        return instance;
    }

    /**
     * True only when every bit of value is also set in mask. Example: mask 0b0110 with value
     * 0b0010 gives true, but with value 0b1010 gives false because bit 3 is missing; value 0
     * always gives true.
     */
    public static final boolean hasFlag(int mask, int value) {
        return (mask & value) == value;
    }

    /**
     * Checks every pointer in the event, not just the first; a null event or an event with no
     * pointers gives false.
     */
    public static final boolean hasToolType(MotionEvent event, int toolType) {
        if (event != null) {
            int count = event.getPointerCount();
            for (int i = 0; i < count; i++) {
                if (event.getToolType(i) == toolType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each entry's string is the exact name of its KeyEvent constant. SparseArray.append adds the
     * codes in call order, and a repeated code would replace the earlier name rather than add a
     * second entry.
     */
    private static void initKeyNames() {
        KEY_NAMES.append(KeyEvent.KEYCODE_UNKNOWN, "KEYCODE_UNKNOWN");
        KEY_NAMES.append(KeyEvent.KEYCODE_SOFT_LEFT, "KEYCODE_SOFT_LEFT");
        KEY_NAMES.append(KeyEvent.KEYCODE_SOFT_RIGHT, "KEYCODE_SOFT_RIGHT");
        KEY_NAMES.append(KeyEvent.KEYCODE_HOME, "KEYCODE_HOME");
        KEY_NAMES.append(KeyEvent.KEYCODE_BACK, "KEYCODE_BACK");
        KEY_NAMES.append(KeyEvent.KEYCODE_CALL, "KEYCODE_CALL");
        KEY_NAMES.append(KeyEvent.KEYCODE_ENDCALL, "KEYCODE_ENDCALL");
        // KeyEvent gives the digits 0 to 9 consecutive codes, so these ten entries are adjacent in
        // the table.
        KEY_NAMES.append(KeyEvent.KEYCODE_0, "KEYCODE_0");
        KEY_NAMES.append(KeyEvent.KEYCODE_1, "KEYCODE_1");
        KEY_NAMES.append(KeyEvent.KEYCODE_2, "KEYCODE_2");
        KEY_NAMES.append(KeyEvent.KEYCODE_3, "KEYCODE_3");
        KEY_NAMES.append(KeyEvent.KEYCODE_4, "KEYCODE_4");
        KEY_NAMES.append(KeyEvent.KEYCODE_5, "KEYCODE_5");
        KEY_NAMES.append(KeyEvent.KEYCODE_6, "KEYCODE_6");
        KEY_NAMES.append(KeyEvent.KEYCODE_7, "KEYCODE_7");
        KEY_NAMES.append(KeyEvent.KEYCODE_8, "KEYCODE_8");
        KEY_NAMES.append(KeyEvent.KEYCODE_9, "KEYCODE_9");
        KEY_NAMES.append(KeyEvent.KEYCODE_STAR, "KEYCODE_STAR");
        KEY_NAMES.append(KeyEvent.KEYCODE_POUND, "KEYCODE_POUND");
        KEY_NAMES.append(KeyEvent.KEYCODE_DPAD_UP, "KEYCODE_DPAD_UP");
        KEY_NAMES.append(KeyEvent.KEYCODE_DPAD_DOWN, "KEYCODE_DPAD_DOWN");
        KEY_NAMES.append(KeyEvent.KEYCODE_DPAD_LEFT, "KEYCODE_DPAD_LEFT");
        KEY_NAMES.append(KeyEvent.KEYCODE_DPAD_RIGHT, "KEYCODE_DPAD_RIGHT");
        KEY_NAMES.append(KeyEvent.KEYCODE_DPAD_CENTER, "KEYCODE_DPAD_CENTER");
        KEY_NAMES.append(KeyEvent.KEYCODE_VOLUME_UP, "KEYCODE_VOLUME_UP");
        KEY_NAMES.append(KeyEvent.KEYCODE_VOLUME_DOWN, "KEYCODE_VOLUME_DOWN");
        KEY_NAMES.append(KeyEvent.KEYCODE_POWER, "KEYCODE_POWER");
        KEY_NAMES.append(KeyEvent.KEYCODE_CAMERA, "KEYCODE_CAMERA");
        KEY_NAMES.append(KeyEvent.KEYCODE_CLEAR, "KEYCODE_CLEAR");
        // The letters A to Z are also consecutive KeyEvent codes.
        KEY_NAMES.append(KeyEvent.KEYCODE_A, "KEYCODE_A");
        KEY_NAMES.append(KeyEvent.KEYCODE_B, "KEYCODE_B");
        KEY_NAMES.append(KeyEvent.KEYCODE_C, "KEYCODE_C");
        KEY_NAMES.append(KeyEvent.KEYCODE_D, "KEYCODE_D");
        KEY_NAMES.append(KeyEvent.KEYCODE_E, "KEYCODE_E");
        KEY_NAMES.append(KeyEvent.KEYCODE_F, "KEYCODE_F");
        KEY_NAMES.append(KeyEvent.KEYCODE_G, "KEYCODE_G");
        KEY_NAMES.append(KeyEvent.KEYCODE_H, "KEYCODE_H");
        KEY_NAMES.append(KeyEvent.KEYCODE_I, "KEYCODE_I");
        KEY_NAMES.append(KeyEvent.KEYCODE_J, "KEYCODE_J");
        KEY_NAMES.append(KeyEvent.KEYCODE_K, "KEYCODE_K");
        KEY_NAMES.append(KeyEvent.KEYCODE_L, "KEYCODE_L");
        KEY_NAMES.append(KeyEvent.KEYCODE_M, "KEYCODE_M");
        KEY_NAMES.append(KeyEvent.KEYCODE_N, "KEYCODE_N");
        KEY_NAMES.append(KeyEvent.KEYCODE_O, "KEYCODE_O");
        KEY_NAMES.append(KeyEvent.KEYCODE_P, "KEYCODE_P");
        KEY_NAMES.append(KeyEvent.KEYCODE_Q, "KEYCODE_Q");
        KEY_NAMES.append(KeyEvent.KEYCODE_R, "KEYCODE_R");
        KEY_NAMES.append(KeyEvent.KEYCODE_S, "KEYCODE_S");
        KEY_NAMES.append(KeyEvent.KEYCODE_T, "KEYCODE_T");
        KEY_NAMES.append(KeyEvent.KEYCODE_U, "KEYCODE_U");
        KEY_NAMES.append(KeyEvent.KEYCODE_V, "KEYCODE_V");
        KEY_NAMES.append(KeyEvent.KEYCODE_W, "KEYCODE_W");
        KEY_NAMES.append(KeyEvent.KEYCODE_X, "KEYCODE_X");
        KEY_NAMES.append(KeyEvent.KEYCODE_Y, "KEYCODE_Y");
        KEY_NAMES.append(KeyEvent.KEYCODE_Z, "KEYCODE_Z");
        KEY_NAMES.append(KeyEvent.KEYCODE_COMMA, "KEYCODE_COMMA");
        KEY_NAMES.append(KeyEvent.KEYCODE_PERIOD, "KEYCODE_PERIOD");
        // Left and right modifier keys are separate codes, so each side gets its own name.
        KEY_NAMES.append(KeyEvent.KEYCODE_ALT_LEFT, "KEYCODE_ALT_LEFT");
        KEY_NAMES.append(KeyEvent.KEYCODE_ALT_RIGHT, "KEYCODE_ALT_RIGHT");
        KEY_NAMES.append(KeyEvent.KEYCODE_SHIFT_LEFT, "KEYCODE_SHIFT_LEFT");
        KEY_NAMES.append(KeyEvent.KEYCODE_SHIFT_RIGHT, "KEYCODE_SHIFT_RIGHT");
        KEY_NAMES.append(KeyEvent.KEYCODE_TAB, "KEYCODE_TAB");
        KEY_NAMES.append(KeyEvent.KEYCODE_SPACE, "KEYCODE_SPACE");
        KEY_NAMES.append(KeyEvent.KEYCODE_SYM, "KEYCODE_SYM");
        KEY_NAMES.append(KeyEvent.KEYCODE_EXPLORER, "KEYCODE_EXPLORER");
        KEY_NAMES.append(KeyEvent.KEYCODE_ENVELOPE, "KEYCODE_ENVELOPE");
        KEY_NAMES.append(KeyEvent.KEYCODE_ENTER, "KEYCODE_ENTER");
        KEY_NAMES.append(KeyEvent.KEYCODE_DEL, "KEYCODE_DEL");
        KEY_NAMES.append(KeyEvent.KEYCODE_GRAVE, "KEYCODE_GRAVE");
        KEY_NAMES.append(KeyEvent.KEYCODE_MINUS, "KEYCODE_MINUS");
        KEY_NAMES.append(KeyEvent.KEYCODE_EQUALS, "KEYCODE_EQUALS");
        KEY_NAMES.append(KeyEvent.KEYCODE_LEFT_BRACKET, "KEYCODE_LEFT_BRACKET");
        KEY_NAMES.append(KeyEvent.KEYCODE_RIGHT_BRACKET, "KEYCODE_RIGHT_BRACKET");
        KEY_NAMES.append(KeyEvent.KEYCODE_BACKSLASH, "KEYCODE_BACKSLASH");
        KEY_NAMES.append(KeyEvent.KEYCODE_SEMICOLON, "KEYCODE_SEMICOLON");
        KEY_NAMES.append(KeyEvent.KEYCODE_APOSTROPHE, "KEYCODE_APOSTROPHE");
        KEY_NAMES.append(KeyEvent.KEYCODE_SLASH, "KEYCODE_SLASH");
        KEY_NAMES.append(KeyEvent.KEYCODE_AT, "KEYCODE_AT");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUM, "KEYCODE_NUM");
        KEY_NAMES.append(KeyEvent.KEYCODE_HEADSETHOOK, "KEYCODE_HEADSETHOOK");
        KEY_NAMES.append(KeyEvent.KEYCODE_FOCUS, "KEYCODE_FOCUS");
        KEY_NAMES.append(KeyEvent.KEYCODE_PLUS, "KEYCODE_PLUS");
        KEY_NAMES.append(KeyEvent.KEYCODE_MENU, "KEYCODE_MENU");
        KEY_NAMES.append(KeyEvent.KEYCODE_NOTIFICATION, "KEYCODE_NOTIFICATION");
        KEY_NAMES.append(KeyEvent.KEYCODE_SEARCH, "KEYCODE_SEARCH");
        KEY_NAMES.append(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "KEYCODE_MEDIA_PLAY_PAUSE");
        KEY_NAMES.append(KeyEvent.KEYCODE_MEDIA_STOP, "KEYCODE_MEDIA_STOP");
        KEY_NAMES.append(KeyEvent.KEYCODE_MEDIA_NEXT, "KEYCODE_MEDIA_NEXT");
        KEY_NAMES.append(KeyEvent.KEYCODE_MEDIA_PREVIOUS, "KEYCODE_MEDIA_PREVIOUS");
        KEY_NAMES.append(KeyEvent.KEYCODE_MEDIA_REWIND, "KEYCODE_MEDIA_REWIND");
        KEY_NAMES.append(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, "KEYCODE_MEDIA_FAST_FORWARD");
        KEY_NAMES.append(KeyEvent.KEYCODE_MUTE, "KEYCODE_MUTE");
        KEY_NAMES.append(KeyEvent.KEYCODE_PAGE_UP, "KEYCODE_PAGE_UP");
        KEY_NAMES.append(KeyEvent.KEYCODE_PAGE_DOWN, "KEYCODE_PAGE_DOWN");
        KEY_NAMES.append(KeyEvent.KEYCODE_PICTSYMBOLS, "KEYCODE_PICTSYMBOLS");
        KEY_NAMES.append(KeyEvent.KEYCODE_SWITCH_CHARSET, "KEYCODE_SWITCH_CHARSET");
        // Gamepad face, shoulder, thumb and menu buttons.
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_A, "KEYCODE_BUTTON_A");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_B, "KEYCODE_BUTTON_B");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_C, "KEYCODE_BUTTON_C");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_X, "KEYCODE_BUTTON_X");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_Y, "KEYCODE_BUTTON_Y");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_Z, "KEYCODE_BUTTON_Z");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_L1, "KEYCODE_BUTTON_L1");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_R1, "KEYCODE_BUTTON_R1");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_L2, "KEYCODE_BUTTON_L2");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_R2, "KEYCODE_BUTTON_R2");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_THUMBL, "KEYCODE_BUTTON_THUMBL");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_THUMBR, "KEYCODE_BUTTON_THUMBR");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_START, "KEYCODE_BUTTON_START");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_SELECT, "KEYCODE_BUTTON_SELECT");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_MODE, "KEYCODE_BUTTON_MODE");
        // Desktop keyboard keys such as Escape, forward delete, the Ctrl and Meta keys, locks and
        // Insert follow, then media transport keys.
        KEY_NAMES.append(KeyEvent.KEYCODE_ESCAPE, "KEYCODE_ESCAPE");
        KEY_NAMES.append(KeyEvent.KEYCODE_FORWARD_DEL, "KEYCODE_FORWARD_DEL");
        KEY_NAMES.append(KeyEvent.KEYCODE_CTRL_LEFT, "KEYCODE_CTRL_LEFT");
        KEY_NAMES.append(KeyEvent.KEYCODE_CTRL_RIGHT, "KEYCODE_CTRL_RIGHT");
        KEY_NAMES.append(KeyEvent.KEYCODE_CAPS_LOCK, "KEYCODE_CAPS_LOCK");
        KEY_NAMES.append(KeyEvent.KEYCODE_SCROLL_LOCK, "KEYCODE_SCROLL_LOCK");
        KEY_NAMES.append(KeyEvent.KEYCODE_META_LEFT, "KEYCODE_META_LEFT");
        KEY_NAMES.append(KeyEvent.KEYCODE_META_RIGHT, "KEYCODE_META_RIGHT");
        KEY_NAMES.append(KeyEvent.KEYCODE_FUNCTION, "KEYCODE_FUNCTION");
        KEY_NAMES.append(KeyEvent.KEYCODE_SYSRQ, "KEYCODE_SYSRQ");
        KEY_NAMES.append(KeyEvent.KEYCODE_BREAK, "KEYCODE_BREAK");
        KEY_NAMES.append(KeyEvent.KEYCODE_MOVE_HOME, "KEYCODE_MOVE_HOME");
        KEY_NAMES.append(KeyEvent.KEYCODE_MOVE_END, "KEYCODE_MOVE_END");
        KEY_NAMES.append(KeyEvent.KEYCODE_INSERT, "KEYCODE_INSERT");
        KEY_NAMES.append(KeyEvent.KEYCODE_FORWARD, "KEYCODE_FORWARD");
        KEY_NAMES.append(KeyEvent.KEYCODE_MEDIA_PLAY, "KEYCODE_MEDIA_PLAY");
        KEY_NAMES.append(KeyEvent.KEYCODE_MEDIA_PAUSE, "KEYCODE_MEDIA_PAUSE");
        KEY_NAMES.append(KeyEvent.KEYCODE_MEDIA_CLOSE, "KEYCODE_MEDIA_CLOSE");
        KEY_NAMES.append(KeyEvent.KEYCODE_MEDIA_EJECT, "KEYCODE_MEDIA_EJECT");
        KEY_NAMES.append(KeyEvent.KEYCODE_MEDIA_RECORD, "KEYCODE_MEDIA_RECORD");
        // F1 to F12 are consecutive KeyEvent codes.
        KEY_NAMES.append(KeyEvent.KEYCODE_F1, "KEYCODE_F1");
        KEY_NAMES.append(KeyEvent.KEYCODE_F2, "KEYCODE_F2");
        KEY_NAMES.append(KeyEvent.KEYCODE_F3, "KEYCODE_F3");
        KEY_NAMES.append(KeyEvent.KEYCODE_F4, "KEYCODE_F4");
        KEY_NAMES.append(KeyEvent.KEYCODE_F5, "KEYCODE_F5");
        KEY_NAMES.append(KeyEvent.KEYCODE_F6, "KEYCODE_F6");
        KEY_NAMES.append(KeyEvent.KEYCODE_F7, "KEYCODE_F7");
        KEY_NAMES.append(KeyEvent.KEYCODE_F8, "KEYCODE_F8");
        KEY_NAMES.append(KeyEvent.KEYCODE_F9, "KEYCODE_F9");
        KEY_NAMES.append(KeyEvent.KEYCODE_F10, "KEYCODE_F10");
        KEY_NAMES.append(KeyEvent.KEYCODE_F11, "KEYCODE_F11");
        KEY_NAMES.append(KeyEvent.KEYCODE_F12, "KEYCODE_F12");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUM_LOCK, "KEYCODE_NUM_LOCK");
        // Numeric keypad keys have codes distinct from the top-row digits, so KEYCODE_NUMPAD_1 and
        // KEYCODE_1 get separate entries.
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_0, "KEYCODE_NUMPAD_0");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_1, "KEYCODE_NUMPAD_1");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_2, "KEYCODE_NUMPAD_2");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_3, "KEYCODE_NUMPAD_3");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_4, "KEYCODE_NUMPAD_4");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_5, "KEYCODE_NUMPAD_5");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_6, "KEYCODE_NUMPAD_6");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_7, "KEYCODE_NUMPAD_7");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_8, "KEYCODE_NUMPAD_8");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_9, "KEYCODE_NUMPAD_9");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_DIVIDE, "KEYCODE_NUMPAD_DIVIDE");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, "KEYCODE_NUMPAD_MULTIPLY");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, "KEYCODE_NUMPAD_SUBTRACT");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_ADD, "KEYCODE_NUMPAD_ADD");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_DOT, "KEYCODE_NUMPAD_DOT");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_COMMA, "KEYCODE_NUMPAD_COMMA");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_ENTER, "KEYCODE_NUMPAD_ENTER");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_EQUALS, "KEYCODE_NUMPAD_EQUALS");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN, "KEYCODE_NUMPAD_LEFT_PAREN");
        KEY_NAMES.append(KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN, "KEYCODE_NUMPAD_RIGHT_PAREN");
        // TV, set-top-box, receiver and remote-control keys follow.
        KEY_NAMES.append(KeyEvent.KEYCODE_VOLUME_MUTE, "KEYCODE_VOLUME_MUTE");
        KEY_NAMES.append(KeyEvent.KEYCODE_INFO, "KEYCODE_INFO");
        KEY_NAMES.append(KeyEvent.KEYCODE_CHANNEL_UP, "KEYCODE_CHANNEL_UP");
        KEY_NAMES.append(KeyEvent.KEYCODE_CHANNEL_DOWN, "KEYCODE_CHANNEL_DOWN");
        KEY_NAMES.append(KeyEvent.KEYCODE_ZOOM_IN, "KEYCODE_ZOOM_IN");
        KEY_NAMES.append(KeyEvent.KEYCODE_ZOOM_OUT, "KEYCODE_ZOOM_OUT");
        KEY_NAMES.append(KeyEvent.KEYCODE_TV, "KEYCODE_TV");
        KEY_NAMES.append(KeyEvent.KEYCODE_WINDOW, "KEYCODE_WINDOW");
        KEY_NAMES.append(KeyEvent.KEYCODE_GUIDE, "KEYCODE_GUIDE");
        KEY_NAMES.append(KeyEvent.KEYCODE_DVR, "KEYCODE_DVR");
        KEY_NAMES.append(KeyEvent.KEYCODE_BOOKMARK, "KEYCODE_BOOKMARK");
        KEY_NAMES.append(KeyEvent.KEYCODE_CAPTIONS, "KEYCODE_CAPTIONS");
        KEY_NAMES.append(KeyEvent.KEYCODE_SETTINGS, "KEYCODE_SETTINGS");
        KEY_NAMES.append(KeyEvent.KEYCODE_TV_POWER, "KEYCODE_TV_POWER");
        KEY_NAMES.append(KeyEvent.KEYCODE_TV_INPUT, "KEYCODE_TV_INPUT");
        KEY_NAMES.append(KeyEvent.KEYCODE_STB_INPUT, "KEYCODE_STB_INPUT");
        KEY_NAMES.append(KeyEvent.KEYCODE_STB_POWER, "KEYCODE_STB_POWER");
        KEY_NAMES.append(KeyEvent.KEYCODE_AVR_POWER, "KEYCODE_AVR_POWER");
        KEY_NAMES.append(KeyEvent.KEYCODE_AVR_INPUT, "KEYCODE_AVR_INPUT");
        KEY_NAMES.append(KeyEvent.KEYCODE_PROG_RED, "KEYCODE_PROG_RED");
        KEY_NAMES.append(KeyEvent.KEYCODE_PROG_GREEN, "KEYCODE_PROG_GREEN");
        KEY_NAMES.append(KeyEvent.KEYCODE_PROG_YELLOW, "KEYCODE_PROG_YELLOW");
        KEY_NAMES.append(KeyEvent.KEYCODE_PROG_BLUE, "KEYCODE_PROG_BLUE");
        KEY_NAMES.append(KeyEvent.KEYCODE_APP_SWITCH, "KEYCODE_APP_SWITCH");
        // The sixteen generic gamepad buttons, KEYCODE_BUTTON_1 to KEYCODE_BUTTON_16.
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_1, "KEYCODE_BUTTON_1");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_2, "KEYCODE_BUTTON_2");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_3, "KEYCODE_BUTTON_3");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_4, "KEYCODE_BUTTON_4");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_5, "KEYCODE_BUTTON_5");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_6, "KEYCODE_BUTTON_6");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_7, "KEYCODE_BUTTON_7");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_8, "KEYCODE_BUTTON_8");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_9, "KEYCODE_BUTTON_9");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_10, "KEYCODE_BUTTON_10");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_11, "KEYCODE_BUTTON_11");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_12, "KEYCODE_BUTTON_12");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_13, "KEYCODE_BUTTON_13");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_14, "KEYCODE_BUTTON_14");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_15, "KEYCODE_BUTTON_15");
        KEY_NAMES.append(KeyEvent.KEYCODE_BUTTON_16, "KEYCODE_BUTTON_16");
        KEY_NAMES.append(KeyEvent.KEYCODE_LANGUAGE_SWITCH, "KEYCODE_LANGUAGE_SWITCH");
        KEY_NAMES.append(KeyEvent.KEYCODE_MANNER_MODE, "KEYCODE_MANNER_MODE");
        // Any key code not appended in this method has no entry in the table.
        KEY_NAMES.append(KeyEvent.KEYCODE_3D_MODE, "KEYCODE_3D_MODE");
    }
}
