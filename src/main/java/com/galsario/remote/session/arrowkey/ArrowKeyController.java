/*
 * Builds an on-screen arrow-key pad, adds it to the given container, and keeps its position in
 * SharedPreferences as a "top-left" string, with one key for portrait and one for landscape. The
 * constructor reads the saved position for the current orientation and places the pad from it, or
 * in the bottom-left corner if there is none. Visibility starts from the ARROW_KEY_INFO_SHOW flag,
 * and the show and hide methods change it later with a fade. updatePosition and restorePosition
 * both go through savePosition, which moves the view and writes the pair under the key for the
 * device's current orientation.
 */
package com.galsario.remote.session.arrowkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.galsario.remote.session.overlay.KeyLayout;
import com.galsario.remote.session.overlay.KeyLayout.KeyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArrowKeyController
{
    private static final Logger logger = LoggerFactory.getLogger("ST-Trackpad");
	private final Context		context;
	private final ArrowKeyView	arrowKeyView;
	private final RelativeLayout	touchLayer;
	private final RelativeLayout	container;
	
	public ArrowKeyController(Context context, RelativeLayout container, SharedPreferences setting)
	{
		this.context = context;
		this.container = container;
		RelativeLayout.LayoutParams bparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		arrowKeyView = new ArrowKeyView(context);
		arrowKeyView.enableClicks();

		RelativeLayout.LayoutParams oparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Saved position for the current orientation, or null if none is stored.
		KeyLayout lastKeyInfo;
		if(this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            lastKeyInfo = parseWidgetInfo(setting, "ARROW_KEY_INFO_ORIENTATION_LANDSCAPE");
		else
            lastKeyInfo = parseWidgetInfo(setting, "ARROW_KEY_INFO");
		
		if(lastKeyInfo == null)
		{
			oparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			oparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		else
		{
			// A saved position is anchored to the parent's top-left, so the stored values are
			// plain top and left margins.
			oparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			oparam.topMargin = (int) lastKeyInfo.getTop();
			oparam.leftMargin = (int) lastKeyInfo.getLeft();				
		}

		touchLayer = new RelativeLayout(context);
		// The flag defaults to false, so the pad starts hidden until the setting is turned on.
		if(setting.getBoolean("ARROW_KEY_INFO_SHOW", false))
		{
			arrowKeyView.setVisibility(View.VISIBLE);
		}
		else
		{
			arrowKeyView.setVisibility(View.GONE);
		}
		
		// Forwards every touch on this layer to the pad and consumes it by returning true.
		touchLayer.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				arrowKeyView.dispatchTouchEvent(event);
				return true;
			}
		});
		
		this.container.addView(arrowKeyView, oparam);		
	}	
	
	public boolean isArrowKeyShown()
	{
		// isShown is true only if the view and all its ancestors are visible and it is attached to
		// a window.
		return arrowKeyView.isShown();
	}
	
	public void showArrowKeys()
	{
		try
		{
			Animation anim_b = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
			anim_b.setInterpolator(context, android.R.anim.decelerate_interpolator);
			arrowKeyView.startAnimation(anim_b);
		}
		catch(Exception e)
		{
            logger.error("startAnimation error: \n", e);
		}		
		
		arrowKeyView.setVisibility(View.VISIBLE);	
	}
	
	/**
	 * Returns true only when the pad was showing and has now been hidden. It returns false if the
	 * pad was already off screen.
	 */
	public boolean hideArrowKeys()
	{
		boolean rc = false;
		Animation anim_b = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

		if(arrowKeyView.isShown())
		{
			arrowKeyView.startAnimation(anim_b);
			arrowKeyView.setVisibility(View.GONE);
			rc = true;
		}
		return rc;
	}	
	
	/**
	 * Hides the pad before it returns the saved position. If nothing is stored, it returns a
	 * placeholder with top and left set to -1.
	 */
	public KeyLayout getWidgetInfo(SharedPreferences setting, int orientation)
	{
		KeyLayout widgetInfo = null;
		if(isArrowKeyShown())
		{
			hideArrowKeys();
		}
		
		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            widgetInfo = parseWidgetInfo(setting, "ARROW_KEY_INFO_ORIENTATION_LANDSCAPE");
		else
            widgetInfo = parseWidgetInfo(setting, "ARROW_KEY_INFO");
		
		if(widgetInfo == null)
		{
			widgetInfo = new KeyLayout();
			widgetInfo.setTop(-1);
			widgetInfo.setLeft(-1);
			widgetInfo.setType(KeyType.ARROWKEY);
		}
		return widgetInfo;
	}
	
	/**
	 * The pad is shown again only if the show setting is on, but the position is saved in every
	 * case.
	 */
	public void updatePosition(int top, int left, SharedPreferences setting)
	{
		if (setting.getBoolean("ARROW_KEY_INFO_SHOW", false))
		{
			showArrowKeys();
		}
	
		savePosition(top, left, setting);
	}

	/**
	 * Reads a position stored as "top-left" under the given key.
	 */
	private KeyLayout parseWidgetInfo(SharedPreferences setting, String orientationKey)
	{
		KeyLayout lastKeyInfo = null;
		String stored = setting.getString(orientationKey, null);

		if (!TextUtils.isEmpty(stored))
		{
			try
			{
				// For example, "120-40" yields top 120 and left 40. Parse errors are swallowed,
				// and a null or empty value returns null.
				String[] points = stored.split("-");
				lastKeyInfo = new KeyLayout();
				lastKeyInfo.setTop(Integer.valueOf(points[0]));
				lastKeyInfo.setLeft(Integer.valueOf(points[1]));
				lastKeyInfo.setType(KeyType.ARROWKEY);
			}
			catch (Exception e)
			{
			}
		}
		return lastKeyInfo;
	}
	
	public void restorePosition(int orientation, SharedPreferences setting)
	{
		KeyLayout lastKeyInfo = null;

		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            lastKeyInfo = parseWidgetInfo(setting, "ARROW_KEY_INFO_ORIENTATION_LANDSCAPE");
		else
            lastKeyInfo = parseWidgetInfo(setting, "ARROW_KEY_INFO");

		if(lastKeyInfo == null)
		{
			RelativeLayout.LayoutParams oparam = new RelativeLayout.LayoutParams( 
					LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT);
			// With no saved position, the pad drops back to the parent's bottom edge.
			oparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			arrowKeyView.setLayoutParams(oparam);
		}
		else
		{
			// Reapplies the stored margins and writes them again under the key for the current
			// configuration orientation.
			savePosition((int)lastKeyInfo.getTop(), (int)lastKeyInfo.getLeft(), setting);
		}
	}

	private void savePosition(int top, int left, SharedPreferences setting)
	{
		RelativeLayout.LayoutParams oldLayoutParams = (RelativeLayout.LayoutParams)arrowKeyView.getLayoutParams();
		oldLayoutParams.topMargin = top;
		oldLayoutParams.leftMargin = left;
		// Removes the bottom anchor set by the default placement so that only the top anchor and
		// its margin decide where the view sits.
		oldLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		oldLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		arrowKeyView.setLayoutParams(oldLayoutParams);
		
		String orientationKey;
		if(this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            orientationKey = "ARROW_KEY_INFO_ORIENTATION_LANDSCAPE";
		else
            orientationKey = "ARROW_KEY_INFO";

		// commit writes the value synchronously before returning.
		setting.edit().putString(orientationKey, top + "-" + left).commit();
	}

}
