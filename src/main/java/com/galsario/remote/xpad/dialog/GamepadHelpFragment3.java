package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.remote.enterprise.R;

public class GamepadHelpFragment3 extends androidx.fragment.app.c {

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = N().inflate(R.layout.gamepad_editor_help_view3, null);

		View okButton = view.findViewById(R.id.gamepad_help_item_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OK button only calls j(). No callback is reported.
				j();
			}
		});
		
		return view;
	}

}
