/*
 * Catalogues the on-screen keyboard keys and mouse buttons as static tables, each entry pairing a
 * drawable icon id with an EventCode and an optional text label. iconFor looks up the icon for a
 * code, and categoryOf sorts a code into group 0, 1 or 2; both do it by scanning these tables. The
 * tables are built once when the class loads, and nothing in this class changes them afterwards.
 */
package com.galsario.remote.xpad.keymap2;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.profile.dao.EventCode;

public class KeyBinding {
    /**
     * Drawable resource id from R; iconFor returns it for the matching event code.
     */
    public final int       icon;
    public final EventCode eventCode;
    /**
     * Both constructors set this and padding2 to 0, and the fields are final, so they always hold
     * 0.
     */
    @SuppressWarnings("unused")
    public final int       padding1;
    @SuppressWarnings("unused")
    public final int       padding2;
    /**
     * Null for entries built with the two-argument constructor; in these tables only the
     * punctuation keys in OTHER_KEYS carry one, holding the literal character such as "`" for
     * KEYCODE_GRAVE.
     */
    public final String    label;

    /**
     * Used for keys that the icon identifies alone; label stays null.
     */
    public KeyBinding(int icon, EventCode eventCode) {
        this.icon = icon;
        this.eventCode = eventCode;
        this.padding1 = 0;
        this.padding2 = 0;
        this.label = null;
    }

    public KeyBinding(int icon, EventCode eventCode, String label) {
        this.icon = icon;
        this.eventCode = eventCode;
        this.padding1 = 0;
        this.padding2 = 0;
        this.label = label;
    }

