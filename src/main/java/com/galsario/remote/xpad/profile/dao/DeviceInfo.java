/*
 * Base of every profile entry: each subclass reports its kind through getDeviceType. RepeatPolicy
 * is the record a held control's repeating is read from; it defaults to no repeat and zero delays
 * when its attributes are missing.
 */
package com.galsario.remote.xpad.profile.dao;

import org.simpleframework.xml.Attribute;

import java.io.Serializable;

/**
 * One entry of a profile. The XML element name of the entry gives its type.
 */
public abstract class DeviceInfo implements Serializable {
    public enum DeviceType {
        /**
         * One constant per kind of entry; ButtonInfo returns BUTTON and JoystickInfo returns
         * JOYSTICK.
         */
        BUTTON, JOYSTICK, TRACKPOINT, SCROLLBAR, SCROLLWHEEL, NUMERICKEYPAD
    }

    /**
     * NONE sends once; ALL repeats press and release; DOWN repeats press only.
     */
    public enum RepeatMode {
        NONE, ALL, DOWN
    }

    /**
     * How a held control repeats; delays in milliseconds.
     */
    public static class RepeatPolicy implements Serializable {
        @Attribute(name = "mode", required = false)
        public RepeatMode eMode = RepeatMode.NONE;
        @Attribute(name = "initialDelay", required = false)
        public int nInitialDelay;
        @Attribute(name = "repeatDelay", required = false)
        public int nRepeatDelay;

        /**
         * Used when reading XML; it leaves the defaults in place.
         */
        public RepeatPolicy() {
        }

        public RepeatPolicy(RepeatMode mode, int initialDelay, int repeatDelay) {
            eMode = mode;
            nInitialDelay = initialDelay;
            nRepeatDelay = repeatDelay;
        }
    }

    public abstract DeviceType getDeviceType();
}
