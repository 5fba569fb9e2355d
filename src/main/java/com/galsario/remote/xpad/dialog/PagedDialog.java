package com.galsario.remote.xpad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.galsario.remote.enterprise.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Pages are added by inflating entire layout xml files. Page transition effects 
 * are defined for sliding through the collection of pages. To achieve this the 
 * dialog content layout file must contain a ViewFlipper object named
 * ViewFlipper01 with an id of R.id.ViewFlipper01. Pages can be added via addPage(layoutId)
 * and added page layouts will be inflated into ViewFlipper01 for each page added.
 */

public abstract class PagedDialog extends Dialog {

	/**
	 * After every transition, the flipper holds only the page being shown. pageIds keeps the full
	 * page order, and currentPage indexes into it.
	 */
	private final static org.slf4j.Logger log = LoggerFactory.getLogger("ST-View");

	private View contentView;
	private ViewFlipper flipper;
    private List<Integer> pageIds = new ArrayList<Integer>();
    private int currentPage = 0;

    public PagedDialog(Context context) {
    	super(context);
    }
    
	protected abstract int getLayoutResId();
	
	protected View getContentView() {
		return contentView;
	}
	
	protected void onRestoreData(Bundle state) {
	}
	
	/**
	 * A new page layout was added to the flipper! Last chance to interact with new children
	 * before animations are started.
	 */
	protected void onPageAdded(View addedPage, int layoutId) {
	}
	
	public void inflateContent() {
		LayoutInflater inflater = getLayoutInflater();
		contentView = inflater.inflate(getLayoutResId(), null);
		setContentView(contentView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// A window feature must be requested before setContentView(), which inflateContent()
    	// calls.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	inflateContent();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Called after the dialog view is inflated but before the view is shown. This is where
	 * you would assign view references and hook up gestures, etc
	 */
	@Override
    public void onContentChanged() {
		// flipper is null until content is set. showPage(), restorePages() and the slide methods
		// all depend on this lookup.
		flipper = (ViewFlipper)getContentView().findViewById(R.id.ViewFlipper01);
		super.onContentChanged();
    }

	/**
	 * Add a new page to the end of the collection
	 * 
	 * @param layoutId resource id of the page layout to add
	 */
	protected void addPage(int layoutId) {
		pageIds.add(layoutId);
	}

	protected void removePage() {
		// Removes the entry at currentPage. currentPage itself is not moved.
		pageIds.remove(currentPage);
	}

	protected int getPageCount() {
		return pageIds.size();
	}

	/**
	 * Rebuilds the flipper with the single page at currentPage. This assumes pageIds has been
	 * filled again and currentPage was restored.
	 */
	public void restorePages(Bundle state){
		onRestoreData(state);
		flipper.removeAllViews();
		showPage(currentPage, 0);
	}
	
	/**
	 * page indexes pageIds. childIndex is the flipper position for the inflated view. A negative
	 * childIndex appends at the end.
	 */
	protected void showPage(int page, int childIndex) {
		LayoutInflater inflater = getLayoutInflater();
		View newPage = inflater.inflate(pageIds.get(page), null);
		flipper.addView(newPage, childIndex);
		onPageAdded(newPage, pageIds.get(page));
	}
	
	protected void slideToPrevious() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out));
		if (currentPage > 0) {
			currentPage--;
			
			//push new page onto directly preceding the visible page - this allows the flipper to
			//correctly animate showPrevious(). However we need to remove the new view after the
			//animation so we remember the currently visible page index and remove it below
			int currVisiblePageIndex = flipper.getDisplayedChild();
			// When the only child is at index 0, this passes -1. The new page is appended, and
			// showPrevious() wraps around to it. Removing index 0 then drops the old page.
			showPage(currentPage, currVisiblePageIndex - 1);
			flipper.showPrevious();
			flipper.removeViewAt(currVisiblePageIndex);
		}
	}
	
	protected void slideToNext() {
		int numPages = pageIds.size();
		flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_top_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_top_out));
		if (currentPage < numPages - 1) {
			currentPage++;
			
			//push new page onto directly subsequent to the visible page - this allows the flipper to
			//correctly animate showNext(). However we need to remove the new view after the
			//animation so remove the child at the front of the list!
			int currVisiblePageIndex = flipper.getDisplayedChild();
			// With one child, the new page goes to index 1. After showNext(), the old page is
			// still at index 0 and is removed.
			showPage(currentPage, currVisiblePageIndex + 1);
			flipper.showNext();
			flipper.removeViewAt(0);
		}
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		// Only the page index survives recreation. The pages must be added again before
		// restorePages().
		bundle.putInt("Index", currentPage);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		currentPage = savedInstanceState.getInt("Index");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect dialogRect = new Rect();
		getWindow().getDecorView().getHitRect(dialogRect);
		// Touches inside the dialog window are consumed. Touches outside fall through to Dialog's
		// default handling.
		if (dialogRect.contains((int)event.getX(), (int)event.getY())) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// A dialog shown again starts with no pages at index 0, so callers must add pages again.
		pageIds.clear();
		currentPage = 0;
	}
}
