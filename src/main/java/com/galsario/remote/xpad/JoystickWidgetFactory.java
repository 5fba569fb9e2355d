/*
 * Builds a joystick or trackpoint widget: a view that draws a pad and a movable nub, plus an
 * Action chosen by device type that receives the nub offset. onTouch follows one pointer by id.
 * Moving that pointer shifts the nub and feeds its offset to the action, and lifting or cancelling
 * recenters the nub. When the tracked finger lifts while others remain, tracking passes to another
 * finger. The drawn offset is clamped between the minimum and maximum move radii, while the action
 * always gets the unclamped offset.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.xpad.action.Action;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.view.DrawableImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoystickWidgetFactory extends AbstractWidget<DrawableImageView, JoystickInfo> {
    private static final Logger logger = LoggerFactory.getLogger("ST-XPad");
    private Action action;
    private int padRadius;
    private int nubRadius;
    private int nubMoveRadiusMin;
    private int nubMoveRadiusMax;
    private int touchRadius;
    /**
     * Id of the pointer being followed, or -1 when none is.
     */
    private int activePointerId = -1;

    public JoystickWidgetFactory() {
    }

    @Override
    public DrawableImageView createView(JoystickInfo info) {
        Context context = getHost().getContext();

        // Profile sizes are in dp and are converted to pixels once here; all touch geometry below
        // works in pixels.
        padRadius = dpToPx(info.getPadRadius());
        nubRadius = dpToPx(info.getNubRadius());

        DrawableImageView view = new DrawableImageView(context);
        Drawable padDrawable = getDrawableByName(info.getBackgroundUp());
        Drawable nubDrawable = getDrawableByName(info.getForegroundUp());
        view.setDrawables(padDrawable, padRadius, nubDrawable, nubRadius);

        nubMoveRadiusMin = dpToPx(info.getNubMoveRadiusMin());
        nubMoveRadiusMax = dpToPx(info.getNubMoveRadiusMax());

        touchRadius = dpToPx(info.getTouchRadius());

        switch(info.getDeviceType()) {
            case JOYSTICK:
                action = new JoystickController(getHost(), info);
                break;

            case TRACKPOINT:
                action = new TrackPointAction(getHost(), (TrackPointInfo)info);
                break;

            default:
                throw new IllegalArgumentException("invalid device type: " + info.getDeviceType());
        }
        return view;
    }

    @Override
    protected void onUnbound() {

    }

    @Override
    protected void onAttached() {

    }

    @Override
    protected void onDetached() {

    }

    @Override
    protected boolean isInside(float x, float y) {
        return distanceFromCenter(x, y) <= touchRadius;
    }

    /**
     * For a JoystickController, (0, 0) falls below any positive minimum radius, so all held
     * regions are released.
     */
    private void centerNub() {
        getView().setOffset(0f, 0f);
        action.update(0.0f, 0.0f);
    }

    /**
     * Example with min 10 and max 50: an offset of (60, 80) has length 100 and ratio 0.5, so the
     * nub is drawn at (30, 40); an offset of length 5 gets ratio 2 and is pushed out to 10. The
     * action still receives the raw offset.
     */
    private void moveNub(float x, float y) {
        float cx = getView().getWidth()/2.0f;
        float cy = getView().getHeight()/2.0f;
        float mx = x - cx;
        float my = y - cy;
        float m = (float)Math.sqrt(mx * mx + my * my);

        // A zero offset leaves the drawn position unchanged, which also avoids dividing by zero.
        if (m != 0.0f) {
            float ratio = 1.0f;
            if (m > nubMoveRadiusMax) {
                ratio = nubMoveRadiusMax/m;
            } else if (m < nubMoveRadiusMin) {
                ratio = nubMoveRadiusMin/m;
            }
            getView().setOffset(ratio * mx, ratio * my);
        }

        action.update(mx, my);
    }

    private double distanceFromCenter(float x, float y) {
        x = x - (getView().getWidth()/2.0f);
        y = y - (getView().getHeight()/2.0f);
        return Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int index = event.getActionIndex();
        final int action = event.getActionMasked();

        boolean handled = false;

        // find the index of the pointer this widget is already tracking
        int found = -1;
        if (activePointerId >= 0) {
            int n = event.getPointerCount();
            for(int i = 0; i < n; i++) {
                if (event.getPointerId(i) == activePointerId) {
                    found = i; break;
                }
            }
        }

        final float x = event.getX(found >= 0 ? found: index);
        final float y = event.getY(found >= 0 ? found: index);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (activePointerId < 0) {
                    logger.warn("event should have been handled by ACTION_POINTER_DOWN");
                }
                activePointerId = event.getPointerId(index);
                moveNub(x, y);
                handled = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger is consumed but does not take over tracking.
                handled = true;
                break;

            case MotionEvent.ACTION_UP:
                if (event.getPointerId(index) == activePointerId) {
                    logger.trace("pointer tracking failure");
                }
                // no break here, below steps are the same for ACTION_CANCEL
            case MotionEvent.ACTION_CANCEL:
                // handled stays false for up and cancel, so these events are not reported as
                // consumed.
                activePointerId = -1;
                centerNub();
                break;

            case MotionEvent.ACTION_MOVE:
                if (found >= 0) {
                    logger.trace("move event dispatched to joystick before down event");
                }
                moveNub(x, y);
                handled = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(index) == activePointerId) {
                    assert event.getPointerCount() > 1;
                    // The replacement is pointer 0 or 1, whichever is not lifting, and the nub
                    // jumps to its position.
                    int other = index == 0 ? 1: 0;
                    activePointerId = event.getPointerId(other);
                    moveNub(event.getX(other), event.getY(other));
                }
                handled = true;
                break;

            default:
                break;
        }
        return handled;
    }
}
