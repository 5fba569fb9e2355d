/*
 * Drives a remote desktop's pointer from touch gestures: one finger moves a screen-space cursor
 * (cursorX, cursorY) by relative deltas, and taps, long presses and double-tap drags send numbered
 * pointer events at that cursor through InputUtil. Each move is clamped to the video content and
 * to the screen, and near a screen edge part of it is turned into a pan of the ZoomController. A
 * fling replays a decelerating slide through the one shared ValueAnimator, so scroll and fling
 * share cursor state, lastTouch and animProgress. Pinch zooms the desktop, a two-finger scroll
 * becomes a wheel event, and a three-finger tap sends a pointer-event pair. Gestures reach the
 * controller only after bindGestures has registered the listeners on a GestureDetector2.
 */
package com.galsario.remote.session.trackpad;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.galsario.gesture.GestureDetector2;
import com.galsario.gesture.MultiTouchDetector;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadController {

    final static private Logger log = LoggerFactory.getLogger("ST-Trackpad");

    private final ServerInfoBean serverInfo;
    private final TrackpadManager host;
    /**
     * Zoom controller taken from the host; its model converts between surface and content
     * coordinates, and pan and zoomAt move the displayed content.
     */
    private final ZoomController desktop;
    private final Handler handler;

    private final DisplayMetrics metrics;

    /* Current pointer X,Y or cursor coordinates  on canvas */
    private float cursorX = -1; //cursor position x of screen
    private float cursorY = -1; //cursor position y of screen
    /**
     * Origin for the next relative move: moveCursor subtracts this from the new touch point, so it
     * must be set at touch-down, at scroll start and after every move.
     */
    private PointF lastTouch = new PointF(-1, -1);

    /**
     * Custom padding at bottom
     */
    private int bottomPadding = 0;

    /* Screen width and height. */
    private int screenWidth;
    /**
     * Bounds for the cursor clamp and for the one-third edge zones; replaced by setScreenSize.
     */
    private int screenHeight;

    private final MultiTouchDetector.ThreePointerTapListener pressListener;
    private final MultiTouchDetector.TwoPointerScrollListener scrollListener;
    private final MultiTouchDetector.ZoomListener zoomListener;
    private final GestureDetector2.GestureListener gestureListener;
    /**
     * These reference fields hold the same objects as gestureListener and flingCallback, so one
     * listener instance serves two detector slots.
     */
    private final GestureDetector2.GestureListener gestureListenerRef;
    private final GestureDetector2.FullGestureListener flingCallback;
    private final GestureDetector2.FullGestureListener flingCallbackRef;

    /**
     * Passed with every delta to TouchMotionDetector.applyAcceleration.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    /**
     * Animator value already applied by the running fling, so each frame moves only by the
     * increment since the previous frame.
     */
    private float animProgress = 0;
    private final TouchMotionDetector touchMotionDetector;

    /**
     * One animator, reused for every fling, runs from 0 to 100 over 500 ms with deceleration, so
     * per-frame increments shrink toward the end.
     */
    private ValueAnimator animator;

    public TrackpadController(Context context, ServerInfoBean serverInfo, TrackpadManager host) {
        this.serverInfo = serverInfo;
        this.host = host;
        this.desktop = host.getDisplayMapper();

        // A Handler created this way posts to the looper of the thread that builds the controller;
        // setScreenSize uses it to recenter later.
        handler = new Handler();

        this.metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Integer division happens before the float assignment, e.g. a width of 1081 puts the
        // cursor at 540.
        cursorX = screenWidth / 2;
        cursorY = screenHeight / 2;

        this.flingCallback = new FlingListener();
        this.flingCallbackRef = this.flingCallback;
        this.gestureListener = new GestureListener();
        this.gestureListenerRef = this.gestureListener;
        this.zoomListener = new ZoomListener();
        this.scrollListener = new ScrollListener();
        this.pressListener = new PressListener();

        touchMotionDetector = new TouchMotionDetector(context);

        animator = ValueAnimator.ofFloat(0, 100).setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getCursorX() {
        return cursorX;
    }

    public float getCursorY() {
        return cursorY;
    }

    public void setBottomPadding(int padding) {
        this.bottomPadding = padding;
    }

    /**
     * Called after a zoom ends and, through a posted task, after a screen size change; the host is
     * told the new position in whole pixels.
     */
    public void centerCursor() {
        this.cursorX = screenWidth / 2;
        this.cursorY = screenHeight / 2;
        host.updatePointer((int) cursorX, (int) cursorY);
    }

    //cursorX, cursorY is cursor pos on screen
    private void moveCursor(MotionEvent e) {

        // The raw delta is the finger's movement since lastTouch, before acceleration is applied.
        float distanceX = e.getX() - lastTouch.x;
        float distanceY = e.getY() - lastTouch.y;
        // Edge zone is a third of the screen (integer division), e.g. 1080 wide gives 360; panning
        // is considered only when the cursor ends up closer than this to the edge it moves toward.
        float xRatio = screenWidth / 3;
        float yRatio = screenHeight / 3;

        distanceX = touchMotionDetector.applyAcceleration(scaleX, scaleY, distanceX, true);
        distanceY = touchMotionDetector.applyAcceleration(scaleX, scaleY, distanceY, false);

        // check boundary for distance top-left cannot be less than 0 and must not greater than width.
        ZoomModel model = desktop.getModel();
        // Map the target point into content coordinates and clamp it to [0, videoWidth] x [0,
        // videoHeight], so the cursor cannot move past the edge of the video image even when the
        // image does not fill the screen.
        PointF contentPos = model.toContentCoords(cursorX + distanceX, cursorY + distanceY);
        if (contentPos.x < 0) {
            contentPos.x = 0;
        }
        if (contentPos.x >= model.getVideoWidth()) {
            contentPos.x = model.getVideoWidth();
        }
        if (contentPos.y < 0) {
            contentPos.y = 0;
        }
        if (contentPos.y >= model.getVideoHeight()) {
            contentPos.y = model.getVideoHeight();
        }
        PointF surfacePos = model.toSurfaceCoords(contentPos.x, contentPos.y);
        // Distances are recomputed from the clamped point; the checks below then also keep the
        // cursor inside [0, screenWidth] x [0, screenHeight] when zoomed content extends past the
        // screen.
        distanceX = surfacePos.x - cursorX;
        distanceY = surfacePos.y - cursorY;

        /*boundary check the top-left corner cannot be less then 0, and not be greater than wighth*/
        if (cursorX + distanceX < 0)
            distanceX = -cursorX;
        if (cursorX + distanceX > screenWidth)
            distanceX = screenWidth - cursorX;

        if (cursorY + distanceY < 0)
            distanceY = -cursorY;
        if (cursorY + distanceY > screenHeight)
            distanceY = screenHeight - cursorY;
        // check pan ZoomController
        // distance from the moved cursor to the screen edge it moves towards
        float leftBoundary;
        if (distanceX < 0) {
            leftBoundary = cursorX + distanceX;
        } else {
            leftBoundary = screenWidth - cursorX - distanceX;
        }

        // Moving down, the gap is measured to screenHeight minus bottomPadding, so the padded band
        // counts as off-screen for panning.
        float topBoundary;
        if (distanceY < 0) {
            topBoundary = cursorY + distanceY;
        } else {
            topBoundary = screenHeight - bottomPadding - cursorY - distanceY;
        }
        contentPos = model.toContentCoords(cursorX + distanceX, cursorY + distanceY);
        // Content left between the moved cursor and the content edge in the direction of travel;
        // multiplying by scale below turns it into screen pixels.
        float contentLeft = distanceX < 0 ? contentPos.x : (model.getVideoWidth() - contentPos.x);
        float contentTop = distanceY < 0 ? contentPos.y : (model.getVideoHeight() - contentPos.y);
        float scale = model.getScale();
        float scaleLeftBoundary = contentLeft * scale;
        float scaleTopBoundary = contentTop * scale;
        float panX = 0, panY = 0;
        // Example: width 1080 (zone 360), cursorX 900, distanceX 100 gives leftBoundary 80; with
        // 100 content pixels left at scale 2, scaleLeftBoundary is 200, so panX = min(100, 120) =
        // 100, the cursor stays put and the content pans 100 px.
        if (leftBoundary < xRatio && (int) leftBoundary < (int) scaleLeftBoundary) {

            // Min against distanceX means a leftward (negative) move that qualifies is turned
            // entirely into pan, while a rightward one is capped at the hidden-content excess.
            panX = Math.min(distanceX, scaleLeftBoundary - leftBoundary);
            distanceX = distanceX - panX;
        }
        if (topBoundary < yRatio && (int) topBoundary < (int) scaleTopBoundary) {
            panY = Math.min(distanceY, scaleTopBoundary - topBoundary);
            distanceY = distanceY - panY;
        }

        // Pan amounts are negated, so the content shifts opposite to the cursor's direction of
        // travel; the part of the move left over moves the cursor itself.
        if (panX != 0 || panY != 0) {
            desktop.pan(-panX, -panY);
        }


        // accumulate the moved distance
        cursorX += distanceX;
        cursorY += distanceY;
        // Fractional cursor coordinates are kept internally; only the host notification truncates
        // to int.
        host.updatePointer((int) cursorX, (int) cursorY);
    }

    /**
     * Same clamp-and-pan steps as moveCursor, but it takes the delta directly because fling frames
     * have no MotionEvent or touch origin.
     */
    private void moveCursorBy(float distanceX, float distanceY) {
        float xRatio = screenWidth / 3;
        float yRatio = screenHeight / 3;

        distanceX = touchMotionDetector.applyAcceleration(scaleX, scaleY, distanceX, true);
        distanceY = touchMotionDetector.applyAcceleration(scaleX, scaleY, distanceY, false);

        // check boundary for distance top-left cannot be less than 0 and must not greater than width.
        ZoomModel model = desktop.getModel();
        // Clamp to the video content, exactly as in moveCursor.
        PointF contentPos = model.toContentCoords(cursorX + distanceX, cursorY + distanceY);
        if (contentPos.x < 0) {
            contentPos.x = 0;
        }
        if (contentPos.x >= model.getVideoWidth()) {
            contentPos.x = model.getVideoWidth();
        }
        if (contentPos.y < 0) {
            contentPos.y = 0;
        }
        if (contentPos.y >= model.getVideoHeight()) {
            contentPos.y = model.getVideoHeight();
        }
        PointF surfacePos = model.toSurfaceCoords(contentPos.x, contentPos.y);
        distanceX = surfacePos.x - cursorX;
        distanceY = surfacePos.y - cursorY;

        /*boundary check the top-left corner cannot be less then 0, and not be greater than wighth*/
        if (cursorX + distanceX < 0)
            distanceX = -cursorX;
        if (cursorX + distanceX > screenWidth)
            distanceX = screenWidth - cursorX;

        if (cursorY + distanceY < 0)
            distanceY = -cursorY;
        if (cursorY + distanceY > screenHeight)
            distanceY = screenHeight - cursorY;
        // check pan ZoomController
        // distance from the moved cursor to the screen edge it moves towards
        float leftBoundary;
        if (distanceX < 0) {
            leftBoundary = cursorX + distanceX;
        } else {
            leftBoundary = screenWidth - cursorX - distanceX;
        }

        float topBoundary;
        if (distanceY < 0) {
            topBoundary = cursorY + distanceY;
        } else {
            topBoundary = screenHeight - bottomPadding - cursorY - distanceY;
        }

        contentPos = model.toContentCoords(cursorX + distanceX, cursorY + distanceY);
        float contentLeft = distanceX < 0 ? contentPos.x : (model.getVideoWidth() - contentPos.x);
        float contentTop = distanceY < 0 ? contentPos.y : (model.getVideoHeight() - contentPos.y);
        float scale = model.getScale();
        float scaleLeftBoundary = contentLeft * scale;
        float scaleTopBoundary = contentTop * scale;
        float panX = 0, panY = 0;
        // Edge-zone pan test identical to moveCursor; see the worked example there.
        if (leftBoundary < xRatio && (int) leftBoundary < (int) scaleLeftBoundary) {

            panX = Math.min(distanceX, scaleLeftBoundary - leftBoundary);
            distanceX = distanceX - panX;
        }
        if (topBoundary < yRatio && (int) topBoundary < (int) scaleTopBoundary) {
            panY = Math.min(distanceY, scaleTopBoundary - topBoundary);
            distanceY = distanceY - panY;
        }

        if (panX != 0 || panY != 0) {
            desktop.pan(-panX, -panY);
        }

        cursorX += distanceX;
        cursorY += distanceY;
        host.updatePointer((int) cursorX, (int) cursorY);

    }

    public float getAnimProgress() {
        return this.animProgress;
    }

    public void setAnimProgress(float progress) {
        this.animProgress = progress;
    }

    /**
     * The size takes effect at once, but recentering is posted to the handler and runs after the
     * current work on its thread.
     */
    public void setScreenSize(int w, int h) {
        this.screenWidth = w;
        this.screenHeight = h;
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                             centerCursor();
                         }
                     }
        );
    }

    /**
     * Returns the object also registered as the full and scroll listener in bindGestures.
     */
    public GestureDetector2.FullGestureListener getGestureListener() {
        return this.flingCallback;
    }

    /**
     * Must be called before any gesture reaches this controller; the detector ignores flings
     * slower than 500.
     */
    public void bindGestures(GestureDetector2 detector) {
        detector.setMinFlingVelocity(500);
        detector.setFullGestureListener(this.flingCallback);
        detector.setScrollListener(this.flingCallbackRef);
        detector.setDoubleTapListener(this.gestureListener);
        detector.setDoubleTapMoveListener(this.gestureListenerRef);
        detector.setZoomListener(this.zoomListener);
        detector.setTwoPointerScrollListener(this.scrollListener);
        detector.setThreePointerTapListener(this.pressListener);
    }

    /**
     * Single-finger gestures: press, long press, scroll and fling.
     */
    private class FlingListener extends GestureDetector2.FullGestureListenerAdapter {

        @Override
        public boolean onLongPress(MotionEvent e) {
            // Long press sends event codes 8 then 9 at the cursor, the same pair as a three-finger
            // tap.
            InputUtil.getInstance().sendPointerEvent(8, new PointF(cursorX, cursorY), 0);
            InputUtil.getInstance().sendPointerEvent(9, new PointF(cursorX, cursorY), 0);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Resets the origin so the first scroll delta is measured from the touch-down point
            // rather than from the previous gesture's end.
            lastTouch.set(e.getX(), e.getY());
            touchMotionDetector.onTouch(null, e);
            return true;
        }

        @Override
        public boolean onShowPress(MotionEvent e) {
            // Sends codes 5 then 6 plus a position report, but only while the host says the left
            // button is not held.
            if (!host.isLeftButtonPressed()) {
                InputUtil.getInstance().sendPointerEvent(5, new PointF(cursorX, cursorY), 0);
                InputUtil.getInstance().sendPointerEvent(6, new PointF(cursorX, cursorY), 0);
                host.sendPointerPosition((int) cursorX, (int) cursorY);
            }
            return true;
        }

        @Override
        public boolean onScrollStart(MotionEvent e) {
            lastTouch.set(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e, int x, int y) {
            // A new scroll stops a running fling and zeroes the progress, so the next fling's
            // increments start from 0.
            if (animator.isRunning()) {
                animator.cancel();
                setAnimProgress(0.0f);
            }

            touchMotionDetector.onTouch(null, e);
            // The detector sees the event before moveCursor applies acceleration, and lastTouch is
            // updated only afterwards so the delta uses the previous point.
            moveCursor(e);
            InputUtil.getInstance().sendPointerEvent(10, new PointF(cursorX, cursorY), 0);
            lastTouch.set(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onScrollEnd(MotionEvent e) {
            lastTouch.set(e.getX(), e.getY());
            touchMotionDetector.onTouch(null, e);
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
            if (animator.isRunning()) {
                animator.cancel();
                setAnimProgress(0.0f);
            }
            // Distance per unit of animator progress; over the full 0 to 100 run, velocityX 3000
            // gives 2 per unit and 200 px in total before acceleration and clamping.
            float finalDistanceX = velocityX * 1.0f / 1500;
            float finalDistanceY = velocityY * 1.0f / 1500;
            final float distanceX = finalDistanceX;
            final float distanceY = finalDistanceY;

            // The animator is shared, so listeners from earlier flings must be removed or they
            // would move the cursor again.
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    // Increment since the last frame, e.g. values 40 then 55 give a step of 15
                    // units.
                    float progress = value - TrackpadController.this.getAnimProgress();
                    TrackpadController.this.setAnimProgress(value.floatValue());
                    float dx = distanceX * progress;
                    float dy = distanceY * progress;
                    moveCursorBy(dx, dy);
                    InputUtil.getInstance().sendPointerEvent(10, new PointF(cursorX + dx, cursorY + dy), 0);
                    // After the setter above, animProgress already equals value, so this resets it
                    // to 0 only on the final frame (value 100), ready for the next fling.
                    setAnimProgress(getAnimProgress() == 100 ? 0.0f : value.floatValue());
                    lastTouch.set(cursorX + dx, cursorY + dy);
                }
            });

            animator.start();
            return true;
        }

    }

    /**
     * Double-tap gestures: a double-tap drag sends 5 at start, 10 on each move and 6 at the end;
     * each of these is skipped while the host reports the left button held.
     */
    private class GestureListener extends GestureDetector2.GestureListenerAdapter {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lastTouch.set(e.getX(), e.getY());
            touchMotionDetector.onTouch(null, e);
            return true;
        }

        @Override
        public boolean onDoubleTapMoveStart(MotionEvent e) {
            lastTouch.set(e.getX(), e.getY());
            if (!host.isLeftButtonPressed()) {
                InputUtil.getInstance().sendPointerEvent(5, new PointF(cursorX, cursorY), 0);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapMove(MotionEvent e, int x, int y) {
            if (!host.isLeftButtonPressed()) {
                InputUtil.getInstance().sendPointerEvent(10, new PointF(cursorX, cursorY), 0);
            }
            touchMotionDetector.onTouch(null, e);
            moveCursor(e);
            lastTouch.set(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapMoveEnd(MotionEvent e) {
            touchMotionDetector.onTouch(null, e);
            if (!host.isLeftButtonPressed()) {
                InputUtil.getInstance().sendPointerEvent(6, new PointF(cursorX, cursorY), 0);
            }
            lastTouch.set(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapUp(MotionEvent e) {
            touchMotionDetector.onTouch(null, e);
            if (!host.isLeftButtonPressed()) {
                //here to send a complete click-on event
                InputUtil.getInstance().sendPointerEvent(5, new PointF(cursorX, cursorY), 0);
                InputUtil.getInstance().sendPointerEvent(6, new PointF(cursorX, cursorY), 0);

                /* two click will ensure double click effect */
                try {
                    // Pauses the calling thread 50 ms between the two pairs; any interruption is
                    // ignored.
                    Thread.sleep(50);
                } catch (Exception e1) {
                }
                InputUtil.getInstance().sendPointerEvent(5, new PointF(cursorX, cursorY), 0);
                InputUtil.getInstance().sendPointerEvent(6, new PointF(cursorX, cursorY), 0);

                // When the server's type() is 3, a third 5/6 pair is sent.
                if (serverInfo.type() == 3) {
                    InputUtil.getInstance().sendPointerEvent(5, new PointF(cursorX, cursorY), 0);
                    InputUtil.getInstance().sendPointerEvent(6, new PointF(cursorX, cursorY), 0);
                }

                host.sendPointerPosition((int) cursorX, (int) cursorY);
            }
            return true;
        }
    }

    private class ZoomListener implements MultiTouchDetector.ZoomListener {
        /**
         * Scale when the pinch began; each onZoom sets an absolute zoom from this base instead of
         * accumulating increments.
         */
        private float startZoom;

        private final double log2 = Math.log(2);
        private PointF focusPoint = new PointF();

        @Override
        public void onZoomStart(MotionEvent e) {
            // The focus is the midpoint of the first two pointers, captured once and kept for the
            // whole pinch.
            focusPoint.x = (e.getX(0) + e.getX(1)) / 2.0f;
            focusPoint.y = (e.getY(0) + e.getY(1)) / 2.0f;
            startZoom = TrackpadController.this.desktop.getModel().getScale();
            host.hidePad();
        }

        @Override
        public void onZoom(MotionEvent e, float scaleFactor) {
            try {
                // Example: scaleFactor 2 gives log2(2) * 1.5 = 1.5, so zoomAt(startZoom + 1.5);
                // scaleFactor 1 gives 0 and is skipped by the 0.001 threshold.
                float mainZoomDelta = (float) (Math.log(scaleFactor) / log2 * 1.5);
                if (Math.abs(mainZoomDelta) > 0.001) {
                    desktop.zoomAt(startZoom + mainZoomDelta, focusPoint.x, focusPoint.y);
                }
            } catch (Exception e1) {
                log.error("onZooming Exception:\n", e1);
            }
        }

        @Override
        public void onZoomEnd(MotionEvent e) {
            // The cursor returns to the screen center, then the pad hidden in onZoomStart is shown
            // again.
            TrackpadController.this.centerCursor();
            host.showPad();
        }
    }

    private class ScrollListener implements MultiTouchDetector.TwoPointerScrollListener {
        @Override
        public void onTwoPointerScrollStart(MotionEvent e) {
        }

        @Override
        public void onTwoPointerScroll(MotionEvent e, float distanceX, float distanceY, MultiTouchDetector.Direction direction) {
            // Distances are truncated and the cross axis is dropped, e.g. (12.7, -30.2, UP) sends
            // wheel (0, -30); any other direction value keeps both axes.
            int mdistanceX = (int) distanceX;
            int mdistanceY = (int) distanceY;

            switch (direction) {
                case UP:
                case DOWN:
                    mdistanceX = 0;
                    break;
                case LEFT:
                case RIGHT:
                    mdistanceY = 0;
                    break;
            }
            InputUtil.getInstance().sendWheel(mdistanceX, mdistanceY);
        }

        @Override
        public void onTwoPointerScrollEnd(MotionEvent e) {
        }
    }

    /**
     * A three-finger tap sends codes 8 then 9 at the cursor.
     */
    private class PressListener implements MultiTouchDetector.ThreePointerTapListener {

        @Override
        public void onThreePointerTap(MotionEvent e) {
            InputUtil.getInstance().sendPointerEvent(8, new PointF(cursorX, cursorY), 0);
            InputUtil.getInstance().sendPointerEvent(9, new PointF(cursorX, cursorY), 0);
        }
    }
}
