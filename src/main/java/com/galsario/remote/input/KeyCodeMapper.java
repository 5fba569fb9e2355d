/*
 * Maps a fixed set of lowercase shortcut names to arrays of integer codes, one entry per key in
 * the chord. Each call builds a new array, stores it in the shared static field and returns it, so
 * the field only ever mirrors the latest result. Names outside the switch give an empty array.
 */
package com.galsario.remote.input;

public class KeyCodeMapper {

    /**
     * Overwritten on every call and shared by all callers of toKeyCodes.
     */
    private static int[] keyCodes = {};

    /**
     * Matching is exact and case sensitive, so "Ctrl_C" falls to the empty default; a null name
     * makes the String switch throw NullPointerException.
     */
    public static int[] toKeyCodes(String keys) {

        switch (keys) {

            // Combinations list the modifier first: the ctrl entries begin with the same code that
            // "ctrl" alone returns, followed by the letter's code.
            case "ctrl_c":
                keyCodes = new int[]{113, 31};
                break;
            case "ctrl_x":
                keyCodes = new int[]{113, 52};
                break;
            case "ctrl_v":
                keyCodes = new int[]{113, 50};
                break;
            // Function keys f1 through f12 take consecutive codes, 131 to 142.
            case "f1":
                keyCodes = new int[]{131};
                break;
            case "f2":
                keyCodes = new int[]{132};
                break;
            case "f3":
                keyCodes = new int[]{133};
                break;
            case "f4":
                keyCodes = new int[]{134};
                break;
            case "f5":
                keyCodes = new int[]{135};
                break;
            case "f6":
                keyCodes = new int[]{136};
                break;
            case "f7":
                keyCodes = new int[]{137};
                break;
            case "f8":
                keyCodes = new int[]{138};
                break;
            case "f9":
                keyCodes = new int[]{139};
                break;
            case "f10":
                keyCodes = new int[]{140};
                break;
            case "f11":
                keyCodes = new int[]{141};
                break;
            case "f12":
                keyCodes = new int[]{142};
                break;
            case "esc":
                keyCodes = new int[]{111};
                break;
            case "del":
                keyCodes = new int[]{112};
                break;
            case "down":
                keyCodes = new int[]{20};
                break;
            case "up":
                keyCodes = new int[]{19};
                break;
            case "left":
                keyCodes = new int[]{21};
                break;
            case "right":
                keyCodes = new int[]{22};
                break;
            case "tab":
                keyCodes = new int[]{61};
                break;

            // "mac" and "windows" return the same single code, and the mac_ shortcuts pair it with
            // the same letter codes the ctrl entries use for c, x and v.
            case "mac":
                keyCodes = new int[]{171};
                break;
            case "shift":
                keyCodes = new int[]{59};
                break;
            case "ctrl":
                keyCodes = new int[]{113};
                break;
            // "opt" and "alt" share one case and so return the same code.
            case "opt":
            case "alt":
                keyCodes = new int[]{57};
                break;
            case "mac_q":
                keyCodes = new int[]{171, 45};
                break;
            case "mac_w":
                keyCodes = new int[]{171, 51};
                break;
            case "mac_z":
                keyCodes = new int[]{171, 54};
                break;
            case "mac_x":
                keyCodes = new int[]{171, 52};
                break;
            case "mac_c":
                keyCodes = new int[]{171, 31};
                break;
            case "mac_v":
                keyCodes = new int[]{171, 50};
                break;
            case "mac_grave":
                keyCodes = new int[]{171, 68};
                break;
            // Combines the "alt" code 57 with the "f4" code 134.
            case "alt_f4":
                keyCodes = new int[]{57, 134};
                break;
            // Single small codes are reused across names: ctrl_alt_del and android_home both
            // return 1, and win_l and android_back both return 2.
            case "ctrl_alt_del":
                keyCodes = new int[]{1};
                break;

            case "windows":
                keyCodes = new int[]{171};
                break;
            case "win_d":
                keyCodes = new int[]{171, 32};
                break;
            case "win_l":
                keyCodes = new int[]{2};
                break;

            // Three-key chord built from the alt code, the mac code and the esc code, in that
            // order.
            case "opt_mac_esc":
                keyCodes = new int[]{57, 171, 111};
                break;

            case "android_back":
                keyCodes = new int[]{2};
                break;
            case "android_home":
                keyCodes = new int[]{1};
                break;
            case "android_recent":
                keyCodes = new int[]{3};
                break;
            case "android_menu":
                keyCodes = new int[]{4};
                break;
            case "android_reboot":
                keyCodes = new int[]{5};
                break;
            // An empty array rather than null, so callers can loop over the result without a null
            // check.
            default:
                keyCodes = new int[]{};
                break;
        }
        return keyCodes;
    }

}
