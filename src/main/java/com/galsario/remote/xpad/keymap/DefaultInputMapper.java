/*
 * Supplies a preset mapping for standard gamepads: ten Android gamepad key codes get bit positions
 * 0 to 9 in the button mask, and four stick, hat and trigger pairs become packed axis bindings,
 * each under its own outgoing axis id.
 */
package com.galsario.remote.xpad.keymap;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class DefaultInputMapper extends InputMapper {

    /**
     * Runs after the base class field initializers, so the button map and axis list already exist
     * here; the axes are sent in the order they are added.
     */
    public DefaultInputMapper() {

        // Buttons
        mapButton(KeyEvent.KEYCODE_BUTTON_A, 0);
        mapButton(KeyEvent.KEYCODE_BUTTON_B, 1);
        mapButton(KeyEvent.KEYCODE_BUTTON_X, 2);
        mapButton(KeyEvent.KEYCODE_BUTTON_Y, 3);
        mapButton(KeyEvent.KEYCODE_BUTTON_L1, 4);
        mapButton(KeyEvent.KEYCODE_BUTTON_R1, 5);
        mapButton(KeyEvent.KEYCODE_BUTTON_SELECT, 6);
        mapButton(KeyEvent.KEYCODE_BUTTON_START, 7);
        mapButton(KeyEvent.KEYCODE_BUTTON_THUMBL, 8);
        mapButton(KeyEvent.KEYCODE_BUTTON_THUMBR, 9);

        // Axes
        addAxis(new AxisBinding(1073758211, MotionEvent.AXIS_X, MotionEvent.AXIS_Y));
        addAxis(new AxisBinding(1073758210, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y));
        addAxis(new AxisBinding(1073758217, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ));
        addAxis(new AxisBinding(1073758218, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER));

    }

}
