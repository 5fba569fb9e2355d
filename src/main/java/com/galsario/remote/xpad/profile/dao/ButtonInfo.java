/*
 * Extends WidgetInfo with the key-specific settings of a "button" element. They are all optional
 * XML attributes that keep their field defaults when absent. The copy constructor duplicates them
 * after WidgetInfo copies its own fields, and getDeviceType always reports BUTTON.
 */
package com.galsario.remote.xpad.profile.dao;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An on-screen key or mouse button.
 */
@Root(name = "button")
public class ButtonInfo extends WidgetInfo {
    /**
     * DEFAULT presses and releases with the finger; DOWN sends a full click on press; UP sends it
     * on release.
     */
    public enum TriggerType {
        DEFAULT, DOWN, UP
    }

    @Attribute(name = "title", required = false)
    private String title;
    /**
     * An absent colour attribute leaves 0.
     */
    @Attribute(name = "bgColor", required = false)
    private int bgColor;
    /**
     * An absent trigger attribute leaves DEFAULT.
     */
    @Attribute(name = "trigger", required = false)
    private TriggerType trigger = TriggerType.DEFAULT;
    @Attribute(name = "toggle", required = false)
    private boolean toggle;
    /**
     * The system the key combination was made for; 3 is Mac.
     */
    @Attribute(name = "system", required = false)
    private int systemInfo;
    @Attribute(name = "defaultIcon", required = false)
    private String defaultIcon;

    public ButtonInfo() {
    }

    /**
     * Every field of this class is copied here by hand, so a new field must be added here too or
     * copies lose it.
     */
    public ButtonInfo(ButtonInfo other) {
        super(other);
        title = other.title;
        bgColor = other.bgColor;
        trigger = other.trigger;
        toggle = other.toggle;
        systemInfo = other.systemInfo;
        defaultIcon = other.defaultIcon;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.BUTTON;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBGColor() {
        return bgColor;
    }

    public void setBGColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public TriggerType getTrigger() {
        return trigger;
    }

    public void setTrigger(TriggerType trigger) {
        this.trigger = trigger;
    }

    /**
     * Reads the same flag that setToggle writes.
     */
    public boolean getToggleMode() {
        return toggle;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    public int getSystemInfo() {
        return systemInfo;
    }

    public void setSystemInfo(int systemInfo) {
        this.systemInfo = systemInfo;
    }

    public void setDefaultIcon(String defaultIcon) {
        this.defaultIcon = defaultIcon;
    }
}
