/*
 * Shows a non-cancelable progress dialog whose title, message and optional negative button text
 * come from the fragment arguments. The negative button is added only when both its text and a
 * listener from setNegativeListener are present, so setNegativeListener must be called before the
 * dialog is created.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

public class ProgressDialogFragment extends androidx.fragment.app.DialogFragment {
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnClickListener negativeListener;

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        String title = args.getString("title");
        String message = args.getString("message");
        String negBtnText = args.getString("NegativeButton");

        final ProgressDialog dialog = new ProgressDialog(requireActivity());
        setCancelable(false);
        dialog.setTitle(title);
        dialog.setMessage(message);
        if (!TextUtils.isEmpty(negBtnText) && this.negativeListener != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negBtnText, this.negativeListener);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The superclass handles the cancel first; afterwards the held cancel listener, if any,
        // receives the same dialog.
        super.onCancel(dialog);
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }

}
