/*
 * Shows a help dialog whose whole body comes from the account_alert_help layout, wrapped in a
 * framework AlertDialog with no title bar. The layout's own OK button is wired to dismiss the
 * dialog, and back also closes it because the dialog is cancelable.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.galsario.remote.enterprise.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountHelpDialogFragment extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 leaves the theme to the default for the chosen no-title style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        View helpView = LayoutInflater.from(requireActivity()).inflate(R.layout.account_alert_help, null);

        Dialog dialog = new AlertDialog.Builder(requireActivity())
                .setView(helpView)
                .setCancelable(true)
                .create();

        // The button lives inside the inflated layout rather than in the AlertDialog's button bar,
        // so it has to be wired by hand.
        Button okBtn = helpView.findViewById(R.id.help_alert_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
