/*
 * Describes one view option: a fixed ViewMode and index, plus visible and expanded flags that can
 * change and whose setters return this so calls can be chained.
 */
package com.galsario.remote.view;

public class ViewOptions {
    public enum ViewMode {
        VP_COMPUTER,
        VP_GROUP,
        VP_COMPACT,
        VP_SHOW_OFFLINE,
        VP_SHOW_DEVICE_NAME,
        VP_SHOW_LOGON_USER,
        VP_COLLAPSE_ALL,
        VP_EXPAND_ALL,
    }

    private final ViewMode mode;
    private final int index;
    /**
     * New options start visible and not expanded.
     */
    private boolean visible = true;
    private boolean expanded;

    public ViewOptions(ViewMode mode, int index) {
        this.mode = mode;
        this.index = index;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public ViewOptions setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public ViewMode getMode() {
        return mode;
    }

    public int getIndex() {
        return index;
    }

    public boolean getVisible() {
        return visible;
    }

    public ViewOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
