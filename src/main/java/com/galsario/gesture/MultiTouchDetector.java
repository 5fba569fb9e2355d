/*
 * Recognises two- and three-finger gestures from the multi-pointer MotionEvents that
 * GestureDetector2 forwards once multi-touch is active. onTouchEvent branches on the pointer count
 * and masked action. A pointer-down stores a snapshot event, and moves past the touch slop turn
 * the gesture into a zoom, a directional two-finger scroll or a three-finger move. A pointer-up
 * ends the gesture or reports a tap. A tap ended with two fingers is not reported here; it is left
 * in pendingTapRunnable for GestureDetector2 to run on the final ACTION_UP.
 */
package com.galsario.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiTouchDetector {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Gesture");

    /**
     * Pointer 0's position at the previous handled event; the two-pointer scroll and the
     * three-pointer move both report their delta as previous minus current.
     */
    private float prevX;
    private float prevY;

    /**
     * Current stage of the multi-pointer gesture; every two-pointer pointer-up and any
     * four-pointer event return it to DEFAULT.
     */
    private MultiTouchState state = MultiTouchState.DEFAULT;

    /**
     * Owned copies of the events at which the second and third pointers went down, recycled when
     * replaced. Slop checks and classifyMotion measure from them by pointer index.
     */
    private MotionEvent twoPointerDown;
    private MotionEvent threePointerDown;

    private float prevX1;
    private float prevY1;

    private ZoomListener zoomListener;
    private ThreePointerTapListener threePointerTapListener;
    private ThreePointerTapListener fallbackTapListener;
    private TwoPointerScrollListener twoPointerScrollListener;
    private ThreePointerMoveListener fallbackMoveListener;
    private ThreePointerMoveListener threePointerMoveListener;

    /**
     * Direction classifyMotion chose when the gesture left TWO_POINTERS_MOVE; it is passed
     * unchanged with each later scroll callback.
     */
    private Direction motionType;

    /**
     * Package-private so GestureDetector2 can run and clear it on the final ACTION_UP. It is set
     * when two pointers lift without moving and cleared here when they move past the slop.
     */
    Runnable pendingTapRunnable;

    /**
     * A third pointer can turn only TWO_POINTERS_DOWN into THREE_POINTERS_DOWN. TWO_POINTERS_MOVE
     * is the step in which the motion is still being classified.
     */
    private enum MultiTouchState {
        DEFAULT,

        TWO_POINTERS_DOWN,
        TWO_POINTERS_MOVE,
        TWO_POINTERS_ZOOM_MOVE,
        TWO_POINTERS_SCROLL_MOVE,

        THREE_POINTERS_DOWN,
        THREE_POINTERS_MOVE,
    }

    public enum Direction {
        UNKNOWN,
        UP,
        RIGHT,
        DOWN,
        LEFT,
        ZOOM,
    }

    /**
     * Scaled touch slop in pixels: the squared form is compared with squared pointer travel, the
     * plain one with the change in span.
     */
    private final int touchSlop;
    private final int touchSlopSquared;

    public MultiTouchDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
    }

    public interface ThreePointerTapListener {
        void onThreePointerTap(MotionEvent e);
    }

    public interface ZoomListener {
        void onZoomEnd(MotionEvent e);

        void onZoom(MotionEvent e, float scale);

        void onZoomStart(MotionEvent e);
    }

    public interface TwoPointerScrollListener {
        void onTwoPointerScrollEnd(MotionEvent e);

        void onTwoPointerScroll(MotionEvent e, float x, float y, Direction direction);

        void onTwoPointerScrollStart(MotionEvent e);
    }

    public interface ThreePointerMoveListener {
        void onThreePointerEnd(MotionEvent e);

        void onThreePointerMove(MotionEvent e, float dx, float dy);
    }

    public void setThreePointerTapListener(ThreePointerTapListener listener) {
        this.threePointerTapListener = listener;
    }

    public void setZoomListener(ZoomListener listener) {
        this.zoomListener = listener;
    }

    public void setTwoPointerScrollListener(TwoPointerScrollListener listener) {
        this.twoPointerScrollListener = listener;
    }

    public void setGestureDetector(ThreePointerMoveListener listener) {
        this.threePointerMoveListener = listener;
    }

    /**
     * With ACTION_POINTER_DOWN the count already includes the new pointer, and with
     * ACTION_POINTER_UP it still includes the leaving one. So count 2 covers the second finger
     * arriving and the drop back to one, and count 3 the third arriving and the drop back to two.
     * Returns true for two or three pointers, false otherwise.
     */
    public boolean onTouchEvent(MotionEvent event) {

        final int count = event.getPointerCount();
        final int action = event.getActionMasked();

        final float x0 = event.getX(0);
        final float y0 = event.getY(0);

        switch (count) {
            case 2: {
                final float x1 = event.getX(1);
                final float y1 = event.getY(1);

                switch (action) {
                    case MotionEvent.ACTION_MOVE: {

                        // Moves before a two-pointer snapshot exists do nothing.
                        if (twoPointerDown != null) {
                            final float dx0 = event.getX(0) - twoPointerDown.getX(0);
                            final float dy0 = event.getY(0) - twoPointerDown.getY(0);

                            final float dx1 = event.getX(1) - twoPointerDown.getX(1);
                            final float dy1 = event.getY(1) - twoPointerDown.getY(1);

                            final float deltaMoveSquared0 = dx0 * dx0 + dy0 * dy0;
                            final float deltaMoveSquared1 = dx1 * dx1 + dy1 * dy1;

                            // Travel of either pointer from the snapshot beyond the slop starts
                            // the gesture and clears any pending tap.
                            if (state == MultiTouchState.TWO_POINTERS_DOWN) {
                                if (deltaMoveSquared0 > touchSlopSquared || deltaMoveSquared1 > touchSlopSquared) {
                                    state = MultiTouchState.TWO_POINTERS_MOVE;
                                    pendingTapRunnable = null;  // cancel pending tap while moving
                                }
                            }

                            final float dx = x1 - x0;
                            final float dy = y1 - y0;

                            final double span = Math.sqrt(dx * dx + dy * dy);

                            // In TWO_POINTERS_MOVE each move is reclassified. UNKNOWN, or ZOOM
                            // with no zoom listener, leaves the state unchanged so the next move
                            // tries again. Any of the four directions commits to scrolling even
                            // without a scroll listener.
                            if(state == MultiTouchState.TWO_POINTERS_MOVE) {
                                motionType = classifyMotion(twoPointerDown, event);

                                switch(motionType) {
                                    case ZOOM: {
                                        if(zoomListener != null) {
                                            state = MultiTouchState.TWO_POINTERS_ZOOM_MOVE;
                                            zoomListener.onZoomStart(event);

                                            // The span at zoom start is kept as the base, so each
                                            // onZoom scale is cumulative: a start span of 200 and
                                            // a current span of 300 give 1.5. The starting event
                                            // itself reports 1.0 right after onZoomStart.
                                            previousSpan = (float)span;
                                        }
                                    }
                                        break;

                                    default: {
                                        state = MultiTouchState.TWO_POINTERS_SCROLL_MOVE;
                                        if(twoPointerScrollListener != null) {
                                            twoPointerScrollListener.onTwoPointerScrollStart(event);
                                        }
                                    }
                                    break;

                                    case UNKNOWN:
                                        break;
                                }
                            }

                            if (state == MultiTouchState.TWO_POINTERS_ZOOM_MOVE) {
                                if(zoomListener != null) {
                                    zoomListener.onZoom(event, (float)span/previousSpan);
                                }
                            } else if (state == MultiTouchState.TWO_POINTERS_SCROLL_MOVE) {
                                if(twoPointerScrollListener != null) {
                                    // Reports pointer 0's step since the previous event as
                                    // previous minus current: prevX 300 and x0 290 give 10. The
                                    // committing event already gets a scroll call right after
                                    // onTwoPointerScrollStart.
                                    twoPointerScrollListener.onTwoPointerScroll(event, prevX - x0, prevY - y0, motionType);
                                }
                            }
                        }
                    }
                    break;
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // Each arrival of a second pointer restarts the two-pointer gesture from a
                        // fresh snapshot.
                        state = MultiTouchState.TWO_POINTERS_DOWN;

                        prevX = x0;
                        prevY = y0;

                        prevX1 = x1;
                        prevY1 = y1;

                        if (twoPointerDown != null) {
                            twoPointerDown.recycle();
                        }

                        twoPointerDown = MotionEvent.obtain(event);
                    }
                    break;
                    case MotionEvent.ACTION_POINTER_UP: {
                        switch (state) {
                            // Two pointers lifted without passing the slop count as a tap. It is
                            // reported through threePointerTapListener, with a copy of this event,
                            // once GestureDetector2 runs the runnable.
                            case TWO_POINTERS_DOWN: {
                                if (threePointerTapListener != null) {
                                    final MotionEvent twoPointerUp = MotionEvent.obtain(event);
                                    // schedule the tap, reported when the last pointer goes up
                                    pendingTapRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            threePointerTapListener.onThreePointerTap(twoPointerUp);   // report tap
                                        }
                                    };
                                }
                            }

                            break;
                            case TWO_POINTERS_ZOOM_MOVE: {
                                if(zoomListener != null) {
                                    zoomListener.onZoomEnd(event);
                                }
                            }
                            break;
                            case TWO_POINTERS_SCROLL_MOVE: {
                                if (twoPointerScrollListener != null) {
                                    twoPointerScrollListener.onTwoPointerScrollEnd(event);
                                } else {
                                    // fallback to threePointer
                                    if (fallbackMoveListener != null) {
                                        fallbackMoveListener.onThreePointerEnd(event);
                                    }
                                }
                            }
                            break;

                        }

                        // Any drop from two pointers to one ends the gesture; a new second pointer
                        // starts over.
                        state = MultiTouchState.DEFAULT;
                    }
                    break;
                }

                // Updated after every two-pointer event, so prevX/prevY hold the last seen
                // position of pointer 0.
                prevX = x0;
                prevY = y0;

                prevX1 = x1;
                prevY1 = y1;
            }
            break;

            case 3: {

                switch (action) {
                    case MotionEvent.ACTION_MOVE: {
                        // If no snapshot exists, one is taken from the current move, so travel is
                        // measured from there.
                        if(threePointerDown == null) {
                            threePointerDown = MotionEvent.obtain(event);
                        }

                        final float dx0 = event.getX(0) - threePointerDown.getX(0);
                        final float dy0 = event.getY(0) - threePointerDown.getY(0);

                        final float dx1 = event.getX(1) - threePointerDown.getX(1);
                        final float dy1 = event.getY(1) - threePointerDown.getY(1);

                        final float dx2 = event.getX(2) - threePointerDown.getX(2);
                        final float dy2 = event.getY(2) - threePointerDown.getY(2);

                        final float deltaMoveSquared0 = dx0 * dx0 + dy0 * dy0;
                        final float deltaMoveSquared1 = dx1 * dx1 + dy1 * dy1;
                        final float deltaMoveSquared2 = dx2 * dx2 + dy2 * dy2;

                        // Once any of the three pointers passes the slop, the gesture can no
                        // longer be a tap. Move callbacks then follow for every later
                        // three-pointer move, including this one.
                        if (state == MultiTouchState.THREE_POINTERS_DOWN) {
                            if (deltaMoveSquared0 > touchSlopSquared || deltaMoveSquared1 > touchSlopSquared || deltaMoveSquared2 > touchSlopSquared) {
                                state = MultiTouchState.THREE_POINTERS_MOVE;
                            }
                        }

                        if (state == MultiTouchState.THREE_POINTERS_MOVE) {
                            if(threePointerMoveListener != null) {
                                threePointerMoveListener.onThreePointerMove(event, prevX - event.getX(0), prevY - event.getY(0));
                            }
                        }
                    }
                    break;
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        if (threePointerDown != null) {
                            threePointerDown.recycle();
                        }

                        threePointerDown = MotionEvent.obtain(event);

                        // A third pointer starts a three-pointer gesture only if the two-pointer
                        // gesture had not moved yet; during a zoom or scroll it is only
                        // snapshotted.
                        if (state == MultiTouchState.TWO_POINTERS_DOWN) {
                            state = MultiTouchState.THREE_POINTERS_DOWN;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_POINTER_UP: {
                        // Lifting one of three still-unmoved pointers reports the tap at once,
                        // with this event.
                        if (state == MultiTouchState.THREE_POINTERS_DOWN) {
                            // 3-pointer tap
                            if (threePointerTapListener != null) {
                                threePointerTapListener.onThreePointerTap(event);
                            }
                        }

                        // Resets only the three-pointer states, so a two-pointer zoom or scroll
                        // still running when a third pointer came and went continues with the
                        // remaining two.
                        if (state == MultiTouchState.THREE_POINTERS_DOWN || state == MultiTouchState.THREE_POINTERS_MOVE) {
                            state = MultiTouchState.DEFAULT;
                        }
                    }
                    break;
                }

                prevX = x0;
                prevY = y0;
            }
            break;

            // Four pointers abandon any gesture; other counts are ignored without changing state.
            case 4: {
                state = MultiTouchState.DEFAULT;
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    private float previousSpan = 100.f;

    /**
     * Compares the snapshot (first) with the current event (second), and both pointers must have
     * moved, else UNKNOWN. A span change beyond touchSlop with a movement dot product of at most
     * zero gives ZOOM. Otherwise a non-negative dot product picks a direction from pointer 1's
     * dominant axis, ties going vertical, and a negative one gives UNKNOWN. For example,
     * (100,500),(300,500) moving to (80,500),(330,500) gives dot -600 and span 200 to 250, so ZOOM
     * when touchSlop is under 50.
     */
    private Direction classifyMotion(MotionEvent first, MotionEvent second) {

        final float firstX0 = first.getX(0);
        final float firstY0 = first.getY(0);

        final float firstX1 = first.getX(1);
        final float firstY1 = first.getY(1);

        final float firstDx = firstX1 - firstX0;
        final float firstDy = firstY1 - firstY0;

        final float firstSpan = (float)Math.sqrt(firstDx*firstDx + firstDy*firstDy);

        final float secondX0 = second.getX(0);
        final float secondY0 = second.getY(0);

        final float secondX1 = second.getX(1);
        final float secondY1 = second.getY(1);

        final float firstMotionDx0 = secondX0 - firstX0;
        final float firstMotionDy0 = secondY0 - firstY0;

        final float secondMotionDx1 = secondX1 - firstX1;
        final float secondMotionDy1 = secondY1 - firstY1;


        if(hasMovement(firstMotionDx0, firstMotionDy0) && hasMovement(secondMotionDx1, secondMotionDy1)) {
            final float secondDx = secondX1 - secondX0;
            final float secondDy = secondY1 - secondY0;

            final float secondSpan = (float)Math.sqrt(secondDx*secondDx + secondDy*secondDy);

            final float spanDelta = (float)Math.abs(secondSpan - firstSpan);

            if(spanDelta > touchSlop && (firstMotionDx0*secondMotionDx1 + firstMotionDy0*secondMotionDy1) <= 0.f) {
                return Direction.ZOOM;
            }
            else {
                if ((firstMotionDx0 * secondMotionDx1 + firstMotionDy0 * secondMotionDy1) >= 0.f) {


                    final float secondMotionDx = Math.abs(secondMotionDx1);
                    final float secondMotionDy = Math.abs(secondMotionDy1);

                    if(secondMotionDy >= secondMotionDx) {
                        // UP is returned when pointer 1's y did not decrease and DOWN when it did;
                        // RIGHT and LEFT follow the same rule on x.
                        if(secondY1 >= firstY1) {
                            return Direction.UP;
                        }
                        else {
                            return Direction.DOWN;
                        }
                    }
                    else {
                        if(secondX1 >= firstX1) {
                            return Direction.RIGHT;
                        }
                        else {
                            return Direction.LEFT;
                        }
                    }
                }
                else {
                    return Direction.UNKNOWN;
                }
            }
        }

        return Direction.UNKNOWN;
    }

    /**
     * Exact float comparison, so any nonzero offset counts as movement.
     */
    private boolean hasMovement(float dx, float dy) {
        return dx != 0.f || dy != 0.f;
    }
}
