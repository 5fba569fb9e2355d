/*
 * Builds the trackpad overlay and wires its parts together. Touches on the pad view go through a
 * gesture detector to the cursor controller (scroller), which holds the pointer position.
 * TrackpadButtons and TrackpadCursor read that position through this class. Visibility and the
 * three settings are stored in SharedPreferences. Bottom margins registered by id are added
 * together with the button height to set the controller's bottom padding. attachTo must run first,
 * because nearly every other method uses the layout, buttons, scroller or pad it creates.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.gesture.GestureDetector2;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.input.PointerPosition;
import com.galsario.remote.resources.R;
import com.galsario.remote.session.connect.SessionEvent;
import com.galsario.remote.session.cursor.CursorController;
import com.galsario.remote.session.overlay.KeyLayout;
import com.galsario.remote.session.mouseleft.MouseLeftController;
import com.galsario.remote.session.touch2.StylusTouchListener;
import com.galsario.remote.utils.ServerCountTracker;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadManager implements TrackpadSettings {
    private final Logger logger = LoggerFactory.getLogger("ST-Trackpad");
    private RelativeLayout layout;
    private TrackpadButtons buttons;
    /**
     * Bottom margin in pixels for each id. An id that is missing reads as 0.
     */
    private final SparseIntArray margins = new SparseIntArray();
    private ZoomController displayMapper;
    private com.galsario.remote.session.cursor.CursorController panelListener;
    private TrackpadCursor pad;
    private boolean pendingRefresh = false;
    private Runnable refreshTask = null;
    private Handler handler;
    private TrackpadController scroller;
    private ServerCountTracker messageSender;

    /**
     * Sends each touch back through the trackpad layout's own dispatch and consumes it.
     */
    private final View.OnTouchListener passThroughListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            layout.dispatchTouchEvent(event);
            return true;
        }
    };
    private SharedPreferences prefs;
    private TrackpadVisibilityListener visibilityListener;

    public interface TrackpadVisibilityListener {
        public void onVisibilityChanged(boolean visible);
    }

    public TrackpadManager(Handler handler) {
        this.handler = handler;
    }

    public void setPanelListener(com.galsario.remote.session.cursor.CursorController panelListener) {
        this.panelListener = panelListener;
    }


    /**
     * The order of steps matters. The scroller must exist before sensitivity and acceleration are
     * applied, because both write to it. Transparency is applied only after the buttons exist,
     * because applyTransparency returns early without them. The layout then starts hidden.
     */
    public void attachTo(RelativeLayout parent, ServerInfoBean si, ZoomController dm, ServerCountTracker tracker, SharedPreferences prefs, SharedPreferences prefsAlt) {
        this.displayMapper = dm;
        this.messageSender = tracker;
        Context context = parent.getContext();
        this.prefs = prefs;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (RelativeLayout) inflater.inflate(R.layout.trackpad, parent, false);
        parent.addView(layout, layout.getLayoutParams());
        View pv = (View) layout.findViewById(R.id.trackpad_pad);
        pad = new TrackpadCursor(context, layout, this);
        GestureDetector2 ges = new GestureDetector2(context);
        ges.setLongPressEnabled(true);
        ges.setFlingEnabled(true);
        ges.setAllowEdgeScroll(false);
        scroller = new TrackpadController(context, si, this);
        scroller.bindGestures(ges);

        pv.setOnTouchListener(new StylusTouchListener(ges));
        applyAcceleration();
        applySensitivity();
        buttons = new TrackpadButtons(layout, this, prefs, prefsAlt);
        buttons.attach();
        buttons.setMotionListener(new TrackpadButtons.MotionEventListener() {
            @Override
            public void onMotionEvent(MotionEvent event) {
                // A left-button double-tap-up starts a scroll on the cursor controller with that
                // event.
                scroller.getGestureListener().onScrollStart(event);
            }
        });
        applyTransparency();
        layout.setVisibility(View.GONE);
        margins.clear();
        saveVisibility();
    }

    public void destroy() {
        buttons.detach();
        pad.release();
    }

    public void showPad() {
        pad.show();
    }

    public void resetPointer() {
        scroller.centerCursor();
    }

    public void hidePad() {
        pad.hide();
    }

    public void onSizeChanged(int sw, int sh) {
        logger.trace("w:{}, h:{}", sw, sh);
        pad.setSize(sw, sh);
        scroller.setScreenSize(sw, sh);
    }

    public SessionEvent getPad() {
        return pad.getCursorListener();
    }

    public void hideAndSave() {
        hide(true);
    }

    /**
     * Pauses the panel listener, hides the layout, buttons and pad, and reports a button height of
     * 0 under id 102. It also removes the controller's bottom padding, including the margins. When
     * save is false, the stored visibility is left as it was.
     */
    public void hide(boolean save) {
        if (panelListener != null) {
            panelListener.onPause();
        }
        layout.setVisibility(View.GONE);
        buttons.hide();
        // 102: id under which the trackpad button height is reported
        messageSender.setCount(102, 0);
        scroller.setBottomPadding(0);
        pad.hide();
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
        if (save) {
            saveVisibility();
        }
    }

    public void show() {
        if (panelListener != null) {
            panelListener.onResume();
        }
        layout.setVisibility(View.VISIBLE);
        buttons.show();
        // Reports the button height under the same id and pads the controller's bottom by it plus
        // all margins.
        messageSender.setCount(102, buttons.getButtonSizePx());
        scroller.centerCursor();
        scroller.setBottomPadding(getTotalMargin() + buttons.getButtonSizePx());
        pad.show();
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }
        // Unlike hide(false), show always stores the new visibility.
        saveVisibility();
    }

    /**
     * isShown is true only when the layout and all of its ancestors are visible.
     */
    public boolean isShowing() {
        return layout.isShown();
    }

    private void saveVisibility() {
        prefs.edit().putBoolean("TRACKPAD_ENABLED", isShowing()).apply();
    }

    /**
     * Shows the trackpad only if it was stored as enabled. When no value is stored, it stays
     * hidden.
     */
    public void restoreVisibility() {
        if(prefs.getBoolean("TRACKPAD_ENABLED", false)) {
            show();
        }
    }

    /**
     * Maps the view point to content coordinates through the current zoom model and stores it in
     * the shared PointerPosition.
     */
    public void sendPointerPosition(int x, int y) {
        ZoomModel model = displayMapper.getModel();
        PointerPosition.getInstance().setPoint(model.toContentCoords((float) x, (float) y));
    }

    /**
     * Acts only when the value changes. Because a missing id reads as 0, setting a new id to 0
     * does nothing. Example: margins {1: 40, 2: 20} with a 150 px button give a bottom padding of
     * 210.
     */
    public void setBottomMargin(int id, int value) {
        if (margins.get(id) != value) {
            logger.trace("set bottomMargin id:{}, value:{}", id, value);

            margins.put(id, value);
            messageSender.setCount(id, value);
            int marginBottom = getTotalMargin();
            scroller.setBottomPadding(marginBottom + buttons.getButtonSizePx());
        }
    }

    private int getTotalMargin() {
        int val = 0;
        for (int i = 0; i < margins.size(); i++) {
            val += margins.get(margins.keyAt(i));
        }
        return val;
    }

    /**
     * Level 0 gives full opacity (1.0). Higher levels scale linearly down to 0.1. For example,
     * level 50 gives (50 * 0.9 / 100) + 0.1 = 0.55, and level 100 gives 0.1.
     */
    private void applyTransparency() {
        if (buttons == null) return;
        final int level = getValue(Setting.TRANSPARENCY);
        float scale = 1.0f;
        if (level > 0) {
            scale = ((100.0f - level) * 0.9f / 100.0f) + 0.1f;
            if (scale > 1.0f) {
                scale = 1.0f;
            }
        }
        buttons.setScale(scale);
    }

    private void applySensitivity() {
        final int level = getValue(Setting.SENSITIVITY);
        // Level 50 gives 1.0; the range runs from 0.5 at level 0 to 1.5 at level 100.
        float scale = ((level - 50) / 100.0f) + 1.0f;
        scroller.setScaleX(scale);
    }

    private void applyAcceleration() {
        final int level = getValue(Setting.ACCELERATION);
        // Level 50 gives 2.0; the range runs from 0 at level 0 to 4.0 at level 100.
        float scale = (level * 4) / 100.0f;
        scroller.setScaleY(scale);
    }

    /**
     * Clamps the value to 0–100, stores it, then applies it. If prefs is null, nothing is stored,
     * and applying falls back to level 0 because getValue returns 0. TYPE_COUNT reaches the last
     * branch and only logs.
     */
    @Override
    public void setValue(Setting type, int value) {
        if (value > 100) value = 100;
        if (value < 0) value = 0;

        if (type == Setting.TRANSPARENCY) {
            if (prefs != null) {
                prefs.edit().putInt("SP_KEY_TRACKPAD_MOUSE_BUTTON_TRANSPARENCY", value).apply();
            }
            // While refreshes are pending, transparency changes are debounced. Any queued run is
            // removed, and a single run is posted 50 ms later on the handler.
            if (pendingRefresh) {
                if (refreshTask == null) {
                    refreshTask = new Runnable() {
                        @Override
                        public void run() {
                            applyTransparency();
                        }
                    };
                } else {
                    handler.removeCallbacks(refreshTask);
                }
                handler.postDelayed(refreshTask, 50);
            } else {
                applyTransparency();
            }
        } else if (type == Setting.SENSITIVITY) {
            if (prefs != null) {
                prefs.edit().putInt("SP_KEY_TRACKPAD_MOUSE_SENSITIVITY", value).apply();
            }
            applySensitivity();
        } else if (type == Setting.ACCELERATION) {
            if (prefs != null) {
                prefs.edit().putInt("SP_KEY_TRACKPAD_MOUSE_ACCELERATION", value).apply();
            }
            applyAcceleration();
        } else {
         logger.error("To be implemented");
        }
    }

    @Override
    public int getValue(Setting type) {
        // Without preferences every setting reads as 0. With preferences, the defaults are 50 for
        // sensitivity and acceleration and 0 for transparency.
        if (prefs == null) return 0;
        else {
            switch (type) {
                case SENSITIVITY:
                    return prefs.getInt("SP_KEY_TRACKPAD_MOUSE_SENSITIVITY", 50);
                case ACCELERATION:
                    return prefs.getInt("SP_KEY_TRACKPAD_MOUSE_ACCELERATION", 50);
                case TRANSPARENCY:
                    return prefs.getInt("SP_KEY_TRACKPAD_MOUSE_BUTTON_TRANSPARENCY", 0);
                default:
                    logger.error("Unsupported type");
                    return 0;
            }
        }
    }

    /**
     * The pointer position is held by the cursor controller. TrackpadButtons reads it through
     * these accessors.
     */
    protected float getPointerX() {
        return scroller.getCursorX();
    }

    protected float getPointerY() {
        return scroller.getCursorY();
    }

    protected void updatePointer(int x, int y) {
        pad.updatePosition(x, y);
    }

    protected boolean isLeftButtonPressed() {
        return buttons.isLeftPressed();
    }

    protected ZoomController getDisplayMapper() {
        return displayMapper;
    }

    public View.OnTouchListener getPassThroughListener() {
        return passThroughListener;
    }

    public void applyButtonSetting(KeyLayout.KeyType type, int x, int y, SharedPreferences prefs) {
        buttons.applyButtonSetting(type, x, y, prefs);
    }

    public MouseLeftController getLeftButton() {
        return buttons.getLeftButton();
    }

    public com.galsario.remote.session.mouseleft.TrackpadController getRightButton() {
        return buttons.getRightButton();
    }

    /**
     * Builds fresh full-size layout params on each call, so a margin set earlier on the other edge
     * returns to 0. Edges other than TOP and BOTTOM leave both margins at 0.
     */
    public void applyEdgeMargin(int edge, int margin) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        switch(edge) {
            case Gravity.TOP:
                params.topMargin = margin;
                break;
            case Gravity.BOTTOM:
                params.bottomMargin = margin;
                break;
        }
        layout.setLayoutParams(params);
    }
}
