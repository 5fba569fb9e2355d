/*
 * Turns the raw touch stream of a View into one-finger tap, scroll, fling, long-press and
 * double-tap callbacks, and hands multi-finger streams to a MultiTouchDetector. onTouch drives a
 * small GestureState machine keyed on ACTION_DOWN, ACTION_MOVE, ACTION_UP and ACTION_CANCEL. A
 * Handler delivers delayed LONG_PRESS and DOUBLE_TAP messages that the touch code schedules and
 * cancels. onTouch, the Handler and isDoubleTap share copies of the last down and up events, the
 * last position and the state flags. The no-argument Handler constructor binds to the Looper of
 * the thread that builds the detector, so construction must happen on a thread that has one.
 */
package com.galsario.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GestureDetector that handles touch events gestures and notify the listener
 */

public class GestureDetector2 implements View.OnTouchListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Gesture");

    /**
     * Read once at class load from ViewConfiguration's static defaults. LONG_PRESS fires
     * TAP_TIMEOUT + LONG_PRESS_TIMEOUT after the down event, and DOUBLE_TAP_TIMEOUT bounds both
     * the DOUBLE_TAP message delay and the gap isDoubleTap accepts.
     */
    private final static int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private final static int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    /**
     * Receives every event of a multi-pointer sequence once onTouch has switched into multi-touch
     * mode; its pendingTapRunnable is run on the final ACTION_UP.
     */
    private MultiTouchDetector multiTouchDetector;

    /**
     * Position of the previous handled event, so ACTION_MOVE reports per-event deltas rather than
     * deltas from the down point.
     */
    private float lastX;
    private float lastY;

    /**
     * Owned copy of the latest ACTION_DOWN, recycled only when the next down replaces it. It is
     * the reference for the touch-slop check, the long-press and show-press callbacks, the fling
     * start and the double-tap test of the following down.
     */
    private MotionEvent downEvent;
    /**
     * Owned copy of the latest ACTION_UP; a second tap is tested only when it is non-null.
     */
    private MotionEvent previousUpEvent;

    private boolean longPressEnabled = true;

    /**
     * Off by default, so a finished scroll ends with onScrollEnd unless setFlingEnabled(true) is
     * called.
     */
    private boolean flingEnabled = false;

    /**
     * When false, scroll and fling callbacks are suppressed for gestures whose down landed within
     * edgeSlop of the top or bottom of the view.
     */
    private boolean allowEdgeScroll = true;

    /**
     * Squared thresholds let the code compare squared distances without a square root; configure
     * fills them from the scaled ViewConfiguration values.
     */
    private int touchSlopSquared;
    private int doubleTapSlopSquared;
    private int edgeSlop;

    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * TAP_DOWN is a finger down and still within touch slop, TAP_MOVE a one-finger scroll past the
     * slop, DOUBLE_TAP_DOWN the second down of a recognised double tap, and DOUBLE_TAP_MOVE that
     * second finger moved past the slop. DEFAULT holds between gestures and after reset.
     */
    private static enum GestureState {
        DEFAULT,
        TAP_DOWN,
        TAP_MOVE,
        DOUBLE_TAP_DOWN,
        DOUBLE_TAP_MOVE,
    }

    /**
     * Once multiTouchActive is true, every event with more than one pointer bypasses the
     * one-finger logic until an up, a cancel or a new down. tapPending is true from a down until
     * its up or reset, which lets the DOUBLE_TAP message tell a lifted finger from one still held.
     * longPressed is set by the LONG_PRESS message and makes later moves and the up dispatch do
     * nothing.
     */
    private boolean multiTouchActive = false;
    private boolean tapPending = false;
    private boolean longPressed = false;
    private boolean edgeTouch = false;

    private GestureState state = GestureState.DEFAULT;

    /**
     * setFullGestureListener fills all three fields with one listener, while setScrollListener
     * replaces only the scroll target. Calling setScrollListener first is therefore undone by a
     * later setFullGestureListener.
     */
    private FullGestureListener tapListener;
    private FullGestureListener scrollListener;
    private FullGestureListener longPressListener;

    /**
     * A null doubleTapListener also turns off double-tap recognition, so the second down is then
     * treated as a plain tap.
     */
    private GestureListener doubleTapListener;
    private GestureListener doubleTapMoveListener;

    private GestureHandler handler;

    /**
     * Obtained lazily on the first event and fed every event, including multi-pointer ones, before
     * routing.
     */
    private VelocityTracker velocityTracker;

    /**
     * Delayed messages run on the detector's Looper thread, between touch events.
     */
    private class GestureHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case LONG_PRESS:
                    triggerLongPress();
                    break;
                // Fires DOUBLE_TAP_TIMEOUT after a down that was not itself a second tap, unless
                // movement, a long press or a following down removed it. If the finger has already
                // lifted (tapPending false), no second tap came, so the single press is reported.
                case DOUBLE_TAP:
                    if (tapListener != null && tapPending == false) {
                        tapListener.onShowPress(downEvent);
                    }
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg); //never
            }

        }
    }

    /**
     * One-finger callbacks; the detector ignores every boolean these return.
     */
    public static interface FullGestureListener {
        boolean onDown(MotionEvent e);

        /**
         * 1-finger tap scroll gesture
         */
        boolean onScroll(MotionEvent e, int dx, int dy);


        boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY);

        /**
         * The finger is lifted after a tap without scrolling
         */
        boolean onSingleTapUp(MotionEvent e);

        /**
         * The 1st finger start 1-finger tap scroll gesture
         */
        boolean onScrollStart(MotionEvent e);
        /**
         * The 1st finger end 1-finger tap scroll gesture
         */
        boolean onScrollEnd(MotionEvent e);


        boolean onShowPress(MotionEvent e);

        boolean onLongPress(MotionEvent e);

    }

    /**
     * Returns false from every callback, so a caller can override only the ones it needs.
     */
    public static class FullGestureListenerAdapter implements FullGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e, int dx, int dy) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScrollStart(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScrollEnd(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onShowPress(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            return false;
        }
    }

    /**
     * Double-tap callbacks; return values are ignored. onDoubleTap is sent on the second down,
     * before any move or up.
     */
    public static interface GestureListener {

        boolean onDoubleTap(MotionEvent e);

        /**
         * When the second tap moves beyond the touch slop
         */
        boolean onDoubleTapMoveStart(MotionEvent e);

        /**
         * Double tap moving
         */
        boolean onDoubleTapMove(MotionEvent e, int dx, int dy);

        /**
         * When the second tap is lifted without moving
         */
        boolean onDoubleTapUp(MotionEvent e);

        /**
         * When the finger is lifted at the end of the double tap move gesture
         */
        boolean onDoubleTapMoveEnd(MotionEvent e);
    }

    public static class GestureListenerAdapter implements GestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapMoveStart(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapMove(MotionEvent e, int dx, int dy) {
            return false;
        }

        @Override
        public boolean onDoubleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapMoveEnd(MotionEvent e) {
            return false;
        }
    }

    public void setFullGestureListener(FullGestureListener listener) {
        tapListener = listener;
        scrollListener = listener;
        longPressListener = listener;
    }

    public void setScrollListener(FullGestureListener listener) {
        this.scrollListener = listener;
    }

    public void setDoubleTapListener(GestureListener listener) {
        doubleTapListener = listener;
    }

    public void setDoubleTapMoveListener(GestureListener listener) {
        doubleTapMoveListener = listener;
    }


    /**
     * These forward to the MultiTouchDetector created in the constructor, so they work at any time
     * after construction.
     */
    public void setZoomListener(MultiTouchDetector.ZoomListener zoomListener) {
        this.multiTouchDetector.setZoomListener(zoomListener);
    }

    public void setThreePointerTapListener(MultiTouchDetector.ThreePointerTapListener threePointerTapListener) {
        this.multiTouchDetector.setThreePointerTapListener(threePointerTapListener);
    }

    public void setTwoPointerScrollListener(MultiTouchDetector.TwoPointerScrollListener twoPointerScrollListener) {
        this.multiTouchDetector.setTwoPointerScrollListener(twoPointerScrollListener);
    }

    public void setThreePointerMoveListener(MultiTouchDetector.ThreePointerMoveListener threePointerMoveListener) {
        // Forwards to setGestureDetector, which stores the three-pointer move listener.
        this.multiTouchDetector.setGestureDetector(threePointerMoveListener);
    }


    /**
     * Overrides the value configure read from ViewConfiguration; configure runs only in the
     * constructor, so this setting is not reset later.
     */
    public void setMinFlingVelocity(int minVelocity) {
        minFlingVelocity = minVelocity;
    }

    public GestureDetector2(Context context) {
        multiTouchDetector = new MultiTouchDetector(context);
        handler = new GestureHandler();
        configure(context);
    }

    private void configure(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final int touchSlop = configuration.getScaledTouchSlop();
        final int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        touchSlopSquared = touchSlop * touchSlop;
        doubleTapSlopSquared = doubleTapSlop * doubleTapSlop;
        edgeSlop = configuration.getScaledEdgeSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean touchFlag = false;

        final int action = event.getActionMasked();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        // A second pointer goes to MultiTouchDetector only if it arrives while the first finger is
        // still within slop (TAP_DOWN or DOUBLE_TAP_DOWN) or multi-touch is already active. In
        // other states the extra pointer is ignored and the one-finger handling continues with
        // pointer index 0. reset cancels the pending messages so the first finger produces no tap,
        // scroll or long press.
        if (event.getPointerCount() > 1 && (multiTouchActive ||
                state == GestureState.TAP_DOWN ||
                state == GestureState.DOUBLE_TAP_DOWN)) {

            multiTouchActive = true;

            reset();

            if(multiTouchDetector != null) {
                touchFlag |= multiTouchDetector.onTouchEvent(event);
            }
            return touchFlag;
        }

        // Clearing the flag here lets the final ACTION_UP of a multi-touch sequence fall through
        // to the switch below, where the pending multi-touch tap is run.
        if(multiTouchActive && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            multiTouchActive = false;
        }

        switch(action) {
            case MotionEvent.ACTION_DOWN: {

                multiTouchActive = false;

                // A DOUBLE_TAP message still queued means the previous down ended as a short,
                // unmoved tap less than DOUBLE_TAP_TIMEOUT ago. It is removed either way, so the
                // previous tap never reports onShowPress once a new down starts.
                boolean hadTapMessage = handler.hasMessages(DOUBLE_TAP);
                if (hadTapMessage) {
                    handler.removeMessages(DOUBLE_TAP);
                }

                state = GestureState.TAP_DOWN;

                final float deltaY = event.getY();
                final float deltaX = event.getX();

                // 0x0001 is set for y within edgeSlop of the top and 0x0004 for x near the left;
                // with a view, 0x0002 marks the bottom and 0x0008 the right. For example, edgeSlop
                // 24, height 800 and y 790 gives 10 < 24, so 0x0002. The flags are written into
                // the event before it is copied.
                int edgeFlags = 0;
                if (deltaY < edgeSlop) {
                    edgeFlags |= 0x0001;
                }

                if (deltaX < edgeSlop) {
                    edgeFlags |= 0x0004;
                }

                if (view != null) {
                    if ((view.getHeight() - deltaY) < edgeSlop) {
                        edgeFlags |= 0x0002;
                    }

                    if ((view.getWidth() - deltaX) < edgeSlop) {
                        edgeFlags |= 0x0008;
                    }
                }

                event.setEdgeFlags(edgeFlags);


                // isDoubleTap must see the previous downEvent, so the recycle and replacement
                // below have to come after this test. A recognised second tap with a listener
                // sends no new DOUBLE_TAP message, so it cannot start a triple tap.
                if (hadTapMessage && downEvent != null && previousUpEvent != null && isDoubleTap(downEvent, previousUpEvent, event)) {
                    if(doubleTapListener != null) {
                        state = GestureState.DOUBLE_TAP_DOWN;
                        doubleTapListener.onDoubleTap(event);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(DOUBLE_TAP, DOUBLE_TAP_TIMEOUT);
                }


                if (downEvent != null) {
                    downEvent.recycle();
                }


                lastX = event.getX();
                lastY = event.getY();

                tapPending = true;
                longPressed = false;
                downEvent = MotionEvent.obtain(event);
                // Only the top and bottom flags count for allowEdgeScroll; a down near the left or
                // right edge scrolls normally.
                edgeTouch = (edgeFlags & 0x0001) > 0 || (edgeFlags & 0x0002) > 0;

                if (longPressEnabled) {
                    handler.removeMessages(LONG_PRESS);
                    // Scheduled in uptime from the event timestamp, not from now. With a 100 ms
                    // tap timeout and a 500 ms long-press timeout it fires 600 ms after the down,
                    // unless a move past the slop, an up, a cancel or multi-touch removes it.
                    handler.sendEmptyMessageAtTime(LONG_PRESS, downEvent.getEventTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
                }

                // Skipped for the second down of a double tap, which already received onDoubleTap.
                if (state == GestureState.TAP_DOWN && tapListener != null) {
                    tapListener.onDown(event);
                }

                break;
            }

            case MotionEvent.ACTION_UP: {
                // A two-pointer tap recorded by MultiTouchDetector is reported only now, when the
                // last finger lifts. The state is then forced to DEFAULT so no one-finger up
                // callback follows.
                if (multiTouchDetector.pendingTapRunnable != null) {
                    multiTouchDetector.pendingTapRunnable.run();
                    multiTouchDetector.pendingTapRunnable = null;
                    state = GestureState.DEFAULT;
                }

                // After a long press, lifting the finger sends no up callback of any kind.
                if (longPressed == false) {
                    switch (state) {
                        case DOUBLE_TAP_MOVE: {
                            if (doubleTapMoveListener != null) {
                                doubleTapMoveListener.onDoubleTapMoveEnd(event);
                            }
                        }
                        break;

                        case DOUBLE_TAP_DOWN: {
                            if (doubleTapListener != null) {
                                doubleTapListener.onDoubleTapUp(event);
                            }
                        }
                        break;

                        case TAP_MOVE: {
                            //notify scrollEnd
                            if (edgeTouch && !allowEdgeScroll) {

                            } else if (scrollListener != null) {
                                final VelocityTracker velocityTracker = this.velocityTracker;
                                final int pointerId = event.getPointerId(0);
                                // Velocity is in pixels per second (units of 1000 ms), clamped to
                                // maxFlingVelocity, for the first pointer. A fling needs either
                                // axis to exceed minFlingVelocity, and it replaces onScrollEnd
                                // rather than following it.
                                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                                final float velocityY = velocityTracker.getYVelocity(pointerId);
                                final float velocityX = velocityTracker.getXVelocity(pointerId);

                                boolean flinged = false;

                                if (flingEnabled) {
                                    if (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity) {
                                        scrollListener.onFling(downEvent, event, velocityX, velocityY);
                                        flinged = true;
                                    }
                                }

                                if (!flinged) {
                                    scrollListener.onScrollEnd(event);
                                }
                            }
                        }
                        break;
                        case TAP_DOWN: {
                            if (tapListener != null) {
                                tapListener.onSingleTapUp(event);
                            }
                        }
                        break;
                    }
                }


                // The up is stored and the state, flags and LONG_PRESS are cleared, but the
                // DOUBLE_TAP message stays queued. The next down can then recognise a double tap,
                // or the lone tap is reported when the message fires.
                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }

                previousUpEvent = MotionEvent.obtain(event);

                state = GestureState.DEFAULT;
                longPressed = false;
                tapPending = false;

                handler.removeMessages(LONG_PRESS);

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Moves before any down, or after a long press, are ignored.
                if (longPressed == true || downEvent == null) {
                    break;
                }

                // Per-event delta, truncated toward zero to whole pixels: lastX 100.0 and x 102.7
                // give 2, and lastX becomes 102.7.
                int deltaX = (int) (event.getX() - lastX);
                int deltaY = (int) (event.getY() - lastY);

                lastX = event.getX();
                lastY = event.getY();

                // Distance from the down point, not from the last event, decides whether the slop
                // is exceeded. Once it is, the press can no longer become a long press, a show
                // press or the first half of a double tap.
                final int tapDeltaX = (int) (event.getX() - downEvent.getX());
                final int tapDeltaY = (int) (event.getY() - downEvent.getY());

                final int tapDistanceSquared = tapDeltaX * tapDeltaX + tapDeltaY * tapDeltaY;

                if(tapDistanceSquared > touchSlopSquared) {
                    handler.removeMessages(DOUBLE_TAP);
                    handler.removeMessages(LONG_PRESS);
                }

                // The event that crosses the slop sends only the start callback; onScroll and
                // onDoubleTapMove begin with the following move.
                switch(state) {
                    case DOUBLE_TAP_DOWN: {
                        if (tapDistanceSquared > touchSlopSquared) {
                            state = GestureState.DOUBLE_TAP_MOVE;

                            if(doubleTapMoveListener != null) {
                                doubleTapMoveListener.onDoubleTapMoveStart(event);
                            }
                        }
                    }
                    break;

                    case DOUBLE_TAP_MOVE: {
                        if(doubleTapMoveListener != null) {
                            doubleTapMoveListener.onDoubleTapMove(event, deltaX, deltaY);
                        }
                    }
                    break;

                    case TAP_DOWN: {
                        if(tapDistanceSquared > touchSlopSquared)            // allow mis-touch within the touch slop
                        {
                            state = GestureState.TAP_MOVE;

                            // Edge-suppressed gestures still enter TAP_MOVE, so they neither
                            // scroll nor end as a single tap.
                            if (edgeTouch && !allowEdgeScroll) {
                            }
                            else if (scrollListener != null) {
                                scrollListener.onScrollStart(event);
                            }
                        }
                    }
                    break;
                    case TAP_MOVE: {
                        if (edgeTouch && !allowEdgeScroll) {
                        }
                        else if (scrollListener != null)
                            scrollListener.onScroll(event, deltaX, deltaY);
                    }
                    break;
                }
                break;
            }
            // Cancel clears timers and state but keeps downEvent and previousUpEvent.
            case MotionEvent.ACTION_CANCEL: {
                reset();
                break;
            }
        }

        // One-finger events are always consumed, even ones that trigger no callback.
        return true;
    }

    /**
     * Shared by cancel and the switch to multi-touch; it leaves multiTouchActive untouched.
     */
    private void reset() {
        handler.removeMessages(DOUBLE_TAP);
        handler.removeMessages(LONG_PRESS);

        tapPending = false;

        state = GestureState.DEFAULT;

        longPressed = false;
    }


    /**
     * Compares the previous down (evt0) with the current down. They are rejected if more than
     * DOUBLE_TAP_TIMEOUT apart, and otherwise count only if strictly closer than the double-tap
     * slop. With slop 100 (squared 10000), downs at (200,300) and (260,380) give 3600 + 6400 =
     * 10000, not less, so false.
     */
    private boolean isDoubleTap(MotionEvent evt0, MotionEvent evt1, MotionEvent curr) {
        if ((curr.getEventTime() - evt0.getEventTime()) > DOUBLE_TAP_TIMEOUT) {
            return false;
        }

        int deltaX = ((int) evt0.getX()) - ((int) curr.getX());
        int deltaY = ((int) evt0.getY()) - ((int) curr.getY());
        return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquared);
    }




    /**
     * Removing DOUBLE_TAP stops the held press from also being reported by onShowPress or taken as
     * the first tap of a double tap.
     */
    private void triggerLongPress() {

        longPressed = true;

        handler.removeMessages(DOUBLE_TAP);

        if(longPressListener != null) {
            longPressListener.onLongPress(downEvent);
        }

    }

    /**
     * Message codes for the two delayed messages that GestureHandler dispatches.
     */
    private final static int LONG_PRESS = 0;
    private final static int DOUBLE_TAP = 1;

    public void setLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
    }

    public void setFlingEnabled(boolean enabled) {
        flingEnabled = enabled;
    }

    public void setAllowEdgeScroll(boolean enabled) {
        allowEdgeScroll = enabled;
    }

}
