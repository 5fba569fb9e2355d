/*
 * Dialog that asks for a proxy username and password. onStart titles it with the system default
 * proxy host and port, clears both fields and wires Enter handling. OK saves the credentials to
 * secure preferences and hands them to the login, tracking and lookup clients, then calls the
 * owner's listener. Any other button simply dismisses.
 */
package com.galsario.remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Proxy;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.fulong.tracking.ApiTracker;
import com.galsario.remote.databinding.ProxyDialogBinding;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.FulongContext;
import com.galsario.remote.lookup.LookupClientImpl;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.tracking.TrackingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyAuthDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private ProxyDialogBinding binding;

    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Called only from the OK branch, after the credentials are applied. It lives in a plain
     * field, so a recreated dialog has none until setListener is called again.
     */
    private DialogInterface.OnClickListener listener = null;

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.trace("");

        // Inflated here because AlertDialog hosts the view; the binding lives until onDestroyView.
        binding = ProxyDialogBinding.inflate(requireActivity().getLayoutInflater());

        // Both buttons route to this class's onClick, which tells them apart by the which
        // argument.
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setView(binding.getRoot())
                .setTitle(R.string.proxy_auth_title)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok_button), this)
                .setNegativeButton(getString(R.string.cancel_button), this).create();

        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onStart() {
        logger.trace("");
        super.onStart();
        binding.nameEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consume = false;
                // pressed enter
                if (keyCode == KeyEvent.KEYCODE_ENTER && (KeyEvent.ACTION_UP == event.getAction())) {
                    consume = true;
                    // Enter on key-up in the name field moves focus to the password field.
                    binding.pwdEdit.requestFocus();
                }
                return consume;
            }
        });

        binding.pwdEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consume = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter on key-down in the password field presses OK. The result of
                    // performClick decides whether the key counts as consumed.
                    consume = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                return consume;
            }
        });
        // set title with proxy info
        final String host = Proxy.getDefaultHost();
        final int port = Proxy.getDefaultPort();

        String title = getString(R.string.proxy_auth_title);
        if (!TextUtils.isEmpty(host)) {
            // E.g. host h and port 8080 put "h : 8080" on a second title line.
            title += '\n' + host + " : " + port;
        }
        getDialog().setTitle(title);
        // Both fields are emptied on every start, so returning to the dialog always shows blank
        // inputs.
        binding.nameEdit.setText("");
        binding.pwdEdit.setText("");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        logger.trace("");

        if (requireActivity() == null) {
            logger.error("NPE Activity");
            return;
        }
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                AppPreferences appPrefMgr = new AppPreferences(requireActivity());
                // The username is trimmed, but the password is kept exactly as typed.
                final String username = binding.nameEdit.getText().toString().trim();
                final String password = binding.pwdEdit.getText().toString();
                // Credentials are persisted first, then pushed to each client in turn, so every
                // client has them before the listener retries.
                appPrefMgr.getSecurePrefs().setProxyUsername(username);
                appPrefMgr.getSecurePrefs().setProxyPassword(password);

                FulongContext.getInstance(null).setProxyCredentials(username, password);
                ApiTracker.getInstance().setCredentials(true, username, password);
                TrackingContext.getInstance().setCredentials(true, username, password);
                LookupClientImpl.enableProxyWithAuth(true, username, password);

                // The listener runs after all clients are updated, so a retried login already uses
                // the new credentials.
                if (this.listener != null) {
                    this.listener.onClick(dialog, which);
                }
                break;

            case AlertDialog.BUTTON_NEGATIVE:
            // Cancel, and any other button value, only closes the dialog without touching stored
            // credentials.
            default:
                dismiss();
                break;
        }
    }
}
