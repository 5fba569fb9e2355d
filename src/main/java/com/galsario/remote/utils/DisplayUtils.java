package com.galsario.remote.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Display helpers.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static final class Screen {
        private Screen() {
        }

        /**
         * The full size of the default display in pixels, in its current orientation.
         */
        public static Point getScreenSize(Context context) {
            Point size = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealSize(size);
            return size;
        }
    }
}
