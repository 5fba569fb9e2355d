/*
 * Forwards touch events to a delegate fixed at construction and returns false (not consumed) when
 * it is null. Subclasses call super as their fallback.
 */
package com.galsario.remote.session.touch2;

import android.view.MotionEvent;
import android.view.View;

public class TouchListenerWrapper implements View.OnTouchListener {
    private final View.OnTouchListener listener;

    public TouchListenerWrapper(View.OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listener == null) return false;

        return listener.onTouch(v, event);
    }
}
