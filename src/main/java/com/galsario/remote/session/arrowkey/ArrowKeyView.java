/*
 * Inflates arrow_key_layout into itself and turns taps on the up, left, down and right buttons
 * into D-pad key presses sent through the InputUtil singleton. A tap only reaches onClick after
 * enableClicks has registered this view as each button's listener.
 */
package com.galsario.remote.session.arrowkey;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.session.overlay.KeyLayout;

public class ArrowKeyView extends RelativeLayout implements View.OnClickListener
{
	private KeyLayout widgetViewInfo;

	public ArrowKeyView(Context context)
	{
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.arrow_key_layout, this);
	}
	
	public void enableClicks()
	{
		findViewById(R.id.up_key).setOnClickListener(this);
		findViewById(R.id.left_key).setOnClickListener(this);
		findViewById(R.id.down_key).setOnClickListener(this);
		findViewById(R.id.right_key).setOnClickListener(this);
	}
	
	/**
	 * Clears each button's clickable flag and leaves its listener in place. Calling enableClicks
	 * again makes the buttons clickable again, because setting a click listener does that.
	 */
	public void disableClicks()
	{
		findViewById(R.id.up_key).setClickable(false);
		findViewById(R.id.left_key).setClickable(false);
		findViewById(R.id.down_key).setClickable(false);
		findViewById(R.id.right_key).setClickable(false);
	}
	
	public void setWidgetViewInfo(KeyLayout widgetViewInfo)
	{
		this.widgetViewInfo = widgetViewInfo;
	}
	
	@Override
	public void onClick(View v)
	{
		// Maps the tapped button's id to the matching KEYCODE_DPAD_* value.
		int id = v.getId();
		int keyCode = 0;
		if(id == R.id.up_key)
		{
			keyCode = KeyEvent.KEYCODE_DPAD_UP;
		}
		else if(id == R.id.left_key)
		{
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			
		}
		else if(id == R.id.down_key)
		{
			keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
			
		}
		else if(id == R.id.right_key)
		{
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			
		}
		
		sendKeyRepeat(keyCode, 1);
	}

	/**
	 * Each repetition sends an ACTION_DOWN followed by an ACTION_UP for the same key code, so
	 * onClick's count of 1 gives one full key press.
	 */
	private void sendKeyRepeat(int keyCode, int repetition)
	{
		for (int i = 0; i < repetition; i++)
		{
			InputUtil.getInstance().sendClick(KeyEvent.ACTION_DOWN, keyCode);
			InputUtil.getInstance().sendClick(KeyEvent.ACTION_UP, keyCode);
		}
		return;
	}
}
