/*
 * Shows the second gamepad editor help page as a full-screen overlay over a toolbar mock-up.
 * onCreateView highlights the profile-name bar, swaps the toolbar background, turns off scrolling
 * in the ScrollPanel and sets a fixed profile name. OK dismisses the dialog, first reporting
 * onItemChosen(0, 0) when the HELP_HINT_FINISH argument was true and a listener is set. Cancelling
 * reports onDismissed.
 */
package com.galsario.remote.xpad.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.ScrollPanel;

public class GamepadHelpFragment2 extends androidx.fragment.app.DialogFragment {

	private HelpCallback listener;
	/**
	 * Set only in setArguments and false by default, so without the argument OK just closes the
	 * dialog.
	 */
	private boolean finishHint = false;
	
	public void setListener(HelpCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = getLayoutInflater().inflate(R.layout.gamepad_editor_help_view2, null);

		View okButton = view.findViewById(R.id.gamepad_help_item_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (finishHint && GamepadHelpFragment2.this.listener!=null) {
					GamepadHelpFragment2.this.listener.onItemChosen(0, 0);
				}
				dismiss();
			}
		});
		
		View highlightProfileNameBar = view.findViewById(R.id.xpad_toolbar_profilename_layout);
		highlightProfileNameBar.setBackgroundResource(R.drawable.xpad_toolbar_profilename_bg_highlight);
		
		View toolbar = view.findViewById(R.id.xpad_toolbar);
		toolbar.setBackgroundResource(R.drawable.xpad_oobe_toolbar_bg);
		
		ScrollPanel sp = (ScrollPanel)view.findViewById(R.id.xpad_toolbar_scrollpanel);
		sp.setForceNoScroll(true);
		
		TextView nameView = (TextView)view.findViewById(R.id.profile_name);
		// The shown name is a fixed literal, not read from any profile.
		nameView.setText("Browsing Tools(Win)");
		
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		
    	Dialog dlg = getDialog();
    	// When getDialog() returns a dialog, its window is made full screen with a transparent background.
    	// When getDialog() returns null, this is skipped.
    	if (dlg!=null) {
    		dlg.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    		//this is another approach to go full screen way
    		dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}
	}

	/**
	 * Dismissing through OK is not a cancel, so this callback fires only when the dialog is
	 * cancelled.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		HelpCallback callback = GamepadHelpFragment2.this.listener;
		if (callback!=null) {
			callback.onDismissed();
		}
	}

	@Override
	public void setArguments(Bundle savedInstanceState) {
		super.setArguments(savedInstanceState);
		if (null != savedInstanceState) {
			if (savedInstanceState.containsKey("HELP_HINT_FINISH")) {
				finishHint = savedInstanceState.getBoolean("HELP_HINT_FINISH");
			}
		}
	}

}
