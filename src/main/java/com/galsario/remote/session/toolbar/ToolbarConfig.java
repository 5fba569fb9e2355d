/*
 * Builds, for six groups of toolbar items, one int value per item by ANDing entries from the
 * static mask tables, and hands the results out through the StatusUpdater getters. Fixed options
 * come from the Builder and are copied into final fields; the options that can change at runtime
 * live in SettingsState, an Observable that this object observes. Whenever SettingsState reports a
 * changed part, update() reruns initStates, which recomputes every item of every group and writes
 * it into the same holder objects the getters return. The constructor needs settings in place
 * before initStates runs, since every group except pan reads it.
 */
package com.galsario.remote.session.toolbar;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is immutable except the setters of settings.
 */
public class ToolbarConfig implements StatusUpdater, Observer {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    // Each table has one row per item; the column is picked by the server type
    // or by the state of an option (0 = off, 1 = on). The picked values are ANDed together.
    private static final int[][] fpsMaskByServerType = {
            {17, 17, 17, 17, 17, 17, 17},
            {17, 17, 17, 17, 17, 17, 17},
            {17, 17, 17, 17, 17, 17, 17},
            {0, 0, 0, 17, 17, 17, 0},
            {17, 17, 17, 17, 17, 17, 17},
    };

    private static final int[][] unusedMaskByServerType = {
            {0, 0, 17, 17, 17, 17, 0},
            {0, 0, 0, 0, 0, 17, 0},
            {0, 0, 0, 0, 0, 17, 0},
            {0, 0, 0, 17, 17, 17, 0},
    };

    /**
     * Row count must match the pan loop bound in initStates, here 3; the seven columns are server
     * types 0 to 5 plus column 6, which the constructor uses for any out-of-range type.
     */
    private static final int[][] panMaskByServerType = {
            {17, 17, 17, 17, 17, 17, 17},
            {17, 17, 17, 17, 17, 17, 17},
            {0, 0, 0, 17, 17, 17, 0},
    };

    /**
     * Five lock rows; with the fallback column 6, rows 0, 1, 3 and 4 give 17 and row 2 gives 0.
     */
    private static final int[][] lockMaskByServerType = {
            {17, 17, 17, 17, 17, 17, 17},
            {17, 17, 17, 17, 17, 17, 17},
            {0, 0, 0, 17, 17, 17, 0},
            {0, 0, 17, 17, 17, 17, 17},
            {0, 0, 17, 17, 17, 17, 17},

    };

    /**
     * Nine cursor rows, the longest group; row 7 is nonzero only for server type 3.
     */
    private static final int[][] cursorMaskByServerType = {
            {0, 0, 17, 17, 17, 17, 17},
            {17, 17, 17, 17, 17, 17, 17},
            {17, 17, 17, 17, 17, 17, 17},
            {0, 0, 0, 17, 17, 17, 0},
            {0, 0, 0, 17, 17, 17, 0},
            {0, 0, 17, 17, 17, 17, 0},
            {0, 0, 0, 0, 17, 17, 0},
            {0, 0, 0, 17, 0, 0, 0},
            {0, 0, 17, 17, 17, 17, 17},
    };

    private static final int[][] functionMaskByServerType = {
            {0, 0, 17, 17, 17, 17, 0},
            {17, 17, 17, 17, 17, 17, 17},
            {0, 0, 17, 17, 17, 17, 0},
            {0, 0, 0, 17, 0, 17, 0},
            {0, 0, 0, 17, 17, 17, 0},
    };

    /**
     * Seven location rows; row 5 gives 16 for server types 0 and 1, so 17 & 16 = 16 is the most
     * that item can reach for those types.
     */
    private static final int[][] locationMaskByServerType = {
            {17, 17, 17, 17, 17, 17, 17},
            {17, 17, 17, 17, 17, 17, 17},
            {17, 17, 17, 17, 17, 17, 17},
            {17, 17, 17, 17, 17, 17, 17},
            {17, 17, 17, 17, 17, 17, 17},
            {16, 16, 17, 17, 17, 17, 17},
            {0, 0, 17, 17, 17, 17, 17},
    };

