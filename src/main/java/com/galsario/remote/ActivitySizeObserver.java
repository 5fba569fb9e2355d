/*
 * Tracks an activity's decor view size, orientation and visible window frame, and reports changes
 * to one listener. attach registers a global layout listener on the decor view and dispatches it
 * once, so the cached fields fill in straight away. Each later layout pass compares fresh values
 * with those fields, updates them, and calls onDisplaySizeChanged or onVisibleRectChanged only
 * when something differs. setListener replays the cached values at once, and detach removes the
 * layout listener.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivitySizeObserver {
    private static final Logger log = LoggerFactory.getLogger("ST-ActivitySizeChangeObserver");
    private final Rect visibleRect = new Rect();
    private final Point displaySize = new Point();
    /**
     * Starts as ORIENTATION_UNDEFINED, with displaySize at 0 x 0, so the first layout pass with a
     * real size always counts as a change.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    private SizeChangeListener listener;
    private WeakReference<Activity> activityRef;
    private View decorView;

    public interface SizeChangeListener {
        void onDisplaySizeChanged(int width, int height, int orientation);

        void onVisibleRectChanged(Rect visibleRect, int width, int height, int orientation);
    }

    /**
     * Pushes the current cached values to the new listener straight away. Before attach has run,
     * these are 0 x 0 and an all-zero rect.
     */
    public void setListener(SizeChangeListener listener) {
        this.listener = listener;
        notifyDisplaySize();
        notifyVisibleRect();
    }

    public final void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Forcing one dispatch runs onGlobalLayout now, instead of waiting for the next layout
        // pass.
        decorView.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /**
     * Uses the decor view stored by attach. Any exception, including the NullPointerException from
     * a null decor view before attach, is logged rather than thrown.
     */
    public final void detach(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        } catch (Exception e) {
            log.error("onDetachedFromWindow exception:\n", e);
        }
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        public void onGlobalLayout() {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);

            final int realDisplayWidth = activityRef.get().getWindow().getDecorView().getWidth();
            final int realDisplayHeight = activityRef.get().getWindow().getDecorView().getHeight();
            final int orientation = activityRef.get().getResources().getConfiguration().orientation;
            final int visibleWidth = (r.right - r.left);
            final int visibleHeight = r.bottom;
            final int visibleTop = r.top;

            final boolean isDisplaySizeChanged = updateDisplaySize(realDisplayWidth, realDisplayHeight);

            // updateOrientation sits left of || so it always runs and stores the new orientation.
            // A size change on its own also triggers the display notification.
            final boolean isOrientationChanged = updateOrientation(orientation) || isDisplaySizeChanged;
            if (isOrientationChanged) {
                notifyDisplaySize();
            }

            // The update call again comes first, so visibleRect is always refreshed. Any display
            // or orientation change also forces a visible-rect notification.
            final boolean isVisibleRectChanged = updateVisibleRect(r) || isOrientationChanged;
            boolean skipScreenChange = false;
            // Skips when the reported orientation disagrees with the sizes. Examples: portrait
            // with a decor of 2340 x 1080, or portrait with decor width 1080 but visible frame
            // width 1000. The caches are already updated at this point, so a later pass notifies
            // only if its values differ from these.
            if (Configuration.ORIENTATION_PORTRAIT == orientation &&
                    (realDisplayWidth > realDisplayHeight || realDisplayWidth != visibleWidth)) {
                skipScreenChange = true;
            } else if (Configuration.ORIENTATION_LANDSCAPE == orientation && realDisplayHeight > realDisplayWidth) {
                skipScreenChange = true;
            }
            if (skipScreenChange) {
                log.warn("onGlobalLayout orientation does not match view size, then skip callback and wait continuous updates");
            }
            if (isVisibleRectChanged && !skipScreenChange) {
                notifyVisibleRect();
            }
        }
    };

    /**
     * Copies the four edges into the held Rect instead of keeping the caller's. That same Rect
     * instance is what listeners receive.
     */
    private boolean updateVisibleRect(Rect rect) {
        boolean changed;
        if (!visibleRect.equals(rect)) {
            visibleRect.bottom = rect.bottom;
            visibleRect.left = rect.left;
            visibleRect.right = rect.right;
            visibleRect.top = rect.top;
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    private boolean updateDisplaySize(int width, int height) {
        boolean changed;
        if (displaySize.x != width || displaySize.y != height) {
            displaySize.x = width;
            displaySize.y = height;
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    private boolean updateOrientation(int newOrientation) {
        boolean changed = false;
        if (orientation != newOrientation) {
            orientation = newOrientation;
            changed = true;
        }
        return changed;
    }

    private void notifyVisibleRect() {
        if (listener != null) {
            log.trace("WindowVisibleDisplayRect:{}, realDisplay size:{} x {}, orientation:{}", visibleRect, displaySize.x, displaySize.y, orientation);
            listener.onVisibleRectChanged(visibleRect, displaySize.x, displaySize.y, orientation);
        }
    }

    private void notifyDisplaySize() {
        if (listener != null) {
            log.trace("realDisplay size:{} x {}, orientation:{}", displaySize.x, displaySize.y, orientation);
            listener.onDisplaySizeChanged(displaySize.x, displaySize.y, orientation);
        }
    }
}
