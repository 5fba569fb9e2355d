/*
 * Shows, updates, dismisses and rewires the session's dialogs as fragments in whatever activity
 * the FragmentActivityProvider returns at the moment of each call. Each show method first looks up
 * its fixed tag. The password, OSC, PSC and proxy dialogs return early if one is already attached,
 * while the confirm-style dialogs overwrite the title and message of the existing copy instead of
 * stacking a second one. New dialogs receive the StatusListener as callback, except the proxy
 * dialog, which takes the OnDialogResultListener. After the activity is recreated,
 * restoreDialogListeners sets these listeners and action codes again on every tagged fragment it
 * finds.
 */
package com.galsario.remote.session.dialog3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.ProxyAuthDialogFragment;
import com.galsario.remote.StatusListener;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.ConfirmDialogFragment;
import com.galsario.remote.dialog.InputPscDialog;
import com.galsario.remote.dialog.MessageDialogFragment;
import com.galsario.remote.dialog.OscLoginDialog;
import com.galsario.remote.dialog.SecurityCodeDialog;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.config.DeviceInfo2;
import com.galsario.remote.service.config.SecurityControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogPresenter implements DialogController {

    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    /**
     * Queried again on every call rather than caching an activity; showProgressDialog is the only
     * method that checks it for a null activity.
     */
    private FragmentActivityProvider activityProvider;
    /**
     * Callback for every dialog shown here except the proxy authorization dialog.
     */
    private StatusListener listener;
    /**
     * Null until setResultListener runs; the proxy dialog skips its click report while it holds
     * null.
     */
    private OnDialogResultListener resultListener;

    /**
     * Receives the DialogInterface button constant and the builderId the proxy dialog was opened
     * with, so the caller can match the click to its request.
     */
    public interface OnDialogResultListener {
        void onDialogButtonClick(int which, long builderId);
    }

    public DialogPresenter(final FragmentActivityProvider activityProvider, final StatusListener parentListener) {
        this.activityProvider = activityProvider;
        this.listener = parentListener;
    }

    @Override
    public void setResultListener(OnDialogResultListener listenerC) {
        this.resultListener = listenerC;
    }

    @Override
    public void showInputPasswordDialog(final Bundle passwordDiagArgs) {
        logger.trace("");
        final FragmentManager fm = activityProvider.getActivity().getSupportFragmentManager();
        // An attached password dialog, including one the system restored, is kept as is and the
        // new arguments are dropped.
        final DialogFragment pwdDiag = (DialogFragment) fm.findFragmentByTag("InputPasswordDialog");
        if (pwdDiag != null) {
            return;
        }
        final DialogFragment diag = new SecurityCodeDialog();
        diag.setCancelable(false);
        DeviceInfo2 info = PolicyManager.getInstance().getPolicy();
        // The security code field is hidden only when the policy defines saveCredential at all and
        // explicitly sets saveSecurityCode to false; a missing policy or a null saveSecurityCode
        // keeps it visible.
        if (info != null && info.getPolicy() != null && info.getPolicy().getSecurityControl() != null) {
            SecurityControl control = info.getPolicy().getSecurityControl();
            if (control.getSaveCredential() != null) {
                if (Boolean.FALSE.equals(control.getSaveSecurityCode())) {
                    // The flag is written into the caller's own Bundle, which is then applied
                    // below together with the caller's other keys.
                    if (passwordDiagArgs != null) {
                        passwordDiagArgs.putBoolean("hideSecurityCode", true);
                    } else {
                        // With no caller arguments, a fresh bundle carries only the hide flag; the
                        // null check below then leaves it in place.
                        final Bundle hideArgs = new Bundle();
                        hideArgs.putBoolean("hideSecurityCode", true);
                        diag.setArguments(hideArgs);
                    }
                }
            }
        }
        if (passwordDiagArgs != null) {
            diag.setArguments(passwordDiagArgs);
        }
        ((SecurityCodeDialog) diag).setListener(listener);
        // DialogFragment.show commits a transaction and can throw, for example
        // IllegalStateException after the activity saved its state; the error is only logged and
        // no dialog appears.
        try {
            diag.show(fm, "InputPasswordDialog");
            fm.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showInputPwdDialog exception:\n", e);
        }
    }

    @Override
    public void showInputOscDialog(final Bundle oscDiagArgs) {
        logger.trace("");
        final FragmentManager fm = activityProvider.getActivity().getSupportFragmentManager();
        final DialogFragment oscDiag = (DialogFragment) fm.findFragmentByTag("InputOscDialog");
        if (oscDiag != null) {
            return;
        }
        // hideDomain becomes true only when saveCredential is explicitly false; a missing policy
        // or a null value leaves the domain field shown.
        boolean hideDomain = false;
        DeviceInfo2 info = PolicyManager.getInstance().getPolicy();
        if (info != null && info.getPolicy() != null && info.getPolicy().getSecurityControl() != null) {
            SecurityControl control = info.getPolicy().getSecurityControl();
            if (control.getSaveCredential() != null) {
                if (control.getSaveCredential() == false) {
                    hideDomain = true;
                }
            }
        }
        OscLoginDialog.OscLoginArgs oscloginArge = new OscLoginDialog.OscLoginArgs()
                .withHideDomain(hideDomain)
                .withCancelable(false)
                .withCanceledOnTouchOutside(false);
        // Only keys present in the bundle are copied, so a missing builderId, hintType or server
        // leaves the builder's defaults; the server is looked up under the ServerBean simple class
        // name.
        if (oscDiagArgs != null) {
            if (oscDiagArgs.containsKey("builderId")) {
                oscloginArge.withBuilderId(oscDiagArgs.getLong("builderId"));
            }
            if (oscDiagArgs.containsKey("hintType")) {
                oscloginArge.withErrorType(oscDiagArgs.getInt("hintType"));
            }
            if (oscDiagArgs.containsKey(ServerBean.class.getSimpleName())) {
                oscloginArge.withServer((ServerBean) oscDiagArgs.getSerializable(ServerBean.class.getSimpleName()));
            }
        }
        final DialogFragment diag = oscloginArge.createFragment();
        ((OscLoginDialog) diag).setListener(listener);
        try {
            diag.show(fm, "InputOscDialog");
            fm.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showOscDialog exception:\n", e);
        }
    }

    @Override
    public void showErrorDialog(String diagMessage) {
        // The title is always the oobe_logintimeout_diag_title resource, an empty or null message
        // falls back to api_err_diag_desc, and the dialog goes through the variant with action
        // 110.
        final String diagTitle = activityProvider.getActivity().getString(R.string.oobe_logintimeout_diag_title);
        diagMessage = TextUtils.isEmpty(diagMessage) ? activityProvider.getActivity().getString(R.string.api_err_diag_desc) : diagMessage;
        showFailedDialogWithLogout(diagTitle, diagMessage);
    }

    @Override
    public void showInputPscDialog(final Bundle oscDiagArgs) {
        logger.trace("");
        final FragmentManager fm = activityProvider.getActivity().getSupportFragmentManager();
        // Same flow as the password dialog, but the caller's arguments pass through unchanged with
        // no policy check.
        final DialogFragment oscDiag = (DialogFragment) fm.findFragmentByTag("InputPscDialog");
        if (oscDiag != null) {
            return;
        }
        final DialogFragment diag = new InputPscDialog();
        diag.setCancelable(false);
        if (oscDiagArgs != null) {
            diag.setArguments(oscDiagArgs);
        }
        ((InputPscDialog) diag).setListener(listener);
        try {
            diag.show(fm, "InputPscDialog");
            fm.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showPscDialog exception:\n", e);
        }
    }

    @Override
    public void showFailedDialog(String diagTitle, String diagMsg, long builderId) {
        final Bundle bundle = new Bundle();
        bundle.putString("title", diagTitle);
        bundle.putString("message", diagMsg);
        bundle.putLong("builderId", builderId);
        final FragmentManager fm = activityProvider.getActivity().getSupportFragmentManager();
        DialogFragment diag = (DialogFragment) fm.findFragmentByTag("DIALOG_FAILED_TAG");
        if (diag != null) {
            ConfirmDialogFragment fragment = ((ConfirmDialogFragment) diag);
            fragment.setDialogTitle(diagTitle);
            fragment.updateTitle(diagMsg);
            return;
        }
        diag = new ConfirmDialogFragment();
        diag.setArguments(bundle);
        diag.setCancelable(false);
        ((ConfirmDialogFragment) diag).setCallback(listener);
        ((ConfirmDialogFragment) diag).setAction(105);

        try {
            diag.show(fm, "DIALOG_FAILED_TAG");
            fm.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showFailedDialog exception:\n", e);
        }
    }

    /**
     * Unlike showFailedDialog, no builderId goes into the arguments, and an existing dialog also
     * gets its callback and action 110 applied again.
     */
    private void showFailedDialogWithLogout(String diagTitle, String diagMsg) {
        final Bundle bundle = new Bundle();
        bundle.putString("title", diagTitle);
        bundle.putString("message", diagMsg);
        final FragmentManager fm = activityProvider.getActivity().getSupportFragmentManager();
        DialogFragment diag = (DialogFragment) fm.findFragmentByTag("FailedDialogWithLogoutTag");
        if (diag != null) {
            ConfirmDialogFragment fragment = ((ConfirmDialogFragment) diag);
            fragment.setDialogTitle(diagTitle);
            fragment.updateTitle(diagMsg);
            fragment.setCallback(listener);
            fragment.setAction(110);
            return;
        }
        diag = new ConfirmDialogFragment();
        diag.setArguments(bundle);
        diag.setCancelable(false);
        ((ConfirmDialogFragment) diag).setCallback(listener);
        ((ConfirmDialogFragment) diag).setAction(110);
        try {
            diag.show(fm, "FailedDialogWithLogoutTag");
            fm.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showFailedDialogWithLogout exception:\n", e);
        }
    }

    @Override
    public void showInvalidSessionCodeDialog(final String diagTitle, final String diagMsg, long builderId) {
        final Bundle bundle = new Bundle();
        bundle.putString("title", diagTitle);
        bundle.putString("message", diagMsg);
        bundle.putLong("builderId", builderId);

        final FragmentManager fm = activityProvider.getActivity().getSupportFragmentManager();

        DialogFragment diag = (DialogFragment) fm.findFragmentByTag("INVALID_SESSION_CODE_DIALOG_TAG");

        if (diag != null) {
            ((ConfirmDialogFragment) diag).setDialogTitle(diagTitle);
            ((ConfirmDialogFragment) diag).updateTitle(diagMsg);
            ((ConfirmDialogFragment) diag).setCallback(listener);
            ((ConfirmDialogFragment) diag).setAction(105);
            return;
        }

        diag = new ConfirmDialogFragment();
        diag.setArguments(bundle);
        diag.setCancelable(false);
        ((ConfirmDialogFragment) diag).setCallback(listener);
        ((ConfirmDialogFragment) diag).setAction(105);

        try {
            diag.show(fm, "INVALID_SESSION_CODE_DIALOG_TAG");
            fm.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showInvalidSessionCodeDialog exception:\n", e);
        }
    }

    /**
     * Forwards each button click, after the parent fragment has handled it, to the result listener
     * together with the builderId. requireArguments makes the arguments mandatory: creating the
     * dialog without them throws IllegalStateException in onCreateDialog.
     */
    public static class ProxyAuthorizationDialog extends ProxyAuthDialogFragment {
        private OnDialogResultListener resultListener;
        private long builderId;

        public void setResultListener(OnDialogResultListener listenerC) {
            resultListener = listenerC;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read from the arguments rather than passed through a setter, so a fragment the
            // system recreates gets it back from its saved arguments.
            builderId = this.requireArguments().getLong("builderId");
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The parent's handling runs first; with no listener set, the click stops there.
            super.onClick(dialog, which);
            if (resultListener != null) {
                resultListener.onDialogButtonClick(which, builderId);
            }
        }
    }

    @Override
    public void showProxyAuthorizationDialog(long builderId) {
        try {
            final FragmentManager fm = activityProvider.getActivity().getSupportFragmentManager();
            final DialogFragment proxyAuthDialog = (DialogFragment) fm.findFragmentByTag("SessionProxyAuthorizationDialogFragment");
            if (proxyAuthDialog != null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putLong("builderId", builderId);
            final DialogFragment diag = new ProxyAuthorizationDialog();
            diag.setArguments(bundle);
            ((ProxyAuthorizationDialog) diag).setResultListener(resultListener);
            diag.show(fm, "SessionProxyAuthorizationDialogFragment");
            fm.executePendingTransactions();

        } catch (final Exception e) {
            logger.error("Show ProxyDialog exception:\n", e);
        }
    }

    @Override
    public void showProgressDialog(String title, String message, String negativeText, long builderId) {
        logger.trace("id:{}", builderId);
        final FragmentActivity act = activityProvider.getActivity();
        if (act == null) {
            logger.warn("showProgressDialog activity have not bind yet");
            return;
        }
        if (message == null) {
            message = act.getString(R.string.connecting);
        }
        if (negativeText == null) {
            negativeText = act.getString(R.string.cancel_button);
        }
        if (title == null) {
            title = "";
        }
        final FragmentManager fm = act.getSupportFragmentManager();
        final DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("DIALOG_CONNECTION_PROGRESS_TAG");
        if (dialog != null) {
            final MessageDialogFragment progressDialog = (MessageDialogFragment) dialog;
            progressDialog.setMessage(message);
        } else {
            final Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", message);
            bundle.putString("NegativeButton", negativeText);
            // The builder id is stored under "id" here, while the other dialogs use "builderId".
            bundle.putLong("id", builderId);
            final DialogFragment progressdiag = new MessageDialogFragment();
            progressdiag.setCancelable(false);
            progressdiag.setArguments(bundle);
            ((MessageDialogFragment) progressdiag).setCallback(listener);
            try {
                progressdiag.show(fm, "DIALOG_CONNECTION_PROGRESS_TAG");
                fm.executePendingTransactions();
            } catch (Exception e) {
                logger.error("showProgressDialog exception:\n", e);
            }
        }
    }

    @Override
    public void dismissDialog(String tag) {
        logger.trace("tag:{}", tag);
        try {
            final DialogFragment dialog = (DialogFragment) activityProvider.getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            if (dialog != null) {
                dialog.dismiss();
                if (dialog.isAdded()) {
                    activityProvider.getActivity().getSupportFragmentManager().beginTransaction().remove(dialog).commit();
                }
            } else {
                logger.trace("can't find fragment tag:{}", tag);
            }
        } catch (Exception e) {
            logger.error("dismissDialog exception:\n", e);
        }
    }

    @Override
    public void restoreDialogListeners(Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState == null) {
            return;
        }
        final FragmentManager fm = activityProvider.getActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("INVALID_SESSION_CODE_DIALOG_TAG");
        if (fragment != null) {
            ((ConfirmDialogFragment) fragment).setCallback(listener);
            ((ConfirmDialogFragment) fragment).setAction(105);
        }
        fragment = fm.findFragmentByTag("DIALOG_FAILED_TAG");
        if (fragment != null) {
            ((ConfirmDialogFragment) fragment).setCallback(listener);
            ((ConfirmDialogFragment) fragment).setAction(105);
        }
        fragment = fm.findFragmentByTag("SessionProxyAuthorizationDialogFragment");
        if (fragment != null) {
            ((ProxyAuthorizationDialog) fragment).setResultListener(resultListener);
        }
        fragment = fm.findFragmentByTag("FailedDialogWithLogoutTag");
        if (fragment != null) {
            ((ConfirmDialogFragment) fragment).setCallback(listener);
            ((ConfirmDialogFragment) fragment).setAction(110);
        }
        fragment = fm.findFragmentByTag("InputOscDialog");
        if (fragment != null) {
            ((OscLoginDialog) fragment).setListener(listener);
        }
        fragment = fm.findFragmentByTag("InputPscDialog");
        if (fragment != null) {
            ((InputPscDialog) fragment).setListener(listener);
        }
        fragment = fm.findFragmentByTag("InputPasswordDialog");
        if (fragment != null) {
            ((SecurityCodeDialog) fragment).setListener(listener);
        }
        fragment = fm.findFragmentByTag("DIALOG_CONNECTION_PROGRESS_TAG");
        if (fragment != null) {
            ((MessageDialogFragment) fragment).setCallback(listener);
        }
    }

    @Override
    public void showToast(final String message, int resid) {
        String message3 = message;
        if (TextUtils.isEmpty(message) && resid != 0) {
            try {
                message3 = activityProvider.getActivity().getString(resid);
            } catch (Exception e) {
                logger.error("get string error : \n", e);
            }
        }
        Toast.makeText(activityProvider.getActivity(), message3, Toast.LENGTH_LONG).show();
    }

    @Override
    public void dismissProgressDialog() {
        logger.trace("");
        final DialogFragment dialog = (DialogFragment) activityProvider.getActivity().getSupportFragmentManager().findFragmentByTag("DIALOG_CONNECTION_PROGRESS_TAG");
        if (null != dialog && dialog.isVisible()) {
            dialog.dismiss();
        }
    }

}
