/*
 * Shows a note editor prefilled from the "note" argument and reports the text to a NoteListener
 * when OK is pressed. The steps run in a fixed order: inflate the binding, prefill it, build a
 * non-cancelable AlertDialog, then focus the field once the dialog is shown. No validation is
 * applied, so any text, including an empty string, is passed on, and Cancel runs an empty handler.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.galsario.remote.databinding.AddNoteDialogBinding;
import com.galsario.remote.enterprise.R;

public class EditNoteDialog extends androidx.fragment.app.DialogFragment {

    public interface NoteListener {
        void onNoteEntered(String note);
    }

    private AddNoteDialogBinding binding;
    private NoteListener listener;

    public void setListener(NoteListener noteListener) {
        this.listener = noteListener;
    }

    public EditNoteDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must come before setNote, which does nothing while the binding is null.
        binding = AddNoteDialogBinding.inflate(getLayoutInflater(), null, false);

        final Bundle args = getArguments();
        if (args != null) {
            final String note = args.getString("note");
            if (!TextUtils.isEmpty(note)) {
                setNote(note);
            }
        }

        // Now that we've got our custom layout, construct the dialog
        final AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.alertDialogTheme)
                .setTitle(getString(R.string.edit_computer_note)).setView(binding.getRoot())
                .setCancelable(false)
                // Set up the buttons
                .setPositiveButton(getString(R.string.alert_dialog_ok), (dialogInterface, which) -> {
                    onPositiveClick(dialogInterface, which);
                })
                .setNegativeButton(getString(R.string.alert_dialog_cancel), (dialogInterface, which) -> {
                    onNegativeClick(dialogInterface, which);
                }).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Focus is requested on show so the cursor is already in the note field when the
                // dialog appears.
                binding.addNoteEdittext.requestFocus();
            }
        });
        return dialog;
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        if (listener != null) {
            // Reported as typed, with no trimming; if no listener has been set the text is
            // dropped.
            listener.onNoteEntered(binding.addNoteEdittext.getText().toString());
        }
    }

    public void setNote(String appName) {
        if (binding != null && ! TextUtils.isEmpty(appName))
        binding.addNoteEdittext.setText(appName);
    }

    private static void onNegativeClick(DialogInterface dialog, int which) {}
}
