/*
 * The profile root used for XML. It takes any ProfileInfo, keeps its title, sizes and version, and
 * rebuilds the device list so that each widget becomes the exact profile class chosen by its
 * device type. Non-widget devices are added back as the same objects.
 */
package com.galsario.remote.xpad.profile.simplexml;

import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import org.simpleframework.xml.Root;

/**
 * The XML root of a profile file, {@code <profile>}.
 */
@Root(name = "profile")
public class ProfileInfoImpl extends ProfileInfo {
    public ProfileInfoImpl() {
    }

    /**
     * Widgets are copied as their profile types, so editor subclasses are written as plain
     * entries (no class attribute) and read back as profile types.
     */
    public ProfileInfoImpl(ProfileInfo info) {
        super(info);
        // super copied the source's devices, so they are cleared here and re-added: widgets first,
        // then the other devices. This changes their relative order if the source mixed them.
        clearContent();
        for (WidgetInfo widget : info.getWidgetList())
            addDevice(toProfileType(widget));
        for (DeviceInfo device : info.getDeviceList())
            addDevice(device);
    }

    public ProfileInfo getProfileInfo() {
        return this;
    }

    private static WidgetInfo toProfileType(WidgetInfo widget) {
        // Dispatches on getDeviceType rather than on the Java class, so a subclass that reports
        // BUTTON is copied as a plain ButtonInfo.
        switch (widget.getDeviceType()) {
            case BUTTON:
                return new ButtonInfo((ButtonInfo) widget);
            case JOYSTICK:
                return new JoystickInfo((JoystickInfo) widget);
            case TRACKPOINT:
                return new TrackPointInfo((TrackPointInfo) widget);
            case SCROLLBAR:
                return new ScrollbarInfo((ScrollbarInfo) widget);
            case SCROLLWHEEL:
                return new ScrollWheelInfo((ScrollWheelInfo) widget);
            // Every type not listed above lands here, so only a NumericKeypadInfo may reach this
            // branch.
            default:
                return new NumericKeypadInfo((NumericKeypadInfo) widget);
        }
    }
}
