/*
 * Inflates trackpad_mouse_left_panel into itself and exposes the panel's imageLButton image view.
 * Once enableClick has registered the listener, a tap on that button sends one key down and up
 * pair for KEYCODE_DPAD_UP through the InputUtil singleton.
 */
package com.galsario.remote.session.mouseleft;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.session.overlay.KeyLayout;

public class MouseLeftView extends RelativeLayout implements View.OnClickListener
{
	private KeyLayout widgetViewInfo;
	private ImageView imageView;



	public ImageView getmImageView() {
		return imageView;
	}

	public MouseLeftView(Context context)
	{
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(
				R.layout.trackpad_mouse_left_panel, this);

		// inflate with a non-null root returns the root, so this sets the panel's own params. The
		// params the controller passes to addView replace them.
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));


		imageView = (ImageView)findViewById(R.id.imageLButton);


	}

	public void enableClick()
	{
		findViewById(R.id.imageLButton).setOnClickListener(this);
	}
	
	public void disableClick()
	{
		// Clears the clickable flag but keeps the listener. Calling enableClick again restores
		// clicks.
		findViewById(R.id.imageLButton).setClickable(false);
	}
	
	public void setWidgetViewInfo(KeyLayout widgetViewInfo)
	{
		this.widgetViewInfo = widgetViewInfo;
	}
	
	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		int keyCode = 0;

		if(id == R.id.imageLButton)
		{
			keyCode = KeyEvent.KEYCODE_DPAD_UP;

		}

		sendKeyRepeat(keyCode, 1);
		
	}

	/**
	 * Each repetition sends ACTION_DOWN and then ACTION_UP for the same key code.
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
