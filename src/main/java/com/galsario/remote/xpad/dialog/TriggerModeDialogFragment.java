/*
 * Supplies a DialogFragment whose whole view is the trigger mode layout, inflated with no parent
 * so the container's layout params are not applied.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.galsario.remote.enterprise.R;

public class TriggerModeDialogFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.xpad_trigger_mode_dialog, null);
	}

}
