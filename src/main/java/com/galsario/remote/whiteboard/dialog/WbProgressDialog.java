/*
 * Shows the initializing progress layout as a full-screen dialog with a transparent window
 * background and the cancel button hidden.
 */
package com.galsario.remote.whiteboard.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.galsario.remote.enterprise.R;

public class WbProgressDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's own layout params are dropped and its size comes
        // from the window set up in onStart.
        View view = getLayoutInflater().inflate(R.layout.wb_initializing_progress, null);

        // Hide cancel button
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is shown embedded rather than as a dialog, hence
        // the check. The window is stretched to fill the screen and given a fully transparent
        // background in place of the default frame. It is also drawn full-screen over the status
        // bar.
        Dialog dialog = getDialog();

        if (dialog != null) {

            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }
}
