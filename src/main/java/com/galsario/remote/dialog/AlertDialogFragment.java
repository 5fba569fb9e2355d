/*
 * Builds a configurable AlertDialog through a fluent Builder. Text options and flags are written
 * into the fragment's arguments Bundle, while click listeners and cancelability go directly onto
 * the fragment instance. When the dialog is created, applyArguments copies the Bundle into an
 * AlertDialog.Builder and records the link flag. onStart then uses that flag to turn URLs and
 * similar text in the message into links. setTitle and setMessage change a dialog that is already
 * showing.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.enterprise.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertDialogFragment extends DialogFragment {

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private String title;
    private String message;

    private String positiveButtonText;
    private DialogInterface.OnClickListener positiveListener;

    private String negativeButtonText;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener cancelListener;

    private boolean linkifyEnabled;

    public static class Builder {
        private final AlertDialogFragment wrapped;

        /**
         * Attached as the fragment's arguments in the constructor, so every setter writes into the
         * Bundle that the fragment will read.
         */
        private final Bundle args = new Bundle();

        public Builder() {
            this.wrapped = new AlertDialogFragment();
            this.wrapped.setArguments(this.args);
        }

        public Builder setTitle(String s) {
            args.putString("title", s);
            return this;
        }

        public Builder setMessage(String s) {
            args.putString("message", s);
            return this;
        }

        public Builder setPositiveButton(String s, DialogInterface.OnClickListener l) {
            args.putString("PositiveButton", s);
            // The label goes into the arguments, but the listener is stored on the fragment object
            // itself.
            wrapped.positiveListener = l;
            return this;
        }

        public Builder setNegativeButton(String s, DialogInterface.OnClickListener l) {
            args.putString("NegativeButton", s);
            wrapped.negativeListener = l;
            return this;
        }

        public Builder setEnableLink(boolean enable) {
            args.putBoolean("enableLink", enable);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            wrapped.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            args.putBoolean("canceledOnTouchOutside", cancel);
            return this;
        }

        /**
         * Returns the same instance on each call; the Builder does not copy it.
         */
        public AlertDialogFragment build() {
            return wrapped;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        applyArguments(builder);

        AlertDialog dialog = builder.create();
        // Defaults to true when there are no arguments or the key was never set, so touching
        // outside cancels unless setCanceledOnTouchOutside(false) was called.
        dialog.setCanceledOnTouchOutside(getArguments() == null || getArguments().getBoolean("canceledOnTouchOutside", true));
        return dialog;
    }

    private void applyArguments(AlertDialog.Builder builder) {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        title = args.getString("title");
        if (title != null) {
            builder.setTitle(title);
        }
        message = args.getString("message");
        if (message != null) {
            builder.setMessage(message);
        }
        positiveButtonText = args.getString("PositiveButton");
        if (positiveButtonText != null) {
            // Passes the listener held at creation time; a later setPositiveListener only affects
            // dialogs built after that call.
            builder.setPositiveButton(positiveButtonText, positiveListener);
        }
        negativeButtonText = args.getString("NegativeButton");
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, negativeListener);
        }
        // With neither label given, for example when only a title and message are set, a single OK
        // button with no listener is added in the negative slot, so the dialog still has a button.
        if (TextUtils.isEmpty(positiveButtonText) && TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(R.string.ok_button, null);
        }

        // Must be read here because onStart, which runs after onCreateDialog, checks this flag.
        linkifyEnabled = args.getBoolean("enableLink", false);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            // A cancel is reported as if the negative button had been clicked.
            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (linkifyEnabled) {
            try {
                final Dialog dialog = getDialog();
                // The message view exists only when a message was set, hence the null check; any
                // failure is logged instead of propagated.
                TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                if (messageView != null) {
                    Linkify.addLinks(messageView, Linkify.ALL);
                    messageView.setAutoLinkMask(Linkify.ALL);
                }
            } catch (Exception e) {
                logger.error("Linkify.addLinks exception:\n", e);
            }
        }
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setTitle(String title) {
        // Before the dialog exists, only the field changes; onCreateDialog takes the title from
        // the arguments, not from this field.
        this.title = title;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        // The cast relies on the dialog coming from onCreateDialog, which returns an androidx
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }
}
