/*
 * Shared state arrays and shortcuts for adding pressed and fallback images to a StateListDrawable.
 */
package com.galsario.remote.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class StateListDrawables {
    public static final int[] SELECTED_STATE = new int[] { android.R.attr.state_selected };
    public static final int[] PRESSED_STATE = new int[] { android.R.attr.state_pressed };

    public static void addPressedState(StateListDrawable drawable, Drawable pressed) {
        drawable.addState(PRESSED_STATE, pressed);
    }

    /**
     * WILD_CARD matches every state, and StateListDrawable uses the first entry that matches, so
     * add this after the specific states.
     */
    public static void addDefaultState(StateListDrawable drawable, Drawable defaultState) {
        drawable.addState(StateSet.WILD_CARD, defaultState);
    }
}
