/*
 * Draws the live whiteboard stroke from a Shape and clears it soon after the user lifts the
 * finger. handleTouch passes single-pointer touches to the Shape with a stroke width scaled by the
 * zoom factor, and repaints only the changed area. ACTION_UP starts a one-second timer whose task
 * posts finishStroke to the view's handler; an ACTION_DOWN before then cancels it. finishStroke
 * clears the shape and blanks the view until drawing is turned back on. initPaint must run before
 * setPaintState or handleTouch, since both use paint.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.whiteboard.model.Shape;
import com.galsario.zoom.ZoomModel;

import java.util.Timer;
import java.util.TimerTask;

public class WBCanvasView extends View {
 
    private Paint paint;
    private Shape paintState;
    /**
     * Created with the view, so posted work runs on the looper of the thread that constructed it.
     */
    private Handler handler = new Handler();
    private boolean drawEnabled = true;


    public WBCanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WBCanvasView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Shape getPaintState() { return paintState; }
    
    public void initPaint() {
    	paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }
    
    public void setPaintState(Shape state) {
    	this.paintState = state;
    	if (state != null) {
    		state.applyStyle(paint);
    	}
    }

    /**
     * Reached from the timer through the handler. After it runs, onDraw returns early, so the
     * posted invalidate leaves the view empty until an ACTION_DOWN turns drawing back on.
     */
    public void finishStroke() {
    	if (paintState != null) {
    		paintState.clear();
    	}
    	drawEnabled = false;
    	handler.post(new Runnable() {
    		@Override 
    		public void run() { invalidate(); }
    	});
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	if (!drawEnabled) {
    		return;
    	}
    	if (paintState != null) {
    		paintState.drawCommitted(canvas);
    		paintState.drawPreview(canvas, paint);
    	}
    }

    private class RedrawScheduler
    {
    	/**
    	 * Stays true after the task has fired and is reset only by cancel, so a later ACTION_UP
    	 * does not schedule again until an ACTION_DOWN has cancelled.
    	 */
    	private boolean scheduled = false;
    	private final int delayMs = 1000;
    	private TimerTask task;
    	private Timer timer;

        public void schedule(final Handler handler) {
        	timer = new Timer();
        	task = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() { public void run() { 
						WBCanvasView.this.finishStroke(); 
			    	}});					
				}
            };
            // A new Timer thread is made for each schedule; the task runs off the handler's
            // thread, so it only posts finishStroke rather than calling it.
            timer.schedule(task, delayMs);
            scheduled = true;
        }

        public void cancel() {
        	timer.cancel();
        	scheduled = false;
        }

        public boolean isScheduled() {
        	return scheduled;
        }
        
    }
    
    private RedrawScheduler redrawScheduler = new RedrawScheduler();

	public boolean handleTouch(MotionEvent event, ZoomModel zoom) {
		if (getVisibility()!=View.VISIBLE)
			return false;
		
		if(event.getPointerCount() != 1)
			return false;		
		
		// if drawing begins, cancel the "finish" event.  If drawing ends, set the "finish" event in motion.
		if (MotionEvent.ACTION_DOWN==event.getAction()) {
			// This is also the only path that sets drawEnabled back to true after a finished
			// stroke, because scheduled stays true once the timer has fired.
			if (redrawScheduler.isScheduled()) {
				redrawScheduler.cancel();
				drawEnabled = true;
			}
		}
		else if (MotionEvent.ACTION_UP == event.getAction()) {
			if (!redrawScheduler.isScheduled()) {
				redrawScheduler.schedule(handler);
			}
		}
		else if (MotionEvent.ACTION_MOVE == event.getAction()) {
		}		
		if (paintState != null) {
			// Example: a width that maps to 4 at a zoom scale of 2.5 gives a 10 px stroke.
			paint.setStrokeWidth(Math.round(paintState.widthFor(paintState.getStrokeWidth()) * zoom.getScale()));
			final RectF dirty = paintState.handleTouch(null, paint, event);
			if (dirty != null) {
				// The dirty area is grown by the stroke width so the round caps and joins at its
				// edges are repainted too.
				invalidate(Shape.expandRect(dirty, paint.getStrokeWidth()));
			}
		}        
		return true;
	}	
}
