/*
 * Preview view that draws the current Shape scaled to the view's own width and height, using an
 * anti-aliased paint.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galsario.remote.whiteboard.model.Shape;

public class WBMenuPreview extends View {
    private Paint paint;
    private Shape paintState;

    public WBMenuPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	if (paintState != null) {
    		paintState.drawShape(canvas, paint, getWidth(), getHeight());
    	}
    }
    
    /**
     * Invalidates so the preview redraws at once; with a null state the next draw leaves the view
     * blank.
     */
    public void setPaintState(Shape state) {
    	this.paintState = state;
    	invalidate();
    }
}
