/*
 * Turns touch events on a view into pointer events for a remote session, sent through InputUtil,
 * and turns two-finger pinches into local zoom on a ZoomController. onTouch hands each event to
 * one of two detectors, chosen once in the constructor. Both detectors end in the shared static
 * helpers, which map Android pointer ids to remote ids 0 to 31 in the static pointerIds table. The
 * multi-touch detector holds back single-finger downs for 200 ms on a Handler, so that a second
 * finger can still turn the sequence into a local gesture that is never sent remotely.
 */
package com.galsario.remote.session.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galsario.gesture.MultiTouchDetector.Direction;
import com.galsario.gesture.MultiTouchDetector.ZoomListener;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Multi-touch event handler to analyze a sequence of touch events to see if they match one of the MetroTouch gestures.
 */
public class MetroTouchListener implements View.OnTouchListener {

    private final static Logger LOG = LoggerFactory.getLogger("ST-MetroOnGestureListener");
    /**
     * Static and therefore shared by every listener instance. It maps an Android pointer id to the
     * remote pointer id assigned on down, and the entry is removed on up or cancel.
     */
    private static final Hashtable<Integer, Integer> pointerIds = new Hashtable<Integer, Integer>();
    private final ZoomController display;
    private final TouchDetector detector;

    public MetroTouchListener(Context context, ZoomController display, boolean noControl) {
        this.display = display;
        if (noControl) {
            // With noControl set, every event is forwarded directly and there is no local zoom.
            // Otherwise two-finger gestures are intercepted for zooming.
            detector = new SinglePointerGestureDetector(context, getDisplay());
        } else {
            detector = new MultiTouchGestureDetector(context, getDisplay());
        }
    }

    private interface TouchDetector {
        boolean onTouchEvent(MotionEvent event);
    }

    static class SinglePointerGestureDetector implements TouchDetector {
        /**
         * Static, so every instance reads the display passed to the most recently constructed
         * detector.
         */
        private static ZoomController sDisplay;

