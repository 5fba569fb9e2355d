/*
 * A self-inflating overlay panel whose right-button image, when tapped, sends one click pair
 * through the shared InputUtil instance. Taps reach onClick only after bindClickListener registers
 * the panel as the image's listener, and disableButtonClick stops the image from taking clicks.
 */
package com.galsario.remote.session.mouseleft;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.input.InputUtil;
import com.galsario.remote.session.overlay.KeyLayout;

public class MouseRightPanel extends RelativeLayout implements View.OnClickListener {

	private KeyLayout position;
	private ImageView imageView;

	public ImageView getmImageView() {
		return imageView;
	}

	public MouseRightPanel(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		// With a non-null root, inflate attaches the layout to this panel and returns the panel
		// itself, so the params below land on the panel; a parent's addView with its own params
		// replaces them.
		final View rView = inflater
				.inflate(
						R.layout.trackpad_mouse_right_panel,
						this);
		rView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView = (ImageView) findViewById(R.id.imageRButton);
	}

	public void bindClickListener() {
		findViewById(R.id.imageRButton).setOnClickListener(this);
	}

	public void disableButtonClick() {
		findViewById(R.id.imageRButton).setClickable(false);
	}

	public void setWidgetViewInfo(KeyLayout info) {
		this.position = info;
	}

	@Override
	public void onClick(View view) {
		// Only the right-button image is registered, so this sends event 19 once; any other id
		// would send 0.
		sendKeyEvents(view.getId() == R.id.imageRButton
				? 19
				: 0, 1);
	}

	// sends a press (0) and a release (1) for each repetition
	private void sendKeyEvents(int event, int count) {
		for (int i = 0; i < count; i++) {
			InputUtil.getInstance().sendClick(0, event);
			InputUtil.getInstance().sendClick(1, event);
		}
	}
}
