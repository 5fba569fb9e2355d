/*
 * Turns the visible window rectangle reported through ActivitySizeObserver into navigation bar
 * measurements, kept in a single NavigationBarSize. In portrait the bar is taken to be the gap
 * below the visible area. In landscape it checks the bottom, right and left edges in that order
 * and uses the first one with a gap. Each handled callback ends with notifyObservers, so observers
 * of getNavigationBarSize hear about it only when some value changed. Orientations other than
 * portrait and landscape are ignored.
 */
package com.galsario.remote;

import android.content.res.Configuration;
import android.graphics.Rect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigationBarTracker implements ActivitySizeObserver.SizeChangeListener {

    private final Logger log = LoggerFactory.getLogger("ST-View");

    private final NavigationBarSize navigationBarSize;

    public NavigationBarTracker() {
        this.navigationBarSize = new NavigationBarSize();
    }

    @Override
    public void onVisibleRectChanged(Rect visibleWindow, int displayWidth, int displayHeight,
                                     int orientation) {
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // Gap between the visible bottom and the display bottom; for example, display height
            // 2340 with visible bottom 2214 gives 126.
            final int height = (displayHeight - visibleWindow.bottom);
            final int width = (visibleWindow.right - visibleWindow.left);
            navigationBarSize
                    .setNavigationBarHeight(height)
                    .setNavigationBarWidth(width)
                    .setOrientation(orientation)
                    .notifyObservers();
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            int barHeightBottom = displayHeight - visibleWindow.bottom;
            int barWidthRight = displayWidth - visibleWindow.right;
            final int barWidthLeft = visibleWindow.left;
            int barHeight = 0;
            int barWidth = 0;
            boolean canRotate = false;
            // a side bar stores its thickness as height and the display height as width
            if (barHeightBottom > 0) {
                barHeight = barHeightBottom;
                barWidth = visibleWindow.right - visibleWindow.left;
                canRotate = true;
            } else if (barWidthRight > 0) {
                barHeight = barWidthRight;
                barWidth = displayHeight;
                canRotate = false;
            } else if (barWidthLeft > 0) {
                barHeight = barWidthLeft;
                barWidth = displayHeight;
                canRotate = false;
            }
            if (barHeight > 0) {
                navigationBarSize.setNavigationBarCanRotate(canRotate)
                        .setNavigationBarHeight(barHeight)
                        .setNavigationBarWidth(barWidth);
            } else {
                // No gap on any edge: both sizes are zeroed but canRotate keeps its previous
                // value.
                navigationBarSize.setNavigationBarHeight(0)
                        .setNavigationBarWidth(0);
            }
            navigationBarSize.setOrientation(orientation)
                    .notifyObservers();
        }
    }

    /**
     * Display size changes alone are not used; sizes come only from onVisibleRectChanged.
     */
    @Override
    public void onDisplaySizeChanged(int displayWidth, int displayHeight, int orientation) {
        // do nothing
    }

    public NavigationBarSize getNavigationBarSize() {
        return navigationBarSize;
    }


}
