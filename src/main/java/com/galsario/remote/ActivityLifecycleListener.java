/*
 * Callback pair telling an implementer when an Activity attaches or detaches.
 */
package com.galsario.remote;

import android.app.Activity;

public interface ActivityLifecycleListener {
    void onActivityDetached();

    void onActivityAttached(Activity activity);
}
