/*
 * Screen for entering a verification code and submitting it through a LoginViewModel shared at
 * activity scope. The login button and the Enter key both lead to onClick, which checks the
 * network and the input before calling loginWithCredentials. Each Resource the view model
 * publishes arrives in handleLoginState. There it shows or dismisses the progress dialog, toggles
 * the button, routes errors to an inline message or a dialog, or moves on to the main activity.
 * Dialogs are found by fixed tags, so after recreation their click listeners are reattached from
 * onCreate.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.databinding.Portal2svLoginBinding;
import com.galsario.remote.dialog.AlertDialogFragment;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.login2.LoginResult;
import com.galsario.remote.login2.LoginViewModel;
import com.galsario.remote.login2.LoginViewModelFactory;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.selection.TextValidator;
import com.galsario.remote.utils.NetworkUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginFragment extends Fragment implements View.OnClickListener, Observer<Resource<LoginResult>> {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Obtained with the activity as owner, so every fragment of the same activity that asks for
     * LoginViewModel gets this same instance and its state outlives this fragment.
     */
    private LoginViewModel loginViewModel;

    private Portal2svLoginBinding binding;

    /**
     * Optional hint text from the arguments; when non-empty it replaces the message2sv text,
     * otherwise it is null.
     */
    private String securityHintTag;

    private AppPreferences preferences = null;

    /**
     * Written only by the TextValidator in initViews; it gates button enabling, the Enter shortcut
     * and the credential call in onClick.
     */
    private boolean hasValidInput = false;

    @Override
    public void onChanged(Resource<LoginResult> result) {
        handleLoginState(result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            securityHintTag = getArguments().getString("BUNDLE_SECURITY_HINT_TAG");
        } else {
            securityHintTag = null;
        }

        RemoteApp app = (RemoteApp) requireActivity().getApplication();
        // The factory is consulted only when the activity has no LoginViewModel yet; later calls
        // return the existing one.
        loginViewModel = new ViewModelProvider(
                requireActivity(),
                new LoginViewModelFactory(
                        app.getAppConfig(),
                        app.getLookupClient(),
                        app.getLoginDataManager()
                )
        ).get(LoginViewModel.class);

        // The dialogs keep their listeners only in plain fields, so dialogs restored by the
        // FragmentManager come back without them until they are reattached here.
        if (savedInstanceState != null) {
            restoreDialogListeners(savedInstanceState);
        }
    }

    /**
     * Cancel on the progress dialog switches the view model to offline login rather than just
     * closing the dialog.
     */
    private final DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            loginViewModel.loginOffline();
        }
    };

    /**
     * Retry after proxy credentials are entered replays a login-button click, which re-reads the
     * code and re-checks the network.
     */
    private final DialogInterface.OnClickListener retryClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            binding.loginButton.performClick();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");

        try {
            // If the host is not a PortalActivity, the cast throws, the trace is printed, and the
            // view is still inflated without a back listener.
            PortalActivity bindingActivity = ((PortalActivity) requireActivity());

            bindingActivity.setBackPressedListener(new PortalActivity.BackPressedListener() {
                @Override
                public void onBackRequested() {
                    // Back first asks the view model for cloud login, then pops the back stack.
                    if (loginViewModel != null) {
                        loginViewModel.loginCloud();
                    }
                    getParentFragmentManager().popBackStack();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        binding = Portal2svLoginBinding.inflate(inflater);
        return binding.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be created before initViews, which reads the trust-device flag from it.
        preferences = new AppPreferences(requireActivity());
        initViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.trace("");
        // From here on the views are gone; methods that use binding must not run until the next
        // onCreateView.
        binding = null;

        try {
            PortalActivity bindingActivity = ((PortalActivity) requireActivity());
            // Clears the back listener so the activity stops calling into this fragment once its
            // view is destroyed.
            bindingActivity.setBackPressedListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reverts the action bar change made in onActivityCreated(): the up arrow is shown there and
        // hidden here.
        ActionBar bar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // Observation is tied to getViewLifecycleOwner(), and each Resource arrives through onChanged.
        loginViewModel.result.observe(getViewLifecycleOwner(), this);

        // Shows the up arrow without a title; onDestroyView hides it again.
        ActionBar bar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initViews(@NonNull View view) {
        // Starts from the saved preference, and each toggle is written back at once, independent
        // of any login attempt.
        binding.trustDeviceCheckbox.setChecked(preferences.getTrustDevice());
        binding.trustDeviceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setTrustDevice(isChecked);
            }
        });

        if (!TextUtils.isEmpty(securityHintTag)) {
            binding.message2sv.setText(securityHintTag);
        }

        binding.loginButton.setOnClickListener(this);
        // The validator attaches itself to the edit text. Trimmed text must be non-empty, so "  "
        // is invalid and " 123 " is valid, and each change of validity re-evaluates the button.
        new TextValidator<String>(binding.codeLayout.getEditText()) {
            @Override
            protected boolean isValid(String text) {
                return text.trim().length() > 0;
            }

            @Override
            protected void onValidChanged(boolean state) {
                hasValidInput = state;
                LoginFragment.this.updateLoginButton();
            }
        };

        binding.codeLayout.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consume = false;
                // pressed enter
                if (keyCode == KeyEvent.KEYCODE_ENTER && (KeyEvent.ACTION_UP == event.getAction())) {
                    // Enter on key-up is always consumed, even with invalid input, so the key does
                    // nothing else in the field; it clicks login only when the input is valid.
                    consume = true;
                    if (hasValidInput) {
                        binding.loginButton.performClick();
                    }
                }
                return consume;
            }
        });
    }

    public void onClick(View v) {

        if (requireActivity() == null) {
            logger.warn("Activity had detached");
            return;
        }
        // Hides the soft keyboard before any dialog or navigation that may follow.
        final InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.login_btn:
                logger.trace("SIGIN/SIGOUT");
                // Feature state is cleared at every press, before the network check, so it is
                // cleared even when the attempt is aborted.
                FeatureViewModel.getInstance().clear();

                if (NetworkUtils.isNetworkAvailable(requireActivity().getApplicationContext())) {
                    if (hasValidInput) {
                        // Sends the trimmed code and the current trust-device choice. With the
                        // network up but invalid input, nothing else happens.
                        loginViewModel.loginWithCredentials(
                                binding.codeLayout.getEditText().getText().toString().trim(),
                                binding.trustDeviceCheckbox.isChecked()
                        );

                    }
                } else {
                    // network is not available
                    logger.warn("network is not available, abort login");
                    showLoginFailedDialog(
                            getString(R.string.oobe_login_2sv_err_title),
                            getString(R.string.oobe_login_diag_err_text));
                }

                break;
        }

    }

    /**
     * Dismisses the dialog under the tag if present; any exception, including a failed cast, is
     * swallowed.
     */
    private void dismissDialog(String tag) {
        try {
            final DialogFragment dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the same tags that showProxyAuthDialog and showProgressDialog use, so only dialogs
     * created by this fragment are matched.
     */
    private void restoreDialogListeners(Bundle savedInstanceState) {
        logger.trace("");
        if (savedInstanceState == null) return;

        FragmentManager fm = getParentFragmentManager();

        final DialogFragment fd1 = (DialogFragment) fm.findFragmentByTag("ProxyAuthorizationDialogFragment");
        if (fd1 != null) {
            ((ProxyAuthDialogFragment) fd1).setListener(retryClickListener);
        }

        final DialogFragment fd2 = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");
        if (fd2 != null) {
            ((ProgressDialogFragment) fd2).setNegativeListener(cancelClickListener);
        }
    }

    public void updateLoginButton() {
        if (hasValidInput) {
            // Valid input also clears any error set by showPasswordError.
            binding.codeLayout.setError(null);
            binding.codeLayout.setErrorEnabled(false);
            setLoginButtonEnabled(true);
        } else {
            setLoginButtonEnabled(false);
        }
    }

    public void showPasswordError(String errorMessage) {
        // A null or empty message leaves the current error in place.
        if (!TextUtils.isEmpty(errorMessage)) {
            binding.codeLayout.setError(errorMessage);
        }
    }

    public void showLoginFailedDialog(@Nullable String title, @NonNull String errorMessage) {
        if (requireActivity() == null) {
            return;
        }
        try {
            // An existing failure dialog is reused by updating its title and message, so repeated
            // errors never stack dialogs.
            DialogFragment fd = (DialogFragment) getParentFragmentManager().findFragmentByTag("2sv_failed_dialog");
            if (fd != null) {
                ((AlertDialogFragment) fd).setTitle(title);
                ((AlertDialogFragment) fd).setMessage(errorMessage);
            } else {
                AlertDialogFragment afd = new AlertDialogFragment.Builder()
                        .setTitle(title)
                        .setMessage(errorMessage)
                        .setEnableLink(true)
                        .setCancelable(true)
                        .build();
                afd.show(getParentFragmentManager(), "2sv_failed_dialog");
                // Runs the show transaction now so the tag lookup above finds this dialog on the
                // very next call.
                getParentFragmentManager().executePendingTransactions();
            }
        } catch (Exception ex) {
            logger.error("showLoginFailedDialog exception:\n", ex);
        }
    }

    public void startMainActivity() {
        ((PortalActivity) requireActivity()).startMain();
    }

    public void showProgressDialog(String msg) {
        if (requireActivity() == null) return;
        try {
            FragmentManager fm = getParentFragmentManager();
            // At most one progress dialog exists; repeated LOADING states leave the current one
            // alone.
            final DialogFragment fd = (DialogFragment) fm.findFragmentByTag("ProgressDialogFragment");
            if (fd != null) {
                logger.trace("still show, go skip");
                return;
            }

            Bundle args = new Bundle();
            args.putString("message",
                    getString(R.string.oobe_login_diag_title));
            args.putString("NegativeButton", getString(R.string.cancel_button));

            final ProgressDialogFragment pfd = new ProgressDialogFragment();
            pfd.setNegativeListener(cancelClickListener);
            pfd.setArguments(args);
            // Not cancelable, so it closes only through dismissProgressDialog or its negative
            // button, which triggers offline login.
            pfd.setCancelable(false);
            pfd.show(fm, "ProgressDialogFragment");
            // Commits immediately so a following LOADING finds the dialog by tag instead of adding
            // a second one.
            fm.executePendingTransactions();
        } catch (Exception ex) {
            logger.error("showProgressDialog exception:\n", ex);
        }

    }

    public void showProxyAuthDialog() {
        try {
            final FragmentManager fm = getParentFragmentManager();
            final DialogFragment fd = (DialogFragment) fm.findFragmentByTag("ProxyAuthorizationDialogFragment");
            if (fd != null) {
                logger.warn("Fragment TAG:{} still in showing, skip", "ProxyAuthorizationDialogFragment");
                return;
            }

            final ProxyAuthDialogFragment afd = new ProxyAuthDialogFragment();
            // On OK the dialog stores the credentials and then replays the login click through
            // retryClickListener.
            afd.setListener(retryClickListener);
            afd.show(fm, "ProxyAuthorizationDialogFragment");
        } catch (Exception ex) {
            logger.error("Show ProxyDialog exception:\n", ex);
        }
    }

    public void dismissProgressDialog() {
        logger.trace("");
        dismissDialog("ProgressDialogFragment");
    }

    /**
     * Maps each status to UI: INIT goes back, ERROR and CANCEL close the progress dialog and
     * re-enable the button, SUCCESS opens the main activity, and LOADING shows progress and
     * disables the button. A null result is ignored.
     */
    public void handleLoginState(Resource<LoginResult> result) {
        logger.trace("{}", result);
        if (result == null) return;

        switch (result.status) {
            case INIT:
                requireActivity().onBackPressed();
                break;
            case ERROR:
                dismissProgressDialog();
                setLoginButtonEnabled(true);
                handleLoginError(result);
                break;
            case CANCEL:
                dismissProgressDialog();
                setLoginButtonEnabled(true);
                break;
            case SUCCESS:
                dismissProgressDialog();
                startMainActivity();
                break;
            case LOADING:
                showProgressDialog(null);
                setLoginButtonEnabled(false);
                break;
        }
    }

    private void handleLoginError(@NonNull Resource<LoginResult> result) {
        // Without data only the resource message can be shown, in the generic failure dialog.
        if (result.data == null) {
            showLoginFailedDialog(null, result.message);
            return;
        }

        // Kind 102 becomes an inline field error and kind 2 opens the proxy dialog. Any other kind
        // shows host and port, e.g. host h and port 443 give "h(443)".
        switch (result.data.kind) {
            case 102:
                showPasswordError(result.data.getMessage());
                break;
            case 2:
                showProxyAuthDialog();
                break;
            default:
                showLoginFailedDialog(
                        null,
                        result.data.getHost() + "(" + result.data.getPort() + ")");
                break;
        }
    }

    private void setLoginButtonEnabled(boolean value) {
        // Both flags are set so the button neither looks active nor reacts to clicks when
        // disabled.
        binding.loginButton.setEnabled(value);
        binding.loginButton.setClickable(value);
    }
}
