/*
 * Builds one of two prompts, picked by the ordinal stored under "type" in the fragment arguments:
 * a rating request that opens the store listing, or a share request. The yes and no buttons write
 * the user's answer into AppPreferences by turning off the matching ask flag, while the
 * remind-me-later button leaves the flag set so the prompt can be shown again. Callers must put a
 * "type" matching a PromptType ordinal into the arguments before the dialog is created.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppPromptDialog extends androidx.fragment.app.DialogFragment {

    private final static Logger logger = LoggerFactory.getLogger("ST-View");

    public AppPromptDialog() {
        super();
    }

    /**
     * Declared order matters because the "type" argument is read as an index into values():
     * DIALOG_RATING is 0 and DIALOG_SHARE_THIS is 1, so reordering or inserting constants changes
     * which prompt a stored number opens.
     */
    public enum PromptType {
        DIALOG_RATING,
        DIALOG_SHARE_THIS,
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built once here and captured by the click listeners below, which write the user's answer
        // back when a button is pressed.
        final AppPreferences prefs = new AppPreferences(requireActivity().getApplicationContext());

        Bundle args = getArguments();
        int type = args.getInt("type");

        // Only 0 and 1 map to a prompt; any other int throws ArrayIndexOutOfBoundsException from
        // the array lookup. A missing "type" key reads as 0, which gives the rating prompt.
        switch (PromptType.values()[type]) {
            case DIALOG_RATING:
                String title = getString(R.string.rating_title);
                String message = getString(R.string.rating_message);

                return new androidx.appcompat.app.AlertDialog.Builder(requireActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.rating_yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Cleared before the store is launched, so the user is not
                                        // asked to rate again even when no app can handle the
                                        // intent and the catch below runs.
                                        prefs.setAskRating(false);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galsario.remote.enterprise"));
                                        // NO_HISTORY keeps the store screen out of the activity
                                        // history, so leaving it does not bring it back on a later
                                        // back press.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        try {
                                            startActivity(intent);
                                            // Reached only when startActivity returns normally; a
                                            // launch failure skips this and is logged instead.
                                            dismiss();
                                        } catch (Exception e) {
                                            logger.error("Make sure there is at least one Browser app which handles the intent you are calling, exception:\n", e);
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.rating_no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        prefs.setAskRating(false);
                                        dismiss();
                                    }
                                })
                        .setNeutralButton(getString(R.string.rating_remind_me_later),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Leaves the ask-rating flag untouched, so a later check
                                        // can show this prompt again.
                                        dismiss();
                                    }
                                })
                        .create();

            case DIALOG_SHARE_THIS:
                String title2 = getString(R.string.app_galsario);
                String message2 = getString(R.string.share_message);

                return new androidx.appcompat.app.AlertDialog.Builder(requireActivity())
                        .setTitle(title2).setMessage(message2)
                        .setPositiveButton(getString(R.string.share_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Only records the answer; no share action is started from
                                        // this button.
                                        prefs.setAskShare(false);
                                    }
                                })
                        .setNegativeButton(getString(R.string.rating_no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        prefs.setAskShare(false);
                                        dismiss();
                                    }
                                })
                        .setNeutralButton(getString(R.string.rating_remind_me_later),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Leaves the ask-share flag untouched, so the share prompt
                                        // can return later.
                                        dismiss();
                                    }
                                })
                        .create();

            default:
                // Needed only so that every path of the switch returns a value; both declared
                // constants are handled above.
                return null;
        }
    }
}
