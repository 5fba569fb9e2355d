/*
 * Immutable pair of an integer key code and its display text.
 */
package com.galsario.remote.xpad.keymap2;

public class KeyLabel {
    public final String label;
    public final int    code;

    public KeyLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
