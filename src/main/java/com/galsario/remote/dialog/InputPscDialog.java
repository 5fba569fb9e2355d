/*
 * Asks for a personal code and reports back to a StatusListener, tagging each result with the
 * builderId from the arguments: OK calls onEvent with the typed text and Cancel calls onTick.
 * updateHint reads "hintType", a serialized ServerBean and "builderId" from the arguments, decides
 * whether the warning line is visible and clears the field. It runs inside onCreateDialog, so
 * builderId is set before either button can fire. Key code 66 pressed in the field clicks OK, and
 * the fragment is made non-cancelable.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.databinding.PasswordPscDialogBinding;
import com.galsario.remote.StatusListener;
import com.galsario.remote.enterprise.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputPscDialog extends androidx.fragment.app.DialogFragment {
    private final static Logger logger = LoggerFactory.getLogger("ST-View");
    private PasswordPscDialogBinding binding;
    private StatusListener listener;
    /**
     * Filled from the "builderId" argument by updateHint and passed back with both listener
     * callbacks; it stays 0 when no arguments are set.
     */
    private long builderId;

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public InputPscDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.trace("");

        final LayoutInflater inflater = getLayoutInflater();
        binding = PasswordPscDialogBinding.inflate(inflater, null, false);
        // Hidden by default; updateHint below decides whether it shows.
        binding.warningMsg.setVisibility(View.GONE);
        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        };
        binding.personalCodeText.addTextChangedListener(tw);
        binding.personalCodeText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On the down event of key code 66 the OK button is clicked programmatically,
                // running the same handler as a tap; returning false still lets the field handle
                // the key itself.
                if (keyCode == 66
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((androidx.appcompat.app.AlertDialog) getDialog()).getButton(
                            Dialog.BUTTON_POSITIVE).performClick();
                }
                return false;
            }
        });

        binding.personalCodeText.setTypeface(Typeface.SANS_SERIF);
        binding.personalCodeText.setHintTextColor(Color.GRAY);

        updateHint();

        final androidx.appcompat.app.AlertDialog d = new androidx.appcompat.app.AlertDialog.Builder(requireActivity(),
                R.style.alertDialogTheme).setTitle(R.string.input_psc_title).setView(binding
                .getRoot()).setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The soft keyboard is hidden through the dialog window's token before the code is
                // handed on.
                InputMethodManager imm = (InputMethodManager) getDialog()
                        .getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getDialog()
                        .getWindow().getDecorView().getWindowToken(), 0);

                Editable textEdt = binding.personalCodeText.getText();
                String psc = textEdt.toString();
                if (InputPscDialog.this.listener != null) {
                    InputPscDialog.this.listener.onEvent(psc, builderId);
                }

                try {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its state; any failure here is only logged.
                    requireActivity().getSupportFragmentManager().beginTransaction().remove(InputPscDialog.this).commitAllowingStateLoss();
                } catch (Exception ex) {
                    logger.error("dismiss dialog exception:\n", ex);
                }

            }
        }).setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Cancel reports only the builderId, with no code.
                    listener.onTick(builderId);
                }
                dismiss();
            }
        }).create();
        // Set on the fragment, which blocks back-press and outside-touch cancellation of the
        // dialog it shows.
        setCancelable(false);
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                binding.personalCodeText.requestFocus();
            }
        });
        return d;
    }

    public void updateHint() {
        logger.trace("");

        // -1 falls through to the default branch, so with no arguments the warning stays hidden; a
        // missing "hintType" key reads as 0 and also hides it.
        int hintType = -1;
        ServerBean server = null;
        Bundle args = getArguments();
        if (args != null) {
            hintType = args.getInt("hintType");
            server = (ServerBean) args
                    .getSerializable(ServerBean.class.getSimpleName());
            builderId = args.getLong("builderId");
        }

        switch (hintType) {
            case 1:
                // shown unless the server is known to have no personal code
                boolean showWarning = true;
                if (server != null) {
                    byte[] macPersonalCode = server.getMacPersonalCode();
                    // Example: an array of length 16 shows the warning, while a null or
                    // zero-length array hides it; with no server at all the warning shows.
                    showWarning = macPersonalCode != null && macPersonalCode.length != 0;
                }
                binding.warningMsg.setVisibility(showWarning ? View.VISIBLE : View.GONE);
                break;
            default:
                binding.warningMsg.setVisibility(View.GONE);
                break;
        }
        // Any earlier input is cleared each time the hint is refreshed.
        binding.personalCodeText.setText("");
    }
}
