/*
 * Holds a profile that Simple XML reads and writes. Optional attributes keep their field defaults
 * when absent, and one inline element list carries every device, with each entry name mapped to
 * its class. Callers read the devices through two filtered lists, widgets and non-widgets, built
 * fresh on each call, and add devices one at a time. clearContent empties the list. The copy
 * constructor makes a new list that holds the same device objects.
 */
package com.galsario.remote.xpad.profile.dao;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A gamepad profile: a title, the screen size it was made for (dp) and its devices. Devices that
 * are widgets are shown on screen; getDeviceList gives the others.
 */
public class ProfileInfo implements Serializable {
    @Attribute(name = "name", required = false)
    private String name;
    @Attribute(name = "title", required = false)
    private String title;
    @Attribute(name = "version", required = false)
    private float version;
    @Attribute(name = "width", required = false)
    private int width;
    @Attribute(name = "height", required = false)
    private int height;
    /**
     * On reading, each entry name picks the class to build, so a button element becomes a
     * ButtonInfo and a trackpoint element a TrackPointInfo. On writing, the entry name comes from
     * the object's class.
     */
    @ElementListUnion({
        @ElementList(entry = "button", type = ButtonInfo.class, inline = true, required = false),
        @ElementList(entry = "joystick", type = JoystickInfo.class, inline = true, required = false),
        @ElementList(entry = "trackpoint", type = TrackPointInfo.class, inline = true, required = false),
        @ElementList(entry = "scrollbar", type = ScrollbarInfo.class, inline = true, required = false),
        @ElementList(entry = "scrollwheel", type = ScrollWheelInfo.class, inline = true, required = false),
        @ElementList(entry = "numerickeypad", type = NumericKeypadInfo.class, inline = true, required = false)
    })
    private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    public ProfileInfo() {
    }

    public ProfileInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public ProfileInfo(ProfileInfo other) {
        name = other.name;
        title = other.title;
        version = other.version;
        width = other.width;
        height = other.height;
        // Only the list is new: both profiles hold the same device objects, so editing a device
        // through one profile shows in the other.
        devices = new ArrayList<DeviceInfo>(other.devices);
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(float version) {
        this.version = version;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<WidgetInfo> getWidgetList() {
        // The returned list is new on each call, so adding to it or removing from it leaves the
        // profile unchanged. Its elements are the profile's own objects, in stored order.
        List<WidgetInfo> list = new ArrayList<WidgetInfo>();
        for (DeviceInfo device : devices)
            if (device instanceof WidgetInfo)
                list.add((WidgetInfo) device);
        return list;
    }

    public List<DeviceInfo> getDeviceList() {
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        // Returns the complement of getWidgetList, so between them the two lists cover every
        // device exactly once.
        for (DeviceInfo device : devices)
            if (!(device instanceof WidgetInfo))
                list.add(device);
        return list;
    }

    public void addDevice(DeviceInfo device) {
        // Appends at the end with no check for duplicates.
        devices.add(device);
    }

    /**
     * Removes every device; the title and sizes stay.
     */
    public void clearContent() {
        devices.clear();
    }
}
