/*
 * Describes a joystick entry: its region mode, the pad and nub radii, the range the nub may move
 * in, and the touch radius. All are optional XML attributes that read as 0 when absent, or P4TO8
 * for the mode. The copy constructor duplicates them after WidgetInfo copies its own fields.
 */
package com.galsario.remote.xpad.profile.dao;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A pad with a movable nub. Each action is bound to a region (its Region ordinal); sizes are in dp.
 */
@Root(name = "joystick")
public class JoystickInfo extends WidgetInfo {
    /**
     * P4 presses one of 4 regions, P8 one of 8, P4TO8 one or two of the 4 main regions.
     */
    public enum JoystickMode {
        P4, P8, P4TO8
    }

    public enum Region {
        NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST, NORTHWEST
    }

    /**
     * No setter exists here, so only XML reading or the copy constructor changes the mode.
     */
    @Attribute(name = "mode", required = false)
    protected JoystickMode eMode = JoystickMode.P4TO8;
    @Attribute(name = "padRadius", required = false)
    private float padRadius;
    @Attribute(name = "nubRadius", required = false)
    private float nubRadius;
    @Attribute(name = "nubMoveRadiusMin", required = false)
    private float nubMoveRadiusMin;
    @Attribute(name = "nubMoveRadiusMax", required = false)
    private float nubMoveRadiusMax;
    @Attribute(name = "touchRadius", required = false)
    private float touchRadius;

    /**
     * Has no Simple XML annotation, so it is neither written to nor read from the profile XML.
     */
    protected EventCode[] eventCodes;

    public JoystickInfo() {
    }

    public JoystickInfo(JoystickInfo other) {
        super(other);
        eMode = other.eMode;
        padRadius = other.padRadius;
        nubRadius = other.nubRadius;
        nubMoveRadiusMin = other.nubMoveRadiusMin;
        nubMoveRadiusMax = other.nubMoveRadiusMax;
        touchRadius = other.touchRadius;
        // Unlike ActionInfo's copy, the array is shared with the original, so changing an element
        // affects both.
        eventCodes = other.eventCodes;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.JOYSTICK;
    }

    public JoystickMode getJoystickMode() {
        return eMode;
    }

    public void setAppearance(float padRadius, float nubRadius) {
        this.padRadius = padRadius;
        this.nubRadius = nubRadius;
    }

    /**
     * Sets the nub's movement range and the touch radius together, in dp.
     */
    public void setNubMotionRange(float min, float max, float touchRadius) {
        this.nubMoveRadiusMin = min;
        this.nubMoveRadiusMax = max;
        this.touchRadius = touchRadius;
    }

    public float getPadRadius() {
        return padRadius;
    }

    public float getNubRadius() {
        return nubRadius;
    }

    public float getNubMoveRadiusMin() {
        return nubMoveRadiusMin;
    }

    public float getNubMoveRadiusMax() {
        return nubMoveRadiusMax;
    }

    public float getTouchRadius() {
        return touchRadius;
    }
}
