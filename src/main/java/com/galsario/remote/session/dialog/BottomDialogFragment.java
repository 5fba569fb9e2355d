/*
 * Shows a dialog pinned to the bottom of the screen at full width, holding the two buttons of the
 * inflated binding. Each button reads the integer stored under "type" in the fragment arguments
 * and passes it to the registered OnActionListener: enterByTech calls onPositive and enterByRemote
 * calls onNegative. The fragment then removes itself. setListener and the arguments must be in
 * place before a click, or the click does nothing.
 */
package com.galsario.remote.session.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.view.R;
import com.galsario.remote.view.binding.EnterCredentialBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BottomDialogFragment extends DialogFragment {

    final static private Logger LOG = LoggerFactory.getLogger("ST-View");
    private EnterCredentialBinding binding;

    /**
     * Set only through setListener on this instance. While it is null, both buttons do nothing and
     * the dialog stays open.
     */
    private OnActionListener listener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = EnterCredentialBinding.inflate(getLayoutInflater());

        Dialog dialog = new AlertDialog.Builder(requireActivity(), R.style.BottomFullWidthDialog)
                .setView(binding.getRoot())
                .create();

        // The window attributes are edited after create() so that the dialog spans the screen
        // width, is only as tall as its content and sits at the bottom edge. setAttributes applies
        // the edited values.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);

        setupClickListeners();
        return dialog;
    }

    private void setupClickListeners() {
        binding.enterByTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check gates the whole handler: with no listener or no arguments, nothing is
                // reported and the fragment is not removed. A missing "type" key yields -1.
                if (listener != null && getArguments() != null) {
                    int type = getArguments().getInt("type", -1);
                    listener.onPositive(type);

                    // requireActivity throws once the fragment is detached, and a commit after
                    // state has been saved throws too. Failures are therefore logged rather than
                    // crashing the click handler.
                    try {
                        requireActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .remove(BottomDialogFragment.this)
                                .commit();
                    } catch (Exception e) {
                        LOG.error("dismiss dialog exception:\n", e);
                    }
                }
            }
        });

        binding.enterByRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && getArguments() != null) {
                    int type = getArguments().getInt("type", -1);
                    listener.onNegative(type);
                    try {
                        requireActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .remove(BottomDialogFragment.this)
                                .commit();
                    } catch (Exception e) {
                        LOG.error("dismiss dialog exception:\n", e);
                    }
                }
            }
        });
    }

    public interface OnActionListener {
        void onPositive(int type);

        void onNegative(int type);
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

}
