/*
 * Callback that receives Android MotionEvent objects one at a time.
 */
package com.galsario.remote.session.touch;

import android.view.MotionEvent;

public interface TouchEventListener {
    void onMotionEvent(MotionEvent event);
}