    /**
     * Twenty-six entries from A to Z. categoryOf reports any of them as category 0.
     */
    public static final KeyBinding[] LETTER_KEYS   = {
            new KeyBinding(R.drawable.csg_icon_a, EventCode.KEYCODE_A),
            new KeyBinding(R.drawable.csg_icon_b, EventCode.KEYCODE_B),
            new KeyBinding(R.drawable.csg_icon_c, EventCode.KEYCODE_C),
            new KeyBinding(R.drawable.csg_icon_d, EventCode.KEYCODE_D),
            new KeyBinding(R.drawable.csg_icon_e, EventCode.KEYCODE_E),
            new KeyBinding(R.drawable.csg_icon_f, EventCode.KEYCODE_F),
            new KeyBinding(R.drawable.csg_icon_g, EventCode.KEYCODE_G),
            new KeyBinding(R.drawable.csg_icon_h, EventCode.KEYCODE_H),
            new KeyBinding(R.drawable.csg_icon_i, EventCode.KEYCODE_I),
            new KeyBinding(R.drawable.csg_icon_j, EventCode.KEYCODE_J),
            new KeyBinding(R.drawable.csg_icon_k, EventCode.KEYCODE_K),
            new KeyBinding(R.drawable.csg_icon_l, EventCode.KEYCODE_L),
            new KeyBinding(R.drawable.csg_icon_m, EventCode.KEYCODE_M),
            new KeyBinding(R.drawable.csg_icon_n, EventCode.KEYCODE_N),
            new KeyBinding(R.drawable.csg_icon_o, EventCode.KEYCODE_O),
            new KeyBinding(R.drawable.csg_icon_p, EventCode.KEYCODE_P),
            new KeyBinding(R.drawable.csg_icon_q, EventCode.KEYCODE_Q),
            new KeyBinding(R.drawable.csg_icon_r, EventCode.KEYCODE_R),
            new KeyBinding(R.drawable.csg_icon_s, EventCode.KEYCODE_S),
            new KeyBinding(R.drawable.csg_icon_t, EventCode.KEYCODE_T),
            new KeyBinding(R.drawable.csg_icon_u, EventCode.KEYCODE_U),
            new KeyBinding(R.drawable.csg_icon_v, EventCode.KEYCODE_V),
            new KeyBinding(R.drawable.csg_icon_w, EventCode.KEYCODE_W),
            new KeyBinding(R.drawable.csg_icon_x, EventCode.KEYCODE_X),
            new KeyBinding(R.drawable.csg_icon_y, EventCode.KEYCODE_Y),
            new KeyBinding(R.drawable.csg_icon_z, EventCode.KEYCODE_Z),
    };
    /**
     * Ten entries from 0 to 9. categoryOf puts them in category 1, together with the function
     * keys.
     */
    public static final KeyBinding[] DIGIT_KEYS    = {
            new KeyBinding(R.drawable.csg_icon_0, EventCode.KEYCODE_0),
            new KeyBinding(R.drawable.csg_icon_1, EventCode.KEYCODE_1),
            new KeyBinding(R.drawable.csg_icon_2, EventCode.KEYCODE_2),
            new KeyBinding(R.drawable.csg_icon_3, EventCode.KEYCODE_3),
            new KeyBinding(R.drawable.csg_icon_4, EventCode.KEYCODE_4),
            new KeyBinding(R.drawable.csg_icon_5, EventCode.KEYCODE_5),
            new KeyBinding(R.drawable.csg_icon_6, EventCode.KEYCODE_6),
            new KeyBinding(R.drawable.csg_icon_7, EventCode.KEYCODE_7),
            new KeyBinding(R.drawable.csg_icon_8, EventCode.KEYCODE_8),
            new KeyBinding(R.drawable.csg_icon_9, EventCode.KEYCODE_9),
    };
    /**
     * Twelve entries from F1 to F12. categoryOf returns 1 for any of them.
     */
    public static final KeyBinding[] FUNCTION_KEYS = {
            new KeyBinding(R.drawable.csg_icon_f1, EventCode.KEYCODE_F1),
            new KeyBinding(R.drawable.csg_icon_f2, EventCode.KEYCODE_F2),
            new KeyBinding(R.drawable.csg_icon_f3, EventCode.KEYCODE_F3),
            new KeyBinding(R.drawable.csg_icon_f4, EventCode.KEYCODE_F4),
            new KeyBinding(R.drawable.csg_icon_f5, EventCode.KEYCODE_F5),
            new KeyBinding(R.drawable.csg_icon_f6, EventCode.KEYCODE_F6),
            new KeyBinding(R.drawable.csg_icon_f7, EventCode.KEYCODE_F7),
            new KeyBinding(R.drawable.csg_icon_f8, EventCode.KEYCODE_F8),
            new KeyBinding(R.drawable.csg_icon_f9, EventCode.KEYCODE_F9),
            new KeyBinding(R.drawable.csg_icon_f10, EventCode.KEYCODE_F10),
            new KeyBinding(R.drawable.csg_icon_f11, EventCode.KEYCODE_F11),
            new KeyBinding(R.drawable.csg_icon_f12, EventCode.KEYCODE_F12),
    };
    /**
     * Up, down, left and right, each shown with a pan icon. categoryOf has no branch for this
     * table, so arrow keys get its final 0.
     */
    public static final KeyBinding[] ARROW_KEYS    = {
            new KeyBinding(R.drawable.csg_icon_pan_up, EventCode.KEYCODE_UP),
            new KeyBinding(R.drawable.csg_icon_pan_down, EventCode.KEYCODE_DOWN),
            new KeyBinding(R.drawable.csg_icon_pan_left, EventCode.KEYCODE_LEFT),
            new KeyBinding(R.drawable.csg_icon_pan_right, EventCode.KEYCODE_RIGHT),
    };
    /**
     * Modifier, editing and navigation keys first, then the labelled punctuation keys. categoryOf
     * returns 2 for any code found here, and iconFor scans this table without an ordinal guard.
     */
    public static final KeyBinding[] OTHER_KEYS    = {
            new KeyBinding(R.drawable.csg_icon_alt_l, EventCode.KEYCODE_LEFT_ALT),
            new KeyBinding(R.drawable.csg_icon_alt_r, EventCode.KEYCODE_RIGHT_ALT),
            new KeyBinding(R.drawable.csg_icon_backspace, EventCode.KEYCODE_BACKSPACE),
            new KeyBinding(R.drawable.csg_icon_caps_lock, EventCode.KEYCODE_CAPS_LOCK),
            new KeyBinding(R.drawable.csg_icon_ctrl_l, EventCode.KEYCODE_LEFT_CTRL),
            new KeyBinding(R.drawable.csg_icon_ctrl_r, EventCode.KEYCODE_RIGHT_CTRL),
            new KeyBinding(R.drawable.csg_icon_del, EventCode.KEYCODE_FORWARD_DEL),
            new KeyBinding(R.drawable.csg_icon_end, EventCode.KEYCODE_END),
            new KeyBinding(R.drawable.csg_icon_enter, EventCode.KEYCODE_ENTER),
            new KeyBinding(R.drawable.csg_icon_esc, EventCode.KEYCODE_ESCAPE),
            new KeyBinding(R.drawable.csg_icon_btn_home, EventCode.KEYCODE_HOME),
            new KeyBinding(R.drawable.csg_icon_insert, EventCode.KEYCODE_INSERT),
            new KeyBinding(R.drawable.csg_icon_num_lock, EventCode.KEYCODE_NUM_LOCK),
            new KeyBinding(R.drawable.csg_icon_pagedown, EventCode.KEYCODE_PAGEDOWN),
            new KeyBinding(R.drawable.csg_icon_pageup, EventCode.KEYCODE_PAGEUP),
            new KeyBinding(R.drawable.csg_icon_shift_l, EventCode.KEYCODE_LEFT_SHIFT),
            new KeyBinding(R.drawable.csg_icon_shift_r, EventCode.KEYCODE_RIGHT_SHIFT),
            new KeyBinding(R.drawable.csg_icon_space, EventCode.KEYCODE_SPACE),
            new KeyBinding(R.drawable.csg_icon_tab, EventCode.KEYCODE_TAB),

            new KeyBinding(R.drawable.csg_icon_grave, EventCode.KEYCODE_GRAVE, "`"),
            new KeyBinding(R.drawable.csg_icon_sub, EventCode.KEYCODE_SUB, "-"),
            new KeyBinding(R.drawable.csg_icon_equals, EventCode.KEYCODE_EQUALS, "="),
            new KeyBinding(R.drawable.csg_icon_back_slash, EventCode.KEYCODE_BACK_SLASH, "\\"),
            new KeyBinding(R.drawable.csg_icon_left_bracket, EventCode.KEYCODE_LEFT_BRACKET, "["),
            new KeyBinding(R.drawable.csg_icon_right_bracket, EventCode.KEYCODE_RIGHT_BRACKET, "]"),
            new KeyBinding(R.drawable.csg_icon_apostrophe, EventCode.KEYCODE_APOSTROPHE, "\'"),
            new KeyBinding(R.drawable.csg_icon_comma, EventCode.KEYCODE_COMMA, ","),
            new KeyBinding(R.drawable.csg_icon_period, EventCode.KEYCODE_PERIOD, "."),
            new KeyBinding(R.drawable.csg_icon_slash, EventCode.KEYCODE_SLASH, "/"),
            new KeyBinding(R.drawable.csg_icon_semicolon, EventCode.KEYCODE_SEMICOLON, ";"),
    };


