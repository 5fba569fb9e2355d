/*
 * Before passing each touch to the wrapped listener, stores the first finger's touch-down position
 * in the shared PointerPosition, converted to content coordinates by the ZoomController's model.
 */
package com.galsario.remote.session.touch2;

import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.input.PointerPosition;
import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

public class TouchPointListener extends TouchListenerWrapper {
    private final ZoomController regionProvider;

    public TouchPointListener(View.OnTouchListener listener, ZoomController regionProvider) {
        super(listener);
        this.regionProvider = regionProvider;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Unmasked getAction equals ACTION_DOWN only for the first pointer going down;
        // regionProvider must be non-null when such an event arrives.
        if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
            ZoomModel regionModel = regionProvider.getModel();
            // A touch-down outside the content bounds leaves the previously stored point
            // unchanged.
            if (!regionModel.isOutOfBounds(event.getX(), event.getY())) {
                PointerPosition.getInstance().setPoint(regionModel.toContentCoords(event.getX(), event.getY()));
            }
        }
        return super.onTouch(v, event);
    }
}
