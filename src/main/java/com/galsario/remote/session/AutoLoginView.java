/*
 * Shows a login prompt panel near the bottom of a RelativeLayout parent and fills in the account
 * name on every show. The panel is built on the first show only. Each button first runs the
 * caller's optional listener, then removes the panel through hide. Login also sets the auto-login
 * flag on the CommandChannelHolder singleton. hide drops the view reference, so the next show
 * builds and attaches a fresh panel. The button handlers keep the parent given when the panel was
 * built, so show and hide should get the same parent.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.common.R;
import com.galsario.remote.session.command.CommandChannelHolder;
import com.galsario.remote.utils.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoLoginView {

	private final static Logger logger = LoggerFactory.getLogger("ST-View");
	private View autoLoginView;
	private OnClickListener loginListener;
	private OnClickListener cancelListener;

	/**
	 * Both setters return this so calls can be chained. A listener set after show still takes
	 * effect, because the button handlers read the field at click time.
	 */
	public AutoLoginView setLoginListener(OnClickListener listener) {
		this.loginListener = listener;
		return this;
	}

	public AutoLoginView setCancelListener(OnClickListener listener) {
		this.cancelListener = listener;
		return this;
	}

	public void show(final Context context, String username, final ViewGroup parent) {

		logger.trace("account:{}", username);

		// Only the first show, or the first one after hide, builds the panel. Later calls only
		// refresh the account text.
		if (autoLoginView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The view is inflated with a null root, so its placement comes only from the layout
			// params built below.
			autoLoginView = inflater.inflate(R.layout.session_auto_login, null);
			Button loginBtn = (Button) autoLoginView.findViewById(R.id.btn_login);
			loginBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					logger.trace("Login");
					if (loginListener != null) {
						loginListener.onClick(v);
					}
					CommandChannelHolder.getInstance().setAutoLogin(true);
					hide(parent);
				}
			});

			Button cancelBtn = (Button) autoLoginView.findViewById(R.id.btn_cancel);
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					logger.trace("Cancel");
					if (cancelListener != null) {
						cancelListener.onClick(v);
					}
					hide(parent);
				}
			});
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 65 dip is converted to pixels, so the gap stays the same physical size on screens of
			// any density.
			lp.bottomMargin = ViewUtils.dipToPx(context, 65);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			parent.addView(autoLoginView, lp);
		}

		TextView accountinfo = (TextView)autoLoginView.findViewById(R.id.auto_login_account_info);
		accountinfo.setText(username);

		// This only ever sets VISIBLE. A null or empty name leaves the text view as the layout or
		// an earlier call left it.
		if (!TextUtils.isEmpty(username)) {
			accountinfo.setVisibility(View.VISIBLE);
		}
	}

	public void hide(ViewGroup parent) {
		logger.trace("");
		if (autoLoginView == null) {
			return;
		}
		// Clearing the field makes the next show build a new panel. A second hide returns early
		// and does nothing.
		parent.removeView(autoLoginView);
		autoLoginView = null;
	}
}
