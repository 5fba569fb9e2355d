/*
 * Runs a password-reset screen: it takes an email address, validates it as it is typed, and
 * submits it as a ResetPwArgument through LoginViewModel. onCreate builds the view model and
 * subscribes the fragment to its result LiveData. onCreateView wires the submit button, the
 * validator, the Enter key and back handling. Every observed Resource goes through handleState,
 * which toggles the submit button and progress dialog, and then shows a confirmation, a failure
 * message, a proxy-authentication dialog or a certificate dialog. The proxy and certificate
 * dialogs retry by clicking submit again. Dialogs are looked up by tag, so repeated calls do not
 * stack copies.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.databinding.PortalForgotPwdBinding;
import com.galsario.remote.dialog.AlertDialogFragment;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.dialog.SslCertDialog;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.lookup.LookupClientImpl;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.resetpw.LoginOption;
import com.galsario.remote.resetpw.ResetPwArgument;
import com.galsario.remote.resetpw.ResetPwResult;
import com.galsario.remote.resetpw.ResetPwViewModelFactory;
import com.galsario.remote.login.viewmodel.LoginViewModel;
import com.galsario.remote.selection.TextValidator;
import com.galsario.remote.utils.EmailValidator;
import com.galsario.remote.utils.NetworkUtils;

import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetPasswordFragment extends Fragment implements Observer<Resource<ResetPwResult>> {

    /**
     * ERR_NONE is the state before any validation; ERR_TOO_SHORT covers null or blank input. Only
     * ERR_OK enables submit.
     */
    enum ErrorType {
        ERR_NONE,
        ERR_TOO_SHORT,
        ERR_BAD_FORMAT,
        ERR_OK
    }

    private final Logger log = LoggerFactory.getLogger("ST-Remote");

    private PortalForgotPwdBinding binding;

    private LoginViewModel viewModel;

    /**
     * Written by the validator and read by the Enter key handler, so Enter only submits an address
     * that passed validation.
     */
    private boolean emailValid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.trace("");

        final RemoteApp remoteApp = (RemoteApp) requireActivity().getApplication();
        // The factory supplies the app config and lookup client to the view model. Through
        // ViewModelProvider the instance is scoped to this fragment and survives configuration
        // changes.
        final ResetPwViewModelFactory factory = new ResetPwViewModelFactory(remoteApp.getAppConfig(), remoteApp.getLookupClient());

        viewModel = new ViewModelProvider(this, factory).get(LoginViewModel.class);

        // After recreation, the fragment manager may restore a proxy-auth dialog whose listener
        // was lost, so the listener is reattached here.
        if (savedInstanceState != null) {
            restoreProxyAuthListener(savedInstanceState);
        }

        // The fragment is both lifecycle owner and observer, so every result reaches onChanged
        // while the fragment is started.
        viewModel.result.observe(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.trace("");

        binding = PortalForgotPwdBinding.inflate(inflater);

        binding.progressBar.setVisibility(View.GONE);

        // Submit starts disabled and is enabled only when the validator reaches ERR_OK.
        setSubmitEnabled(false);

        binding.forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.trace("");
                if (requireActivity() == null) {
                    log.warn("Activity had detached");
                    return;
                }

                // The soft keyboard is hidden before any dialog can appear.
                final InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Without a network, a failure dialog is shown and no request is sent.
                if (!NetworkUtils.isNetworkAvailable(requireActivity().getApplicationContext())) {
                    log.warn("network is not available, abort reset password");
                    showFailedDialog(getString(R.string.oobe_reset_dialog_fail),getString(R.string.oobe_login_diag_err_text));

                } else {
                    AppPreferences appPreferences = new AppPreferences(ResetPasswordFragment.this.requireActivity());

                    // Global lookup is turned off and the lookup version is fixed to the given
                    // string.
                    LoginOption option = new LoginOption.Builder()
                            .setGlobalLookUp(false)
                            .setLookupVersion("3.4.9.0")
                            .build();

                    // The address is trimmed and lowercased, so input that differs only in case or
                    // surrounding spaces maps to the same account.
                    final AccountItem myAccount = new AccountItem.Builder()
                            .setAccount(binding.emailLayout.getEditText().getText().toString().trim().toLowerCase())
                            .setRemember(true)
                            .build();

                    ResetPwArgument arguments = new ResetPwArgument.Builder()
                            .setAccount(myAccount)
                            .setOption(option)
                            .build();

                    // The outcome arrives asynchronously through onChanged, starting with LOADING.
                    viewModel.login(arguments);
                }
            }
        });


        // isValid checks in order: null or blank input gives ERR_TOO_SHORT, input failing
        // EmailValidator gives ERR_BAD_FORMAT, and anything else gives ERR_OK. emailValid is
        // cleared first, so any failing branch leaves it false.
        final TextValidator<String> emailValidator = new TextValidator<String>(binding.emailLayout.getEditText()) {
            private ErrorType errorType = ErrorType.ERR_NONE;


            // updateError runs only when the type actually changes, so repeated input with the
            // same outcome does not touch the layout again.
            private void setErrorType(ErrorType newType) {
                if (errorType != newType) {
                    errorType = newType;
                    updateError();
                }
            }

            @Override
            protected boolean isValid(String input) {
                emailValid = false;
                if (input == null) {
                    setErrorType(ErrorType.ERR_TOO_SHORT);
                    return false;
                }

                String email = input.trim();

                if (email.length() == 0) {
                    setErrorType(ErrorType.ERR_TOO_SHORT);
                    return false;
                }

                if (!EmailValidator.isValid(email)) {
                    setErrorType(ErrorType.ERR_BAD_FORMAT);
                    return false;
                }

                setErrorType(ErrorType.ERR_OK);
                emailValid = true;
                return true;
            }

            // Only ERR_BAD_FORMAT shows an error message. Blank input disables submit silently,
            // without showing an error.
            private void updateError() {
                log.trace("err:{}", errorType);
                switch (errorType) {
                    case ERR_OK:
                        binding.emailLayout.setError(null);
                        binding.emailLayout.setErrorEnabled(false);
                        setSubmitEnabled(true);
                        break;
                    case ERR_BAD_FORMAT:
                        binding.emailLayout.setError(ResetPasswordFragment.this.getString(R.string.portal_forgot_email_error));
                        setSubmitEnabled(false);
                        break;
                    // Covers ERR_NONE and ERR_TOO_SHORT.
                    default:
                        binding.emailLayout.setError(null);
                        binding.emailLayout.setErrorEnabled(false);
                        setSubmitEnabled(false);
                        break;
                }
            }

            @Override
            protected void onFocusChanged(boolean isOnFocused) {

            }
        };

        binding.emailLayout.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // The Enter key-up event is always consumed, but clicks submit only when the
                // address is valid. Enter key-down and every other key return false and pass
                // through.
                if (i == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                    if (emailValid) {
                        binding.forgotButton.performClick();
                    }

                    return true;
                }
                return false;
            }
        });

        // The cast fails when the host is not a PortalActivity; the exception is then logged and
        // no back handling is installed. When installed, back pops this fragment from the parent
        // back stack.
        try {
            ((PortalActivity)requireActivity()).setBackPressedListener(new PortalActivity.BackPressedListener() {
                @Override
                public void onBackRequested() {
                    popBackStack();
                }
            });
        } catch (Exception e) {
            log.warn("setOnBackPressedListener exception:\n", e);
        }

        return binding.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the title and shows the up arrow while this screen is shown; onDestroyView turns
        // the arrow off again.
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void handleCertificates(X509Certificate[] acceptedCerts) {
        // The sign-in screen's trust flow: accepting trusts the first certificate of the chain as
        // it does, then submits again; rejecting leaves the ended request as it is.
        if (acceptedCerts == null || acceptedCerts.length == 0) {
            return;
        }
        try {
            FragmentManager fragmentManager = getParentFragmentManager();
            // A certificate dialog that is already showing is left alone, rather than stacking a
            // second one.
            if (fragmentManager.findFragmentByTag("DIALOG_SSL_CERT_TAG") != null) {
                return;
            }
            SslCertDialog dialogFragment = new SslCertDialog.CertData()
                    .setCancelable(false)
                    .setTitleRes(R.string.ssl_certificate_warning_title)
                    .setCertificates(acceptedCerts)
                    .setHideDetails(false)
                    .setNegativeRes(R.string.ssl_cert_reject)
                    .setPositiveRes(R.string.ssl_cert_accept)
                    .newDialog();
            // Each acceptance stores the certificate under a unique alias, "login" plus the
            // current millisecond time. The store is saved and the SSL context reapplied before
            // submit is clicked, so the resent request uses the new trust.
            dialogFragment.setPositiveListener((dialog, which) -> {
                KeyStoreManager certStore = ((RemoteApp) requireActivity().getApplication()).getSdk();
                certStore.addTrustCertificate("login" + System.currentTimeMillis(), acceptedCerts[0]);
                new AppPreferences(requireActivity()).setHostNameVerifyEnabled(false);
                certStore.save();
                LookupClientImpl.applySslContext();
                binding.forgotButton.performClick();
            });
            dialogFragment.show(fragmentManager, "DIALOG_SSL_CERT_TAG");
            // Runs the show transaction at once, so an immediate second call finds the tag.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            log.error("showSSLCertDialog exception:\n", e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        log.trace("");

        // Releases the views; setSubmitEnabled and the validator reach views through binding.
        binding = null;

        // Clears the back listener installed in onCreateView, so back presses no longer pop this
        // fragment.
        try {
            ((PortalActivity)requireActivity()).setBackPressedListener(null);
        } catch (Exception e) {
            log.warn("setOnBackPressedListener exception:\n", e);
        }

        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onChanged(Resource<ResetPwResult> resource) {
        handleState(resource);
    }

    /**
     * The title argument is not read; the message always comes from the reset_pwd_diag_title
     * resource. The tag guard keeps a repeated LOADING from stacking progress dialogs.
     */
    private void showProgressDialog(String title) {
        if(requireActivity() == null){
            return;
        }
        try {

            FragmentManager fragmentManager = getParentFragmentManager();
            final DialogFragment prev = (DialogFragment)fragmentManager.findFragmentByTag("ProgressDialogFragment");
            if (prev != null) {
                log.trace("still show, go skip");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString(MESSAGE_STR, getString(R.string.reset_pwd_diag_title));
                    final ProgressDialogFragment proxyAuthDlg = new ProgressDialogFragment();

            proxyAuthDlg.setArguments(bundle);
            proxyAuthDlg.setCancelable(false);
            proxyAuthDlg.show(fragmentManager, "ProgressDialogFragment");
            fragmentManager.executePendingTransactions();

        } catch (Exception e) {
            log.error("showProgressDialog exception:\n", e);
        }

    }

    private void dismissProgressDialog() {
        dismissDialog("ProgressDialogFragment");
    }

    private void closeFragment() {
        popBackStack();
    }

    private static final String MESSAGE_STR = "message";

    private void showFailedDialog(String title, String err_str) {
        if(requireActivity() == null){
            return;
        }
        try {

            FragmentManager fragmentmanager = getParentFragmentManager();

            // Create and show the dialog.
            DialogFragment analogDlg = (DialogFragment)fragmentmanager.findFragmentByTag("forgot_pwd_failed_dialog");

            // When a failure dialog is already showing, its title and message are replaced instead
            // of opening another.
            if(analogDlg != null){
                ((AlertDialogFragment)analogDlg).setTitle(title);
                ((AlertDialogFragment)analogDlg).setMessage(err_str);
                return;
            }

            analogDlg = new AlertDialogFragment.Builder()
                    .setTitle(title)
                    .setMessage(err_str)
                    .setCancelable(true)
                    .setEnableLink(true)
                    .build();

            analogDlg.show(getParentFragmentManager(), "forgot_pwd_failed_dialog");

            fragmentmanager.executePendingTransactions();
        } catch (Exception e) {
            log.error("showFailedDialog exception:\n", e);
        }
    }

    /**
     * Kept in a field so the same listener can be reattached to a restored dialog. Confirming the
     * proxy dialog resubmits through the button.
     */
    private final DialogInterface.OnClickListener proxyAuthListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            binding.forgotButton.performClick();
        }
    };


    //
    // Dialog section
    //

    private void showProxyAuthDialog() {
        try {
            FragmentManager fragmentManager = getParentFragmentManager();
            Fragment prev = fragmentManager.findFragmentByTag("ProxyAuthorizationDialogFragment");
            if (prev != null) {
                log.warn("Fragment TAG:{} still in showing, skip", "ProxyAuthorizationDialogFragment");
                return;
            }

            DialogFragment proxyAuthDlg = new ProxyAuthDialogFragment();
            ((ProxyAuthDialogFragment)proxyAuthDlg).setListener(proxyAuthListener);
            proxyAuthDlg.show(fragmentManager, "ProxyAuthorizationDialogFragment");

        } catch (Exception e) {
            log.error("Show ProxyDialog exception:\n", e);
        }
    }

    private void showConfirmDialog() {
        if(requireActivity() == null){
            return;
        }
        try {
            FragmentManager fragmentmanager = getParentFragmentManager();

            // Create and show the dialog.
            DialogFragment analogDlg = (DialogFragment)fragmentmanager.findFragmentByTag("confirm_dialog");

            // Only one confirmation dialog is shown; its OK button dismisses it and pops this
            // fragment off the back stack.
            if(analogDlg != null){
                return;
            };

            analogDlg = new AlertDialogFragment.Builder()
                        .setTitle(getString(R.string.portal_forgot_confirm_title))
                        .setMessage(getString(R.string.portal_forgot_confirm_content))
                        .setCancelable(true)
                        .setEnableLink(false)
                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissDialog("confirm_dialog");
                                closeFragment();
                            }
                        })
                    .build();

            analogDlg.show(getParentFragmentManager(), "confirm_dialog");

            fragmentmanager.executePendingTransactions();
        } catch (Exception e) {
            log.error("showFailedDialog exception:\n", e);
        }
    }

    /**
     * SUCCESS also shows the confirmation dialog, while CANCEL only ends loading. Any other status
     * is ignored.
     */
    public void handleState(Resource<ResetPwResult> state) {
        log.trace("{}", state);

        // Submit stays disabled and the progress shows only while loading; every end state ends both.
        switch (state.status) {
            case LOADING:
                setSubmitEnabled(false);
                showProgressDialog(null);
                break;
            case ERROR:
                dismissProgressDialog();
                setSubmitEnabled(true);
                showError(state);
                break;
            case SUCCESS:
                dismissProgressDialog();
                showConfirmDialog();
                setSubmitEnabled(true);
                break;
            case CANCEL:
                dismissProgressDialog();
                setSubmitEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * A non-empty message from the resource always wins. Otherwise data.kind picks the reaction: 2
     * opens proxy auth, 100 shows server-not-found, 4 to 6 start the certificate flow, and
     * anything else shows host and port. For example, host h and port 443 give "h(443)". With
     * neither a message nor data, nothing is shown.
     */
    private void showError(Resource<ResetPwResult> state) {
        if (!TextUtils.isEmpty(state.message)) {
            showFailedDialog("", state.message);
            return;
        }

        ResetPwResult errorMessage = state.data;
        if (errorMessage == null) {
            return;
        }

        switch (errorMessage.kind) {
            case 2:
                showProxyAuthDialog();
                break;
            case 100:
                showFailedDialog("", getString(R.string.portal_not_found_server));
                break;
            case 4:
            case 5:
            case 6:
                handleCertificates(errorMessage.getCertificates());
                break;
            default:
                showFailedDialog("", errorMessage.getHost() + "(" + errorMessage.getPort() + ")");
                break;
        }
    }

    /**
     * A tag with no dialog is a no-op, and failures are only traced.
     */
    private void dismissDialog(String tag) {
        try {
            DialogFragment analogDlg = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (analogDlg != null) {
                analogDlg.dismiss();
            }
        } catch (Exception e) {
            log.trace("dismissDialog exception:\n", e);
        }
    }

    private void popBackStack() {
        try {
            getParentFragmentManager().popBackStack();

        } catch (Exception e) {
            log.warn("dismissFrag exception:\n", e);
        }
    }


    private void restoreProxyAuthListener(Bundle savedInstanceState) {
        log.trace("");
        if (null == savedInstanceState) {
            return;
        }
        // Only a dialog with the proxy tag gets the listener; with no such dialog nothing happens.
        DialogFragment proxyDlg = (DialogFragment) getParentFragmentManager().findFragmentByTag("ProxyAuthorizationDialogFragment");
        if (null != proxyDlg) {
            ((ProxyAuthDialogFragment) proxyDlg).setListener(proxyAuthListener);
        }
    }

    /**
     * set submit button enable / disable
     * @param isEnable is the button enable or not
     */
    private void setSubmitEnabled(boolean isEnable) {
        // Clickable is set together with enabled, so a disabled button also ignores performClick
        // from the Enter key and the retry listeners.
        binding.forgotButton.setEnabled(isEnable);
        binding.forgotButton.setClickable(isEnable);
    }
}
