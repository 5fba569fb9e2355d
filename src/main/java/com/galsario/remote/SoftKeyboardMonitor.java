/*
 * Infers the soft keyboard size from how far the visible window rect falls short of the display
 * bottom. It subtracts the navigation bar and reports to the listener only when the size changes.
 * Each visible-rect update is also forwarded to the NavigationBarTracker; while a keyboard is
 * counted, the forwarded copy is extended by the last keyboard height.
 */
package com.galsario.remote;

import android.content.res.Configuration;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SoftKeyboardMonitor implements ActivitySizeObserver.SizeChangeListener {

    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    /**
     * Minimum bottom gap in pixels counted as a keyboard; smaller gaps are treated as no keyboard.
     */
    private final int keyboardThreshold;

    /**
     * Last reported size; starting at 0,0 means a first update with no keyboard notifies nobody.
     */
    private int lastHeight = 0;
    private int lastWidth = 0;

    /**
     * True while the last reported height is positive.
     */
    private boolean keyboardShown;

    private final NavigationBarTracker windowInfo;
    private OnSoftKeyboardSizeChangedListener keyboardListener;

    public SoftKeyboardMonitor(int threshold, @NonNull NavigationBarTracker windowInfo, OnSoftKeyboardSizeChangedListener listener) {
        this.keyboardThreshold = threshold;
        this.windowInfo = windowInfo;
        this.keyboardListener = listener;
    }

    public interface OnSoftKeyboardSizeChangedListener {
        void onSoftKeyboardSizeChanged(int width, int height);
    }

    public void onVisibleRectChanged(@NonNull Rect visibleRect, int displayWidth, int displayHeight, int rotation) {
        int checkBottom = displayHeight - visibleRect.bottom;
        int checkRight = displayWidth - visibleRect.right;
        // Horizontal gap used only in the trace log: the right-side gap when positive, otherwise
        // the left inset.
        int widthDiff = 0;
        if (checkRight > 0) {
            widthDiff = displayWidth - visibleRect.right;
        } else {
            // no gap on the right: fall back to the left inset
            if (visibleRect.left > 0) {
                widthDiff = visibleRect.left;
            }
        }
        logger.trace("verticalDiff:{}, horizontalDiff:{}, kdbThresholdInPix:{}", checkBottom, widthDiff, this.keyboardThreshold);
        if (checkBottom >= this.keyboardThreshold) {
            NavigationBarSize navigationBarSize = windowInfo.getNavigationBarSize();
            // rotation is compared with the orientation constant. In landscape the bar height is
            // subtracted only if the bar rotates; in portrait it always is, e.g. gap 800 minus bar
            // 100 gives height 700.
            if (Configuration.ORIENTATION_LANDSCAPE == rotation) {
                notifySizeChanged(navigationBarSize.getNavigationBarWidth(),
                        checkBottom - (navigationBarSize.isNavigationBarCanRotate() ? navigationBarSize.getNavigationBarHeight() : 0));
            } else {
                notifySizeChanged(navigationBarSize.getNavigationBarWidth(),
                        checkBottom - navigationBarSize.getNavigationBarHeight());
            }

            if (windowInfo != null) {
                // The copy protects the caller's rect. Its bottom gains the height just reported,
                // e.g. 1200 plus 700 gives 1900, so the tracker sees the window as if no keyboard
                // were up.
                Rect temp = new Rect(visibleRect);
                temp.bottom += lastHeight;
                windowInfo.onVisibleRectChanged(temp, displayWidth, displayHeight, rotation);
            }
        } else {
            if (windowInfo != null) {
                // Below the threshold the rect is forwarded unchanged and the size resets to 0,0.
                windowInfo.onVisibleRectChanged(visibleRect, displayWidth, displayHeight, rotation);
            }
            notifySizeChanged(0, 0);
        }
    }

    @Override
    public void onDisplaySizeChanged(int displayWidth, int displayHeight, int rotation) {

    }

    /**
     * Notifies the listener when the soft keyboard size changes.
     *
     * @param widthInPx  new keyboard width
     * @param heightInPx new keyboard height
     */
    private void notifySizeChanged(int widthInPx, int heightInPx) {

        // Repeated identical sizes are dropped, e.g. several 0,0 updates after the keyboard hides
        // notify only once.
        if (this.lastWidth != widthInPx || this.lastHeight != heightInPx) {
            this.lastWidth = widthInPx;
            this.lastHeight = heightInPx;

            logger.trace("change to width:{}, height:{}", lastWidth, lastHeight);

            keyboardShown = lastHeight > 0;
            if (null != this.keyboardListener) {
                this.keyboardListener.onSoftKeyboardSizeChanged(lastWidth, lastHeight);
            }
        }
    }
}
