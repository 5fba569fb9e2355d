/*
 * Builds a floating session toolbar: it inflates the layout into the parent aligned to the bottom,
 * lays a full-size DragIcon overlay over it, and creates one presenter per button, stored in
 * `buttons` under its class's simple name. Observed session changes are routed to the matching
 * presenter through findButton. The toolbar toggles between the expanded detail panel (show) and
 * the collapsed expand button (isConnected). Long-pressing the keyboard or expand button starts a
 * drag. DragIcon clamps each drag point to a drop region and reports it to toolbarPositioner,
 * which sets the root's margins and the widescreen flag. The final position is stored as fractions
 * in shared preferences, and DragIcon reads it back whenever it recomputes.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galsario.remote.bean.FeatureFlags;
import com.galsario.remote.bean.ModeState;
import com.galsario.remote.bean.Permissions;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.session.SizeObserverableLinearLayout;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.cursor.CursorController;
import com.galsario.remote.session.touch2.KeyListenerWrapper;
import com.galsario.remote.session.trackpad.TrackpadManager;
import com.galsario.remote.session.trackpad.TrackpadSettings;
import com.galsario.remote.utils.PrefsUtils;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.view.binding.ToolbarScrollBinding;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionToolbar implements View.OnTouchListener, SessionView, BasePresenter.DismissCallback {
    private final Logger logger = LoggerFactory.getLogger("ST-View");
    private final RelativeLayout parentLayout;
    private final ToolbarScrollBinding toolbarViews;
    private final Handler handler;
    private final Context context;
    private final SessionView.ViewListener sessionCallback;
    /**
     * Presenters keyed by class simple name, so there is one per class; findButton returns null
     * for buttons that createButtons skipped, and every caller checks for that.
     */
    private final HashMap<String, BasePresenter> buttons;
    private final ToolbarControls sessionState;
    private final ToastHandler resourceHelper;
    private final ToolbarStates toolbarConfig;
    private final StatusUpdater sessionConfig;
    private TrackpadManager sessionController;
    private final StatusUpdater.DisplayState stateSource;
    /**
     * Extra height reported per view id through setViewSize; the sum becomes bottomMargin, which
     * lifts the bottom drop band of DragIcon.
     */
    private final SparseIntArray bottomMargins = new SparseIntArray();
    private int bottomMargin;
    private DragIcon dragView;
    private SessionView.StateCallback visibilityListener;

    /**
     * Only state 5 changes anything: the keyboard button gets the status that stateSource maps it
     * to. Null data, or a missing binding, is ignored.
     */
    private final Observer stateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (toolbarViews == null) {
                return;
            }
            if (data != null) {
                int state = (int) data;
                int mapped = stateSource.getStatus(state);
                if (state == 5) {
                    StatusUpdater.applyStatus(toolbarViews.toolbarKeyboard, mapped);
                }
            }
        }
    };

    public SessionToolbar(final Context context, RelativeLayout parent, Handler uiHandler, int serverType,
                          boolean tablet, final SessionView.ViewListener callback, ServerBean param,
                          TrackpadSettings initialSettings, StatusUpdater sessionConfig,
                          final ToolbarControls sessionState
    ) {
        this.context = context;
        this.parentLayout = parent;
        this.handler = uiHandler;
        this.resourceHelper = new ToastHandler(context);
        this.buttons = new HashMap<>();
        this.sessionCallback = callback;
        this.sessionState = sessionState;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        SizeObserverableLinearLayout root = (SizeObserverableLinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.session_toolbar, null);
        // dragView is assigned further down; this callback relies on the first size change coming
        // after construction, and each change recomputes the drop region and position.
        root.setOnSizeChangeListener(new SizeObserverableLinearLayout.SizeChangeListener() {
            @Override
            public void onSizeChange(int w, int h, int unusedOld_w, int unusedOld_h) {
                dragView.setIconSize(w, h);
            }
        });
        // onTouch always returns true, so touches on the toolbar background are consumed rather
        // than passed to the session view beneath.
        root.setOnTouchListener(this);
        this.parentLayout.addView(root, layoutParams);
        toolbarViews = ToolbarScrollBinding.bind(root);
        dragView = new DragIcon(context);
        dragView.setPositionListener(toolbarPositioner);
        // Added after the toolbar root, as a full-size child that receives drag events and paints
        // the drop region while a drag is in progress.
        this.parentLayout.addView(dragView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        this.sessionConfig = sessionConfig;
        // The touch-mode flag set here from the fullscreen state is read back just below as the
        // builder's landscape value.
        sessionConfig.getPermissions().setTouchMode(sessionState.isFullscreen());

        ToolbarController.ToolbarBuilder builder = new ToolbarController.ToolbarBuilder();
        // Without a server bean, only the server type and landscape flag reach the builder;
        // tablet, fullscreen and the other options keep the builder's defaults.
        if (param != null) {
            builder.withTablet(tablet)
                    .withFullscreen(param.hasFulongFlag(14))
                    .withWidescreen(param.hasCapabilityBit8())
                    .withMultiWindow(param.hasCapabilityBit16())
                    .withDismissed(FeatureViewModel.getInstance().getCurrentFeatures().hasViewOnly());
        }
        this.toolbarConfig = builder.withServerType(serverType)
                .withLandscape(this.sessionConfig.getPermissions().isTouchMode())
                .build();

        createButtons(root, param, serverType, initialSettings, this.sessionConfig, this.toolbarConfig);
        bottomMargins.clear();

        // A toolbar positioned away from the top starts expanded; otherwise isConnected tries to
        // collapse it, which only succeeds if the detail panel is showing.
        if (sessionState.isWidescreen()) {
            show();
        } else {
            isConnected();
        }

        // The observer is registered last, so a notification can only arrive once stateSource and
        // the bindings are set.
        this.stateSource = sessionConfig.getStateSource();
        this.stateSource.getObservable().addObserver(stateObserver);
    }

    private BasePresenter findButton(String key) {
        return buttons.get(key);
    }

    /**
     * Wires each toolbar view to a presenter and registers it in `buttons`. The function and
     * gesture presenters are created only when their config is not idle; otherwise their view is
     * set to GONE and nothing is registered under their key.
     */
    private void createButtons(ViewGroup infoContainer, ServerBean param, int serverType,
                               TrackpadSettings initialSettings, StatusUpdater sessionData,
                               ToolbarStates toolbarConfig) {
        final BasePresenter sessionButton = new SessionToolbar2(
                toolbarViews.toolbarSession,
                handler,
                resourceHelper,
                this,
                sessionCallback,
                sessionState,
                sessionData.getSessionConfig(),
                toolbarConfig,
                param != null ? param.getMacName() : "");
        toolbarViews.toolbarSession.setOnClickListener(sessionButton);
        buttons.put(SessionToolbar2.class.getSimpleName(), sessionButton);

        if (!sessionData.getFunctionConfig().isIdle()) {
            final BasePresenter functionButton = new FunctionItem(toolbarViews.toolbarFunction,
                    handler,
                    resourceHelper,
                    this,
                    sessionCallback,
                    sessionState,
                    sessionData.getFunctionConfig());
            toolbarViews.toolbarFunction.setVisibility(View.VISIBLE);
            toolbarViews.toolbarFunction.setOnClickListener(functionButton);
            buttons.put(FunctionItem.class.getSimpleName(), functionButton);
        } else {
            toolbarViews.toolbarFunction.setVisibility(View.GONE);
        }

        // The video presenter receives the shared `buttons` map itself, so it sees every presenter
        // registered before and after it.
        final BasePresenter videoButton = new SessionToolbar3(
                toolbarViews.toolbarVideo,
                handler,
                resourceHelper,
                SessionToolbar.this,
                buttons,
                sessionCallback,
                serverType,
                sessionState,
                sessionData.getDisplayConfig());
        toolbarViews.toolbarVideo.setOnClickListener(videoButton);
        buttons.put(SessionToolbar3.class.getSimpleName(), videoButton);

        // When the touch config is idle, no TouchToolbarPanel exists, and setTouchMode and
        // setCursorController only log a warning.
        if (!sessionData.getTouchConfig().isIdle()) {
            final BasePresenter touchButton = new TouchToolbarPanel(
                    toolbarViews.toolbarGesture,
                    handler,
                    resourceHelper,
                    SessionToolbar.this,
                    initialSettings,
                    buttons,
                    sessionCallback,
                    sessionState,
                    sessionData.getTouchConfig());
            toolbarViews.toolbarGesture.setOnClickListener(touchButton);
            ((TouchToolbarPanel) touchButton).setSessionType(serverType);
            buttons.put(TouchToolbarPanel.class.getSimpleName(), touchButton);
        } else {
            toolbarViews.toolbarGesture.setVisibility(View.GONE);
        }

        final BasePresenter actionButton = new SessionToolbarActions(toolbarViews.toolbarSettings,
                handler,
                resourceHelper,
                this,
                sessionCallback,
                sessionState,
                sessionData.getActionsConfig());
        toolbarViews.toolbarSettings.setOnClickListener(actionButton);
        buttons.put(SessionToolbarActions.class.getSimpleName(), actionButton);

        // Both the keyboard and the expand views start a toolbar drag on long press; dragListener
        // ignores the press while the panel is expanded.
        toolbarViews.toolbarKeyboard.setOnLongClickListener(dragListener);
        final BasePresenter keyButton = new ToolbarClickButton(toolbarViews.toolbarKeyboard, handler, resourceHelper, this);
        toolbarViews.toolbarKeyboard.setOnClickListener(keyButton);
        buttons.put(ToolbarClickButton.class.getSimpleName(), keyButton);

        toolbarViews.toolbarExpand.setOnLongClickListener(dragListener);
        final BasePresenter expandButton = new HandlerToolbarButton(toolbarViews.toolbarExpand, handler, resourceHelper, this);
        toolbarViews.toolbarExpand.setOnClickListener(expandButton);
        buttons.put(HandlerToolbarButton.class.getSimpleName(), expandButton);
    }

    @Override
    public void setSessionEventListener(TrackpadManager sessionController) {
        this.sessionController = sessionController;
    }

    @Override
    public void onConnected() {
        if (toolbarViews.toolbarDetail.isShown()) {
            isConnected();
        } else {
            show();
        }
    }

    /**
     * Pops up the toolbar from the hidden state.
     */
    public void show() {
        // Hides the expand button while the detail panel is shown, then raises the parent so the
        // toolbar draws above its siblings.
        BasePresenter button = findButton(HandlerToolbarButton.class.getSimpleName());
        if (button != null) {
            button.setVisibility(View.GONE);
        }
        toolbarViews.toolbarDetail.setVisibility(View.VISIBLE);
        parentLayout.bringToFront();
    }

    @Override
    public boolean isConnected() {
        if (sessionState.isWidescreen()) {
            return false;
        }

        boolean anyPopups = false;
        for (BasePresenter button : buttons.values()) {
            if (button instanceof PopupPresenter) {
                if (((PopupPresenter) button).isPopupShowing()) {
                    anyPopups = true;
                    break;
                }
            }
        }

        if (toolbarViews.toolbarDetail.isShown() && !anyPopups) {
            BasePresenter button = findButton(HandlerToolbarButton.class.getSimpleName());
            if (button != null) {
                button.setVisibility(View.VISIBLE);
            }
            toolbarViews.toolbarDetail.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setViewSize(int viewId, int pixelSize) {
        if (sessionState.isWidescreen()) {
            return;
        }

        if (bottomMargins.get(viewId) != pixelSize) {
            logger.trace("set bottomMargin id:{}, value:{}", viewId, pixelSize);
            bottomMargins.put(viewId, pixelSize);

            int newBottomMargin = 0;
            for (int i = 0; i < bottomMargins.size(); i++) {
                newBottomMargin += bottomMargins.get(bottomMargins.keyAt(i));
            }
            bottomMargin = newBottomMargin;
            dragView.scheduleUpdate();
        }
    }

    @Override
    public void setInteractive(boolean interactive) {
        sessionController.hide(false);
    }

    @Override
    public void onResume() {
        sessionController.restoreVisibility();
    }

    @Override
    public int getState() {
        return toolbarViews.getRoot().getHeight();
    }

    @Override
    public void saveState(Bundle bundle) {
        for (BasePresenter view : buttons.values()) {
            view.saveState(bundle);
        }
    }

    @Override
    public void setDisplayMode(int mode) {
        BasePresenter button = findButton(ToolbarClickButton.class.getSimpleName());
        if (button != null) {
            button.setBackgroundRes(mode);
        }
    }

    @Override
    public void restoreState(Bundle bundle) {
        for (BasePresenter view : buttons.values()) {
            view.restoreState(bundle);
        }
    }

    public void dismissPopups() {
        for (BasePresenter button : buttons.values()) {
            if (button instanceof PopupPresenter) {
                ((PopupPresenter) button).dismissPopup();
            }
        }
    }

    @Override
    public void setStateCallback(SessionView.StateCallback stateCallback) {
        visibilityListener = stateCallback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                visibilityListener.onStateChanged(SessionToolbar.this, !(toolbarViews.getRoot().getY() < 5.0F));
            }
        });
    }

    @Override
    public View.OnKeyListener setKeyListener(View.OnKeyListener listener) {
        return new MenuKeyListener(listener);
    }

    @Override
    public void setTouchMode(SessionEventHandler.TouchMode mode) {
        TouchToolbarPanel button = (TouchToolbarPanel) findButton(TouchToolbarPanel.class.getSimpleName());
        if (button != null) {
            button.setTouchMode(mode);
        } else {
            logger.warn("setTouchMode null target");
        }
    }

    @Override
    public final void setCursorController(CursorController cursorController) {
        TouchToolbarPanel button = (TouchToolbarPanel) findButton(TouchToolbarPanel.class.getSimpleName());
        if (button != null) {
            button.setSessionListener(cursorController);
        } else {
            logger.warn("setRemoteCursor null target");
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        logger.trace("");

        if (observable instanceof FeatureFlags) {
            FeatureFlags featureFlags = (FeatureFlags) observable;

        } else if (observable instanceof Permissions) {
            // Permission options D, B, C and F are copied into the session permissions, and option
            // D is also copied into the toolbar config's landscape flag.
            Permissions permissions = (Permissions) observable;

            sessionConfig.getPermissions().setTouchMode(permissions.getOptionD());
            sessionConfig.getPermissions().setKeyboardGuide(permissions.getOptionB());
            sessionConfig.getPermissions().setRotate(permissions.getOptionC());
            sessionConfig.getPermissions().setEdgeSwipe(permissions.getOptionF());

            toolbarConfig.onPause().setLandscape(permissions.getOptionD());

        } else if (observable instanceof ModeState) {
            ModeState modeState = (ModeState) observable;
            toolbarConfig.onPause().setMenuVisible(modeState.getEnabled());
            toolbarConfig.onPause().setMode(modeState.getValue());
            toolbarConfig.onPause().setPortrait(modeState.getPaused());

        } else if (observable instanceof SessionMessage.DisplayListObservable) {
            SessionMessage.DisplayListObservable displayList = (SessionMessage.DisplayListObservable) observable;
            List<SessionMessage.DisplayMonitorJson> displays = displayList.getDisplays();
            SessionToolbar3 videoButton = (SessionToolbar3) findButton(SessionToolbar3.class.getSimpleName());
            if (videoButton != null) {
                videoButton.setChoices(displays);
            }

        } else if (observable instanceof SessionMessage.SrsSettingsObservable) {
            SessionMessage.SrsSettingsObservable srsSettingsObservable = (SessionMessage.SrsSettingsObservable) observable;
            SessionMessage.SrsSettingsJson settings = srsSettingsObservable.getSettings();

            SessionToolbarActions settingsButton = (SessionToolbarActions) findButton(SessionToolbarActions.class.getSimpleName());
            if (settingsButton != null) {
                settingsButton.updateStatus(settings);
            }

            TouchToolbarPanel touchButton = (TouchToolbarPanel) findButton(TouchToolbarPanel.class.getSimpleName());
            if (touchButton != null) {
                touchButton.setSessionInfo(settings);
            }

            SessionToolbar3 videoButton = (SessionToolbar3) findButton(SessionToolbar3.class.getSimpleName());
            if (videoButton != null) {
                videoButton.applySettings(settings);
            }

        } else if (observable instanceof SessionMessage.SessionInfoObservable) {
            // Session info is applied only when both the session presenter and the info are
            // non-null.
            SessionMessage.SessionInfoObservable sessionInfoObservable = (SessionMessage.SessionInfoObservable) observable;
            SessionMessage.SessionsInfoJson sessionInfo = sessionInfoObservable.getSessionInfo();
            SessionToolbar2 sessionButton = (SessionToolbar2) findButton(SessionToolbar2.class.getSimpleName());
            if (sessionButton != null && sessionInfo != null) {
                sessionButton.setItems(sessionInfo.sessions);
            }
        }
    }

    public void startToolbarDrag() {
        // Passes this toolbar as the drag's local state; DragIcon accepts a drag only when its
        // local state equals this instance.
        toolbarViews.getRoot().startDrag(null, new View.DragShadowBuilder(toolbarViews.getRoot()), this, 0);
    }

    /**
     * offset is subtracted from the event's Y before it is compared with the root's bounds, and a
     * point exactly on an edge counts as outside. Example: root 0..200 wide and 500..600 tall,
     * event (100, 650) with offset 100 → Y 550 is inside, so nothing collapses.
     */
    public void dismissIfOutside(MotionEvent event, int offset) {
        View toolbarRoot = toolbarViews.getRoot();
        if (event.getX() <= toolbarRoot.getLeft() ||
                event.getX() >= toolbarRoot.getRight() ||
                (event.getY() - offset) <= toolbarRoot.getTop() ||
                (event.getY() - offset) >= toolbarRoot.getBottom()) {
            isConnected();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setMouseEnabled(boolean enabled) {
    }

    @Override
    public void dismissDialogs() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Receives the new center position of the toolbar icon.
     */
    public interface PositionListener {
        void onPositionChanged(int x, int y);
    }

    /**
     * Starts a drag only while the toolbar is collapsed; returning false while it is expanded
     * leaves the long press unconsumed.
     */
    private final View.OnLongClickListener dragListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (toolbarViews.toolbarDetail.isShown()) {
                return false;
            }

            startToolbarDrag();

            return true;
        }
    };

    /**
     * Turns an icon centre into top-left margins for the toolbar root. When expanded, the centre X
     * is forced to the middle of the drag area, and (-1, -1) means the bottom-right corner.
     */
    private final PositionListener toolbarPositioner = new PositionListener() {
        @Override
        public void onPositionChanged(int x, int y) {
            if (toolbarViews.toolbarDetail.isShown()) {
                x = dragView.getWidth() / 2;
            }

            int childWidth = toolbarViews.getRoot().getWidth();
            int childHeight = toolbarViews.getRoot().getHeight();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (x == -1 && y == -1) {
                x = dragView.getWidth();
                y = dragView.getHeight();
            }

            // Converts the centre to a top-left corner by subtracting half of the root's size.
            x -= childWidth / 2;
            y -= childHeight / 2;

            // Clamps the corner to 0..(area − toolbar) on both axes. Example: area 1000×2000,
            // toolbar 200×100, centre (950, 1990) → corner (850, 1940) → clamped to (800, 1900).
            int clippedWidth = dragView.getWidth() - childWidth;
            int clippedHeight = dragView.getHeight() - childHeight;

            // Keep the toolbar inside the drag area.
            if (x < 0) {
                x = 0;
            } else if (x >= clippedWidth) {
                x = clippedWidth;
            }

            if (y < 0) {
                y = 0;
            } else if (y > clippedHeight) {
                y = clippedHeight;
            }

            params.setMargins(x, y, -childWidth, -childHeight);
            // Widescreen means the toolbar sits at least 5 pixels below the top; a Y of 0 to 4
            // clears the flag.
            if (y < 5) {
                sessionState.setWidescreen(false);
            } else {
                sessionState.setWidescreen(true);
            }
            toolbarViews.getRoot().setLayoutParams(params);
        }
    };

    /**
     * Full-size overlay that accepts only this toolbar's drags. It keeps the drop region, turns
     * drag points into clamped icon centres, and saves and restores the icon position as fractions
     * of the available space.
     */
    class DragIcon extends View {
        private boolean dragging = false;
        /**
         * Last clamped drag centre; -1 means no location has been recorded, and ACTION_DRAG_ENDED
         * skips saving in that case.
         */
        private float dragStartX = -1;
        private float dragStartY = -1;
        /**
         * Size of the toolbar root, set through setIconSize from its size-change callback.
         */
        private int iconWidth;
        private int iconHeight;
        private PositionListener positionListener;
        private Paint highlightPaint = new Paint();
        /**
         * Union of a bottom band as tall as the icon, sitting above bottomMargin, and a top band
         * as tall as the toolbar; drag positions are clamped into it.
         */
        private ClampedRegion dropRegion = new ClampedRegion();
        private Rect scratchRect = new Rect();

        public DragIcon(Context context) {
            super(context);
            highlightPaint.setColor(0x88FF6C00);
        }

        /**
         * Rectangle of the icon's size centred on the point. Integer halving makes odd sizes one
         * pixel smaller; for example, width 201 gives a 200-wide rectangle.
         */
        private Rect createBoundsAt(int targetX, int targetY) {
            int halfWidth = iconWidth / 2;
            int halfHeight = iconHeight / 2;
            return new Rect(targetX - halfWidth, targetY - halfHeight, targetX + halfWidth, targetY + halfHeight);
        }

        /**
         * Rebuilds the drop region from the current sizes and bottomMargin, then places the icon
         * from the saved fractions, clamped into that region. The fractions default to 1.0, which
         * means bottom-right.
         */
        private Runnable updatePositionTask = new Runnable() {
            @Override
            public void run() {
                dropRegion.setEmpty();
                dropRegion.set(new Rect(0, getHeight() - iconHeight - bottomMargin, getWidth(), getHeight() - bottomMargin));
                ClampedRegion statusBarExclusion = new ClampedRegion();
                statusBarExclusion.set(new Rect(0, 0, getWidth(), toolbarViews.getRoot().getHeight()));
                dropRegion.op(statusBarExclusion, Region.Op.UNION);

                if (positionListener != null) {
                    SharedPreferences prefs = PrefsUtils.getPreferences(getContext());
                    float xPct = prefs.getFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", 1.0f);
                    float yPct = prefs.getFloat("CONTROL_PANEL_ICON_POSITION_VERTICAL", 1.0f);

                    // Maps a fraction back to a centre point; for example, width 1000, icon 200,
                    // fraction 1.0 → 100 + 1.0 × 800 = 900.
                    int initialDragX = (int) (iconWidth / 2 + xPct * (getWidth() - iconWidth));
                    int initialDragY = (int) (iconHeight / 2 + yPct * (getHeight() - iconHeight));
                    Rect dragRect = createBoundsAt(initialDragX, initialDragY);
                    dropRegion.clampToRegion(dragRect);
                    positionListener.onPositionChanged(dragRect.centerX(), dragRect.centerY());
                }
            }
        };

        /**
         * Posts to the view's queue so the rebuild runs after the current work; every call posts
         * its own run.
         */
        public void scheduleUpdate() {
            post(updatePositionTask);
        }

        public void setIconSize(int w, int h) {
            iconWidth = w;
            iconHeight = h;
            scheduleUpdate();
        }

        public void setPositionListener(PositionListener listener) {
            positionListener = listener;
        }

        @Override
        public boolean onDragEvent(DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // A foreign drag resets the recorded centre to -1, so that no position is
                    // saved for it.
                    if (!SessionToolbar.this.equals(event.getLocalState())) {
                        dragStartX = -1;
                        dragStartY = -1;
                        return false;
                    }
                    dragging = true;
                    invalidate();
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Clamps the icon rectangle at the drag point into the drop region, reports
                    // its centre, and records it for the save at the end.
                    Rect dragRect = createBoundsAt((int) event.getX(), (int) event.getY());
                    dropRegion.clampToRegion(dragRect);
                    if (positionListener != null) {
                        positionListener.onPositionChanged(dragRect.centerX(), dragRect.centerY());
                    }
                    dragStartX = dragRect.centerX();
                    dragStartY = dragRect.centerY();
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    dragging = false;
                    invalidate();

                    // Saves if either recorded coordinate is non-negative.
                    if (!(dragStartX < 0) || !(dragStartY < 0)) {
                        // Inverse of the mapping in updatePositionTask, except that the vertical
                        // span also subtracts bottomMargin. Example: centre X 900, icon 200, width
                        // 1000 → (900 − 100) / 800 = 1.0. If the view is no larger than the icon,
                        // this float division gives infinity or NaN instead of throwing.
                        float xPct = (dragStartX - iconWidth / 2) / (getWidth() - iconWidth);
                        float yPct = (dragStartY - iconHeight / 2) / (getHeight() - iconHeight - bottomMargin);

                        PrefsUtils.getPreferences(getContext())
                                .edit()
                                .putFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", xPct)
                                .putFloat("CONTROL_PANEL_ICON_POSITION_VERTICAL", yPct)
                                .apply();

                        // Reports visibility with the same 5-pixel rule as setStateCallback;
                        // visibilityListener must already be set.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                visibilityListener.onStateChanged(SessionToolbar.this, !(toolbarViews.getRoot().getY() < 5.0F));
                            }
                        });
                    }
                    break;
                default:
                    break;
            }

            return true;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A resize of the overlay changes both bands and the available span, so the position
            // is recomputed.
            scheduleUpdate();
            super.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The region is painted only between drag start and end; the invalidate calls in
            // onDragEvent trigger these redraws.
            if (dragging) {
                RegionIterator iter = new RegionIterator(dropRegion);
                while (iter.next(scratchRect)) {
                    canvas.drawRect(scratchRect, highlightPaint);
                }
            }
            super.onDraw(canvas);
        }
    }

    /**
     * Region that can move a rectangle into itself by the smallest shift.
     */
    public static class ClampedRegion extends Region {
        /**
         * Returns true when the rectangle was moved. For each component rectangle it computes the
         * shift that fits the target and applies the one with the smallest squared length. An
         * empty region yields no components, so the target is left unchanged and the method
         * returns false.
         */
        public boolean clampToRegion(Rect targetRect) {
            boolean alteredRect = false;
            int xOffset = 0;
            int yOffset = 0;
            // quickContains can be true only for a region that is a single rectangle, so a
            // two-band region is always iterated; a target already inside one band gets a zero
            // shift there and stays where it is.
            if (!quickContains(targetRect)) {
                RegionIterator iter = new RegionIterator(this);
                Rect r = new Rect();
                int minDistance = -1;

                while (iter.next(r)) {
                    int thisXOffset = 0;
                    int thisYOffset = 0;
                    // If any of the edges poke out, try to nudge until contained.
                    if (targetRect.left < r.left) {
                        thisXOffset = r.left - targetRect.left;
                    }
                    // A target wider than the band gets both checks, and the right-edge shift
                    // overrides the left-edge one; the same holds for bottom over top.
                    if (targetRect.right > r.right) {
                        thisXOffset = r.right - targetRect.right;
                    }
                    if (targetRect.top < r.top) {
                        thisYOffset = r.top - targetRect.top;
                    }
                    if (targetRect.bottom > r.bottom) {
                        thisYOffset = r.bottom - targetRect.bottom;
                    }

                    // Squared shift length. Example: bands y 0..100 and 1700..1900, target y
                    // 1750..1950 → shift −1850 for the top band and −50 for the bottom band, so
                    // the bottom band wins and the target moves to 1700..1900.
                    int totalOffset = (thisXOffset * thisXOffset + thisYOffset * thisYOffset);
                    if (totalOffset < minDistance || minDistance == -1) {
                        minDistance = totalOffset;
                        xOffset = thisXOffset;
                        yOffset = thisYOffset;
                    }

                }

            }
            targetRect.offset(xOffset, yOffset);
            if (xOffset != 0 || yOffset != 0) {
                alteredRect = true;
            }
            return alteredRect;

        }
    }

    /**
     * Menu is consumed on both down and up but toggles only on up, so one press toggles once;
     * other keys go to the wrapped listener.
     */
    private class MenuKeyListener extends KeyListenerWrapper {
        public MenuKeyListener(View.OnKeyListener listener) {
            super(listener);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_MENU) {
                return super.onKey(v, keyCode, event);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                onConnected();
            }

            return true;
        }
    }
}
