/*
 * Shows the first gamepad editor help page. An OK tap dismisses it. Before dismissing, it reports
 * onItemChosen(2, 1) when the SHOW_NEXT_ITEM argument was true and a listener is set. A cancel
 * reports onDismissed instead.
 */
package com.galsario.remote.xpad.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.remote.enterprise.R;

public class GamepadHelpFragment1 extends androidx.fragment.app.DialogFragment {

	private HelpCallback listener;
	/**
	 * Stays false unless setArguments receives a bundle containing SHOW_NEXT_ITEM; a missing key
	 * keeps the current value.
	 */
	private boolean showNextItem = false;
	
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
		View view = getLayoutInflater().inflate(R.layout.gamepad_editor_help_view1, null);
		
		View okButton = view.findViewById(R.id.gamepad_help_item_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showNextItem && GamepadHelpFragment1.this.listener!=null) {
					GamepadHelpFragment1.this.listener.onItemChosen(2, 1);
				}
				dismiss();
			}
		});

		return view;
	}
	
	/**
	 * dismiss() from the OK button does not count as a cancel, so onDismissed is reached only by
	 * cancelling, such as with back or an outside touch.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		HelpCallback callback = GamepadHelpFragment1.this.listener;
		if (callback!=null) {
			callback.onDismissed();
		}
	}

	@Override
	public void setArguments(Bundle savedInstanceState) {
		super.setArguments(savedInstanceState);
		if (null != savedInstanceState) {
			if (savedInstanceState.containsKey("SHOW_NEXT_ITEM")) {
				showNextItem = savedInstanceState.getBoolean("SHOW_NEXT_ITEM");
			}
		}
	}

}
