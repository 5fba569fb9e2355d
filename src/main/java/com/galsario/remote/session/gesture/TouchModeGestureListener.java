/*
 * Turns touch gestures into either local view changes or remote pointer input, depending on the
 * sendToRemote flag fixed at construction. attachGestures registers six listener slots on a
 * GestureDetector2, but only four inner objects fill them: one handles both the full-gesture and
 * scroll callbacks, and another handles both the double-tap and double-tap-move callbacks. When
 * sendToRemote is true, one-finger scrolls and flings pan the ZoomController and double-tap drags
 * send pointer events through InputUtil. When it is false, one-finger drags send pointer events
 * and double-tap drags fall back to the adapter defaults. Pinches always zoom the view around the
 * pinch midpoint, and two-finger scrolls always send wheel input.
 */
package com.galsario.remote.session.gesture;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.galsario.gesture.GestureDetector2;
import com.galsario.gesture.GestureDetector2.FullGestureListener;
import com.galsario.gesture.GestureDetector2.FullGestureListenerAdapter;
import com.galsario.gesture.GestureDetector2.GestureListener;
import com.galsario.gesture.GestureDetector2.GestureListenerAdapter;
import com.galsario.gesture.MultiTouchDetector;
import com.galsario.gesture.MultiTouchDetector.Direction;
import com.galsario.gesture.MultiTouchDetector.TwoPointerScrollListener;
import com.galsario.remote.input.PointerPosition;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TouchModeGestureListener
{
    private static final Logger log = LoggerFactory.getLogger("ST-TouchModeOnGestureListener");
    /**
     * Only the value 3 changes behaviour: it adds a third 5/6 pair to a double-tap.
     */
    private final int touchMode;

    /**
     * Drives fling panning by running from 0 to 100 over 500 ms with deceleration, so each frame's
     * step is larger early and smaller late; this single instance is reused and restarted by every
     * fling.
     */
    private final ValueAnimator flingAnimator;
    /**
     * Last animated value seen by the fling update listener, used to work out each frame's delta;
     * it is reset to 0 when a fling is cancelled or reaches 100.
     */
    private float zoomLevel = 0;
    private final boolean sendToRemote;

    private final ZoomController viewController;
    private final FullGestureListener scrollListener;
    private final FullGestureListener zoomListener;
    private final GestureListener tapListener;
    private final GestureListener panListener;
    private final MultiTouchDetector.ZoomListener pinchListener;
    private final TwoPointerScrollListener directionListener;

    public TouchModeGestureListener(final Context context, final int touchMode, final boolean sendToRemote, final ZoomController viewController)
    {
        this.touchMode = touchMode;
        this.sendToRemote = sendToRemote;
        this.viewController = viewController;

        // ModeTapListener fills both the full-gesture and scroll slots, so the event its onDown
        // saves is the one its onScrollStart reads; ModeScrollListener fills both double-tap
        // slots, so the event saved in onDoubleTap is the one onDoubleTapMoveStart reads.
        this.scrollListener = new ModeTapListener();
        this.zoomListener = scrollListener;
        this.tapListener = new ModeScrollListener();
        this.panListener = tapListener;
        this.pinchListener = new ZoomListener();
        this.directionListener = new DirectionListener();
        this.flingAnimator = ValueAnimator.ofFloat(0, 100).setDuration(500);
        flingAnimator.setInterpolator(new DecelerateInterpolator());
    }

    private float getZoomLevel()
    {
        return zoomLevel;
    }

    private void setZoomLevel(final float zoomLevel)
    {
        this.zoomLevel = zoomLevel;
    }

    /**
     * Converts a view point to content coordinates and stores it in the shared PointerPosition;
     * points outside the content bounds are ignored and leave the stored position unchanged.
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
        gd.setMinFlingVelocity(500);
        gd.setFullGestureListener(scrollListener);
        gd.setScrollListener(zoomListener);
        gd.setDoubleTapListener(tapListener);
        gd.setDoubleTapMoveListener(panListener);
        gd.setZoomListener(pinchListener);
        gd.setTwoPointerScrollListener(directionListener);
    }

    /**
     * Zooms the view logarithmically around a focus point that stays fixed for the whole pinch.
     */
    private class ZoomListener implements MultiTouchDetector.ZoomListener
    {
        private final double logBase2 = Math.log(2.0d);
        private final PointF focusPoint = new PointF();
        private float baseZoom;

        @Override
        public void onZoomStart(MotionEvent e)
        {
            // Midpoint of the first two pointers, kept for the whole pinch; e.g. pointers at
            // (100,200) and (300,400) give (200,300).
            focusPoint.x = (e.getX(0) + e.getX(1)) / 2f;
            focusPoint.y = (e.getY(0) + e.getY(1)) / 2f;

            // Captured once, so each onZoom sets an absolute target from the starting scale
            // instead of compounding on the live scale.
            baseZoom = viewController.getModel().getScale();
        }

        @Override
        public void onZoom(MotionEvent e, float scaleFactor)
        {
            try
            {
                // Maps scaleFactor to 1.5 times its base-2 log and adds that to the starting
                // scale: a factor of 2 gives +1.5, a factor of 0.5 gives -1.5, and a factor of 1
                // gives 0.
                double zoomLog = Math.log(scaleFactor) / logBase2;
                zoomLog *= 1.5f;
                float zoom = (float) zoomLog;
                // Changes of 0.001 or less are skipped, so a pinch held still does not keep
                // calling zoomAt.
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

        @Override
        public void onZoomEnd(MotionEvent e)
        {
        }
    }

    private class ModeScrollListener extends GestureListenerAdapter
    {
        /**
         * Copy of the double-tap event, owned here and recycled before it is replaced;
         * onDoubleTapMoveStart reads its position.
         */
        private MotionEvent lastEvent;

        @Override
        public boolean onDoubleTap(final MotionEvent ev)
        {
            if (sendToRemote)
            {
                if (lastEvent != null)
                {
                    lastEvent.recycle();
                }

                // Stores a copy because the incoming event object may be reused after this
                // callback returns.
                lastEvent = MotionEvent.obtain(ev);

                return true;
            }

            return super.onDoubleTap(ev);
        }

        @Override
        public boolean onDoubleTapMove(final MotionEvent ev, final int downCount, final int pointerId)
        {
            if (sendToRemote)
            {
                // While dragging after a double-tap, each move sends code 10 at the current finger
                // position in view coordinates.
                InputUtil.getInstance().sendPointerEvent(10, new PointF(ev.getX(), ev.getY()), 0);

                return true;
            }

            return super.onDoubleTapMove(ev, downCount, pointerId);
        }

        @Override
        public boolean onDoubleTapMoveStart(final MotionEvent ev)
        {
            if (sendToRemote)
            {
                // Code 5 is sent at the saved double-tap position, not at the point where the drag
                // was detected; the matching code 6 comes from onDoubleTapMoveEnd.
                InputUtil.getInstance().sendPointerEvent(5, new PointF(lastEvent.getX(), lastEvent.getY()), 0);

                return true;
            }

            return super.onDoubleTapMoveStart(ev);
        }

        @Override
        public boolean onDoubleTapMoveEnd(final MotionEvent ev)
        {
            if (sendToRemote)
            {
                InputUtil.getInstance().sendPointerEvent(6, new PointF(ev.getX(), ev.getY()), 0);

                return true;
            }

            return super.onDoubleTapMoveEnd(ev);
        }

        @Override
        public boolean onDoubleTapUp(final MotionEvent ev)
        {
            // Runs in either mode: it sends two 5/6 pairs 50 ms apart, a third pair when touchMode
            // is 3, and then moves the cursor to the tap point.
            InputUtil.getInstance().sendPointerEvent(5, new PointF(ev.getX(), ev.getY()), 0);
            InputUtil.getInstance().sendPointerEvent(6, new PointF(ev.getX(), ev.getY()), 0);

            try
            {
                // Blocks the calling thread for 50 ms between the pairs; an interruption is
                // swallowed and the second pair is still sent.
                Thread.sleep(50);
            }
            catch (Exception ignored)
            {
            }

            InputUtil.getInstance().sendPointerEvent(5, new PointF(ev.getX(), ev.getY()), 0);
            InputUtil.getInstance().sendPointerEvent(6, new PointF(ev.getX(), ev.getY()), 0);

            if (touchMode == 3)
            {
                InputUtil.getInstance().sendPointerEvent(5, new PointF(ev.getX(), ev.getY()), 0);
                InputUtil.getInstance().sendPointerEvent(6, new PointF(ev.getX(), ev.getY()), 0);
            }

            moveCursor(ev.getX(), ev.getY());

            return true;
        }
    }

    private class ModeTapListener extends FullGestureListenerAdapter
    {
        /**
         * Touch-down copy, saved only when sendToRemote is false; onScrollStart uses its position.
         */
        private MotionEvent lastEvent;

        @Override
        public boolean onLongPress(MotionEvent e)
        {
            // In either mode, a long press sends code 8 and then code 9 at the press point.
            InputUtil.getInstance().sendPointerEvent(8, new PointF(e.getX(), e.getY()), 0);
            InputUtil.getInstance().sendPointerEvent(9, new PointF(e.getX(), e.getY()), 0);

            return true;
        }

        @Override
        public boolean onShowPress(MotionEvent e)
        {
            // In either mode, a show-press sends a 5/6 pair at the touch point and moves the
            // cursor there.
            InputUtil.getInstance().sendPointerEvent(5, new PointF(e.getX(), e.getY()), 0);
            InputUtil.getInstance().sendPointerEvent(6, new PointF(e.getX(), e.getY()), 0);

            moveCursor(e.getX(), e.getY());

            return true;
        }

        @Override
        public boolean onDown(final MotionEvent ev)
        {
            // In remote mode the adapter's default applies and lastEvent is not updated.
            if (sendToRemote)
            {
                return super.onDown(ev);
            }

            if (lastEvent != null)
            {
                lastEvent.recycle();
            }

            lastEvent = MotionEvent.obtain(ev);
            return true;
        }

        @Override
        public boolean onScrollStart(final MotionEvent ev)
        {
            if (sendToRemote)
            {
                return super.onScrollStart(ev);
            }

            // Code 5 goes to the first touch point saved in onDown, so the drag starts where the
            // finger landed rather than where scrolling was recognised.
            InputUtil.getInstance().sendPointerEvent(5, new PointF(lastEvent.getX(), lastEvent.getY()), 0);

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e, int dx, int dy)
        {
            // Remote mode pans the view by the scroll deltas; the other mode sends code 10 at the
            // current finger position.
            if (sendToRemote)
            {
                viewController.pan(dx, dy);
            }
            else
            {
                InputUtil.getInstance().sendPointerEvent(10, new PointF(e.getX(), e.getY()), 0);
            }

            return true;
        }

        @Override
        public boolean onScrollEnd(final MotionEvent ev)
        {
            if (sendToRemote)
            {
                return super.onScrollEnd(ev);
            }

            // Sends code 6 at the lift point, closing the code 5 sent in onScrollStart.
            InputUtil.getInstance().sendPointerEvent(6, new PointF(ev.getX(), ev.getY()), 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float v0, float v1)
        {
            if (sendToRemote)
            {
                // A fling that arrives while another is running cancels it and resets the tracked
                // value, so the new animation measures its deltas from 0.
                if (flingAnimator.isRunning())
                {
                    flingAnimator.cancel();
                    setZoomLevel(0);
                }

                // Scales the velocity so the full 0-to-100 run pans velocity/5 in total; e.g. v0 =
                // 1500 gives vX = 3, and 3 x 100 = 300 units over 500 ms.
                final float vX = v0 * 1f / 500;
                final float vY = v1 * 1f / 500;

                // Drops the previous fling's listener so that only the new velocities are applied.
                flingAnimator.removeAllUpdateListeners();
                flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        final Float newZoom = (Float) animation.getAnimatedValue();
                        // Pans by this frame's share of the 0-100 range; e.g. a step from 40 to 55
                        // pans 15 x vX and 15 x vY.
                        final float zoomDelta = newZoom - getZoomLevel();
                        setZoomLevel(newZoom);
                        viewController.pan(vX * zoomDelta, vY * zoomDelta);

                        // Once the value reaches 100, the tracker returns to 0 for the next fling.
                        setZoomLevel(getZoomLevel() == 100 ? 0 : newZoom);
                    }
                });
                flingAnimator.start();
            }
            else
            {
                // Outside remote mode, a fling sends code 6 at the final point of the gesture.
                InputUtil.getInstance().sendPointerEvent(6, new PointF(e2.getX(), e2.getY()), 0);
            }

            return true;
        }
    }

    private class DirectionListener implements TwoPointerScrollListener
    {
        @Override
        public void onTwoPointerScroll(MotionEvent e, float dx, float dy, Direction direction)
        {
            // Only the axis of the reported direction is sent, and the float delta is truncated
            // toward zero; e.g. dy = 12.7 sends 12 and dy = -0.6 sends 0.
            switch (direction)
            {
                case UP:
                case DOWN:
                    InputUtil.getInstance().sendWheel(0, (int) dy);
                    break;
                case LEFT:
                case RIGHT:
                    InputUtil.getInstance().sendWheel((int) dx, 0);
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
}
