/*
 * Builds an alert dialog that asks for a password, with an optional hint line and a save switch,
 * and reports the answer to a StatusListener. onCreateDialog reads hintType, builderId and
 * hideSecurityCode from the fragment arguments, sets up the widgets and wires the buttons. OK
 * sends the typed text, builder id and save choice through onEventFlag and removes the fragment,
 * while Cancel reports onTick with the builder id and dismisses. The dialog is not cancelable, so
 * only these two buttons close it.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galsario.remote.StatusListener;
import com.galsario.remote.databinding.PasswordDialogBinding;
import com.galsario.remote.enterprise.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityCodeDialog extends androidx.fragment.app.DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private PasswordDialogBinding binding;

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    private StatusListener listener;
    /**
     * Builder id echoed back to the listener; stays 0 when no arguments are given.
     */
    private long builderId =0;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.trace("");

        binding = PasswordDialogBinding.inflate(getLayoutInflater(),null,false);

        binding.pwdHints.setVisibility(View.GONE);

        binding.pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Enter on key-down presses the positive button, since -1 is
        // DialogInterface.BUTTON_POSITIVE. The cast holds because onCreateDialog returns an
        // AppCompat AlertDialog, and the handler returns whether a click listener ran.
        binding.pwdEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                    return ((androidx.appcompat.app.AlertDialog)getDialog()).getButton(-1).performClick();
                }
                return false;
            }
        });


        binding.pwdEdit.setTypeface(Typeface.SANS_SERIF);
        binding.pwdEdit.setHintTextColor(Color.GRAY);

        // Flips the switch from its current state on each click.
        binding.saveSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check = !binding.saveSwitch.isChecked();
                binding.saveSwitch.setChecked(check);
            }
        });

        // 取得傳入的參數
        final Bundle arguments = getArguments();
        // -1 marks "no arguments"; Bundle.getInt yields 0 for a missing key, so both cases fall to
        // the default branch and the hints stay hidden.
        int mode = -1;
        if (arguments != null) {
            mode = arguments.getInt("hintType");
            builderId = arguments.getLong("builderId");
        }

        // 清空密碼輸入框等資料
        binding.pwdEdit.setText("");

        // 根據不同模式設定框是否顯示
        switch (mode) {
            // Only mode 2 shows the hint line.
            case 1:
                binding.pwdHints.setVisibility(View.GONE);
                break;
            case 2:
                binding.pwdHints.setVisibility(View.VISIBLE);
                break;
            default:
                binding.pwdHints.setVisibility(View.GONE);
                break;
        }

        // 建立 AlertDialog
        Dialog dialog = new androidx.appcompat.app.AlertDialog.Builder(requireActivity(), R.style.alertDialogTheme)
                .setTitle(R.string.connect_pwd_adv)
                .setView(binding.getRootView())
                .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Hides the keyboard first, then passes the untrimmed text and the save
                        // state. The save flag is sent even when the switch is hidden, in which
                        // case it stays false from the reset below.
                        InputMethodManager imgr = (InputMethodManager)getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), 0);
                        if (listener != null) {
                            listener.onEventFlag(binding.pwdEdit.getText().toString(),builderId,Boolean.valueOf(binding.saveSwitch.isChecked()));
                        }
                        try {
                            // Committing with state loss allowed lets the dialog close even after
                            // the activity saved its state; failures are only logged.
                            requireActivity().getSupportFragmentManager().beginTransaction().remove(SecurityCodeDialog.this).commitAllowingStateLoss();
                        } catch (Exception e) {
                            logger.error("dismiss dialog exception:\n", e);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null){
                            listener.onTick(builderId);
                        }
                        dismiss();
                    }
                })
                .create();

        // Back presses and outside touches do not close the dialog.
        setCancelable(false);
        binding.saveSwitch.setChecked(false);

        // hideSecurityCode must be present and true to hide the save switch.
        if (arguments != null) {
            if (arguments.containsKey("hideSecurityCode") && arguments.getBoolean("hideSecurityCode")) {
                binding.saveSwitch.setVisibility(View.GONE);
            }
        }

        // Focus goes to the password field once the dialog is on screen.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                binding.pwdEdit.requestFocus();
            }
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
