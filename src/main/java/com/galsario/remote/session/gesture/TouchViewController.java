/*
 * Routes touch gestures on a remote view to three outputs: pointer events through InputUtil,
 * copies of the MotionEvent passed to an optional TouchEventHandler, and numbered messages posted
 * to an optional android Handler. attachGestures registers five inner listeners on a
 * GestureDetector2. These listeners share the outer state set by setViewController, setHandler,
 * setOutsideTapEnabled, setPinchEnabled and setTouchHandler. setViewController must be called
 * before gestures arrive, because taps, drags, zooming pinches and three-finger pans read the
 * ZoomController with no null check. The pinch flag switches two-finger pinches between zooming
 * the view and posting scale messages, and whether a handler is set switches two-finger scrolls
 * between posting direction messages and sending wheel input.
 */
package com.galsario.remote.session.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.galsario.gesture.GestureDetector2;
import com.galsario.gesture.GestureDetector2.FullGestureListener;
import com.galsario.gesture.GestureDetector2.FullGestureListenerAdapter;
import com.galsario.gesture.GestureDetector2.GestureListener;
import com.galsario.gesture.GestureDetector2.GestureListenerAdapter;
import com.galsario.gesture.MultiTouchDetector.Direction;
import com.galsario.gesture.MultiTouchDetector.ThreePointerMoveListener;
import com.galsario.gesture.MultiTouchDetector.TwoPointerScrollListener;
import com.galsario.gesture.MultiTouchDetector.ZoomListener;
import com.galsario.remote.input.PointerPosition;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.whiteboard.WBProtocol;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TouchViewController
{
    private static final Logger log = LoggerFactory.getLogger("ST-View");
    private final ZoomListener zoomListener;
    private final FullGestureListener scrollListener;
    private final GestureListener tapListener;
    private final ThreePointerMoveListener panListener;
    private final TwoPointerScrollListener directionListener;

    private ZoomController viewController;
    private Handler handler = null;
    /**
     * pinchStart holds pointer 0's position and pinchCurrent holds pointer 1's position at pinch
     * start; neither is updated while the pinch goes on.
     */
    private PointF pinchStart;
    private PointF pinchCurrent;
    private boolean pinchEnabled = false;
    /**
     * Mirrors handler != null and is kept in step by setHandler.
     */
    private boolean handlerSet = false;
    private boolean outsideTapEnabled = false;
    /**
     * Signed distance from the latest PINCH_MOVE, negative for an inward pinch; the same value is
     * reported again with PINCH_END.
     */
    private int pinchDistance = 0;
    /**
     * Scale factor from the most recent pinch-mode onZoom; PINCH_MOVE and PINCH_END are suppressed
     * when it is exactly 1.
     */
    private double pinchScale = 1.0f;

    private TouchEventHandler mTouchHandler;

    public TouchViewController(final Context context)
    {
        this.scrollListener = new ViewScrollListener();
        this.tapListener = new ViewSingleTapListener();
        this.zoomListener = new ViewPinchListener();
        this.directionListener = new ViewDirectionListener();
        this.panListener = new ViewPanListener();
    }

    /**
     * Receives copies of gesture events relabelled with a DOWN, UP or MOVE action; its return
     * value becomes dispatchEvent's result.
     */
    public interface TouchEventHandler
    {
        public boolean handleEvent(final int eventAction, final MotionEvent event);
    }

    public void setTouchHandler(TouchEventHandler touchHandler)
    {
        mTouchHandler = touchHandler;
    }

    /**
     * Only DOWN, UP and MOVE are forwarded, and only when a handler is set; any other action, or a
     * missing handler, returns false.
     */
    protected boolean dispatchEvent(int eventAction, MotionEvent event)
    {
        boolean result = false;

        switch (eventAction)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                if (mTouchHandler != null)
                {
                    // Works on a copy so that overriding the action does not alter the detector's
                    // event, since a scroll or long-press event gets relabelled here as DOWN, MOVE
                    // or UP. The copy is recycled after the call, so the handler must not keep it.
                    final MotionEvent evCopy = MotionEvent.obtain(event);

                    evCopy.setAction(eventAction);

                    result = mTouchHandler.handleEvent(eventAction, evCopy);

                    evCopy.recycle();
                }
                break;
        }
        return result;
    }

    public void setViewController(final ZoomController vc)
    {
        this.viewController = vc;
    }

    public void setHandler(final Handler handler)
    {
        handlerSet = handler != null;
        this.handler = handler;
    }

    /**
     * Like the other message helpers, this does nothing while no handler is set.
     */
    private void sendVerticalMessage(boolean direction)
    {
        if (handler != null)
        {
            handler.sendEmptyMessage(direction ? 4 : 5);
        }
    }

    private void sendModeMessage(boolean direction)
    {
        if (handler != null)
        {
            handler.sendEmptyMessage(direction ? 9 : 10);
        }
    }

    /**
     * The order is reversed from the vertical helper: true posts 7 and false posts 6.
     */
    private void sendHorizontalMessage(boolean direction)
    {
        if (handler != null)
        {
            handler.sendEmptyMessage(direction ? 7 : 6);
        }
    }

    public void setOutsideTapEnabled(final boolean enabled)
    {
        outsideTapEnabled = enabled;
        // Disabling posts mode message false (10) at once, while enabling posts nothing until a
        // qualifying tap arrives.
        if (!enabled)
        {
            sendModeMessage(false);
        }
    }

    public void setPinchEnabled(final boolean enabled)
    {
        pinchEnabled = enabled;
    }

    /**
     * Message 8 carries the PinchPhase ordinal as arg1 and the signed pinch distance as arg2.
     */
    private void sendScaleMessage(int phase, int dist)
    {
        if (handler != null)
        {
            final Message msg = handler.obtainMessage(8, phase, dist);
            handler.sendMessage(msg);
        }
    }

    /**
     * Out-of-bounds points are ignored, so the shared pointer position keeps its last in-bounds
     * value.
     */
    public void moveCursor(final float viewX, final float viewY)
    {
        final ZoomModel mModel = viewController.getModel();
        if (!mModel.isOutOfBounds(viewX, viewY))
        {
            PointerPosition.getInstance().setPoint(mModel.toContentCoords(viewX, viewY));
        }
    }

    public void attachGestures(GestureDetector2 gd)
    {
        gd.setFullGestureListener(scrollListener);
        gd.setDoubleTapListener(tapListener);
        gd.setZoomListener(zoomListener);
        gd.setTwoPointerScrollListener(directionListener);
        gd.setThreePointerMoveListener(panListener);
    }

    /**
     * Handles one-finger input (taps, long presses and drags), and splits a drag wherever it
     * crosses the content bounds.
     */
    public class ViewScrollListener extends FullGestureListenerAdapter
    {
        /**
         * lastX and lastY hold the previous tracked sample, and wasOutOfBounds records whether
         * that sample was outside the content.
         */
        private float lastX, lastY;
        private boolean wasOutOfBounds;

        @Override
        public boolean onLongPress(MotionEvent e)
        {
            // A long press sends code 8 and then code 9, and also gives the touch handler a DOWN
            // followed by an UP at the same point.
            InputUtil.getInstance().sendPointerEvent(8, new PointF(e.getX(), e.getY()), 0);
            InputUtil.getInstance().sendPointerEvent(9, new PointF(e.getX(), e.getY()), 0);

            dispatchEvent(MotionEvent.ACTION_DOWN, e);

            dispatchEvent(MotionEvent.ACTION_UP, e);

            return true;
        }

        @Override
        public boolean onDown(MotionEvent ev)
        {
            if (ev.getPointerCount() > 1)
            {
                log.debug("MULTI");
                return false;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            if (e.getPointerCount() > 1)
            {
                log.debug("MULTI");
                return false;
            }

            // A single-pointer tap sends a 5/6 pair, gives the touch handler a DOWN/UP pair, and
            // moves the cursor.
            InputUtil.getInstance().sendPointerEvent(5, new PointF(e.getX(), e.getY()), 0);
            InputUtil.getInstance().sendPointerEvent(6, new PointF(e.getX(), e.getY()), 0);

            dispatchEvent(MotionEvent.ACTION_DOWN, e);
            dispatchEvent(MotionEvent.ACTION_UP, e);

            moveCursor(e.getX(), e.getY());

            // With outside taps enabled, mode message true (9) is posted only for taps inside the
            // content bounds; taps outside the bounds post nothing.
            if (outsideTapEnabled)
            {
                if (!viewController.getModel().isOutOfBounds(e.getX(), e.getY()))
                {
                    sendModeMessage(true);
                }
            }

            return true;
        }

        @Override
        public boolean onScrollStart(MotionEvent e)
        {
            // Resets bounds tracking for a new drag as if it starts inside, and makes the start
            // point the first sample.
            wasOutOfBounds = false;
            lastX = e.getX();
            lastY = e.getY();
            // Code 5 is sent at the start point with no bounds check.
            InputUtil.getInstance().sendPointerEvent(5, new PointF(e.getX(), e.getY()), 0);

            dispatchEvent(MotionEvent.ACTION_DOWN, e);

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e, int dx, int dy)
        {
            // Replays the batched historical samples in order before the current one, so a bounds
            // crossing is caught at the sample where it happened, not only at the latest position.
            for (int ii = 0; ii < e.getHistorySize(); ii++)
            {
                trackTouch(e.getHistoricalX(ii), e.getHistoricalY(ii));
            }
            trackTouch(e.getX(), e.getY());

            // The touch handler gets one MOVE per callback, not one per sample.
            dispatchEvent(MotionEvent.ACTION_MOVE, e);

            return true;
        }

        @Override
        public boolean onScrollEnd(MotionEvent e)
        {
            // Code 6 is sent at the lift point even if the drag already sent 6 when it left the
            // bounds.
            InputUtil.getInstance().sendPointerEvent(6, new PointF(e.getX(), e.getY()), 0);

            dispatchEvent(MotionEvent.ACTION_UP, e);

            return true;
        }

        /**
         * Sends code 10 for each in-bounds sample and brackets out-of-bounds stretches: leaving
         * sends 6 at the previous sample, and re-entering sends 5 at the new one. E.g. samples A
         * inside, B outside and C inside send 10 at A, then 6 at A when B arrives, then 5 and 10
         * at C.
         */
        public void trackTouch(float x, float y)
        {
            boolean ob = viewController.getModel().isOutOfBounds(x, y);
            if (ob != wasOutOfBounds)
            {
                if (ob)
                {
                    InputUtil.getInstance().sendPointerEvent(6, new PointF(lastX, lastY), 0);
                }
                else
                {
                    InputUtil.getInstance().sendPointerEvent(5, new PointF(x, y), 0);
                }
                wasOutOfBounds = ob;
            }
            // The last point is updated even outside the bounds, but it is only read when the drag
            // leaves the bounds, and at that moment it is the last inside sample.
            lastX = x;
            lastY = y;
            if (!ob)
            {
                InputUtil.getInstance().sendPointerEvent(10, new PointF(x, y), 0);
            }
        }

        /**
         * Show-press produces no input in this controller.
         */
        @Override
        public boolean onShowPress(MotionEvent e)
        {
            return true;
        }
    }

    /**
     * Gives the second tap of a double tap the same effects as a single tap, including the mode
     * message for in-bounds taps.
     */
    public class ViewSingleTapListener extends GestureListenerAdapter
    {
        @Override
        public boolean onDoubleTapUp(final MotionEvent ev)
        {
            InputUtil.getInstance().sendPointerEvent(5, new PointF(ev.getX(), ev.getY()), 0);
            InputUtil.getInstance().sendPointerEvent(6, new PointF(ev.getX(), ev.getY()), 0);

            dispatchEvent(MotionEvent.ACTION_DOWN, ev);
            dispatchEvent(MotionEvent.ACTION_UP, ev);

            moveCursor(ev.getX(), ev.getY());

            if (outsideTapEnabled)
            {
                if (!viewController.getModel().isOutOfBounds(ev.getX(), ev.getY()))
                {
                    sendModeMessage(true);
                }
            }

            return true;
        }
    }

    /**
     * Either zooms the view around the pinch midpoint or, when pinch is enabled, reports pinch
     * phases through message 8; each callback checks the flag on its own.
     */
    private class ViewPinchListener implements ZoomListener
    {
        private final double logBase2 = Math.log(2.0d);
        private PointF focusPoint = new PointF();
        private float baseZoom;

        @Override
        public void onZoomStart(MotionEvent e)
        {
            if (!pinchEnabled)
            {
                // Midpoint of the first two pointers, fixed for the pinch; e.g. (0,0) and
                // (200,100) give (100,50).
                focusPoint.x = (e.getX(0) + e.getX(1)) / 2f;
                focusPoint.y = (e.getY(0) + e.getY(1)) / 2f;

                baseZoom = viewController.getModel().getScale();
            }
            else
            {
                pinchStart = new PointF(e.getX(0), e.getY(0));
                pinchCurrent = new PointF(e.getX(1), e.getY(1));
                pinchDistance = 0;

                sendScaleMessage(WBProtocol.PinchPhase.PINCH_START.ordinal(), pinchDistance);
            }
        }

        @Override
        public void onZoom(MotionEvent e, float scaleFactor)
        {
            if (!pinchEnabled)
            {
                try
                {
                    // A scaleFactor of 2 adds 1.5 to the starting scale and 0.5 subtracts 1.5;
                    // changes of 0.001 or less are skipped.
                    double zoomLog = Math.log(scaleFactor) / logBase2;
                    zoomLog *= 1.5f;
                    float zoom = (float) zoomLog;

                    if (Math.abs(zoom) > 0.001)
                    {
                        viewController.zoomAt(baseZoom + zoom, focusPoint.x, focusPoint.y);
                    }
                }
                catch (Exception ex)
                {
                    log.error("onZooming Exception:\n", ex);
                }
            }
            else
            {
                // Each finger's straight-line travel from its start position, truncated to int,
                // and the larger one wins; e.g. finger 0 moved (30,40) gives 50 and finger 1 moved
                // (20,0) gives 20, so the distance is 50, sent as -50 when scaleFactor is 0.8.
                int finger0Dist = (int) Math.sqrt(Math.pow(e.getX(0) - pinchStart.x, 2) + Math.pow(e.getY(0) - pinchStart.y, 2));
                int finger1Dist = (int) Math.sqrt(Math.pow(e.getX(1) - pinchCurrent.x, 2) + Math.pow(e.getY(1) - pinchCurrent.y, 2));

                pinchDistance = finger0Dist > finger1Dist ? finger0Dist : finger1Dist;
                pinchScale = scaleFactor;
                if (pinchScale < 1.f)
                {
                    pinchDistance *= -1;
                }

                // A factor of exactly 1 means no change in size, so no PINCH_MOVE is sent.
                if (pinchScale != 1.0f)
                {
                    sendScaleMessage(WBProtocol.PinchPhase.PINCH_MOVE.ordinal(), pinchDistance);
                }
            }
        }

        @Override
        public void onZoomEnd(MotionEvent e)
        {
            // PINCH_END goes out only when pinch messages are on and the last factor was not 1,
            // and it carries the last signed distance.
            if (pinchEnabled && pinchScale != 1.0f)
            {
                sendScaleMessage(WBProtocol.PinchPhase.PINCH_END.ordinal(), pinchDistance);
            }
        }
    }

    private class ViewDirectionListener implements TwoPointerScrollListener
    {
        @Override
        public void onTwoPointerScroll(MotionEvent e, float dx, float dy, Direction direction)
        {
            // With a handler, each direction posts one message and the deltas are dropped: UP
            // posts 5, DOWN 4, LEFT 6 and RIGHT 7. Without a handler, the delta on the matching
            // axis is sent as wheel input, truncated to int.
            switch (direction)
            {
                case UP:
                    if (handlerSet)
                    {
                        sendVerticalMessage(false);
                    }
                    else
                    {
                        InputUtil.getInstance().sendWheel(0, (int) dy);
                    }
                    break;
                case DOWN:
                    if (handlerSet)
                    {
                        sendVerticalMessage(true);
                    }
                    else
                    {
                        InputUtil.getInstance().sendWheel(0, (int) dy);
                    }
                    break;
                case LEFT:
                    if (handlerSet)
                    {
                        sendHorizontalMessage(false);
                    }
                    else
                    {
                        InputUtil.getInstance().sendWheel((int) dx, 0);
                    }
                    break;
                case RIGHT:
                    if (handlerSet)
                    {
                        sendHorizontalMessage(true);
                    }
                    else
                    {
                        InputUtil.getInstance().sendWheel((int) dx, 0);
                    }
                    break;

            }
        }

        @Override
        public void onTwoPointerScrollStart(MotionEvent e)
        {
        }

        @Override
        public void onTwoPointerScrollEnd(MotionEvent e)
        {
        }
    }

    private class ViewPanListener implements ThreePointerMoveListener
    {
        @Override
        public void onThreePointerMove(MotionEvent e, float dx, float dy)
        {
            // Three-finger moves pan the view by the negated deltas.
            viewController.pan(-dx, -dy);
        }

        @Override
        public void onThreePointerEnd(MotionEvent e)
        {
        }
    }
}
