/*
 * Asks whether a Ctrl, Shift or Alt key means the left or the right key. The constructor maps the
 * key's view id to a ModifierKey and stores the starting side. onCreate builds the title, two
 * radio buttons and OK/Cancel before AlertDialog installs them. OK copies the left radio's state
 * into leftSelected, while Cancel keeps the starting side; isLeftSelected returns whichever
 * remains.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsario.remote.enterprise.R;

public class ModifierKeyDialog extends AlertDialog implements DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener {

	public enum ModifierKey {
		CTRL,
		SHIFT,
		ALT
	}

	public int modifierKeyId;
	private boolean leftSelected = true;
	private View contentView;
	private ModifierKey modifier;

	private RadioGroup modifierGroup;
	private RadioButton leftRadio;
	private RadioButton rightRadio;

	/**
	 * modifierId must be key_win_ctrl, key_win_shift or key_win_alt. Any other id leaves modifier
	 * null, and the switch in modifierName needs a non-null key.
	 */
	public ModifierKeyDialog(Context context, int modifierId, boolean leftKey) {
		super(context, R.style.TransparentDialog);

		modifierKeyId = modifierId;
		leftSelected = leftKey;

		if (modifierId==R.id.key_win_ctrl) {
			modifier = ModifierKey.CTRL;
		} else if (modifierId==R.id.key_win_shift) {
			modifier = ModifierKey.SHIFT;
		} else if (modifierId==R.id.key_win_alt) {
			modifier = ModifierKey.ALT;
		}
	}
	
	private String modifierName(ModifierKey key) {
		String ret = null;
		switch (key) {
			case CTRL:
				ret = "Ctrl";
				break;
			case SHIFT:
				ret = "Shift";
				break;
			case ALT:
				ret = "Alt";
				break;
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		contentView = getLayoutInflater().inflate(R.layout.xpad_modifier_key_combination_selector, null);
		setView(contentView);
		String title = getContext().getString(R.string.xpad_editor_modifier_which_key);
		// The localized string supplies the format; for CTRL the argument passed is "[Ctrl]".
		title = String.format(title, "[" + modifierName(modifier) + "]");
		setTitle(title);

		setupViews();
		// super.onCreate comes last because AlertDialog installs its view, title and buttons
		// there, so they must already be set.
		super.onCreate(savedInstanceState);
	}
	
	private void setupViews() {
		leftRadio = (RadioButton) contentView.findViewById(R.id.modifier_key_left_radio);
		rightRadio = (RadioButton) contentView.findViewById(R.id.modifier_key_right_radio);
		leftRadio.setText(getContext().getString(R.string.xpad_editor_modifier_key_left_string) + " " + modifierName(modifier));
		rightRadio.setText(getContext().getString(R.string.xpad_editor_modifier_key_right_string) + " " + modifierName(modifier));
		
		modifierGroup = (RadioGroup) contentView.findViewById(R.id.modifier_key_radio_group);
		modifierGroup.setOnCheckedChangeListener(this);
		
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.xpad_button_ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.xpad_button_cancel), this);
		
		// Checked after the listener is attached, so onCheckedChanged also sees this first
		// selection.
		if (leftSelected) {
			leftRadio.setChecked(true);
		} else {
			rightRadio.setChecked(true);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (DialogInterface.BUTTON_POSITIVE == which) {
			leftSelected = leftRadio.isChecked();
		}
		dismiss();
	}

	/**
	 * Accepts only the two radios' ids and throws for any other, including -1, which RadioGroup
	 * reports when its selection is cleared.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId != R.id.modifier_key_left_radio
				&& checkedId != R.id.modifier_key_right_radio) {
			throw new IllegalArgumentException("unexpected radio id: " + checkedId);
		}
	}

	public boolean isLeftSelected() {
		return leftSelected;
	}
}
