package com.galsario.remote.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;

public class SessionTipDialog extends androidx.fragment.app.DialogFragment {
    private static int tipCounter = 0;
    private static int tipStyle = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Must be requested before the dialog's content is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.dialog_session_control_tip, null);

        final Bundle args = getArguments();
        rootView.findViewById(R.id.bt_tip_close).setOnClickListener(v -> {
            onCloseClicked(v);
        });

        // The "msg" argument is required here: the tip text shown is whatever string it holds.
        final String msg = args.getString("msg");
        final TextView tipTV = rootView.findViewById(R.id.tv_tip_txt);
        tipTV.setText(msg);

        setCancelable(false);
        return rootView;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Runs once the dialog window exists, so the window can be pinned to the bottom and stretched
     * to full width here.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        // Color 0 is fully transparent, so only the inflated layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWindowAnimations(R.style.dialogAnim);
    }
}
