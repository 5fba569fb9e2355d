/*
 * Shows a confirmation dialog with a title, a linkified message and a single OK button, taking all
 * text from the arguments Bundle. The button's handler is chosen when the dialog is created:
 * customListener first, then fallbackListener, then a built-in handler. The built-in handler
 * reports to the StatusListener according to the action code. Callback and action are plain fields
 * read at click time, so they can be set before or after creation.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.StatusListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfirmDialogFragment extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private long builderId;

    private int action;

    private StatusListener callback;

    private DialogInterface.OnClickListener fallbackListener;
    private DialogInterface.OnClickListener customListener;


    public void setCallback(StatusListener callback) {
        this.callback = callback;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Requires arguments holding title, message and builderId; a missing builderId reads as 0.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        builderId = getArguments().getLong("builderId");

        Dialog dialog = new AlertDialog.Builder(requireActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .create();

        // -2 is DialogInterface.BUTTON_NEGATIVE, so the single OK button sits in the negative
        // slot.
        if (customListener != null) {
            ((AlertDialog) dialog).setButton(-2, getString(com.galsario.remote.enterprise.R.string.ok_button), customListener);
        } else if (fallbackListener != null) {
            ((AlertDialog) dialog).setButton(-2, getString(com.galsario.remote.enterprise.R.string.ok_button), fallbackListener);
        } else {
            ((AlertDialog) dialog).setButton(-2, getString(com.galsario.remote.enterprise.R.string.ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                // Action 105 passes the stored builderId to onTick and 110 calls
                                // onReset; any other value, including the default 0, does nothing.
                                switch (action) {
                                    case 105:
                                        callback.onTick(builderId);
                                        break;
                                    case 110:
                                        callback.onReset();
                                        break;
                                }
                            }
                        }
                    });
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Links are added on every start, with no flag to turn them off; a failure is logged
            // and the dialog still shows.
            TextView messageView = (TextView) getDialog().findViewById(android.R.id.message);
            if (messageView != null) {
                Linkify.addLinks(messageView, Linkify.ALL);
                messageView.setAutoLinkMask(Linkify.ALL);
            }
        } catch (Exception e) {
            logger.error("Linkify.addLinks exception:\n", e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancels are forwarded to fallbackListener as a negative-button click, the same listener
        // the OK button gets when no customListener is set.
        if (fallbackListener != null) {
            fallbackListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    public void updateTitle(String title) {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // Writes the text into the message area of a dialog already created, and does nothing
            // otherwise.
            dialog.setMessage(title);
        }
    }

    public void setDialogTitle(String title) {
        // Requires the dialog to exist, because getDialog() returns null before onCreateDialog.
        getDialog().setTitle(title);
    }
}
