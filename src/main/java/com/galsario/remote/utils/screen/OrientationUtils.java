/*
 * Reads the orientation value from the given context's current resource configuration each time,
 * with no caching.
 */
package com.galsario.remote.utils.screen;

import android.content.Context;

public class OrientationUtils {

    /**
     * The context's current configuration orientation (Configuration.ORIENTATION_*).
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
