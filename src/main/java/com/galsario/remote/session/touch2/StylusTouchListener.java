/*
 * Offers touch events first to the shared PointerEventDispatcher, which consumes mouse drags on
 * API 14 and above. Anything the dispatcher leaves unhandled goes to the wrapped touch listener.
 */
package com.galsario.remote.session.touch2;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StylusTouchListener extends TouchListenerWrapper {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    public StylusTouchListener(View.OnTouchListener listener) {
        super(listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PointerEventDispatcher dispatcher = PointerEventDispatcher.getInstance();

        boolean handled = false;
        // Below API 14 every event goes straight to the delegate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            handled |= dispatcher.onTouchEvent(event);
        }
        return handled || super.onTouch(v, event);
    }
}
