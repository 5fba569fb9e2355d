/*
 * Inflates its content through ConnectionProgressBinding, takes the message and cancel label from
 * the arguments, and shows them frameless over a transparent window. Pressing cancel restores the
 * window's decor view, then notifies the DismissCallback and the StatusListener with the id from
 * the arguments. It does not dismiss the dialog itself. The decor view is prepared when the dialog
 * shows and reset on that click, and setMessage updates the text while the view exists.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.galsario.remote.StatusListener;
import com.galsario.remote.databinding.ConnectionProgressBinding;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Full-screen dialog showing a message and an optional cancel button.
public class MessageDialogFragment extends DialogFragment {

    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private ConnectionProgressBinding binding;

    /**
     * Taken from the arguments in onCreateView and passed back unchanged to both callbacks.
     */
    private long id;

    public void setCallback(StatusListener callback) {
        this.callback = callback;
    }

    private StatusListener callback;

    public interface DismissCallback {
        void onDismissed(long id);
    }

    private DismissCallback cancelCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the fullscreen theme, together with the layout and transparent
        // background set in onStart, lets the content cover the whole window.
        int style = DialogFragment.STYLE_NO_FRAME;
        int theme = R.style.AppTheme_Fullscreen;
        setStyle(style, theme);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires arguments; a missing id reads as 0.
        Bundle bundle = getArguments();

        String title = bundle.getString("title");
        String message = bundle.getString("message");
        String negativeButtonText = bundle.getString("NegativeButton");
        id = bundle.getLong("id");

        binding = ConnectionProgressBinding.inflate(inflater, container, false);

        binding.message.setText(message);

        // An empty or absent label hides the button entirely.
        if (TextUtils.isEmpty(negativeButtonText)) {
            binding.cancel.setVisibility(View.GONE);
        } else {
            binding.cancel.setVisibility(View.VISIBLE);
            binding.cancel.setText(negativeButtonText);
            binding.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logger.trace("");

                    Dialog dialog = getDialog();
                    if (dialog != null) {
                        // Undoes the prepareDecorView call made by the show listener, before the
                        // callbacks run.
                        ViewUtils.resetDecorView(dialog.getWindow().getDecorView());
                    }

                    if (cancelCallback != null) {
                        cancelCallback.onDismissed(id);
                    }

                    if (callback != null) {
                        callback.onTick(id);
                    }
                }
            });
        }

        // Back presses and outside touches no longer cancel, so onCancel runs only if the dialog
        // is cancelled in code.
        setCancelable(false);

        return binding.getRoot();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (cancelCallback != null) {
            cancelCallback.onDismissed(id);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Registered once the dialog exists, so the decor view is prepared only after the
            // window is actually shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ViewUtils.prepareDecorView(dialog.getWindow().getDecorView());
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setMessage(String message) {
        // Before onCreateView the binding is null and the call is ignored; the message from the
        // arguments is shown instead.
        if (binding != null) {
            binding.message.setText(message);
        }
    }
}
