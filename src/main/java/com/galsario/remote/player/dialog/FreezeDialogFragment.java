package com.galsario.remote.player.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Covers the screen while the remote video is frozen (capture or AirPlay turned off on the remote
 * side): an icon, a message and one button whose click goes to the listener.
 */
public class FreezeDialogFragment extends Fragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_ICON = "icon";

    private View.OnClickListener listener;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setClickable(true);
        if (args.getInt(ARG_ICON) != 0) {
            ImageView icon = new ImageView(inflater.getContext());
            icon.setImageResource(args.getInt(ARG_ICON));
            layout.addView(icon);
        }
        if (args.getInt(ARG_MESSAGE) != 0) {
            TextView message = new TextView(inflater.getContext());
            message.setText(args.getInt(ARG_MESSAGE));
            layout.addView(message);
        }
        if (args.getInt(ARG_NEGATIVE) != 0) {
            Button button = new Button(inflater.getContext());
            button.setText(args.getInt(ARG_NEGATIVE));
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(v);
                }
            });
            layout.addView(button);
        }
        return layout;
    }

    public static class FreezeDialogBuilder {
        private final Bundle args = new Bundle();

        public FreezeDialogBuilder setMessage(int messageRes) {
            args.putInt(ARG_MESSAGE, messageRes);
            return this;
        }

        public FreezeDialogBuilder setNegativeButton(int textRes) {
            args.putInt(ARG_NEGATIVE, textRes);
            return this;
        }

        public FreezeDialogBuilder setIcon(int iconRes) {
            args.putInt(ARG_ICON, iconRes);
            return this;
        }

        public FreezeDialogFragment build() {
            FreezeDialogFragment fragment = new FreezeDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