    /**
     * Column 0 is used when showFrameRate is false; then row 4 gives 0, which clears fps item 4
     * whatever the other tables give.
     */
    private static final int[][] fpsMaskByFrameRate = {
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {0, 17},

    };

    /**
     * Turning showZoom on clears fps items 3 and 4.
     */
    private static final int[][] fpsMaskByZoom = {
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 0},
            {17, 0},

    };

    /**
     * Turning showKeyboard on clears fps items 2 and 4.
     */
    private static final int[][] fpsMaskByKeyboard = {
            {17, 17},
            {17, 17},
            {17, 0},
            {17, 17},
            {17, 0},

    };

    /**
     * Touch mode caps fps item 4 at 16, since 17 & 16 = 16.
     */
    private static final int[][] fpsMaskByTouchMode = {
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 16},

    };

    private static final int[][] panMaskByZoom = {
            {17, 17},
            {17, 17},
            {17, 0},
    };

    /**
     * Every row is 0 in column 1, so showZoom on clears all five lock items.
     */
    private static final int[][] lockMaskByZoom = {
            {17, 0},
            {17, 0},
            {17, 0},
            {17, 0},
            {17, 0},
    };

    /**
     * With showZoom on, only cursor items 1 and 8 keep their value.
     */
    private static final int[][] cursorMaskByZoom = {
            {17, 0},
            {17, 17},
            {17, 0},
            {17, 0},
            {17, 0},
            {17, 0},
            {17, 0},
            {17, 0},
            {17, 17},
    };

    private static final int[][] functionMaskByZoom = {
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 0},
            {17, 0},
    };

    private static final int[][] locationMaskByZoom = {
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 0},
            {17, 0},
    };

    /**
     * Drag off caps function item 3 at 16.
     */
    private static final int[][] functionMaskByDrag = {
            {17, 17},
            {17, 17},
            {17, 17},
            {16, 17},
            {17, 17},
    };

    /**
     * Cursor off caps function item 4 at 16.
     */
    private static final int[][] functionMaskByCursor = {
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {16, 17},
    };

    /**
     * showFrameRate on clears function item 0.
     */
    private static final int[][] functionMaskByFrameRate = {
            {17, 0},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
    };

    /**
     * Touch mode caps function items 3 and 4 at 16.
     */
    private static final int[][] functionMaskByTouchMode = {
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 16},
            {17, 16},
    };

    /**
     * Row 6 is 0 when touch mode is off, so location item 6 can be nonzero only in touch mode; row
     * 5 is capped at 16 in touch mode.
     */
    private static final int[][] locationMaskByTouchMode = {
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 16},
            {0, 17},
    };

    private static final int[][] cursorMaskByTouchMode = {
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 16},
            {17, 16},
            {17, 16},
            {17, 16},
            {17, 16},
            {17, 17},
    };

    /**
     * This table and the next two each clear one cursor item when their option is off: menu clears
     * item 3, pinch item 0 and default bar item 8.
     */
    private static final int[][] cursorMaskByMenu = {
            {17, 17},
            {17, 17},
            {17, 17},
            {0, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
    };

    private static final int[][] cursorMaskByPinch = {
            {0, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
    };

    private static final int[][] cursorMaskByDefaultBar = {
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {0, 17},
    };

    /**
     * Unlike the function tables that follow, this one clears function items 3 and 4 when its
     * option, showLocation, is true.
     */
    private static final int[][] functionMaskByLocation = {
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 0},
            {17, 0},
    };

    /**
     * From here through functionMaskByPan, each table clears one function item when its option is
     * false: lock item 3, hide item 4, nav item 0, finger pan item 1, border item 2, gesture item
     * 0, touchpad item 1 and pan item 2.
     */
    private static final int[][] functionMaskByLock = {
            {17, 17},
            {17, 17},
            {17, 17},
            {0, 17},
            {17, 17},
    };

    private static final int[][] functionMaskByHide = {
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {0, 17},
    };

    private static final int[][] functionMaskByNav = {
            {0, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
    };

    private static final int[][] functionMaskByFingerPan = {
            {17, 17},
            {0, 17},
            {17, 17},
            {17, 17},
            {17, 17},
    };

    private static final int[][] functionMaskByBorder = {
            {17, 17},
            {17, 17},
            {0, 17},
            {17, 17},
            {17, 17},
    };

    private static final int[][] functionMaskByGesture = {
            {0, 17},
            {17, 17},
            {17, 17},
            {17, 17},
            {17, 17},
    };

    private static final int[][] functionMaskByTouchpad = {
            {17, 17},
            {0, 17},
            {17, 17},
            {17, 17},
            {17, 17},
    };

    private static final int[][] functionMaskByPan = {
            {17, 17},
            {17, 17},
            {0, 17},
            {17, 17},
            {17, 17},
    };

    /**
     * Rotate on clears every lock item except item 2.
     */
    private static final int[][] lockMaskByRotate = {
            {17, 0},
            {17, 0},
            {17, 17},
            {17, 0},
            {17, 0},
    };

    /**
     * Edge swipe on caps lock item 1 at 16; keyboard guide off does the same through the next
     * table.
     */
    private static final int[][] lockMaskByEdgeSwipe = {
            {17, 17},
            {17, 16},
            {17, 17},
            {17, 17},
            {17, 17},
    };

    private static final int[][] lockMaskByKeyboardGuide = {
            {17, 17},
            {16, 17},
            {17, 17},
            {17, 17},
            {17, 17},
    };

    /**
     * Touch mode caps all five lock items at 16.
     */
    private static final int[][] lockMaskByTouchMode = {
            {17, 16},
            {17, 16},
            {17, 16},
            {17, 16},
            {17, 16},
    };

    /**
     * One holder per item group, filled by initStates; the getters return these same instances, so
     * values recomputed later appear through references callers already hold.
     */
    private final StatusProvider.StatusProviderImpl fpsState = new StatusProvider.StatusProviderImpl();
    private final LayoutState.LayoutStateImpl panState = new LayoutState.LayoutStateImpl();
    private final ObservableHub.ObservableHubImpl lockState = new ObservableHub.ObservableHubImpl();
    private final StatusSource.StatusSourceImpl cursorState = new StatusSource.StatusSourceImpl();
    private final ActionState.ActionStateImpl functionState = new ActionState.ActionStateImpl();
    private final DisplayState.DisplayStateImpl locationState = new DisplayState.DisplayStateImpl();
    /**
     * Holds the only options that can change after construction; their changes reach this object
     * through update().
     */
    private final SettingsState settings;

    /**
     * Column index into the server-type tables, always 0 to 6 after the constructor's check.
     */
    private final int serverType;
    /**
     * Build-time options; changing any of them takes a new ToolbarConfig.
     */
    private final boolean showFrameRate;
    private final boolean showZoom;
    private final boolean showKeyboard;
    private final boolean showGesture;
    private final boolean showTouchpad;
    private final boolean showPan;
    private final boolean showLocation;
    private final boolean showMenu;
    private final boolean showPinch;
    private final boolean showDefaultBar;
    private final boolean showLock;
    private final boolean showHide;
    private final boolean showNav;
    private final boolean showFingerPan;
    private final boolean showBorder;


    private ToolbarConfig(Builder builder) {
        // sanity check
        if (builder.serverType > 5 || builder.serverType < 0) {
            // Any type outside 0 to 5, e.g. 9 or -1, selects column 6, the last of the seven
            // server-type columns.
            serverType = 6;
            logger.warn("IllegalArgument of serverType:{}, for safe cast to :{}", builder.serverType, serverType);
        } else {
            serverType = builder.serverType;
        }

        showFrameRate = builder.showFrameRate;
        showZoom = builder.showZoom;
        showKeyboard = builder.showKeyboard;
        showGesture = builder.showGesture;
        showTouchpad = builder.showTouchpad;
        showPan = builder.showPan;
        showLocation = builder.showLocation;
        showMenu = builder.showMenu;
        showPinch = builder.showPinch;
        showDefaultBar = builder.showDefaultBar;
        showLock = builder.showLock;
        showHide = builder.showHide;
        showNav = builder.showNav;
        showFingerPan = builder.showFingerPan;
        showBorder = builder.showBorder;

        // Must exist before initStates, because the compute methods read the runtime options from
        // it.
        settings = new SettingsState(builder);
        // Registers this config so that a changed runtime option triggers update() and a full
        // recompute.
        settings.addObserver(this);

        initStates();
    }

    @Override
    public StatusProvider getSessionConfig() {
        return fpsState;
    }

    @Override
    public LayoutState getDisplayConfig() {
        return panState;
    }

    @Override
    public ObservableHub getTouchConfig() {
        return lockState;
    }

    @Override
    public StatusSource getActionsConfig() {
        return cursorState;
    }

    @Override
    public ActionState getFunctionConfig() {
        return functionState;
    }

    @Override
    public DisplayState getStateSource() {
        return locationState;
    }

    /**
     * Callers change runtime options through this object; each real change recomputes every group.
     */
    @Override
    public ToolbarListener getPermissions() {
        return settings;
    }

    /**
     * Loop bounds must equal the row counts of the tables for each group (5, 3, 5, 9, 5, 7); a
     * larger bound would throw ArrayIndexOutOfBoundsException. Every group is recomputed even when
     * only one option changed.
     */
    private void initStates() {
        for (int i = 0; i < 5; i++) {
            int mask = computeFpsFlags(i);
            fpsState.setValue(i, mask);
        }

        for (int i = 0; i < 3; i++) {
            int mask = computePanFlags(i);
            panState.setValue(i, mask);
        }
        for (int i = 0; i < 5; i++) {
            int mask = computeLockFlags(i);
            lockState.setValue(i, mask);
        }
        for (int i = 0; i < 9; i++) {
            int mask = computeCursorFlags(i);
            cursorState.setValue(i, mask);
        }
        for (int i = 0; i < 5; i++) {
            int mask = computeFunctionFlags(i);
            functionState.setValue(i, mask);
        }
        for (int i = 0; i < 7; i++) {
            int mask = computeLocationFlags(i);
            locationState.setValue(i, mask);
        }
    }

    /**
     * Example: item 4, server type 3, showFrameRate true, showZoom and showKeyboard false, touch
     * mode on gives 17 & 17 & 17 & 17 & 16 = 16.
     */
    private int computeFpsFlags(int index) {
        int r = fpsMaskByServerType[index][serverType];
        r &= fpsMaskByFrameRate[index][showFrameRate ? 1 : 0];
        r &= fpsMaskByZoom[index][showZoom ? 1 : 0];
        r &= fpsMaskByKeyboard[index][showKeyboard ? 1 : 0];

        r &= fpsMaskByTouchMode[index][settings.isTouchMode() ? 1 : 0];
        return r;
    }

    /**
     * Example: item 2 is 0 for server types 0 to 2 and for column 6; for type 3 it is 17 with
     * showZoom off and 0 with it on.
     */
    private int computePanFlags(int index) {
        int vPan = panMaskByServerType[index][serverType];
        vPan &= panMaskByZoom[index][showZoom ? 1 : 0];

        return vPan;
    }

    /**
     * Example: item 1, server type 2, zoom, touch mode and rotate off, keyboard guide and edge
     * swipe on gives 17 & 17 & 17 & 17 & 16 & 17 = 16.
     */
    private int computeLockFlags(int index) {
        int r = lockMaskByServerType[index][serverType];
        r &= lockMaskByZoom[index][showZoom ? 1 : 0];
        r &= lockMaskByTouchMode[index][settings.isTouchMode() ? 1 : 0];
        r &= lockMaskByKeyboardGuide[index][settings.isKeyboardGuide() ? 1 : 0];
        r &= lockMaskByEdgeSwipe[index][settings.isEdgeSwipe() ? 1 : 0];
        r &= lockMaskByRotate[index][settings.isRotate() ? 1 : 0];
        return r;
    }

    /**
     * A single 0 from any table clears the item; e.g. item 0 is 0 for every server type once
     * showPinch is false.
     */
    private int computeCursorFlags(int index) {
        int r = cursorMaskByServerType[index][serverType];
        r &= cursorMaskByZoom[index][showZoom ? 1 : 0];
        r &= cursorMaskByTouchMode[index][settings.isTouchMode() ? 1 : 0];
        r &= cursorMaskByMenu[index][showMenu ? 1 : 0];
        r &= cursorMaskByPinch[index][showPinch ? 1 : 0];
        r &= cursorMaskByDefaultBar[index][showDefaultBar ? 1 : 0];
        return r;
    }

    /**
     * Fifteen tables feed this result, so one option can clear an item regardless of the rest;
     * e.g. item 3 with server type 3 starts at 17 but becomes 0 if showLocation is true or
     * showLock is false.
     */
    private int computeFunctionFlags(int index) {
        int r = functionMaskByServerType[index][serverType];
        r &= functionMaskByFrameRate[index][showFrameRate ? 1 : 0];

        r &= functionMaskByTouchMode[index][settings.isTouchMode() ? 1 : 0];
        r &= functionMaskByDrag[index][settings.isDrag() ? 1 : 0];
        r &= functionMaskByCursor[index][settings.isCursor() ? 1 : 0];

        r &= functionMaskByLock[index][showLock ? 1 : 0];
        r &= functionMaskByHide[index][showHide ? 1 : 0];
        r &= functionMaskByNav[index][showNav ? 1 : 0];
        r &= functionMaskByFingerPan[index][showFingerPan ? 1 : 0];
        r &= functionMaskByBorder[index][showBorder ? 1 : 0];
        r &= functionMaskByLocation[index][showLocation ? 1 : 0];
        r &= functionMaskByGesture[index][showGesture ? 1 : 0];
        r &= functionMaskByTouchpad[index][showTouchpad ? 1 : 0];
        r &= functionMaskByPan[index][showPan ? 1 : 0];

        r &= functionMaskByZoom[index][showZoom ? 1 : 0];

        return r;
    }

    /**
     * Example: item 6 with server type 3 is 17 only in touch mode with showZoom off; touch mode
     * off gives 0 from locationMaskByTouchMode.
     */
    private int computeLocationFlags(int index) {
        int r = locationMaskByServerType[index][serverType];
        r &= locationMaskByTouchMode[index][settings.isTouchMode() ? 1 : 0];
        r &= locationMaskByZoom[index][showZoom ? 1 : 0];
        return r;
    }

    /**
     * SettingsState passes the changed part number, so arg is non-null for its notifications; the
     * part itself is not used, because all groups are rebuilt.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg != null) {
            initStates();
        }
    }

    /**
     * Booleans left unset are false, except menu, pinch, default bar, lock and hide, which start
     * true; serverType starts at 0.
     */
    public static class Builder {
        private int serverType;
        private boolean showFrameRate;
        private boolean showKeyboard;
        private boolean showZoom;
        private boolean showTouchMode;
        private boolean showKeyboardGuide;
        private boolean showRotate;
        private boolean showGesture;
        private boolean showTouchpad;
        private boolean showPan;
        private boolean showEdgeSwipe;
        private boolean showDrag;
        private boolean showCursor;
        private boolean showLocation;
        private boolean showNav;
        private boolean showFingerPan;
        private boolean showBorder;


        private boolean showMenu = true;
        private boolean showPinch = true;
        private boolean showDefaultBar = true;
        private boolean showLock = true;
        private boolean showHide = true;

        /**
         * No range check here; the ToolbarConfig constructor maps out-of-range values to column 6.
         */
        public Builder setServerType(int serverType) {
            this.serverType = serverType;
            return this;
        }

        public Builder setShowFrameRate(boolean showFrameRate) {
            this.showFrameRate = showFrameRate;
            return this;
        }

        public Builder setShowKeyboard(boolean showKeyboard) {
            this.showKeyboard = showKeyboard;
            return this;
        }

        public Builder setShowZoom(boolean showZoom) {
            this.showZoom = showZoom;
            return this;
        }

        public Builder setShowGesture(boolean showGesture) {
            this.showGesture = showGesture;
            return this;
        }

        public Builder setShowTouchpad(boolean showTouchpad) {
            this.showTouchpad = showTouchpad;
            return this;
        }

        public Builder setShowPan(boolean showPan) {
            this.showPan = showPan;
            return this;
        }

        public Builder setShowDrag(boolean showDrag) {
            this.showDrag = showDrag;
            return this;
        }

        public Builder setShowCursor(boolean showCursor) {
            this.showCursor = showCursor;
            return this;
        }

        public Builder setShowLocation(boolean showLocation) {
            this.showLocation = showLocation;
            return this;
        }

        public Builder setShowMenu(boolean showMenu) {
            this.showMenu = showMenu;
            return this;
        }

        public Builder setShowPinch(boolean showPinch) {
            this.showPinch = showPinch;
            return this;
        }

        public Builder setShowLock(boolean showLock) {
            this.showLock = showLock;
            return this;
        }

        public Builder setShowHide(boolean showHide) {
            this.showHide = showHide;
            return this;
        }

        public Builder setShowNav(boolean showNav) {
            this.showNav = showNav;
            return this;
        }

        /**
         * Each call builds an independent config with its own SettingsState copied from the
         * current builder values.
         */
        public ToolbarConfig build() {
            return new ToolbarConfig(this);
        }
    }

    /**
     * Holds the six options that can change at runtime, addressed as parts 0 to 5 by applyState
     * and getState; each real change notifies observers with the part number.
     */
    private static class SettingsState extends Observable implements ToolbarListener {
        private boolean showTouchMode;

        private boolean showDrag;
        private boolean showCursor;
        private boolean showKeyboardGuide;
        private boolean showRotate;
        private boolean showEdgeSwipe;


        private SettingsState(Builder builder) {
            this.showTouchMode = builder.showTouchMode;
            this.showDrag = builder.showDrag;
            this.showCursor = builder.showCursor;
            this.showKeyboardGuide = builder.showKeyboardGuide;
            this.showRotate = builder.showRotate;
            this.showEdgeSwipe = builder.showEdgeSwipe;
        }

        /**
         * An unknown part gets null from getState and is ignored; setting the current value again
         * notifies nobody, so no recompute happens. Example: setTouchMode(true) while the option
         * is false stores true, then notifies with part 0.
         */
        private void applyState(int part, boolean value) {
            final Object state = getState(part);
            if (state == null) {
                return;
            }
            final boolean equalState = ((boolean) state) == value;
            if (equalState) {
                return;
            }
            switch (part) {
                case 0:
                    showTouchMode = value;
                    break;
                case 1:
                    showDrag = value;
                    break;
                case 2:
                    showCursor = value;
                    break;
                case 3:
                    showKeyboardGuide = value;
                    break;
                case 4:
                    showRotate = value;
                    break;
                case 5:
                    showEdgeSwipe = value;
                    break;
                default:
                    return;
            }

            // java.util.Observable delivers notifyObservers only after setChanged, so both calls
            // are needed.
            setChanged();
            notifyObservers(part);
        }

        /**
         * Returns the option boxed as Boolean, or null for parts outside 0 to 5, which is how
         * applyState rejects them.
         */
        public Object getState(int part) {
            switch (part) {
                case 0:
                    return showTouchMode;
                case 1:
                    return showDrag;
                case 2:
                    return showCursor;
                case 3:
                    return showKeyboardGuide;
                case 4:
                    return showRotate;
                case 5:
                    return showEdgeSwipe;
                default:
                    return null;
            }
        }

        @Override
        public boolean isTouchMode() {
            return showTouchMode;
        }

        public boolean isDrag() {
            return showDrag;
        }

        public boolean isCursor() {
            return showCursor;
        }

        public boolean isKeyboardGuide() {
            return showKeyboardGuide;
        }

        public boolean isRotate() {
            return showRotate;
        }

        public boolean isEdgeSwipe() {
            return showEdgeSwipe;
        }

        /**
         * Only parts 0, 3, 4 and 5 have setters here; drag and cursor, parts 1 and 2, keep their
         * builder values.
         */
        @Override
        public void setTouchMode(boolean touchMode) {
            applyState(0, touchMode);
        }

        @Override
        public void setKeyboardGuide(boolean enabled) {
            applyState(3, enabled);
        }

        @Override
        public void setRotate(boolean locked) {
            applyState(4, locked);
        }

        @Override
        public void setEdgeSwipe(boolean enabled) {
            applyState(5, enabled);
        }
    }

}
