/*
 * Shows a rename dialog for a computer name, prefilled from the "name" argument, and hands the
 * entered text to a NameListener when OK is pressed. Once the dialog is on screen, a TextValidator
 * watches the edit field and toggles two rule indicators, one for length and one for forbidden
 * characters, and enables OK only while both are clear. Cancel runs an empty handler, so it only
 * closes the dialog.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.galsario.remote.databinding.RenameComputerNameBinding;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.selection.TextValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditNameDialog extends androidx.fragment.app.DialogFragment {

    public interface NameListener {
        void onNameEntered(String name);
    }

    private RenameComputerNameBinding binding;
    private NameListener listener;

    public void setListener(NameListener nameListener) {
        this.listener = nameListener;
    }

    public EditNameDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated before the arguments are read because setName writes into this binding and
        // ignores the call while it is null.
        binding = RenameComputerNameBinding.inflate(getLayoutInflater(), null, false);

        final Bundle args = getArguments();
        if (args != null) {
            setName(args.getString("name"));
        }

        final AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.alertDialogTheme)
                .setTitle(getString(R.string.edit_computer_name)).setView(binding.getRoot())
                .setCancelable(false)
                // Set up the buttons
                .setPositiveButton(getString(R.string.alert_dialog_ok), (pDialog, which) -> {
                    onPositiveClick(pDialog, which);
                })
                .setNegativeButton(getString(R.string.alert_dialog_cancel), (nDialog, which) -> {
                    onNegativeClick(nDialog, which);
                }).create();
        // Attached on show so that the positive button looked up inside the validator can exist;
        // the null check below covers any call that arrives before it does.
        dialog.setOnShowListener(dialogInterface -> {
            binding.renameEditText.requestFocus();

            new TextValidator<String>(binding.renameEditText) {
                @Override
                protected boolean isValid(String text) {
                    // Trimmed first, so a name made only of spaces counts as empty.
                    String editString = text.trim();

                    Button button = ((AlertDialog) EditNameDialog.this.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
                    if (button == null) {
                        return false;
                    }

                    // An empty name activates rule 1 and disables OK; rule 2 keeps whatever state
                    // it had before.
                    if (editString.isEmpty()) {
                        binding.signRule1.setActivated(true);
                        button.setEnabled(false);
                    } else {
                        // Example: 65 trimmed characters activate rule 1 and disable OK even with
                        // no forbidden character, while exactly 64 passes this check.
                        if (editString.length() > 64) {
                            binding.signRule1.setActivated(true);
                        } else {
                            binding.signRule1.setActivated(false);
                        }

                        // Any one of these characters, as in "lab;pc", activates rule 2.
                        Pattern pattern = Pattern.compile("[<>,;:\"*+=|?]");
                        Matcher matcher = pattern.matcher(editString);
                        if (matcher.find()) {
                            binding.signRule2.setActivated(true);
                        } else {
                            binding.signRule2.setActivated(false);
                        }

                        if (binding.signRule1.isActivated() || binding.signRule2.isActivated()) {
                            button.setEnabled(false);
                        } else {
                            button.setEnabled(true);
                        }
                    }
                    return false;
                }
            };
        });
        return dialog;
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // Sends the raw text, untrimmed, although validation judged the trimmed value; nothing
            // is sent when no listener is set.
            listener.onNameEntered(binding.renameEditText.getText().toString());
        }
    }

    public void setName(String appName) {
        // Null or empty names are ignored, so the field keeps any text it already had.
        if (binding != null && ! TextUtils.isEmpty(appName))
            binding.renameEditText.setText(appName);
    }

    private static void onNegativeClick(DialogInterface dialog, int which) {}
}
