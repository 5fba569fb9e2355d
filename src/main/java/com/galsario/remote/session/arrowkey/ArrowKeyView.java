package com.galsario.remote.session.arrowkey;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.resources.ResourceIds;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.session.overlay.KeyLayout;

/**
 * Inflates the arrow-key layout into itself and turns taps on the four keys into D-pad key
 * presses.
 */
public class ArrowKeyView extends RelativeLayout implements View.OnClickListener
{
	private KeyLayout widgetViewInfo;

	public ArrowKeyView(Context context)
	{
		super(context);
		
		LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.arrow_key_layout, this);
	}
	
	public void enableClicks()
	{
		findViewById(ResourceIds.ViewIds.up_key).setOnClickListener(this);
		findViewById(ResourceIds.ViewIds.left_key).setOnClickListener(this);
		findViewById(ResourceIds.ViewIds.down_key).setOnClickListener(this);
		findViewById(ResourceIds.ViewIds.right_key).setOnClickListener(this);
	}
	
	/**
	 * Only the clickable flag is cleared; the listeners set by enableClicks stay attached.
	 */
	public void disableClicks()
	{
		findViewById(ResourceIds.ViewIds.up_key).setClickable(false);
		findViewById(ResourceIds.ViewIds.left_key).setClickable(false);
		findViewById(ResourceIds.ViewIds.down_key).setClickable(false);
		findViewById(ResourceIds.ViewIds.right_key).setClickable(false);
	}
	
	public void setWidgetViewInfo(KeyLayout widgetViewInfo)
	{
		this.widgetViewInfo = widgetViewInfo;
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Stays 0 for any view other than the four keys, and 0 is then sent as the key code.
		int keyCode = 0;
		if(id == ResourceIds.ViewIds.up_key)
		{
			keyCode = KeyEvent.KEYCODE_DPAD_UP;
		}
		else if(id == ResourceIds.ViewIds.left_key)
		{
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			
		}
		else if(id == ResourceIds.ViewIds.down_key)
		{
			keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
			
		}
		else if(id == ResourceIds.ViewIds.right_key)
		{
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			
		}
		
		sendKeyRepeat(keyCode, 1);
	}

	/**
	 * Each repetition sends a down event and then an up event for the same code, forming one full
	 * press. A repetition of 0 or less sends nothing.
	 */
	private void sendKeyRepeat(int keyCode, int repetition)
	{
		for (int i = 0; i < repetition; i++)
		{
			InputUtil.getInstance().sendKeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			InputUtil.getInstance().sendKeyEvent(KeyEvent.ACTION_UP, keyCode);
		}
		return;
	}
}
