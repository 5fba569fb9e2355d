/*
 * Lets the user drag the minimized whiteboard toolbar sideways along its parent and remembers
 * where it was dropped. A long click on the toolbar or on any of its children starts a platform
 * drag. The parent's drag listener then moves the toolbar by changing its left margin and shows a
 * highlight band while the drag lasts. When the drag ends, the margin is stored as a 0–1 fraction
 * of the free width in the presenter's paint-state preferences. applyLastPosition turns that
 * fraction back into pixels for a given parent width.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.galsario.remote.res.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolbarDockController {
	private static final Logger logger= LoggerFactory.getLogger("ST-WB");
	private ViewGroup minimizedToolbar;
	private ViewGroup parentLayout;
	private DropHighlightView dropHighlight;
	private WhiteboardPresenter toolbar;
	private Context context;
	
	public ToolbarDockController(WhiteboardPresenter toolbar) {
		this.toolbar = toolbar;
		minimizedToolbar = (ViewGroup)toolbar.findChildView(R.id.wb_minimized_toolbar);
		// Each child gets the same listener as the container, so a long press anywhere on the
		// toolbar starts the drag.
		ToolbarLongClickListener listener = new ToolbarLongClickListener();
		int childCount = minimizedToolbar.getChildCount();
		for (int i = 0; i < childCount; i++) {
			minimizedToolbar.getChildAt(i).setOnLongClickListener(listener);
		}
		minimizedToolbar.setOnLongClickListener(listener);
		parentLayout = (ViewGroup)toolbar.getView();
		parentLayout.setOnDragListener(new ToolbarDragListener());
		context = parentLayout.getContext();
		// The overlay is added after the existing children, so it draws above them; it stays blank
		// until a drag starts.
		dropHighlight = new DropHighlightView(parentLayout.getContext().getApplicationContext());
		parentLayout.addView(dropHighlight, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		preferences = toolbar.getPaintStatePrefs();
	}
	
	private SharedPreferences preferences;

	/**
	 * Fills a rectangle anchored at its own top-left corner only while highlighted; the setters do
	 * not redraw, so callers must invalidate after changing them.
	 */
	static class DropHighlightView extends View {
		private Paint paint = new Paint();
		private boolean highlighted = false;
		private Rect rect = new Rect();
		
	    public DropHighlightView(Context context) {
	    	super(context);
	    	paint.setColor(0x88FF6C00);
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);	
	        if (highlighted) {
	        	canvas.drawRect(rect, paint);
	        }
	    }

	    public void setRectSize(int width, int height) {
	    	rect.set(0, 0, width, height);
	    }
	    
	    public void setHighlighted(boolean highlighted) {
	    	this.highlighted = highlighted;
	    }
	}
    
	/**
	 * Scales the stored fraction over the width the toolbar leaves free. With a 1000 px parent, a
	 * 200 px toolbar and a stored 0.5, the margin is 0.5 × 800 = 400. A missing value gives 0, the
	 * far left, and fractions above 1 are capped at 800.
	 */
	private int computeLeftMargin(int parentWidth) {
		float ratio = preferences.getFloat("last_position", 0); // float from 0 to 1; 0 is the far left, 1 is the far right
		ratio = ratio * (parentWidth - minimizedToolbar.getWidth());		
		if (ratio > parentWidth-minimizedToolbar.getWidth())
			ratio = parentWidth-minimizedToolbar.getWidth();
		return (int) ratio;
	}
	
	protected void applyLastPosition(int parentWidth) {
		// The cast requires the toolbar's layout params to be FrameLayout.LayoutParams; only the
		// left margin is changed.
		LayoutParams params = (LayoutParams)minimizedToolbar.getLayoutParams();
		params.leftMargin = computeLeftMargin(parentWidth);
		minimizedToolbar.setLayoutParams(params);
	}
	
    private void setLeftMargin(int leftMargin) {
    	LayoutParams params = (LayoutParams) minimizedToolbar.getLayoutParams();
		params.leftMargin = leftMargin;
		minimizedToolbar.setLayoutParams(params);
	}
	
    // gets the position of the minimized toolbar and normalizes it into a float from 0 to 1
	private void saveLastPosition() {
    	LayoutParams params = (LayoutParams) minimizedToolbar.getLayoutParams();
		int left = params.leftMargin;
		int parentWidth = parentLayout.getWidth();
		// Inverse of computeLeftMargin: a 400 px margin with a 1000 px parent and a 200 px toolbar
		// stores 400 / 800 = 0.5, and commit writes it before returning.
		float ratio = left / (float)(parentWidth - minimizedToolbar.getWidth());
		preferences.edit().putFloat("last_position", ratio).commit();
	}

	class ToolbarDragListener implements View.OnDragListener {
		/**
		 * Centres the toolbar under the drag point and keeps it fully inside the parent. With a
		 * 200 px toolbar and a 1000 px parent, x = 950 gives 850, which is capped to 800, and x =
		 * 50 gives -50, which is raised to 0.
		 */
		private int computeClampedLeft(DragEvent event) {
			int left = (int)event.getX() - minimizedToolbar.getWidth()/2;
	    	if (left > parentLayout.getWidth()-minimizedToolbar.getWidth()) {
				left = parentLayout.getWidth()-minimizedToolbar.getWidth();				
	    	} else if (left < 0) {
	    		left = 0;
	    	}
	    	return left;
		}
		
		@Override
		public boolean onDrag(View view, DragEvent event) {
	    	switch (event.getAction()) {
	    	case DragEvent.ACTION_DRAG_STARTED:
	    		toolbar.isActiveToolOn();
	    		dropHighlight.setHighlighted(true);
	    		// The band spans the parent's full width at the toolbar's height, marking the
	    		// strip the toolbar can be dropped along.
	    		dropHighlight.setRectSize(parentLayout.getWidth(), minimizedToolbar.getHeight());
	    		dropHighlight.invalidate();
	    		setLeftMargin(computeClampedLeft(event));	    		
	    		break;
	    	case DragEvent.ACTION_DRAG_ENDED:
	    		dropHighlight.setHighlighted(false);
	    		// The margin already holds the last location update, so ending the drag stores
	    		// that position wherever the drag is released.
	    		saveLastPosition();
	    		dropHighlight.invalidate();
	        	break;
	    	case DragEvent.ACTION_DRAG_LOCATION:
		    	setLeftMargin(computeClampedLeft(event));	
	        	break;
	    	}
	    	return true;
		}		
	}
	
	class ToolbarLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {		
			// The shadow is drawn from the toolbar itself; no clip data or local state is passed
			// because the listener reads only the event's x coordinate.
			minimizedToolbar.startDrag(null, new View.DragShadowBuilder(minimizedToolbar), null, 0);
			return true;
		}
	}
	
}
