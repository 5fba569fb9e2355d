/*
 * Builds the trackpad's left-mouse button panel, adds it to the given container, and saves its
 * position per orientation as a "top-left" string in the settings preferences. The panel shows
 * only when the MOUSE_KEY_INFO_SHOW flag is on (it defaults to true) and the saved touch mode is
 * "MOUSE_MODE". The touch mode is read from the settings preferences after any value found in the
 * standard preferences has been moved across. With no saved position, the default placement comes
 * from applyPositionMode and the trackpad layout setting. savePosition moves the view and writes
 * the new position, and both updatePosition and restorePosition call it.
 */
package com.galsario.remote.session.mouseleft;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.overlay.KeyLayout;
import com.galsario.remote.session.overlay.KeyLayout.KeyType;
import com.galsario.remote.utils.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MouseLeftController 
{
	private final Logger logger = LoggerFactory.getLogger("ST-Trackpad");
	/**
	 * Key for the touch mode. It can sit in either preferences store until it has been moved.
	 */
	private final String savedTouchModeKey = "SAVED_TOUCH_MODE";

    /**
     * Source store for the touch mode. Any value found there is copied into prefs and then
     * removed.
     */
    private final SharedPreferences legacyPrefs;
    private final SharedPreferences prefs;
	private final MouseLeftView mouseLeftView;
	private final Context		context;
	private final RelativeLayout		touchLayer;
	private final RelativeLayout		container;

	public MouseLeftController(Context context, RelativeLayout container,
			SharedPreferences setting, SharedPreferences standardPrefs) {
		this.context = context;
		this.container = container;
		this.prefs = setting;
		this.legacyPrefs = standardPrefs;

		RelativeLayout.LayoutParams bparam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mouseLeftView = new MouseLeftView(context);
		mouseLeftView.enableClick();
		
		RelativeLayout.LayoutParams oparam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		KeyLayout lastKeyInfo;

		if(this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            lastKeyInfo = parseWidgetInfo(setting,
					"MOUSE_LEFT_KEY_INFO_ORIENTATION_LANDSCAPE");
		else
            lastKeyInfo = parseWidgetInfo(setting,
                    "MOUSE_LEFT_KEY_INFO");

		// No saved position, so the layout setting picks the default placement.
		if (lastKeyInfo == null) {

			applyPositionMode(setting, oparam);

		} else {
			oparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			oparam.topMargin = (int) lastKeyInfo.getTop();
			oparam.leftMargin = (int) lastKeyInfo.getLeft();
		}
		
		touchLayer = new RelativeLayout(context);
		// Falls back to "TOUCH_MODE", which keeps the panel hidden. If the standard store still
		// holds a value, that value wins, is copied over, and is removed, so later reads come only
		// from the settings store.
		String mode = setting.getString(savedTouchModeKey, "TOUCH_MODE");
		if(standardPrefs.contains(savedTouchModeKey)){
			mode = standardPrefs.getString(savedTouchModeKey, "TOUCH_MODE");
			setting.edit().putString(savedTouchModeKey, mode).apply();
			standardPrefs.edit().remove(savedTouchModeKey).apply();
		}
		if(setting.getBoolean("MOUSE_KEY_INFO_SHOW",true)
				&& mode.equals("MOUSE_MODE"))
		{
			mouseLeftView.setVisibility(View.VISIBLE);
		}
		else
		{
			mouseLeftView.setVisibility(View.GONE);
		}

		// Forwards every touch on this layer to the panel and consumes it.
		touchLayer.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				mouseLeftView.dispatchTouchEvent(event);
				return true;
			}
		});
		
		this.container.addView(mouseLeftView, oparam);
	}	
	
	public boolean isMouseLeftShown()
	{
		return mouseLeftView.isShown();
	}
	
	/**
	 * Runs the same touch-mode move as the constructor. It shows the panel with a fade only when
	 * the flag is on and the mode is "MOUSE_MODE". Otherwise it leaves the visibility as it is.
	 */
	public void showMouseLeft()
	{
		String mode = prefs.getString(savedTouchModeKey, "TOUCH_MODE");
		if(legacyPrefs.contains(savedTouchModeKey)){
			mode = legacyPrefs.getString(savedTouchModeKey, "TOUCH_MODE");
			prefs.edit().putString(savedTouchModeKey, mode).apply();
			legacyPrefs.edit().remove(savedTouchModeKey).apply();
		}
		
		if(prefs.getBoolean("MOUSE_KEY_INFO_SHOW",true)
				&& mode.equals("MOUSE_MODE"))
		{
			try
			{
				Animation anim_b = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
				anim_b.setInterpolator(context, android.R.anim.decelerate_interpolator);
				mouseLeftView.startAnimation(anim_b);
			}
			catch(Exception e)
			{
				logger.error("startAnimation error: \n", e);
			}		
			
			mouseLeftView.setVisibility(View.VISIBLE);	
		}
	}	

	/**
	 * Returns true only when the panel was showing and has now been hidden.
	 */
	public boolean hideMouseLeft()
	{
		boolean rc = false;
		Animation anim_b = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

		if (mouseLeftView.isShown())
		{
			mouseLeftView.startAnimation(anim_b);
			mouseLeftView.setVisibility(View.GONE);
			rc = true;
		}
		return rc;
	}

	/**
	 * Hides the panel first. It returns the saved position, or a MOUSELEFT placeholder with top
	 * and left set to -1 when nothing is stored.
	 */
	public KeyLayout getWidgetInfo(SharedPreferences setting, int orientation) {
		KeyLayout widgetInfo = null;
		if (isMouseLeftShown()) {
			hideMouseLeft();
		}

		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            widgetInfo = parseWidgetInfo(setting, "MOUSE_LEFT_KEY_INFO_ORIENTATION_LANDSCAPE");
		else
            widgetInfo = parseWidgetInfo(setting, "MOUSE_LEFT_KEY_INFO");

		if (widgetInfo == null) {
			widgetInfo = new KeyLayout();
			widgetInfo.setTop(-1);
			widgetInfo.setLeft(-1);
			widgetInfo.setType(KeyType.MOUSELEFT);
		}
		return widgetInfo;
	}

	/**
	 * Unlike the arrow pad, this hands the show decision entirely to showMouseLeft, so the panel
	 * reappears only in mouse mode.
	 */
	public void updatePosition(int top, int left, SharedPreferences setting) {
		showMouseLeft();
		savePosition(top, left, setting);
	}

	/**
	 * Reads a position stored as "top-left" under the given key.
	 */
	private KeyLayout parseWidgetInfo(SharedPreferences setting,
			String orientationKey) {
		KeyLayout lastKeyInfo = null;
		String stored = setting.getString(orientationKey, null);

		if (!TextUtils.isEmpty(stored)) {
			try {
				// For example, "300-25" gives top 300 and left 25. Parse errors are swallowed.
				String[] points = stored.split("-");
				lastKeyInfo = new KeyLayout();
				lastKeyInfo.setTop(Integer.valueOf(points[0]));
				lastKeyInfo.setLeft(Integer.valueOf(points[1]));
				lastKeyInfo.setType(KeyType.MOUSELEFT);
			} catch (Exception e) {
			}
		}
		return lastKeyInfo;
	}

	public void restorePosition(int orientation, SharedPreferences setting) {
		KeyLayout lastKeyInfo = null;

		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            lastKeyInfo = parseWidgetInfo(setting, "MOUSE_LEFT_KEY_INFO_ORIENTATION_LANDSCAPE");
		else
            lastKeyInfo = parseWidgetInfo(setting, "MOUSE_LEFT_KEY_INFO");

		if (lastKeyInfo == null) {
			RelativeLayout.LayoutParams oparam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Recomputes the default placement in fresh params so that no margins from an earlier
			// position carry over.
			applyPositionMode(setting, oparam);

			mouseLeftView.setLayoutParams(oparam);
		} else {
			savePosition((int) lastKeyInfo.getTop(),
					(int) lastKeyInfo.getLeft(), setting);
		}
	}

	private void savePosition(int top, int left, SharedPreferences setting) {
		// Fresh params drop any rule from the default placement, such as ALIGN_PARENT_RIGHT or
		// CENTER_VERTICAL, so the stored margins count from the top-left.
		RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		buttonsParams.topMargin = top;
		buttonsParams.leftMargin = left;
		buttonsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		mouseLeftView.setLayoutParams(buttonsParams);

		String orientationKey;
		if(this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            orientationKey = "MOUSE_LEFT_KEY_INFO_ORIENTATION_LANDSCAPE";
		else
            orientationKey = "MOUSE_LEFT_KEY_INFO";

		// apply queues the write asynchronously. Reads in this process see the new value at once.
		setting.edit().putString(orientationKey, top + "-" + left).apply();
	}

	public ImageView getImageView() {
		return mouseLeftView.getmImageView();
	}

	public MouseLeftView getMouseLeftView() {
		return mouseLeftView;
	}

	public void setMouseLeftAlpha(float mouseLeftAlpha) {
		this.mouseLeftView.setAlpha(mouseLeftAlpha);
	}

	// Default placement chosen by the trackpad mouse layout preference.
	private void applyPositionMode(SharedPreferences setting, RelativeLayout.LayoutParams oparam) {

		// Measures with no constraints so that getMeasuredWidth and getMeasuredHeight hold values
		// before the first layout pass.
		mouseLeftView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// The casts below require the context to be an Activity.
		int trackpadMouseModePosition = setting.getInt("SP_KEY_TRACKPAD_MOUSE_LAYOUT", 0);
		switch (trackpadMouseModePosition) {
			case 0:
				// Bottom edge, with the button's right side a padding width left of the screen's
				// center. The local named topMargin holds a horizontal value here. For a width of
				// 1080, a button 120 wide and padding of 16, the left margin is 540-120-16 = 404.
				oparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				int topMargin = ViewUtils.getScreenWidth((Activity) context, false, 0);
				topMargin = (topMargin / 2) - mouseLeftView.getMeasuredWidth();
				oparam.leftMargin = topMargin - (int) context.getResources().getDimension(R.dimen.mouse_button_padding);
				break;
			case 1:
				// Bottom-left corner.
				oparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			case 2:
				// Left edge, centered vertically.
				oparam.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case 3:
				// Left edge, with the bottom a padding height above the screen's middle. For a
				// height of 1920, a button 120 high and padding of 16, the top margin is
				// 960-120-16 = 824.
				int padding = ViewUtils.getScreenHeight((Activity) context,false, 0);
				topMargin = (padding / 2) - mouseLeftView.getMeasuredHeight();
				oparam.topMargin = topMargin - (int) context.getResources().getDimension(R.dimen.mouse_button_padding);
				break;
			case 4:
				// The same vertical offset as the case above, but against the right edge. Any
				// value not handled here adds no rule, which leaves the panel at the top-left.
				oparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				topMargin = ViewUtils.getScreenHeight((Activity) context,false, 0);
				topMargin = (topMargin / 2) - mouseLeftView.getMeasuredHeight();
				oparam.topMargin = topMargin - (int) context.getResources().getDimension(R.dimen.mouse_button_padding);
				break;
		}
	}
}
