/*
 * Shows the third gamepad editor help page. Unlike the first two pages, it has no listener or
 * arguments, and its OK button simply closes it.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.remote.enterprise.R;

public class GamepadHelpFragment3 extends androidx.fragment.app.DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must contain gamepad_help_item_ok, since its click listener is attached
		// without a null check.
		View view = getLayoutInflater().inflate(R.layout.gamepad_editor_help_view3, null);

		View okButton = view.findViewById(R.id.gamepad_help_item_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OK button only calls dismiss(). No callback is reported.
				dismiss();
			}
		});
		
		return view;
	}

}
