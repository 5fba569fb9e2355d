/*
 * A keypad widget written as a numerickeypad element; it adds no attributes of its own and reports
 * NUMERICKEYPAD as its device type.
 */
package com.galsario.remote.xpad.profile.dao;

import org.simpleframework.xml.Root;

/**
 * An on-screen numeric keypad; only place, size and skin are configurable.
 */
@Root(name = "numerickeypad")
public class NumericKeypadInfo extends WidgetInfo {
    public NumericKeypadInfo() {
    }

    public NumericKeypadInfo(NumericKeypadInfo other) {
        // All state lives in WidgetInfo, so the base copy is the whole copy.
        super(other);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.NUMERICKEYPAD;
    }
}
