/*
 * Passes generic motion events, such as mouse hover and wheel input, first to an optional action
 * callback and then to the shared PointerEventDispatcher. The wrapped listener from
 * GenericMotionListenerWrapper is consulted only when the dispatcher did not consume the event.
 */
package com.galsario.remote.session.touch2;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.session.touch.TouchEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle mouse input event
 */
public class GenericMotionHandler extends GenericMotionListenerWrapper {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private TouchEventListener motionHandler;

    public interface ActionListener {
        void onActionMasked(int action);
    }

    private ActionListener listener3;

    public GenericMotionHandler() {

    }

    public void setCallback(ActionListener callback) {
        this.listener3 = callback;
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // The callback sees the masked action of every event, including events that the dispatcher
        // later ignores.
        if (listener3 != null) listener3.onActionMasked(event.getActionMasked());

        PointerEventDispatcher dispatcher = PointerEventDispatcher.getInstance();

        if (motionHandler != null) motionHandler.onMotionEvent(event);

        boolean handled = false;
        // Below API 12 handled stays false, so every event falls through to the wrapped listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            handled |= dispatcher.onMotionEvent(event);
        }
        return handled || super.onGenericMotion(v, event);
    }
}
