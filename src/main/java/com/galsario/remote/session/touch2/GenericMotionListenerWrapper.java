/*
 * Forwards generic motion events to a replaceable delegate and reports them as not consumed when
 * no delegate is set. Subclasses call super to fall back to it.
 */
package com.galsario.remote.session.touch2;

import android.view.MotionEvent;
import android.view.View;

public class GenericMotionListenerWrapper implements View.OnGenericMotionListener {
    private View.OnGenericMotionListener listener;

    public GenericMotionListenerWrapper() {
    }

    public GenericMotionListenerWrapper(View.OnGenericMotionListener listener) {
        setListener(listener);
    }

    /**
     * May be called at any time; passing null detaches the delegate.
     */
    public void setListener(View.OnGenericMotionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        if (listener != null) {
            return listener.onGenericMotion(v, event);
        }
        return false;
    }
}
