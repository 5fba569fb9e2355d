/*
 * Handles gestures for a view that only zooms, pans and tracks the cursor locally: none of its
 * listeners send input through InputUtil or post messages. attachGestures installs one tap
 * listener in both the full-gesture and scroll slots, adds a pinch-zoom listener, and passes null
 * for the double-tap, double-tap-move, two-pointer and three-pointer slots. Pinches zoom around a
 * midpoint fixed at pinch start, one-finger scrolls pan the ZoomController, and show-press moves
 * the shared pointer position.
 */
package com.galsario.remote.session.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.galsario.gesture.GestureDetector2;
import com.galsario.gesture.GestureDetector2.FullGestureListener;
import com.galsario.gesture.GestureDetector2.FullGestureListenerAdapter;
import com.galsario.gesture.MultiTouchDetector;
import com.galsario.remote.input.PointerPosition;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewGestureListener
{
    private static final Logger log = LoggerFactory.getLogger("ST-View");
    private final MultiTouchDetector.ZoomListener zoomListener;
    private final FullGestureListener tapListener;

    private final ZoomController viewController;

    public ViewGestureListener(final ZoomController viewController)
    {
        this.viewController = viewController;
        this.tapListener = new ViewTapListener();
        this.zoomListener = new ViewZoomListener();
    }

    /**
     * Out-of-bounds points are ignored, leaving the stored pointer position as it was.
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
        gd.setFullGestureListener(tapListener);
        gd.setScrollListener(tapListener);

        gd.setDoubleTapListener(null);
        gd.setDoubleTapMoveListener(null);
        gd.setZoomListener(zoomListener);
        gd.setTwoPointerScrollListener(null);
        gd.setThreePointerMoveListener(null);
    }

    private class ViewZoomListener implements MultiTouchDetector.ZoomListener
    {
        private final double logBase2 = Math.log(2.0d);
        private final PointF focusPoint = new PointF();
        private float baseZoom;

        @Override
        public void onZoomStart(MotionEvent e)
        {
            // Midpoint of the first two pointers, kept for the whole pinch; e.g. (100,200) and
            // (300,400) give (200,300).
            focusPoint.x = (e.getX(0) + e.getX(1)) / 2f;
            focusPoint.y = (e.getY(0) + e.getY(1)) / 2f;

            baseZoom = viewController.getModel().getScale();
        }

        @Override
        public void onZoom(MotionEvent e, float scaleFactor)
        {
            try
            {
                // Maps scaleFactor to 1.5 times its base-2 log, added to the scale captured at
                // start: a factor of 2 gives +1.5, 0.5 gives -1.5, and changes of 0.001 or less
                // are skipped.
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

        @Override
        public void onZoomEnd(MotionEvent e)
        {
        }
    }

    private class ViewTapListener extends FullGestureListenerAdapter
    {
        @Override
        public boolean onShowPress(MotionEvent ev)
        {
            moveCursor(ev.getX(), ev.getY());

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e, int dx, int dy)
        {
            // Pans by the raw scroll deltas with no bounds check here.
            viewController.pan(dx, dy);
            return true;
        }

        @Override
        public boolean onLongPress(MotionEvent e)
        {
            // A long press is consumed with no effect.
            return true;
        }
    }
}
