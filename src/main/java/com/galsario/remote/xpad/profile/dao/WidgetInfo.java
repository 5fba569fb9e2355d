/*
 * The base of every on-screen device in a profile. It carries the place, size, skin image names,
 * repeat policy and action list, which Simple XML reads from optional attributes and child
 * elements; fields keep their initial values when these are absent. Layout is stored as four
 * margins plus width and height, and setPosition and setLayout both write the margins. Subclasses
 * add their own attributes and chain to the copy constructor, which gives each copy its own repeat
 * policy and action objects.
 */
package com.galsario.remote.xpad.profile.dao;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/**
 * A device shown on screen: name, place and size in dp, skin images (drawable names), repeat
 * policy and actions.
 */
public abstract class WidgetInfo extends DeviceInfo {
    @Attribute(name = "name", required = false)
    private String name;
    /**
     * Starts at LEFT_TOP, so a widget read without a gravity attribute, or built in code, still
     * has a gravity.
     */
    @Attribute(name = "gravity", required = false)
    private LayoutGravity gravity = LayoutGravity.LEFT_TOP;
    @Attribute(name = "marginLeft", required = false)
    private int marginLeft;
    @Attribute(name = "marginTop", required = false)
    private int marginTop;
    @Attribute(name = "marginRight", required = false)
    private int marginRight;
    @Attribute(name = "marginBottom", required = false)
    private int marginBottom;
    @Attribute(name = "width", required = false)
    private int width;
    @Attribute(name = "height", required = false)
    private int height;
    @Attribute(name = "foregroundUp", required = false)
    private String foregroundUp;
    @Attribute(name = "foregroundDown", required = false)
    private String foregroundDown;
    @Attribute(name = "backgroundUp", required = false)
    private String backgroundUp;
    @Attribute(name = "backgroundDown", required = false)
    private String backgroundDown;
    /**
     * Initialized so that a widget without a repeat element still gets a policy, and
     * getRepeatPolicy returns an object from the start.
     */
    @Element(name = "repeat", required = false)
    private RepeatPolicy repeatPolicy = new RepeatPolicy();
    /**
     * Inline, so each action is an action child of the widget element itself; the list starts
     * empty when there are none.
     */
    @ElementList(entry = "action", inline = true, required = false)
    protected List<ActionInfo> mActionList = new ArrayList<ActionInfo>();

    protected WidgetInfo() {
    }

    protected WidgetInfo(WidgetInfo other) {
        name = other.name;
        gravity = other.gravity;
        marginLeft = other.marginLeft;
        marginTop = other.marginTop;
        marginRight = other.marginRight;
        marginBottom = other.marginBottom;
        width = other.width;
        height = other.height;
        foregroundUp = other.foregroundUp;
        foregroundDown = other.foregroundDown;
        backgroundUp = other.backgroundUp;
        backgroundDown = other.backgroundDown;
        // A new RepeatPolicy is built from the source's mode and delays, so the two widgets never
        // share a policy object.
        RepeatPolicy policy = other.repeatPolicy;
        repeatPolicy = new RepeatPolicy(policy.eMode, policy.nInitialDelay, policy.nRepeatDelay);
        // Each action is rebuilt through the ActionInfo copy constructor, so the copy has its own
        // list and its own action objects.
        mActionList = fromActionList(other.mActionList);
    }

    /**
     * Copies the actions of the source for the copy constructor.
     */
    protected List<ActionInfo> fromActionList(List<ActionInfo> actionInfoList) {
        // Source order is kept, and an empty source gives an empty list.
        List<ActionInfo> list = new ArrayList<ActionInfo>();
        for (ActionInfo info : actionInfoList)
            list.add(new ActionInfo(info));
        return list;
    }

    public List<ActionInfo> getActionList() {
        // Returns the live list, not a copy, so callers add or remove actions on the widget
        // itself.
        return mActionList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGravity(LayoutGravity gravity) {
        this.gravity = gravity;
    }

    /**
     * Sets all four margins and leaves width and height as they are.
     */
    public void setLayout(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    /**
     * Only the left and top margins change; the right and bottom margins keep their earlier
     * values.
     */
    public void setPosition(int x, int y) {
        marginLeft = x;
        marginTop = y;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    /**
     * Makes a square: setSize(48) gives width 48 and height 48.
     */
    public void setSize(int size) {
        setSize(size, size);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Arguments run foreground up, foreground down, background up, background down.
     */
    public void setSkin(String foregroundUp, String foregroundDown, String backgroundUp, String backgroundDown) {
        this.foregroundUp = foregroundUp;
        this.foregroundDown = foregroundDown;
        this.backgroundUp = backgroundUp;
        this.backgroundDown = backgroundDown;
    }

    public String getForegroundUp() {
        return foregroundUp;
    }

    public void setForegroundUp(String foregroundUp) {
        this.foregroundUp = foregroundUp;
    }

    public String getForegroundDown() {
        return foregroundDown;
    }

    public void setForegroundDown(String foregroundDown) {
        this.foregroundDown = foregroundDown;
    }

    public String getBackgroundUp() {
        return backgroundUp;
    }

    public void setBackgroundUp(String backgroundUp) {
        this.backgroundUp = backgroundUp;
    }

    public String getBackgroundDown() {
        return backgroundDown;
    }

    public void setBackgroundDown(String backgroundDown) {
        this.backgroundDown = backgroundDown;
    }

    public RepeatPolicy getRepeatPolicy() {
        return repeatPolicy;
    }

    public void setRepeatPolicy(RepeatMode mode, int initialDelay, int repeatDelay) {
        // Replaces the policy object rather than editing it, so a RepeatPolicy obtained earlier
        // from getRepeatPolicy no longer belongs to this widget.
        repeatPolicy = new RepeatPolicy(mode, initialDelay, repeatDelay);
    }
}
