/*
 * A trackpoint widget stored as a trackpoint element. It extends JoystickInfo, so it keeps the
 * joystick fields and copy logic, and it adds sensitivity and tpmode, both 0 when their attributes
 * are absent.
 */
package com.galsario.remote.xpad.profile.dao;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A joystick-like nub that moves the remote pointer. tpmode 1 holds the left button while moving,
 * 2 the right one, any other value none.
 */
@Root(name = "trackpoint")
public class TrackPointInfo extends JoystickInfo {
    @Attribute(name = "sensitivity", required = false)
    private float sensitivity;
    @Attribute(name = "tpmode", required = false)
    private int tpmode;

    public TrackPointInfo() {
    }

    public TrackPointInfo(TrackPointInfo other) {
        // The joystick copy runs first and the two trackpoint fields follow, so a copy keeps both
        // layers.
        super(other);
        sensitivity = other.sensitivity;
        tpmode = other.tpmode;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.TRACKPOINT;
    }

    public float getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getTpmode() {
        return tpmode;
    }

    public void setTpmode(int tpmode) {
        this.tpmode = tpmode;
    }
}
