/*
 * A scrollbar widget mapped to the scrollbar element. Its sensitivity attribute is optional, reads
 * as 0 when missing, and is copied together with the base widget fields.
 */
package com.galsario.remote.xpad.profile.dao;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Sends wheel events; sensitivity 0 or below counts as the default 5.
 */
@Root(name = "scrollbar")
public class ScrollbarInfo extends WidgetInfo {
    @Attribute(name = "sensitivity", required = false)
    protected float mSensitivity;

    public ScrollbarInfo() {
    }

    public ScrollbarInfo(ScrollbarInfo other) {
        super(other);
        mSensitivity = other.mSensitivity;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.SCROLLBAR;
    }

    public float getSensitivity() {
        return mSensitivity;
    }
}
