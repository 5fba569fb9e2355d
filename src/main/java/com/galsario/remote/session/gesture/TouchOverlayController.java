/*
 * Owns a transparent view that fills the session panel and installs the touch listener on it. The
 * listener is built from the stored options by TouchListenerBuilderImpl and wrapped in a
 * StylusTouchListener. The setters only record values and return this for chaining. apply() builds
 * the options and installs a new listener only when they differ from the last applied set.
 * getTouchListener lets other views redirect their events into the overlay, and setMargin shrinks
 * the overlay from the top or bottom.
 */
package com.galsario.remote.session.gesture;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.session.touch2.PointerEventDispatcher;
import com.galsario.remote.session.touch2.StylusTouchListener;
import com.galsario.remote.session.touch2.TouchListenerBuilderImpl;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.zoom.ZoomController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TouchOverlayController {

    final static private Logger LOG = LoggerFactory.getLogger("ST-View");

    private final Context context;
    private final View overlayView;
    private boolean enabled = false;
    private boolean noControl = false;
    private boolean oneFingerPan;
    private boolean remotePinch = false;
    private int serverType;
    private final ZoomController display;
    private boolean mouseMode;
    private TouchListenerBuilderImpl lastOptions;

    public TouchOverlayController(RelativeLayout panel, int serverType, ZoomController display) {
        this.display = display;
        this.context = panel.getContext();
        this.overlayView = new View(context);
        // Index 0 places the overlay first among the panel's children, so it is drawn beneath
        // them.
        panel.addView(overlayView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The dispatcher is reset before the first listener is built, so no pointer state from an
        // earlier controller carries over.
        PointerEventDispatcher.reset();
        setServerType(serverType).apply();

    }

    private void applyTouchListener(View.OnTouchListener listener) {
        overlayView.setOnTouchListener(new StylusTouchListener(listener));
    }

    /**
     * Like the other setters, this only stores the value. Nothing changes on the view until
     * apply() is called.
     */
    public TouchOverlayController setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
        }
        return this;
    }

    public TouchOverlayController setNoControl(boolean noControl) {
        if (this.noControl != noControl) {
            LOG.trace("noControl:{}", noControl);
            this.noControl = noControl;
        }
        return this;
    }

    public TouchOverlayController setOneFingerPan(boolean oneFingerPan) {
        if (this.oneFingerPan != oneFingerPan) {
            LOG.trace("oneFingerPan:{}", oneFingerPan);
            this.oneFingerPan = oneFingerPan;
        }
        return this;
    }

    public TouchOverlayController setRemotePinch(boolean remotePinch) {
        if (this.remotePinch != remotePinch) {
            LOG.trace("remotePinch:{}", remotePinch);
            this.remotePinch = remotePinch;
        }
        return this;
    }

    public TouchOverlayController setServerType(int serverType) {
        if (this.serverType != serverType) {
            LOG.trace("serverType:{}", serverType);
            this.serverType = serverType;
        }
        return this;
    }

    public TouchOverlayController setMouseMode(boolean mouseMode) {
        if (this.mouseMode != mouseMode) {
            LOG.trace("mouseMode:{}", mouseMode);
            this.mouseMode = mouseMode;
        }
        return this;
    }

    /**
     * Options are compared with equalsCompat against lastOptions, which is null on the first call.
     * When they match, the existing listener stays in place.
     */
    public void apply() {
        TouchListenerBuilderImpl options = new TouchListenerBuilderImpl()
                .setMultiTouch(enabled)
                .setNoControl(noControl)
                .setOneFingerPan(oneFingerPan)
                .setRemotePinch(remotePinch)
                .setServerType(serverType)
                .setMouseMode(mouseMode)
                .setRegionProvider(display);
        // only rebuild the touch listener when the options changed
        if (!ObjectUtils.equalsCompat(options, lastOptions)) {
            applyTouchListener(options.build(context).listener);
            lastOptions = options;
        }
    }

    public View.OnTouchListener getTouchListener() {
        return this.touchListener;
    }

    /**
     * Events received by any view using this listener are fed into the overlay's own dispatch, so
     * they go through the installed listener. Returning true consumes them.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            overlayView.dispatchTouchEvent(event);
            return true;
        }
    };

    /**
     * Fresh match-parent params are built on each call, so earlier margins are cleared. Only
     * Gravity.TOP or Gravity.BOTTOM, matched exactly, set a margin. Example:
     * setMargin(Gravity.BOTTOM, 120) leaves a 120 px strip at the bottom, while a combined value
     * such as TOP|LEFT sets no margin.
     */
    public void setMargin(int gravity, int size) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        switch (gravity) {
            case Gravity.TOP:
                lp.topMargin = size;
                break;
            case Gravity.BOTTOM:
                lp.bottomMargin = size;
                break;
        }
        overlayView.setLayoutParams(lp);
    }
}
