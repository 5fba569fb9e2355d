/*
 * A scroll wheel widget stored as a scrollwheel element. It adds one optional sensitivity
 * attribute, which stays 0 when absent, and its copy constructor carries that value over along
 * with the shared widget fields.
 */
package com.galsario.remote.xpad.profile.dao;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Sends wheel events; sensitivity 0 or below counts as the default 5.
 */
@Root(name = "scrollwheel")
public class ScrollWheelInfo extends WidgetInfo {
    @Attribute(name = "sensitivity", required = false)
    protected float mSensitivity;

    public ScrollWheelInfo() {
    }

    public ScrollWheelInfo(ScrollWheelInfo other) {
        super(other);
        mSensitivity = other.mSensitivity;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.SCROLLWHEEL;
    }

    public float getSensitivity() {
        return mSensitivity;
    }
}
