/*
 * Turns boolean options into small integer flag values for view controls and applies such values
 * to Android views. A Builder collects ten layout switches plus visible, disabled and readOnly.
 * The private constructor copies them, sets all eight interaction state fields to true, then
 * applies the builder's disabled, readOnly and visible values. Each flags method combines a
 * switch, and usually one state, into 0, 0x10 or 0x11, and applyToView decodes such a value into
 * visibility and enabled state. The state setters return this, so they can be chained after
 * build() to change what the flags methods report.
 */
package com.galsario.remote.detail;

import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewFlags {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Detail");

    private final boolean leftEnabled;
    private final boolean rightEnabled;
    private final boolean topEnabled;
    private final boolean bottomEnabled;
    private final boolean startEnabled;
    private final boolean endEnabled;
    private final boolean labelVisible;
    private final boolean footerVisible;
    private final boolean badgeVisible;
    private final boolean tabletMode;

    private boolean selected;
    private boolean focusable;
    private boolean clickable;
    private boolean longClickable;
    private boolean checked;
    private boolean pressed;
    private boolean activated;
    private boolean dragging;

    private boolean visible;

    private boolean disabled;
    private boolean readOnly;

    // Flag bits: 0x10 makes the view visible, 0x01 makes it enabled
    static void applyToView(View view, int flags) {
        if (null == view) return;
        view.setVisibility(visibilityFromFlags(flags));
        view.setEnabled(enabledFromFlags(flags));
    }

    /**
     * The chained setters run on the new object, so each interaction state starts as true until it
     * is changed after build(). Only disabled, readOnly and visible are taken from the builder.
     */
    private ViewFlags(final Builder builder) {
        this.leftEnabled = builder.leftEnabled;
        this.rightEnabled = builder.rightEnabled;
        this.topEnabled = builder.topEnabled;
        this.bottomEnabled = builder.bottomEnabled;
        this.startEnabled = builder.startEnabled;
        this.endEnabled = builder.endEnabled;
        this.labelVisible = builder.labelVisible;
        this.footerVisible = builder.footerVisible;
        this.badgeVisible = builder.badgeVisible;
        this.tabletMode = builder.tabletMode;

        setSelected(true)
                .setFocusable(true)
                .setClickable(true)
                .setLongClickable(true)
                .setChecked(true)
                .setDragging(true)
                .setPressed(true)
                .setActivated(true)
                .setDisabled(builder.disable)
                .setReadOnly(builder.readOnly)
                .setVisible(builder.visible);
    }

    /**
     * Unset options default to false. A bare new Builder().build() therefore gives 0 from every
     * flags method except draggingFlags, which returns 0x11.
     */
    public static class Builder {
        private boolean leftEnabled;
        private boolean rightEnabled;
        private boolean topEnabled;
        private boolean bottomEnabled;
        private boolean startEnabled;
        private boolean endEnabled;
        private boolean labelVisible;
        private boolean footerVisible;
        private boolean badgeVisible;
        private boolean tabletMode;

        private boolean visible;
        private boolean disable;
        private boolean readOnly;

        public Builder setLeftEnabled(boolean leftEnabled) {
            this.leftEnabled = leftEnabled;
            return this;
        }

        public Builder setRightEnabled(boolean rightEnabled) {
            this.rightEnabled = rightEnabled;
            return this;
        }

        public Builder setTopEnabled(boolean topEnabled) {
            this.topEnabled = topEnabled;
            return this;
        }

        public Builder setBottomEnabled(boolean bottomEnabled) {
            this.bottomEnabled = bottomEnabled;
            return this;
        }

        public Builder setStartEnabled(boolean startEnabled) {
            this.startEnabled = startEnabled;
            return this;
        }

        public Builder setEndEnabled(boolean endEnabled) {
            this.endEnabled = endEnabled;
            return this;
        }

        public Builder setLabelVisible(boolean labelVisible) {
            this.labelVisible = labelVisible;
            return this;
        }

        public Builder setFooterVisible(boolean footerVisible) {
            this.footerVisible = footerVisible;
            return this;
        }

        public Builder setBadgeVisible(boolean badgeVisible) {
            this.badgeVisible = badgeVisible;
            return this;
        }

        public Builder setTabletMode(boolean tabletMode) {
            this.tabletMode = tabletMode;
            return this;
        }
        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }
        public Builder setDisabled(boolean disabled) {
            this.disable = disabled;
            return this;
        }
        public Builder setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }
        public ViewFlags build() {
            return new ViewFlags(this);
        }
    }

    public ViewFlags setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public ViewFlags setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public ViewFlags setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public ViewFlags setLongClickable(boolean longClickable) {
        this.longClickable = longClickable;
        return this;
    }

    public ViewFlags setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public ViewFlags setPressed(boolean pressed) {
        this.pressed = pressed;
        return this;
    }

    public ViewFlags setActivated(boolean activated) {
        this.activated = activated;
        return this;
    }

    public ViewFlags setDragging(boolean dragging) {
        this.dragging = dragging;
        return this;
    }

    public ViewFlags setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ViewFlags setDisabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public ViewFlags setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    /**
     * This returns 0 when leftEnabled is false. Otherwise it returns 0x11, or 0x10 when tabletMode
     * and selected are both true.
     */
    public int selectionFlags() {
        if (!leftEnabled) return 0x0;
        int flags = 0x11;
        if (this.tabletMode) {
            flags = selected ? 0x10 : flags;
        }
        return flags;
    }

    /**
     * Several methods share this three-way choice: switch off gives 0, state true gives 0x10 and
     * state false gives 0x11. Because the constructor sets focusable, a right-enabled instance
     * gives 0x10 until setFocusable(false) is called.
     */
    public int focusFlags() {
        return rightEnabled ? (focusable ? 0x10 : 0x11) : 0;
    }

    public int longClickFlags() {
        return bottomEnabled ? (longClickable ? 0x10 : 0x11) : 0;
    }

    public int clickFlags() {
        return topEnabled ? (clickable ? 0x10 : 0x11) : 0;
    }

    /**
     * readOnly is checked before startEnabled. With readOnly false the result is 0; with both true
     * it is 0x10 while checked holds and 0x11 after setChecked(false).
     */
    public int checkedFlags() {
        if (!readOnly) return 0x0;
        int flags = 0x0;
        return startEnabled ? (checked ? 0x10 : 0x11) : flags;
    }

    public int pressedFlags() {
        return footerVisible ? (pressed ? 0x10 : 0x11) : 0;
    }

    public int activatedFlags() {
        return badgeVisible ? (activated? 0x10 : 0x11) : 0;
    }

    /**
     * Here the gate is inverted: disabled true gives 0. Disabled false gives 0x11 unless
     * tabletMode and dragging are both true, which gives 0x10.
     */
    public int draggingFlags() {
        if (disabled) return 0x0;
        int flags = 0x11;
        if (this.tabletMode) {
            flags = dragging ? 0x10 : flags;
        }
        return flags;
    }

    /**
     * No state field is read, so the result is only 0x11 or 0.
     */
    public int labelFlags() {
        return labelVisible ? 0x11 : 0;
    }

    /**
     * visible starts from the builder but can be changed after build() through setVisible.
     */
    public int visibleFlags() {
        return visible? 0x11 : 0;
    }

    /**
     * Only bit 0x10 is tested; for example, 0x11 and 0x10 map to VISIBLE, while 0x01 and 0 map to
     * GONE.
     */
    static int visibilityFromFlags(final int flags) {
        if (0x10 == (flags & 0x00000010)) {
            return View.VISIBLE;
        }
        return View.GONE;
    }

    /**
     * Only bit 0x01 is tested, so 0x11 is enabled and 0x10 and 0 are not.
     */
    static boolean enabledFromFlags(final int flags) {
        return 0x01 == (flags & 0x00000001);
    }
}