        public SinglePointerGestureDetector(Context context, ZoomController display) {
            sDisplay = display;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final ZoomModel model = sDisplay.getModel();
            // Downs and moves outside the model's bounds are consumed without being forwarded.
            final int masked = event.getActionMasked();
            if (model.isOutOfBounds(event.getX(), event.getY())
                    && masked != MotionEvent.ACTION_UP
                    && masked != MotionEvent.ACTION_POINTER_UP
                    && masked != MotionEvent.ACTION_CANCEL) {
                return true;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    onPointerDown(event);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    onPointerMove(event);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    onPointerUp(event);
                    break;
                }
                // A cancel releases every pointer that is still mapped, so the remote side does
                // not keep stale presses.
                case MotionEvent.ACTION_CANCEL: {
                    LOG.error("CANCEL actionIndex:{}, pointerId:{}, pointerIndex:{}",
                            event.getActionIndex(),
                            event.getPointerId(event.getActionIndex()),
                            event.findPointerIndex(event.getPointerId(event.getActionIndex())));
                    onPointerCancel(event);
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    }

    static class MultiTouchGestureDetector implements TouchDetector {
        private static ZoomController sDisplay;
        /**
         * Static and shared across instances. While it is true, a second finger is treated as a
         * plain remote pointer instead of starting a zoom.
         */
        private static boolean gestureActive;
        private GestureState state = GestureState.DEFAULT;

        /**
         * A private copy of the event at the moment the second finger landed. It serves as the
         * reference point for slop checks and for detectGesture, and it is recycled before being
         * replaced.
         */
        private MotionEvent downEvent;
        private final ZoomGestureListener zoomCallback;
        private final GestureHandler handler;
        private final int touchSlopSquared;
        private final int touchSlop;
        /**
         * Span between the two pointers when zoom starts. Each zoom factor is the current span
         * divided by this value.
         */
        private float startSpan = 100f;
        private Direction direction;

        public MultiTouchGestureDetector(Context context,
                                         ZoomController display) {
            ViewConfiguration vc = ViewConfiguration.get(context);
            touchSlop = vc.getScaledTouchSlop();
            touchSlopSquared = touchSlop * touchSlop;
            zoomCallback = new ZoomGestureListener();
            handler = new GestureHandler();
            sDisplay = display;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The event is copied because it may ride in a Handler message that is delivered after
            // the framework has recycled the original.
            MotionEvent motionEvent = MotionEvent.obtain(event);
            final int action = motionEvent.getActionMasked();
            final int pointCount = motionEvent.getPointerCount();
            final float x = motionEvent.getX(0);
            final float y = motionEvent.getY(0);
            ZoomModel model = sDisplay.getModel();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (model.isOutOfBounds(x, y)) {
                        return true;
                    }
                    // delay single pointer events so a second pointer can still start a gesture
                    handler.sendMessageDelayed(handler.obtainMessage(GestureHandler.DOWN, motionEvent), 200);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // If two pointers were down and no delayed DOWN had fired, the sequence was a
                    // local gesture, so nothing is sent remotely and the state returns to DEFAULT.
                    // Otherwise the lifted pointer is released remotely, if it is mapped.
                    if (pointCount == 2 && !isGestureActive()) {
                        switch (getState()) {
                            case TWO_POINTERS_ZOOM_MOVE:
                                if (zoomCallback != null) zoomCallback.onZoomEnd(motionEvent);
                                break;
                            case TWO_POINTERS_SCROLL_MOVE:
                            case THREE_POINTERS_MOVE:
                            case DEFAULT:
                            case THREE_POINTERS_DOWN:
                            case TWO_POINTERS_DOWN:
                            case TWO_POINTERS_MOVE:
                            default:
                                break;
                        }
                        setState(GestureState.DEFAULT);
                    } else {
                        onPointerUp(motionEvent);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // The second finger counts only if it lands before the delayed DOWN fires.
                    // Clearing the queue drops that DOWN, and any MOVE or UP queued behind it, so
                    // the first finger never reaches the remote side. If gestureActive is already
                    // true, the second finger is ignored.
                    if (pointCount == 2 && !isGestureActive()) {
                        handler.removeCallbacksAndMessages(null);
                        setState(GestureState.TWO_POINTERS_DOWN);
                        if (downEvent != null) {
                            downEvent.recycle();
                        }
                        downEvent = MotionEvent.obtain(motionEvent);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (pointCount == 2 && !isGestureActive()) {
                        if (downEvent != null) {
                            float dx1 = motionEvent.getX(0) - downEvent.getX(0);
                            float dy1 = motionEvent.getY(0) - downEvent.getY(0);
                            float dx2 = motionEvent.getX(1) - downEvent.getX(1);
                            float dy2 = motionEvent.getY(1) - downEvent.getY(1);
                            final float d1 = dx1 * dx1 + dy1 * dy1;
                            final float d2 = dx2 * dx2 + dy2 * dy2;
                            // A gesture begins only once either pointer has moved further than the
                            // touch slop from its down position. Squared distances are compared to
                            // avoid a square root.
                            if (getState() == GestureState.TWO_POINTERS_DOWN) {
                                if (d1 > touchSlopSquared || d2 > touchSlopSquared) {
                                    setState(GestureState.TWO_POINTERS_MOVE);
                                }
                            }
                            // s is the current distance between pointer 0 and pointer 1. x and y
                            // hold pointer 0's position.
                            final double s = Math.sqrt((motionEvent.getX(1) - x) * (motionEvent.getX(1) - x) + (motionEvent.getY(1) - y) * (motionEvent.getY(1) - y));
                            if (getState() == GestureState.TWO_POINTERS_MOVE) {
                                // Until a ZOOM is detected, the state stays TWO_POINTERS_MOVE and
                                // every move is classified again against downEvent. UP, DOWN,
                                // LEFT, RIGHT and UNKNOWN have no effect here.
                                this.direction = detectGesture(downEvent, motionEvent);
                                switch (direction) {
                                    case ZOOM:
                                        if (zoomCallback != null) {
                                            setState(GestureState.TWO_POINTERS_ZOOM_MOVE);
                                            zoomCallback.onZoomStart(motionEvent);
                                            startSpan = (float) s;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // On the move that starts the zoom, startSpan equals s, so the factor
                            // is 1 and onZoom changes nothing. Example: if the span later grows
                            // from 200 to 300, the factor is 1.5.
                            if (getState() == GestureState.TWO_POINTERS_ZOOM_MOVE && zoomCallback != null) {
                                zoomCallback.onZoom(motionEvent, (float) s / startSpan);
                            }
                        }
                    } else {
                        if (model.isOutOfBounds(x, y)) {
                            return true;
                        }
                        // While the DOWN is still pending, moves are queued with the same 200 ms
                        // delay. They are posted later, so they arrive after the DOWN and in
                        // order. A third pointer also ends up in this branch, because pointCount
                        // is not 2.
                        if (handler.hasMessages(GestureHandler.DOWN))
                            handler.sendMessageDelayed(handler.obtainMessage(GestureHandler.MOVE, motionEvent), 200);
                        else
                            onPointerMove(motionEvent);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // The up is dropped only when it falls outside the bounds, no local gesture is
                    // tracked and no DOWN is pending. A pending DOWN means a quick tap: the UP is
                    // queued behind it, so the remote side receives both 200 ms late.
                    if (model.isOutOfBounds(x, y) && !isGestureActive()
                            && !handler.hasMessages(GestureHandler.DOWN)) {
                        return true;
                    }
                    if (!handler.hasMessages(GestureHandler.DOWN)) {
                        onPointerUp(motionEvent);
                        setGestureActive(false);
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(GestureHandler.UP, motionEvent), 200);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    LOG.error("CANCEL actionIndex:{}, pointerId:{}, pointerIndex:{}",
                            motionEvent.getActionIndex(),
                            motionEvent.getPointerId(motionEvent.getActionIndex()),
                            motionEvent.findPointerIndex(motionEvent.getPointerId(motionEvent.getActionIndex())));
                    // Pending messages are discarded first, so a queued DOWN cannot arrive after
                    // the release.
                    handler.removeCallbacksAndMessages(null);
                    onPointerCancel(motionEvent);
                    setGestureActive(false);
                    setState(GestureState.DEFAULT);
                    break;
                }
                default:
                    break;
            }
            return true;
        }

        private enum GestureState {
            DEFAULT,
            TWO_POINTERS_DOWN,
            TWO_POINTERS_MOVE,
            TWO_POINTERS_ZOOM_MOVE,
            TWO_POINTERS_SCROLL_MOVE,
            THREE_POINTERS_DOWN,
            THREE_POINTERS_MOVE
        }

        private GestureState getState() {
            return state;
        }

        private void setState(GestureState state) {
            LOG.trace("state:{}", state);
            this.state = state;
        }

        /**
         * Static and shared. It is true from the moment a delayed DOWN is delivered until an UP or a CANCEL.
         */
        public static void setGestureActive(boolean gestureActive) {
            MultiTouchGestureDetector.gestureActive = gestureActive;
        }

        public static boolean isGestureActive() {
            return gestureActive;
        }

        private static class GestureHandler extends Handler {
            public final static int DOWN = 0;
            public final static int UP = 1;
            public final static int MOVE = 2;

            /**
             * The no-argument Handler constructor binds to the Looper of the thread that creates
             * the detector, normally the UI thread. Delayed messages therefore run on that thread,
             * just like the touch events.
             */
            GestureHandler() {
            }

            @Override
            public void handleMessage(Message msg) {
                Object obj = msg.obj;
                MotionEvent motionEvent = null;
                if (obj != null && obj instanceof MotionEvent) {
                    motionEvent = (MotionEvent) obj;
                }
                // Only messages that carry a MotionEvent are handled. Others return without
                // effect.
                if (motionEvent == null) return;
                switch (msg.what) {
                    case DOWN: {
                        MultiTouchGestureDetector.setGestureActive(true);
                        onPointerDown(motionEvent);
                        break;
                    }
                    case MOVE: {
                        MetroTouchListener.onPointerMove(motionEvent);
                        break;
                    }
                    case UP: {
                        MultiTouchGestureDetector.setGestureActive(false);
                        MetroTouchListener.onPointerUp(motionEvent);
                        break;
                    }
                    default:
                        throw new RuntimeException("Unknown message " + msg);
                }
            }
        }

        private static class ZoomGestureListener implements ZoomListener {
            /**
             * The focus point and startZoom are fixed in onZoomStart, so every onZoom call zooms
             * from the same base rather than adding up steps.
             */
            private final PointF focusPoint = new PointF();
            private float startZoom;
            private final double LOG2 = Math.log(2);

            @Override
            public void onZoomStart(MotionEvent motion) {
                focusPoint.x = (motion.getX(0) + motion.getX(1)) / 2;
                focusPoint.y = (motion.getY(0) + motion.getY(1)) / 2;
                startZoom = sDisplay.getModel().getScale();
            }

            @Override
            public void onZoom(MotionEvent motionEvent, float zoomFactor) {
                try {
                    // The ratio is mapped to a log2 step scaled by 1.5. Factor 2 gives diff 1.5,
                    // factor 0.5 gives -1.5 and factor 1 gives 0. Steps smaller than 0.001 are
                    // skipped.
                    float diff = (float) (Math.log(zoomFactor) / LOG2 * 1.5);
                    if (Math.abs(diff) > 0.001) {
                        sDisplay.zoomAt(startZoom + diff, focusPoint.x, focusPoint.y);
                    }
                } catch (Exception e) {
                    LOG.error("onZooming exception:\n", e);
                }
            }

            @Override
            public void onZoomEnd(MotionEvent motion) {
            }
        }

        /**
         * Classifies the movement of two pointers between the down copy and the current event.
         * Pointer index 0 and index 1 are compared positionally.
         */
        private Direction detectGesture(MotionEvent start, MotionEvent end) {
            float startPoint1X = start.getX(0);
            float startPoint1Y = start.getY(0);

            float startPoint2X = start.getX(1);
            float startPoint2Y = start.getY(1);

            float startDirection1X = startPoint2X - startPoint1X;
            float startDirection1Y = startPoint2Y - startPoint1Y;

            float startDistance = (float) Math.sqrt(startDirection1X * startDirection1X + startDirection1Y * startDirection1Y);

            float moveEndPoint1X = end.getX(0);
            float moveEndPoint1Y = end.getY(0);
            float moveEndPoint2X = end.getX(1);
            float moveEndPoint2Y = end.getY(1);
            float moveDirection1X = moveEndPoint1X - startPoint1X;
            float moveDirection1Y = moveEndPoint1Y - startPoint1Y;
            float moveDirection2X = moveEndPoint2X - startPoint2X;
            float moveDirection2Y = moveEndPoint2Y - startPoint2Y;

            // If either pointer has not moved at all, the result is UNKNOWN.
            if (!isNonZero(moveDirection1X, moveDirection1Y) || !isNonZero(moveDirection2X, moveDirection2Y)) {
                return Direction.UNKNOWN;
            }

            float endDirection1X = moveEndPoint2X - moveEndPoint1X;
            float endDirection1Y = moveEndPoint2Y - moveEndPoint1Y;
            float endDistance1 = (float) Math.sqrt(endDirection1X * endDirection1X + endDirection1Y * endDirection1Y);
            // Example with a slop of 16: pointers 200 px apart each move 20 px outward, so the
            // span becomes 240 and changes by 40. The motion vectors (-20,0) and (20,0) give a dot
            // product of -400, so the result is ZOOM. If the span change is within the slop, or
            // both pointers move with a positive dot product, the code goes on to the direction
            // test.
            if (Math.abs(endDistance1 - startDistance) > touchSlop) {// distance changes and pointers move against each other: ZOOM
                if (moveDirection1X * moveDirection2X + moveDirection1Y * moveDirection2Y <= 0) {
                    return Direction.ZOOM;
                }
            }
            final Direction direction;
            // A zero dot product, for example perpendicular moves, lands here too. The direction
            // follows pointer 1's dominant axis, and a growing Y is reported as UP. Example: both
            // pointers move (0,+40), so the result is UP.
            if (moveDirection1X * moveDirection2X + moveDirection1Y * moveDirection2Y >= 0) {// pointers move the same way
                if (Math.abs(moveDirection2Y) >= Math.abs(moveDirection2X)) {// Y direction dominated
                    if (moveEndPoint2Y >= startPoint2Y) {
                        direction = Direction.UP;
                    } else {
                        direction = Direction.DOWN;
                    }
                } else {// X direction dominated
                    if (moveEndPoint2X >= startPoint2X) {
                        direction = Direction.RIGHT;
                    } else {
                        direction = Direction.LEFT;
                    }
                }
            } else {
                direction = Direction.UNKNOWN;
            }
            return direction;
        }

        private boolean isNonZero(float x, float y) {
            return x != 0 || y != 0;
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * A pointer that is already mapped is ignored, so a delayed DOWN for a pointer that is already
     * known sends nothing twice.
     */
    private static void onPointerDown(MotionEvent event) {
        final int index = event.getActionIndex();
        final int pointId = event.getPointerId(index);
        if (pointerIds.containsKey(pointId)) {
            return;
        }
        // map the pointer to the first free remote pointer id
        for (int i = 0; i < 32; i++) {
            // Hashtable.contains checks values, so this finds the lowest remote id not in use. If
            // all 32 are taken, no mapping is made and later moves and ups for this pointer are
            // ignored.
            if (!pointerIds.contains(i)) {
                pointerIds.put(pointId, i);
                InputUtil.getInstance().sendPointerEvent(16, new PointF(event.getX(index), event.getY(index)), i);
                break;
            }
        }
    }

    /**
     * Only the pointer named by the action index is released, using the same remote id it was
     * given on down. Unmapped pointers send nothing.
     */
    private static void onPointerUp(MotionEvent event) {
        final int index = event.getActionIndex();
        final int pointId = event.getPointerId(index);
        if (pointerIds.containsKey(pointId)) {
            final int repId = pointerIds.get(pointId);
            InputUtil.getInstance().sendPointerEvent(17, new PointF(event.getX(index), event.getY(index)), repId);
            pointerIds.remove(pointId);
        }

    }

    /**
     * Every pointer in the event is released. remove() both fetches and clears the mapping, so
     * each remote id is freed once.
     */
    private static void onPointerCancel(MotionEvent event) {
        final int pointCount = event.getPointerCount();
        for (int index = 0; index < pointCount; index++) {
            final Integer repId = pointerIds.remove(event.getPointerId(index));
            if (repId != null) {
                InputUtil.getInstance().sendPointerEvent(17, new PointF(event.getX(index), event.getY(index)), repId);
            }
        }
    }

    /**
     * Historical samples are sent before the current position, in order, so that the batched
     * points between frames reach the remote side. They use the same code as a down.
     */
    private static void onPointerMove(MotionEvent event) {
        final int pointCount = event.getPointerCount();
        for (int index = 0; index < pointCount; index++) {
            final int pointId = event.getPointerId(index);
            if (pointerIds.containsKey(pointId)) {
                int repId = pointerIds.get(pointId);
                final int historyCount = event.getHistorySize();
                for (int i = 0; i < historyCount; i++) {
                    InputUtil.getInstance().sendPointerEvent(16, new PointF(event.getHistoricalX(index, i), event.getHistoricalY(index, i)), repId);
                }
                InputUtil.getInstance().sendPointerEvent(16, new PointF(event.getX(index), event.getY(index)), repId);
            }
        }
    }


    public ZoomController getDisplay() {
        return display;
    }
}