    /**
     * Left, middle and right click codes. iconFor checks them last; categoryOf never scans them,
     * so they get its final 0.
     */
    public static final KeyBinding[] MOUSE_BUTTONS = new KeyBinding[]{
            new KeyBinding(R.drawable.csg_mouse_left, EventCode.LEFT_BUTTON_CLICK),
            new KeyBinding(R.drawable.csg_mouse_middle, EventCode.MIDDLE_BUTTON_CLICK),
            new KeyBinding(R.drawable.csg_mouse_right, EventCode.RIGHT_BUTTON_CLICK),
    };

    /**
     * Checks the code's ordinal against a range before each table scan, and a scan returns only on
     * an exact match. A code that passes a guard but is missing from that table therefore falls
     * through to the later tables. OTHER_KEYS and MOUSE_BUTTONS are scanned with no guard, so e.g.
     * KEYCODE_SEMICOLON, which is in none of the guarded tables, is found in the OTHER_KEYS scan.
     * A null code throws NullPointerException at the first ordinal call.
     */
    public static int iconFor(EventCode code) {
        // The guard depends on EventCode declaration order: only codes declared between KEYCODE_A
        // and KEYCODE_Z reach the letter scan.
        if ((code.ordinal() >= EventCode.KEYCODE_A.ordinal()) &&
            (code.ordinal() <= EventCode.KEYCODE_Z.ordinal())) {
            // 'A' thru 'Z'
            for (int i = 0; i < LETTER_KEYS.length; i++) {
                if (LETTER_KEYS[i].eventCode == code) {
                    return LETTER_KEYS[i].icon;
                }
            }
        }

        if ((code.ordinal() >= EventCode.KEYCODE_0.ordinal()) &&
            (code.ordinal() <= EventCode.KEYCODE_9.ordinal())) {
            // 0..9
            for (int i = 0; i < DIGIT_KEYS.length; i++) {
                if (DIGIT_KEYS[i].eventCode == code) {
                    return DIGIT_KEYS[i].icon;
                }
            }
        }

        if ((code.ordinal() >= EventCode.KEYCODE_F1.ordinal()) &&
            (code.ordinal() <= EventCode.KEYCODE_F9.ordinal())) {
            // F1..F9
            for (int i = 0; i < FUNCTION_KEYS.length; i++) {
                if (FUNCTION_KEYS[i].eventCode == code) {
                    return FUNCTION_KEYS[i].icon;
                }
            }
        }

        // Lets through only codes declared between KEYCODE_DOWN and KEYCODE_UP in EventCode; the
        // scan then matches each of the four arrow codes by identity.
        if ((code.ordinal() >= EventCode.KEYCODE_DOWN.ordinal()) &&
            (code.ordinal() <= EventCode.KEYCODE_UP.ordinal())) {
            // arrow keys
            for (int i = 0; i < ARROW_KEYS.length; i++) {
                if (ARROW_KEYS[i].eventCode == code) {
                    return ARROW_KEYS[i].icon;
                }
            }
        }

        // Has no ordinal guard because these codes are not contiguous in any one range.
        for (int i = 0; i < OTHER_KEYS.length; i++) {
            if (OTHER_KEYS[i].eventCode == code) {
                return OTHER_KEYS[i].icon;
            }
        }

        for (int i = 0; i < MOUSE_BUTTONS.length; i++) {
            if (MOUSE_BUTTONS[i].eventCode == code) {
                return MOUSE_BUTTONS[i].icon;
            }
        }
        // No table holds the code, and 0 is the value Android treats as no resource, so callers
        // must check for it before loading a drawable.
        return 0;
    }

    /**
     * Scans the tables in a fixed order and returns on the first match: letters give 0, digits and
     * function keys give 1, and OTHER_KEYS gives 2. For example KEYCODE_F3 gives 1, KEYCODE_TAB
     * gives 2, and KEYCODE_UP, which is only in ARROW_KEYS, gives the final 0. No ordinals are
     * read here, so a null code matches nothing and returns 0 instead of throwing.
     */
    public static int categoryOf(EventCode code) {
        for (int i = 0; i < LETTER_KEYS.length; i++) {
            if (LETTER_KEYS[i].eventCode == code) {
                return 0;
            }
        }

        for (int i = 0; i < DIGIT_KEYS.length; i++) {
            if (DIGIT_KEYS[i].eventCode == code) {
                return 1;
            }
        }

        for (int i = 0; i < FUNCTION_KEYS.length; i++) {
            if (FUNCTION_KEYS[i].eventCode == code) {
                return 1;
            }
        }

        for (int i = 0; i < OTHER_KEYS.length; i++) {
            if (OTHER_KEYS[i].eventCode == code) {
                return 2;
            }
        }

        // Arrow keys, mouse buttons and codes in no table all get 0, the same value as letters, so
        // a caller cannot tell them apart by category.
        return 0;
    }
}
