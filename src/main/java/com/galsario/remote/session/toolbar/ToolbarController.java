/*
 * Derives toolbar visibility masks from a small set of device and session flags. ToolbarState
 * holds the flags, which are fixed at build time except landscape, menu visibility, portrait and
 * mode. Changing one of those notifies this controller, and refresh ANDs one entry from each table
 * into four quad masks and three triple masks. QuadStateImpl and TripleStateImpl publish the
 * results and notify their own observers only for values that change. Instances are made only
 * through ToolbarBuilder.
 */
package com.galsario.remote.session.toolbar;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolbarController implements ToolbarStates, Observer {

    private final static Logger log = LoggerFactory.getLogger("ST-Main");

    // [quad state index][server type]
    private final static int serverMask[][] = new int[][]{
            new int[]{0, 0, 0x00000011, 0x00000011, 0x00000011, 0x00000011, 0},
            new int[]{0, 0, 0, 0, 0, 0x00000011, 0},
            new int[]{0, 0, 0, 0x00000011, 0x00000011, 0x00000011, 0},
            new int[]{0, 0, 0, 0, 0, 0x00000011, 0}
    };

    // [triple state index][server type]
    private final static int serverMaskLayout[][] = new int[][]{
            new int[]{0, 0, 0, 0, 0, 0x00000011, 0},
            new int[]{0, 0, 0, 0, 0, 0x00000011, 0},
            new int[]{0, 0, 0, 0, 0, 0x00000011, 0}
    };

    // [quad state index][tablet ? 1 : 0]
    private final static int tabletMask[][] = new int[][]{
            new int[]{0, 0x00000011},
            new int[]{0, 0x00000011},
            new int[]{0, 0x00000011},
            new int[]{0, 0x00000011}
    };

    // [triple state index][tablet ? 1 : 0]
    private final static int tabletMaskLayout[][] = new int[][]{
            new int[]{0, 0x00000011},
            new int[]{0, 0x00000011},
            new int[]{0, 0x00000011}
    };

    // [quad state index][landscape ? 1 : 0]
    private final static int fullscreenMask[][] = new int[][]{
            new int[]{0x00000011, 0x00000010},
            new int[]{0x00000011, 0x00000010},
            new int[]{0x00000011, 0x00000010},
            new int[]{0x00000011, 0x00000010}
    };

    // [triple state index][landscape ? 1 : 0]
    private final static int fullscreenMaskLayout[][] = new int[][]{
            new int[]{0x00000011, 0x00000010},
            new int[]{0x00000011, 0x00000010},
            new int[]{0x00000011, 0x00000010}
    };

    // [quad state index][menu visible ? 1 : 0]
    private final static int landscapeMask[][] = new int[][]{
            new int[]{0x00000011, 0x00000011},
            new int[]{0x00000011, 0x00000010},
            new int[]{0x00000011, 0x00000011},
            new int[]{0x00000011, 0x00000011}
    };

    // [triple state index][menu visible ? 1 : 0]
    private final static int menuMask[][] = new int[][]{
            new int[]{0x00000010, 0x00000011},
            new int[]{0x00000011, 0x00000011},
            new int[]{0x00000011, 0x00000011}
    };

    // [quad state index][portrait ? 1 : 0]
    private static final int[][] portraitMask = new int[][]{
            new int[]{0x00000011, 0x00000010},
            new int[]{0x00000011, 0x00000010},
            new int[]{0x00000011, 0x00000010},
            new int[]{0x00000011, 0x00000011}
    };

    // [triple state index][portrait ? 1 : 0]
    private static final int[][] portraitMaskLayout = new int[][]{
            new int[]{0x00000011, 0x00000011},
            new int[]{0x00000011, 0x00000010},
            new int[]{0x00000011, 0x00000010}
    };

    // [triple state index][mode]
    private static final int[][] modeMask = new int[][]{
            new int[]{0x00000010, 0x00000011, 0x00000010, 0x00000011},
            new int[]{0x00000011, 0x00000011, 0x00000011, 0x00000011},
            new int[]{0x00000011, 0x00000011, 0x00000011, 0x00000011}
    };

    /**
     * Four masks, one per quad index, recomputed by refresh and returned by onConnected.
     */
    private final QuadState.QuadStateImpl quadState = new QuadState.QuadStateImpl();

    /**
     * Three masks, one per triple index, returned by dismissDialogs.
     */
    private final TripleState.TripleStateImpl tripleState = new TripleState.TripleStateImpl();

    private final ToolbarState state;

    /**
     * Registers as an observer of the new state, so later state changes recompute the masks. The
     * first refresh fills all values before anything else can observe them.
     */
    private ToolbarController(ToolbarBuilder builder) {
        state = new ToolbarState(builder);
        state.addObserver(this);

        refresh();
    }

    /**
     * 根據Visibility的相關mask重新生成狀態
     */
    private void refresh() {
        // Recomputes every index on each call. setValue skips unchanged values, so only indices
        // whose mask differs notify.
        for (int i = 0; i < 4; i++) {
            final int mask = computeQuadMask(i);
            quadState.setValue(i, mask);
        }

        for (int i = 0; i < 3; i++) {
            final int mask = computeTripleMask(i);
            tripleState.setValue(i, mask);
        }
    }

    /**
     * Each table contributes one entry, picked by a flag or by server type, and the entries are
     * ANDed. Any 0 clears the mask, and a 0x10 keeps at most 0x10. Example for index 1 on a
     * tablet, not landscape, server type 5, menu visible, not portrait: 0x11 & 0x11 & 0x11 & 0x10
     * & 0x11 = 0x10. Non-tablets always get 0, because every tabletMask row starts with 0.
     */
    private int computeQuadMask(int index) {
        int mask;
        mask = tabletMask[index][state.isTablet() ? 1 : 0] //
                & fullscreenMask[index][state.isLandscape() ? 1 : 0];
        // ToolbarState keeps serverType in 0..6, and the table has seven columns. Column 6 is all
        // zeros, so an unknown server type clears the mask.
        try {
            mask &= serverMask[index][state.getServerType()];
        } catch (Exception e) {
            // OUT_OF_BOUND: do not mask
        }
        mask &= landscapeMask[index][state.isMenuVisible() ? 1 : 0];
        mask &= portraitMask[index][state.isPortrait() ? 1 : 0];
        return mask;
    }

    /**
     * Same scheme over the three-row layout tables, plus modeMask. Every serverMaskLayout row is 0
     * except at server type 5, so any other server type yields 0.
     */
    private int computeTripleMask(int index) {
        int mask;
        mask = tabletMaskLayout[index][state.isTablet() ? 1 : 0] //
                & fullscreenMaskLayout[index][state.isLandscape() ? 1 : 0];
        try {
            mask &= serverMaskLayout[index][state.getServerType()];
        } catch (Exception e) {
            // OUT_OF_BOUND: do not mask
        }
        // modeMask has four columns. A mode outside 0..3 throws ArrayIndexOutOfBoundsException,
        // which is caught, so the mode term is left out.
        try {
            mask &= modeMask[index][state.getMode()];
        } catch (Exception e) {
            // OUT_OF_BOUND: do not mask
        }
        mask &= menuMask[index][state.isMenuVisible() ? 1 : 0];
        mask &= portraitMaskLayout[index][state.isPortrait() ? 1 : 0];
        return mask;
    }

    /**
     * Returns the live quad object rather than a snapshot, so holders see later refreshes.
     */
    @Override
    public QuadState onConnected() {
        return quadState;
    }

    @Override
    public TripleState dismissDialogs() {
        return tripleState;
    }

    /**
     * Returns the mutable state, whose setters trigger refresh through update.
     */
    @Override
    public ViewState onPause() {
        return state;
    }

    /**
     * The argument carries the changed index, but every mask is recomputed regardless.
     */
    @Override
    public void update(Observable observable, Object o) {
        refresh();
    }

    /**
     * Observable holder of the flags. Only landscape, menuVisible, portrait and mode change after
     * construction, each through setValueAt under a fixed index: 0 landscape, 1 menuVisible, 2
     * portrait, 3 mode.
     */
    private static class ToolbarState extends Observable implements ViewState {
        private final boolean fullscreen;
        private final int serverType;
        private final boolean locked;
        private final boolean multiWindow;
        private final boolean widescreen;
        private final boolean tablet;
        private boolean menuVisible;
        private int mode;
        private boolean dismissed;
        private boolean portrait;
        private boolean landscape;

        private ToolbarState(ToolbarBuilder builder) {
            // Server types outside 0..5 are logged and stored as 6, the all-zero column of the
            // server tables.
            if (builder.serverType > 5 || builder.serverType < 0) {
                serverType = 6;
                log.warn("IllegalArgument of serverType:{}, for safe cast to :{}", builder.serverType, serverType);
            } else {
                serverType = builder.serverType;
            }

            tablet = builder.tablet;
            fullscreen = builder.fullscreen;
            multiWindow = builder.multiWindow;
            widescreen = builder.widescreen;
            locked = builder.dismissed;
            landscape = builder.landscape;
            mode = builder.mode;
            menuVisible = builder.menuVisible;
            portrait = builder.locked;
        }

        private void setValueAt(int i, Object newValue) {
            Object oldValue = getValueAt(i);
            // An index that getValueAt maps to null is ignored.
            if (oldValue == null) {
                return;
            }

            // The boxed old and new values are compared by reference. Booleans box to the shared
            // Boolean.TRUE and Boolean.FALSE, so an unchanged flag returns here without notifying.
            boolean isUpdated = oldValue != newValue;
            if (!isUpdated) {
                return;
            }

            switch (i) {
                case 3:
                    mode = (int) newValue;
                    break;
                case 2:
                    portrait = (boolean) newValue;
                    break;
                case 1:
                    menuVisible = (boolean) newValue;
                    break;
                case 0:
                    landscape = (boolean) newValue;
                    break;
            }

            // java.util.Observable delivers nothing unless setChanged is called first. The index
            // is passed along as the notification argument.
            setChanged();
            notifyObservers(i);
        }

        @Override
        public boolean isFullscreen() {
            return fullscreen;
        }

        @Override
        public void setLandscape(boolean landscape) {
            setValueAt(0, landscape);
        }

        @Override
        public void setMode(int mode) {
            setValueAt(3, mode);
        }

        @Override
        public boolean isMultiWindow() {
            return multiWindow;
        }

        @Override
        public boolean isLocked() {
            return locked;
        }

        @Override
        public void setMenuVisible(boolean visible) {
            dismissed = true;
            setValueAt(1, visible);
        }

        @Override
        public boolean isMenuVisible() {
            return menuVisible;
        }

        @Override
        public boolean isWidescreen() {
            return widescreen;
        }

        @Override
        public void setPortrait(boolean portrait) {
            setValueAt(2, portrait);
        }

        @Override
        public boolean isDismissed() {
            return dismissed;
        }

        @Override
        public int getServerType() {
            return serverType;
        }

        @Override
        public int getMode() {
            return mode;
        }

        public boolean isPortrait() {
            return portrait;
        }

        public boolean isLandscape() {
            return landscape;
        }

        public boolean isTablet() {
            return tablet;
        }

        /**
         * Boxes the value at an index for setValueAt. Indices other than 0..3 give null.
         */
        public Object getValueAt(int i) {
            switch (i) {
                case 3:
                    return mode;
                case 2:
                    return portrait;
                case 1:
                    return menuVisible;
                case 0:
                    return landscape;
                default:
                    return null;
            }
        }

        @Override
        public Observable asObservable() {
            return this;
        }
    }

    /**
     * Fields that have no with-method, such as mode and menuVisible, always start at Java's
     * default of 0 or false.
     */
    public static class ToolbarBuilder {
        private int serverType;
        private boolean tablet;
        private boolean landscape;
        private int mode;
        private boolean menuVisible;
        private boolean locked;
        private boolean fullscreen;
        private boolean widescreen;
        private boolean multiWindow;
        private boolean dismissed;

        public ToolbarBuilder withServerType(int serverType) {
            this.serverType = serverType;
            return this;
        }

        public ToolbarBuilder withTablet(boolean tablet) {
            this.tablet = tablet;
            return this;
        }

        public ToolbarBuilder withLandscape(boolean landscape) {
            this.landscape = landscape;
            return this;
        }

        public ToolbarBuilder withWidescreen(boolean widescreen) {
            this.widescreen = widescreen;
            return this;
        }

        public ToolbarBuilder withFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            return this;
        }

        public ToolbarBuilder withMultiWindow(boolean isMultiWindow) {
            this.multiWindow = isMultiWindow;
            return this;
        }

        public ToolbarBuilder withDismissed(boolean isDismissed) {
            this.dismissed = isDismissed;
            return this;
        }

        /**
         * Each call makes a new controller with its own state, already refreshed when returned.
         */
        public ToolbarController build() {
            return new ToolbarController(this);
        }

    }

}
