/*
 * Builds a fresh confirmation dialog on each show call, with a fixed question as its title and the
 * profile's title as its message; Delete calls the listener, and Cancel just closes the dialog.
 */
package com.galsario.remote.xpad.bar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galsario.remote.enterprise.R;

/**
 * Asks whether a user profile is to be deleted; the listener is told only on confirmation.
 */
public class ProfileDeleteDialog {
    public interface OnConfirmListener {
        void onConfirm();
    }

    private final Context context;
    private final ProfileManager.Profile profile;
    private OnConfirmListener listener;

    public ProfileDeleteDialog(Context context, ProfileManager.Profile profile) {
        this.context = context;
        this.profile = profile;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        // With no profile info the dialog has no message text. The context must be able to host a
        // dialog, such as an activity.
        new AlertDialog.Builder(context).setIcon(R.drawable.ic_dialog_alert_holo_light)
                .setTitle(R.string.xpad_profile_delete_this_dialg)
                .setMessage(profile.getInfo() != null ? profile.getInfo().getTitle() : null)
                .setPositiveButton(R.string.xpad_profile_delete_dialg_btnDelete,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener is read at click time, so one set after show still
                                // receives the confirmation.
                                if (listener != null)
                                    listener.onConfirm();
                            }
                        })
                .setNegativeButton(R.string.xpad_profile_delete_dialg_btnCancel, null)
                .create().show();
    }
}
