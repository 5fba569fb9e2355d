/*
 * Runs the portal sign-in screen. It validates the gateway, account and password fields, collects
 * them through a FormController into a LoginArgument, and hands that to a shared LoginViewModel.
 * Results come back as Resource<LoginResult> values on that model's LiveData. onLoginStateChanged
 * routes them: the progress dialog, field locking, a retry after an SSL-certificate or proxy
 * prompt, a two-step or SSO screen in portal_content, an offline fallback, or the main screen.
 * Saved accounts appear in a drop-down popup fed by a UserViewModel observer. The needAutoLogin
 * flag survives recreation through the saved state and can be overridden by the launching intent.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.fulong.tracking.ApiTracker;
import com.galsario.fulong.util.UrlUtils;
import com.galsario.remote.adapter.AccountSwitchAdapter;
import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.bean.UserAccount;
import com.galsario.remote.databinding.PortalLoginBinding;
import com.galsario.remote.database.ProfileBuilder;
import com.galsario.remote.database.Toggle;
import com.galsario.remote.database.viewmodel.UserViewModel;
import com.galsario.remote.database.viewmodel.UserViewModelFactory;
import com.galsario.remote.dialog.AlertDialogFragment;
import com.galsario.remote.dialog.ProgressDialogFragment;
import com.galsario.remote.dialog.SslCertDialog;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.flavor.AbstractFlavorPolicy;
import com.galsario.remote.flavor.EnterpriseFlavorPolicy;
import com.galsario.remote.flavor.FlavorPolicyBuilder;
import com.galsario.remote.flavor.PortalFlavorPolicy;
import com.galsario.remote.login.FormController;
import com.galsario.remote.login2.AccountStore;
import com.galsario.remote.login2.LoginArgument;
import com.galsario.remote.login2.LoginOption;
import com.galsario.remote.login2.LoginResult;
import com.galsario.remote.login2.LoginViewModel;
import com.galsario.remote.login2.LoginViewModelFactory;
import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.lookup.LookupClientImpl;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.selection.TextValidator;
import com.galsario.remote.sso.SsoFragment;
import com.galsario.remote.utils.HashKeyUtils;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.widget.SwipeDeleteCallback;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the click listener for the login, forgot-password, login-mode, sign-up and trial
 * views. It also observes the login result LiveData, so onChanged is the single entry point for
 * login progress.
 */
public class PortalLoginFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener, Observer<Resource<LoginResult>> {
    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    /**
     * Trust store that acceptCertAndLogin adds a rejected server certificate to, taken from the
     * application's SDK object in onCreate.
     */
    private KeyStoreManager certStore;
    /**
     * Application-wide login data holder; it is also passed to the LoginViewModel factory, and
     * retryLogin stores the accepted target in it.
     */
    private SessionManager loginManager;

    /**
     * Wraps the three input fields, the stay-login checkbox, the account store and preferences;
     * its behavior object collects, saves and diffs the form. It is created in setupViews and
     * cleared in onDestroyView, so it only exists while the view does.
     */
    private FormController loginPresenter;
    private PortalLoginBinding binding;
    /**
     * Link data resolved from a view-action intent in handleIntent; when present, setupViews puts
     * the form into URI-launch mode.
     */
    private AppLinkInfo linkData;

    /**
     * Set only when tryAutoLogin presses the login button; onClick uses it so that only an
     * automatic login with unchanged form data asks to remember the account.
     */
    private boolean autoLoginTriggered;

    // used to handle the displayed list in account switch list
    private UserViewModel accountRepository;

    /**
     * Holds the login mode (0 or 1), the stay-login choice and the host-name verification switch
     * read by the login click.
     */
    private AppPreferences preferences;
    private AccountSwitchAdapter accountAdapter;
    /**
     * Drop-down of saved accounts under the account field, built in setupViews and refilled by the
     * account observer from onCreate.
     */
    private PopupWindow popupWindow;

    private LoginViewModel portalViewModel;

    /*
     * Whether an automatic login should still be tried
     */
    private boolean needAutoLogin = true;

    /**
     * Its pending callbacks are dropped in onPause.
     */
    private Handler handler = new Handler();

    /**
     * Used by the proxy authentication dialog, both when it is first shown and when restoreDialogs
     * reattaches it, so that finishing proxy setup retries the login.
     */
    private final DialogInterface.OnClickListener proxyAuthClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            /*
             * Click Login button again after proxy authentication setting is
             * done
             */
            binding.loginButton.performClick();
        }
    };

    /**
     * Cancel button of the progress dialog: it stops any further automatic attempt before asking
     * the view model for a cloud login.
     */
    private final DialogInterface.OnClickListener progressCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setNeedAutoLogin(false);

            portalViewModel.loginCloud();
        }
    };

    // Portal function variables

    private boolean passwordOk = false;
    /**
     * Despite the names, these flags track whether particular fields are non-blank: accountNameOk
     * follows the account field, emailOk follows the password field and passwordOk follows the
     * gateway field (see the validators in setupViews).
     */
    private boolean emailOk = false;
    private boolean accountNameOk = false;
    /**
     * Static, so it is shared by every instance; onCreate resets it to false and then takes the
     * EMPTY_EMAIL_TEXT extra, and setupViews passes it to FormController.setMode.
     */
    private static boolean emptyEmailText = false;

    private boolean isPasswordOk() {
        return passwordOk;
    }

    /**
     * True when the password field is non-blank, or when the login mode is 1, whatever the field
     * holds.
     */
    private boolean isEmailOk() {
        /*
         * Not required when the login mode is 1.
         */
        return emailOk || preferences.getLoginMode() == 1;

    }

    /**
     * Builds the view models on the activity scope so the login state outlives this fragment. It
     * resolves the auto-login flag, then starts watching saved accounts. It runs before
     * onCreateView, so linkData and emptyEmailText are ready when setupViews reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RemoteApp application = (RemoteApp) requireActivity().getApplication();
        loginManager = application.getLoginDataManager();
        certStore = application.getSdk();

        preferences = new AppPreferences(requireActivity());

        portalViewModel = new ViewModelProvider(
                requireActivity(),
                new LoginViewModelFactory(application.getAppConfig(),
                        application.getLookupClient(),
                        loginManager)
        ).get(LoginViewModel.class);


        accountRepository = new ViewModelProvider(requireActivity(), new UserViewModelFactory(requireContext()))
                .get(UserViewModel.class);

        accountAdapter = new AccountSwitchAdapter(requireActivity(), accountRepository);

        // The saved flag is applied first, so a launch extra read below can still override it.
        if (savedInstanceState != null) {
            setNeedAutoLogin(savedInstanceState.getBoolean("bNeedAutoLogin"));
            restoreDialogs(savedInstanceState);
        }

        emptyEmailText = false;
        Intent lastIntent = requireActivity().getIntent();
        Bundle data = lastIntent.getExtras();

        if (null != data) {
            logger.trace("FORCE NOT SIGN IN");
            // The current value is the default: with a saved false and no AUTO_SIGNIN extra the
            // flag stays false.
            setNeedAutoLogin(data.getBoolean("AUTO_SIGNIN", needAutoLogin));
            emptyEmailText = data.getBoolean("EMPTY_EMAIL_TEXT", false);
        }

        logger.trace("getIntent bNeedAutoLogin:{}", needAutoLogin);

        // The boolean result is not needed here; the call only fills linkData.
        handleIntent(lastIntent);


        // Filters users by the login mode: the second argument is true only in mode 1.
        Toggle toggle = new Toggle(null, preferences.getLoginMode() == 1, false);
        LiveData<List<ProfileBuilder>> users = accountRepository.observeUsers(toggle);
        if (users != null) {
            // Tied to the fragment lifecycle, so LiveData delivers only once the fragment is
            // started, after onCreateView has created popupWindow, which updateAccounts needs.
            users.observe(this, new Observer<List<ProfileBuilder>>() {
                @Override
                public void onChanged(List<ProfileBuilder> accounts) {
                    updateAccounts(accounts);
                }

                public void updateAccounts(List<ProfileBuilder> accounts) {
                    TextView noData = popupWindow.getContentView().findViewById(R.id.no_accounts_view);
                    RecyclerView recyclerView = popupWindow.getContentView()
                            .findViewById(R.id.account_switch_recycler_view);
                    // An empty list shows the "no accounts" text and hides the list; any entries
                    // do the reverse.
                    noData.setVisibility(accounts.size() == 0 ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(accounts.size() == 0 ? View.GONE : View.VISIBLE);

                    ArrayList<UserAccount> accountBeans = new ArrayList<>();
                    for (ProfileBuilder builder : accounts) {
                        accountBeans.add(builder.toBean());
                    }
                    // Converts each ProfileBuilder to a UserAccount bean, because the adapter
                    // holds beans.
                    accountAdapter.setAccounts(accountBeans);
                    // Lets a showing popup resize to the new content.
                    popupWindow.update();
                }
            });
        }
    }

    /**
     * Writes and logs only on a real change, so repeated calls with the same value are silent.
     */
    private void setNeedAutoLogin(boolean needAuto) {
        if (needAutoLogin != needAuto) {
            logger.trace("bNeedAutoLogin --> {}", needAuto);
            this.needAutoLogin = needAuto;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is anchored to the account field and sized to its width, so it is dismissed
        // rather than left at an outdated position after rotation or resizing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.trace("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");

        // setupViews needs the binding, so it runs right after inflation and before the root view
        // is returned.
        binding = PortalLoginBinding.inflate(inflater);
        setupViews();

        return binding.getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.trace("");
        // Both hold view references. The result observer is bound to the view lifecycle owner, so
        // it is removed before these become null.
        loginPresenter = null;
        binding = null;
    }

    @Override
    public void onResume() {
        logger.trace("");
        super.onResume();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the view lifecycle so the observer goes away with the view. On (re)attach, LiveData
        // delivers the latest result, which is how an INIT value reaches tryAutoLogin.
        portalViewModel.result.observe(getViewLifecycleOwner(), this); //Bind with android-liveData

    }

    /**
     * Enables the Login button only when all fields are valid
     */
    public void updateLoginButton() {
        // All three field checks must pass; any blank required field disables the button.
        if (isEmailOk() && accountNameOk && isPasswordOk()) {
            setLoginButtonEnabled(true);
        } else {
            setLoginButtonEnabled(false);
        }
    }

    @Override
    public void onPause() {
        logger.trace("");
        super.onPause();
        // Passing null removes every pending callback and message, so nothing posted on this
        // handler runs while the fragment is paused.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called from the INIT state. The flag is cleared first, so a later INIT result does not call
     * this again. A login starts only when all three field checks pass; otherwise the reasons are
     * logged.
     */
    private void tryAutoLogin() {
        /*
         * Auto-login if the configuration is set to do so and we haven't
         * already tried to do so
         */
        setNeedAutoLogin(false);

        // The stay-login checkbox alone can also enable the attempt, independent of the flag.
        boolean bIsChecked = binding.stayLoginCheckbox.isChecked();
        if ((bIsChecked || needAutoLogin)
                && accountNameOk
                && isEmailOk()
                && isPasswordOk()) {
            // In the startup screen, show Login Button press
            autoLoginTriggered = true;
            // Goes through the normal click path, so the same URL and network checks apply as for
            // a manual login.
            binding.loginButton.performClick();
        } else {
            logger.trace("skip autoLogin, isChecked:{}, bNeedAutoLogin:{}, bMailNameIsOk:{}, bMailPwdIsOk:{}",
                    bIsChecked,
                    needAutoLogin,
                    accountNameOk,
                    isEmailOk());
        }
    }

    /*
     * Handle an incoming intent by caching any link data
     *
     * @Return if the intent resulted in a uri launch
     */
    private boolean handleIntent(Intent intent) {
        logger.trace("intent:{}", intent);

        // An intent without an action leaves linkData as it was.
        if (null != intent && intent.getAction() != null) {
            String intentAction = intent.getAction();

            // For a view action, the intent's URI is resolved through EnterpriseFlavorPolicy; any
            // other action is only logged.
            if (AbstractFlavorPolicy.isViewAction(intentAction)) {
                this.linkData = new EnterpriseFlavorPolicy().setUri(intent.getData()).resolveSource();
            } else {
                logger.warn("PortalFrag handleIntent invalid intent action:{}", intentAction);
            }
        }

        // True whenever linkData is set, including link data kept from an earlier call.
        boolean bUriLaunch = linkData != null;
        logger.trace("is Uri Launch ret:{}, linkUri:{}", bUriLaunch, linkData);
        return bUriLaunch;
    }

    private void setupViews() {
        binding.loginButton.setOnClickListener(this);
        // The text links are drawn underlined by OR-ing the underline bit into their current paint
        // flags, which keeps the other flags.
        binding.forgotPassword.setPaintFlags(binding.forgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.forgotPassword.setOnClickListener(this);
        binding.trialLabel.setPaintFlags(binding.trialLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.trialLabel.setOnClickListener(this);
        binding.loginMode.setPaintFlags(binding.loginMode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.loginMode.setOnClickListener(this);

        // In this screen the gateway field is always visible, while the trial and sign-up links
        // are hidden although they get listeners.
        binding.gatewayLayout.setVisibility(View.VISIBLE);
        binding.trialLabel.setVisibility(View.GONE);
        binding.signUp.setVisibility(View.GONE);
        binding.signUp.setPaintFlags(binding.signUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.signUp.setOnClickListener(this);

        // The stay-login choice is written to preferences on every toggle, not only on login.
        binding.stayLoginCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setStayLogin(isChecked);
            }
        });

        // Treats a tap on the account field's end drawable as a request for the saved-account
        // list.
        binding.emailEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right drawable. For example, a 600px
                    // field with 20px right padding and a 48px icon opens the list for touches
                    // past x = 532. Returning true keeps the tap from also placing the cursor.
                    if (event.getX() > (v.getMeasuredWidth() - v.getPaddingRight() - binding.emailEdit.getCompoundDrawables()[2].getIntrinsicWidth())) {
                        showAccountSwitchWindow();
                        return true;
                    }
                }
                return false;
            }
        });

        // Enter on the account field either logs in, or moves focus to the first missing field:
        // gateway first, then password.
        binding.emailEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up is handled, so one press does not act twice; returning true consumes
                // the key.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (KeyEvent.ACTION_UP == event.getAction())) {
                    if (isEmailOk() && accountNameOk && isPasswordOk()) {
                        binding.loginButton.performClick();
                    } else if (!isPasswordOk()) {
                        binding.gatewayEdit.requestFocus();
                    } else if (!isEmailOk()) {
                        binding.pwdEdit.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        // Same handling for Enter in the password field, except that the fallback order is
        // gateway, then account.
        binding.pwdEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (KeyEvent.ACTION_UP == event.getAction())) {
                    if (isEmailOk() && accountNameOk && isPasswordOk()) {
                        binding.loginButton.performClick();
                    } else if (!isPasswordOk()) {
                        binding.gatewayEdit.requestFocus();
                    } else if (!accountNameOk) {
                        binding.emailEdit.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        // Each validator reports a blank/non-blank change; trim means whitespace-only input counts
        // as blank, so "  " leaves the button disabled.
        new TextValidator<String>(binding.emailEdit) {
            @Override
            protected boolean isValid(String input) {
                return input.trim().length() > 0;
            }

            @Override
            protected void onValidChanged(boolean isPass) {
                accountNameOk = isPass;
                updateLoginButton();
            }
        };

        // A change in the password field updates emailOk, which isEmailOk reads.
        new TextValidator<String>(binding.pwdEdit) {
            @Override
            protected boolean isValid(String input) {
                return input.trim().length() > 0;
            }

            @Override
            protected void onValidChanged(boolean isPass) {
                emailOk = isPass;
                updateLoginButton();
            }
        };

        // A change in the gateway field updates passwordOk, which isPasswordOk reads.
        new TextValidator<String>(binding.gatewayEdit) {
            @Override
            protected boolean isValid(String input) {
                return input.trim().length() > 0;
            }

            @Override
            protected void onValidChanged(boolean isPass) {
                passwordOk = isPass;
                updateLoginButton();
            }
        };

        // The popup content has no parent at inflation time because a PopupWindow hosts it.
        View popView = LayoutInflater.from(requireContext())
                .inflate(R.layout.account_switch_window_layout, null, false);

        // The last argument makes the popup focusable, so it takes touches and back presses;
        // together with outside-touchable, a tap elsewhere dismisses it.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window));

        RecyclerView recyclerView = popView.findViewById(R.id.account_switch_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(accountAdapter);

        // Swiping a row goes to SwipeDeleteCallback, which is given the same adapter as the list.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new SwipeDeleteCallback(requireActivity(), accountAdapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Picking a saved account closes the popup and copies its name, code and region into the
        // account, password and gateway fields.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), recyclerView, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                logger.trace("position:{}", position);
                popupWindow.dismiss();
                // The row view's tag is expected to hold its UserAccount.
                UserAccount account = (UserAccount) view.getTag();
                binding.emailEdit.setText(account.getName());
                binding.pwdEdit.setText(account.getCode());
                binding.gatewayEdit.setText(account.getRegion());
                // Auto-submits only if the flags read as valid after the fields were filled;
                // otherwise the user finishes the form by hand.
                if (accountNameOk && isEmailOk() && isPasswordOk()) {
                    binding.loginButton.performClick();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                logger.trace("view:{} position:{}", view, position);
            }
        }));

        // The application's device manager serves as the account store for the form.
        AccountStore accountStore = ((RemoteApp) requireActivity().getApplication()).getDeviceManager();

        // Must run after the validators and listeners above, because its setMode call below can
        // fill the fields.
        loginPresenter = new FormController(
                binding.gatewayEdit,
                binding.emailEdit,
                binding.pwdEdit,
                binding.stayLoginCheckbox,
                accountStore,
                preferences);

        // Link data from the intent selects URI-launch mode with the resolved data; otherwise the
        // standard form is used.
        if (null != linkData) {
            loginPresenter.setMode(FormController.FormType.URILaunch,
                    linkData,
                    emptyEmailText);
        } else {
            loginPresenter.setMode(FormController.FormType.Standard,
                    null, emptyEmailText);
        }

        hideLoginModeButton();
    }

    private void hideLoginModeButton() {
        binding.loginMode.setVisibility(View.GONE);
    }

    /**
     * Replaces portal_content with the flavor policy's fragment and adds it to the back stack, so
     * Back returns here. A null fragment does nothing, and errors are only logged.
     */
    private void showSignupFragment() {
        try {
            Fragment resetFrag = FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).getFragment();
            if (resetFrag != null) {
                getParentFragmentManager()
                        .beginTransaction()
                        .replace(R.id.portal_content, resetFrag)
                        .addToBackStack((String) null)
                        .commit();
            }
        } catch (Exception e) {
            logger.error("showResetFrag exception:\n", e);
        }
    }

    /**
     * Sizes the popup to the account field's width and drops it below that field. The soft
     * keyboard is hidden so it does not cover the list.
     */
    private void showAccountSwitchWindow() {
        Toggle toggle = new Toggle(null, preferences.getLoginMode() == 1, false);
        accountRepository.observeUsers(toggle);

        popupWindow.setWidth(binding.emailEdit.getWidth());
        popupWindow.showAsDropDown(binding.emailEdit);
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(binding.emailEdit.getWindowToken(), 0);
    }

    /**
     * Empties the password field whenever it gains focus, so any old password is cleared before
     * typing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.pwd_edit && hasFocus) {
            ((EditText) v).setText("");
        }
    }

    /**
     * Hides the keyboard first and then dispatches on the clicked view's id. Ids it does not
     * handle only hide the keyboard.
     */
    @Override
    public void onClick(View v) {
        boolean isCloud;
        AccountItem account;
        LoginOption.LoginOptionBuilder optionBuilder;

        if (requireActivity() == null) {
            logger.warn("Activity had detached");
            return;
        }

        // Uses the clicked view's window token, which belongs to the same window as the fields.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        int id = v.getId();
        if (id == R.id.forgot_pwd) {
            logger.trace("FORGOT PASSWORD");
            showForgotPasswordDialog();
        } else if (id == R.id.login_button) {
            logger.trace("SIGIN/SIGOUT");

            FeatureViewModel.getInstance().clear();
            //Parse url to check a correct website.
            try {
                // The gateway text is trimmed and lower-cased only for this check. A null or badly
                // formed address shows the bad-address dialog and stops before any network work.
                UrlUtils.parseUrl(binding.gatewayEdit.getText().toString().trim().toLowerCase());
            } catch (NullPointerException | IllegalArgumentException e) {
                showLoginFailedDialog(getString(R.string.oobe_login_diag_err_title),
                        getString(R.string.portal_bad_api_address));
                logger.error("gateway getapiaddress exception:\n", e);
                return;
            }
            if (NetworkUtils.isNetworkAvailable(requireActivity().getApplicationContext())) {
                // isCloud records whether the form differs from the saved state. For example,
                // after editing the gateway, isCloud is true and the account is not remembered
                // even on an automatic login.
                isCloud = loginPresenter.getBehavior().hasChanges(loginPresenter);

                // take the current settings as target
                account = loginPresenter.getBehavior().collect(loginPresenter);
                // The lookup version is fixed and global lookup is off. Whether the cloud is
                // enabled follows the stay-login checkbox.
                optionBuilder = new LoginOption.LoginOptionBuilder()
                        .setRememberAccount(autoLoginTriggered && !isCloud)
                        .setGlobalLookup(false)
                        .setLookupVersion("3.4.9.0")
                        .setCloudEnabled(binding.stayLoginCheckbox.isChecked());

                // After the user has accepted a certificate, acceptCertAndLogin sets this
                // preference to false, so the retry skips the certificate check.
                optionBuilder.setCheckCertificate(preferences.isHostNameVerifyEnabled());
                // disable api tracker
                ApiTracker.getInstance().setEnabled(false);

                LoginArgument loginArg = new LoginArgument.Builder()
                        .setAccount(account)
                        .setOption(optionBuilder.build())
                        .build();

                // Trigger to login
                portalViewModel.login(loginArg);
            } else {
                logger.warn("network is not available, abort login");
                showLoginFailedDialog(getString(R.string.oobe_login_diag_err_title),
                        getString(R.string.oobe_login_diag_err_text));
            }
        } else if (id == R.id.login_mode) {
            // Toggles between 0 and 1; any value other than 0 becomes 0, so mode 2 turns into 0.
            int newMode = preferences.getLoginMode() == 0 ? 1 : 0;
            preferences.setLoginMode(newMode);
            hideLoginModeButton();
        } else if (id == R.id.signup) {
            logger.trace("Signup a new account");
            showSignupFragment();

        } else if (id == R.id.trial) {
            // Opens the trial page in an external viewer; NO_HISTORY keeps it out of the back
            // stack. A device without a handler only gets a stack trace.
            String targetUrl = getResources().getString(R.string.free_trial_link_stb);
            Uri uri = Uri.parse(targetUrl);
            Intent requestIntent = new Intent(Intent.ACTION_VIEW, uri);
            requestIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(requestIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Dismisses the dialog fragment with the given tag, if any. A missing tag does nothing, and
     * errors (for example after the state was saved) are ignored.
     */
    private void dismissDialog(String tag) {
        logger.trace("tag:{}", tag);
        try {
            // The cast assumes the tagged fragment is a DialogFragment.
            DialogFragment fragment = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (null != fragment)
                fragment.dismiss();
        } catch (Exception ignore) {
        }
    }

    /**
     * After recreation, the fragment manager brings back the proxy and progress dialogs. This
     * hands them this instance's listeners so their buttons act on the live fragment.
     */
    private void restoreDialogs(Bundle savedInstanceState) {
        logger.trace("");
        if (null == savedInstanceState) {
            return;
        }

        FragmentManager manager = getParentFragmentManager();

        // The tags match those used in showProxyAuthDialog and showProgressDialog.
        final DialogFragment proxyFragment = (DialogFragment)
                manager.findFragmentByTag("ProxyAuthorizationDialogFragment");

        if (proxyFragment != null) {
            ((ProxyAuthDialogFragment) proxyFragment).setListener(proxyAuthClickListener);
        }

        final DialogFragment progressFragment = (DialogFragment)
                manager.findFragmentByTag("ProgressDialogFragment");

        if (progressFragment != null) {
            ((ProgressDialogFragment) progressFragment).setNegativeListener(progressCancelListener);
        }
    }

    private void showForgotPasswordDialog() {
        showResetPasswordDialog(
                getString(R.string.portal_forgot_title),
                getString(R.string.portal_forgot_content));
    }

    /**
     * Shows at most one reset-password alert; while one with the tag exists, later calls return at
     * once.
     */
    private void showResetPasswordDialog(String title, String msg) {
        if (requireActivity() == null) {
            return;
        }
        FragmentManager manager = getParentFragmentManager();
        DialogFragment fragment = (DialogFragment) manager
                .findFragmentByTag("STEResetPasswordFragmentTag");
        if (fragment != null) {
            return;
        }

        fragment = new AlertDialogFragment.Builder()
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.ok_button), null)
                .setCancelable(true)
                .build();

        try {
            fragment.show(manager,
                    "STEResetPasswordFragmentTag");
            // Runs the show transaction now, so the tag can be found at once and a quick second
            // call sees it.
            manager.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showSTEResetPasswordDialog exception:\n", e);
        }
    }


    /**
     * Only the auto-login flag is saved; onCreate reads it back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (null != outState) {
            outState.putBoolean("bNeedAutoLogin", needAutoLogin);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Observer callback for the view model result; all handling happens in onLoginStateChanged.
     */
    @Override
    public void onChanged(Resource<LoginResult> result) {
        onLoginStateChanged(result);
    }

    /**
     * Saves the form first so the typed values can be restored when the user comes back from the
     * two-step screen. It then replaces portal_content with a LoginFragment that carries the
     * security hint.
     */
    public void showLogin2SVDialog(String hint) {
        logger.trace("");
        loginPresenter.getBehavior().save(loginPresenter);
        Bundle args = new Bundle();
        args.putString("BUNDLE_SECURITY_HINT_TAG", hint);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();

        if (transaction == null) {
            logger.error("showLogin2SVFrag null FragmentTransaction");
            return;
        }

        String fragTag = "Login2SVFragment";
        LoginFragment fragment = new LoginFragment();
        transaction.replace(R.id.portal_content, fragment, fragTag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Arguments are set before commit, so the new fragment has them when it is created.
        fragment.setArguments(args);
        transaction.addToBackStack((String) null);
        try {
            transaction.commit();
        } catch (Exception e) {
            logger.error("showLogin2SVFrag exception:\n", e);
        }
    }

    /**
     * Opens the SSO page in portal_content with the URL and account as arguments, unless a
     * fragment with the same tag already exists.
     */
    public void openSsoUrl(String url, String account) {
        logger.trace("");
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putString("ACCOUNT", account);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        if (transaction == null) {
            return;
        }

        String TAG_FRAG = "WebViewFragment";

        Fragment oldFragment = getParentFragmentManager().findFragmentByTag(TAG_FRAG);

        if (null != oldFragment) {
            return;
        }

        Fragment fragment = new SsoFragment();
        fragment.setArguments(args);
        // Request code 1 is what onActivityResult looks for when the SSO screen reports back.
        fragment.setTargetFragment(this, 1);
        transaction.replace(R.id.portal_content, fragment, TAG_FRAG);
        transaction.addToBackStack((String) null);

        try {
            transaction.commit();
        } catch (Exception e) {
            logger.error("openLoginSSOUrl exception:\n", e);
        }
    }

    /**
     * Null or empty chains are ignored. Accepting the dialog trusts the first certificate and
     * retries; rejecting runs an empty handler.
     */
    public void showSslCertDialog(X509Certificate[] x509Certificates) {
        if (x509Certificates == null || x509Certificates.length == 0) {
            return;
        }

        final String TAG_FRAG = "DIALOG_SSL_CERT_TAG";

        // Captures the chain so the positive button can act on it later, after this method has
        // returned.
        final IgnoreCertCallback ignoreCertCallback = () -> acceptCertAndLogin(x509Certificates);

        try {
            FragmentManager fragmentManager = getParentFragmentManager();

            DialogFragment dialogFragment = (DialogFragment) fragmentManager
                    .findFragmentByTag(TAG_FRAG);
            // Only one certificate dialog is shown at a time; a second failure while it is up is
            // dropped.
            if (null != dialogFragment) {
                return;
            }

            // Not cancelable, so the user must choose accept or reject.
            dialogFragment = new SslCertDialog.CertData()
                    .setCancelable(false)
                    .setTitleRes(R.string.ssl_certificate_warning_title)
                    .setCertificates(x509Certificates)
                    .setHideDetails(false)
                    .setNegativeRes(R.string.ssl_cert_reject)
                    .setPositiveRes(R.string.ssl_cert_accept)
                    .newDialog();

            ((SslCertDialog) dialogFragment).setNegativeListener((dialog, which) -> onCancelDialog(dialog, which));
            ((SslCertDialog) dialogFragment).setPositiveListener((dialog, which) -> ignoreCertAndRetry(ignoreCertCallback, dialog, which));
            dialogFragment.show(fragmentManager, TAG_FRAG);
            // Makes the tag visible at once so the duplicate check above works for back-to-back
            // calls.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            logger.error("showSSLCertDialog exception:\n", e);
        }
    }

    /**
     * Only index 0, the first certificate of the chain, is trusted. The alias gets the current
     * time in milliseconds so each acceptance gets a new entry.
     */
    private void acceptCertAndLogin(X509Certificate[] x509Certificates) {
        certStore.addTrustCertificate("login" + System.currentTimeMillis(),
                x509Certificates[0]);

        // Turns host-name verification off in preferences, so the next login option built by
        // onClick has certificate checking disabled.
        preferences.setHostNameVerifyEnabled(false);

        // The store is saved before the client's SSL context is reapplied, and both happen before
        // the retry, so the new attempt already uses the added certificate.
        certStore.save();

        LookupClientImpl.applySslContext();
        binding.loginButton.performClick();
    }

    /**
     * Lets the positive button run acceptCertAndLogin without the static handler holding the
     * certificate chain itself.
     */
    private interface IgnoreCertCallback {
        void onIgnoreCert();
    }

    /**
     * Reject handler for the certificate dialog; it does nothing here.
     */
    private static void onCancelDialog(DialogInterface dialog, int which) {
    }

    private static void ignoreCertAndRetry(IgnoreCertCallback ignoreCertCallback,
                                           DialogInterface dialog, int which) {
        ignoreCertCallback.onIgnoreCert();
    }

    /**
     * Keeps one failure alert. If it is already showing, its title and message are replaced
     * instead of stacking another dialog; a null title is passed through as is.
     */
    public void showLoginFailedDialog(String title, String message) {
        if (requireActivity() == null) {
            return;
        }

        final String TAG_FRAG = "portal_failed_dialog";

        try {
            DialogFragment dialogFragment = (DialogFragment) getParentFragmentManager().findFragmentByTag(
                    TAG_FRAG);


            // The cast assumes the tagged fragment is an AlertDialogFragment.
            if (null != dialogFragment) {
                ((AlertDialogFragment) dialogFragment).setTitle(title);
                ((AlertDialogFragment) dialogFragment).setMessage(message);
            } else {

                dialogFragment = new AlertDialogFragment.Builder()
                        .setTitle(title)
                        .setMessage(message)
                        .setCanceledOnTouchOutside(true)
                        .setCancelable(true)
                        .build();
                dialogFragment.show(getParentFragmentManager(), TAG_FRAG);
                // Runs the show now so the next failure finds this dialog by tag and updates it.
                getParentFragmentManager().executePendingTransactions();
            }
        } catch (Exception e) {
            logger.error("showLoginFailedDialog exception:\n", e);
        }
    }

    /**
     * Saves the form, then lets the portal flavor policy launch the main screen through the
     * activity's startMain. The cast requires the host activity to be a PortalActivity.
     */
    public void navigateToMain(AccountItem account) {
        loginPresenter.getBehavior().save(loginPresenter);

        // The method reference is bound to the current activity at the time of the call.
        FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class)
                .launchMain(account, requireActivity(), ((PortalActivity) requireActivity())::startMain);
    }

    /**
     * Shows a non-cancelable progress dialog whose only exit is its Cancel button, wired to
     * progressCancelListener. Exceptions are swallowed.
     */
    public void showProgressDialog(String title) {
        logger.trace("");
        if (requireActivity() == null) {
            return;
        }

        final String TAG_FRAG = "ProgressDialogFragment";

        try {
            FragmentManager manager = getParentFragmentManager();
            DialogFragment fragment = (DialogFragment) manager
                    .findFragmentByTag(TAG_FRAG);
            // While the dialog exists, repeated LOADING results leave it in place.
            if (fragment != null) {
                logger.trace("still show, go skip");
                return;
            }
            Bundle info = new Bundle();

            info.putString("message", getString(R.string.oobe_login_diag_title));
            info.putString("NegativeButton", getString(R.string.cancel_button));

            fragment = new ProgressDialogFragment();
            ((ProgressDialogFragment) fragment)
                    .setNegativeListener(progressCancelListener);
            fragment.setArguments(info);
            fragment.setCancelable(false);
            // The tag must stay "ProgressDialogFragment", because dismissDialog and restoreDialogs
            // look it up by that name.
            fragment.show(manager, TAG_FRAG);
            manager.executePendingTransactions();

        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the proxy credentials dialog once; when the user confirms, proxyAuthClickListener
     * presses login again.
     */
    public void showProxyAuthDialog() {
        try {
            FragmentManager manager = getParentFragmentManager();
            DialogFragment fragment = (DialogFragment) manager
                    .findFragmentByTag("ProxyAuthorizationDialogFragment");

            if (fragment != null) {
                logger.warn("Fragment TAG:{} still in showing, skip", "ProxyAuthorizationDialogFragment");
                return;
            }

            fragment = new ProxyAuthDialogFragment();
            ((ProxyAuthDialogFragment) fragment)
                    .setListener(proxyAuthClickListener);
            fragment.show(manager, "ProxyAuthorizationDialogFragment");
        } catch (Exception e) {
            logger.error("Show ProxyDialog exception:\n", e);
        }
    }

    /**
     * Only request code 1, the one used for the SSO screen, is handled; other codes only reach the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // RESULT_OK continues with the saved account; any other result,
                        // cancellation included, falls back to a cloud login.
                        if (resultCode == Activity.RESULT_OK) {
                            portalViewModel.loginWithSavedAccount();
                        } else {
                            portalViewModel.loginCloud();
                        }
                    }
                });
                break;
        }
    }

    // Login callback: handles the state and navigates
    public void onLoginStateChanged(Resource<LoginResult> data) {
        logger.trace("{}", data);
        if (data == null) {
            return;
        }
        // Each status sets the screen state: LOADING locks the inputs, CANCEL and ERROR unlock
        // them, SUCCESS leaves.
        switch (data.status) {
            case INIT:
                // INIT starts an automatic login only while the flag is still set.
                if (needAutoLogin) {
                    tryAutoLogin();
                }
                break;
            // The button and all three fields are disabled, so the submitted values cannot change
            // during the request.
            case LOADING:
                showProgressDialog(null);
                setLoginButtonEnabled(false);
                binding.emailEdit.setEnabled(false);
                binding.pwdEdit.setEnabled(false);
                binding.gatewayEdit.setEnabled(false);
                break;
            case CANCEL:
                setLoginButtonEnabled(true);
                binding.emailEdit.setEnabled(true);
                binding.pwdEdit.setEnabled(true);
                binding.gatewayEdit.setEnabled(true);
                dismissDialog("ProgressDialogFragment");
                break;
            // The account to open comes from the result's target; a SUCCESS value without data or
            // target would fail here.
            case SUCCESS:
                dismissDialog("ProgressDialogFragment");
                navigateToMain(data.data.getTarget().getAccount());
                break;
            case ERROR:
                setLoginButtonEnabled(true);
                binding.emailEdit.setEnabled(true);
                binding.pwdEdit.setEnabled(true);
                binding.gatewayEdit.setEnabled(true);
                dismissDialog("ProgressDialogFragment");
                // The result is cleared in the view model before the error is shown.
                portalViewModel.clearResult();
                // An error without a LoginResult only shows its message text.
                if (data.data == null) {
                    showLoginFailedDialog(null, data.message);
                } else {
                    handleLoginError(data.data, true);
                }
                break;
            default:
                break;
        }
    }

    /*
     * Handle all login errors from the login agent in a blocking fashion
     */
    private void handleLoginError(LoginResult result, boolean offlineSupported) {
        String errMsg = null;
        String failMsg;

        // The kind code selects the reaction. Kinds 101, 102, 104 and 105 are checked first; the
        // switch below handles the rest.
        int errorCode = result.kind;
        String errTitle = getString(R.string.oobe_login_diag_err_title);
        // errMsg holds the result's host value and is used as extra text in several messages
        // below.
        errMsg = result.getHost();

        // Kind 101 opens the SSO page; the result's getAccount value is used as the URL and the
        // target's account name as the account.
        if (errorCode == 101) {
            String account = result.getTarget().getAccount().account;
            openSsoUrl(result.getAccount(), account);
        } else if (errorCode == 102) {
            // Kind 102 asks for the second verification step, with the result's message as the
            // hint.
            showLogin2SVDialog(result.getMessage());
        } else if (errorCode == 104) {
            String errMessage = getString(R.string.oobe_login_diag_not_allow_text);
            showLoginFailedDialog(getString(R.string.oobe_login_diag_not_allow_title), errMessage);
        } else if (errorCode == 105) {
            // Kind 105 shows the two-step title as the message too when errMsg is null or empty.
            failMsg = TextUtils.isEmpty(errMsg)
                    ? getString(R.string.oobe_login_2sv_err_title)
                    : errMsg;
            showLoginFailedDialog(
                    getString(R.string.oobe_login_2sv_err_title),
                    failMsg);
        } else {
            switch (errorCode) {
                case 3:
                    // isOfflineAllowed returns false, so kind 3 always shows the timeout dialog
                    // here.
                    if (offlineSupported && isOfflineAllowed()) {
                        checkLocalAccount(result);
                    } else {
                        // With errMsg "E" the text is "E", a newline, then the generic error text;
                        // with an empty errMsg only the generic text is shown.
                        failMsg = TextUtils.isEmpty(errMsg)
                                ? getString(R.string.oobe_login_diag_err_text)
                                : errMsg + "\n" +
                                getString(R.string.oobe_login_diag_err_text);
                        showLoginFailedDialog(getString(R.string.oobe_logintimeout_diag_title), failMsg);
                    }
                    break;
                // Kinds -100, 1 and 8 share the first-time failure text.
                case -100:
                case 1:
                case 8:
                    if (offlineSupported && isOfflineAllowed()) {
                        checkLocalAccount(result);
                    } else {
                        failMsg = getString(R.string.oobe_logintimeout_firsttime_diag_err_desc);
                        String notification = null;
                        // When notifications exist, the first one's text is placed above the
                        // failure text on its own line.
                        if (NotificationHelper.hasNotifications()) {
                            List<FulongNotificationJson> notifications = NotificationHelper.getNotifications();
                            if (null != notifications && notifications.size() > 0) {
                                notification = notifications.get(0).getText();
                            }
                        }

                        showLoginFailedDialog(errTitle,
                                null != notification ? notification + "\n" + failMsg : failMsg);
                    }

                    break;
                // Kind 2 asks for proxy credentials; confirming retries the login.
                case 2:
                    showProxyAuthDialog();
                    break;
                // Kind 5 passes the server chain to the certificate dialog; accepting it trusts
                // the first certificate and logs in again.
                case 5:
                    showSslCertDialog(result.getCertificates());
                    break;
                case 4:
                    failMsg = getString(R.string.ssl_certificate_expired);
                    showLoginFailedDialog(getString(R.string.ssl_certificate_warning_title), failMsg);
                    break;
                case 6:
                    failMsg = getString(R.string.ssl_certificate_not_yet_valid);
                    showLoginFailedDialog(getString(R.string.ssl_certificate_warning_title), failMsg);
                    break;
                case 7:
                    failMsg = getString(R.string.ssl_protocol_error_msg);
                    showLoginFailedDialog(getString(R.string.ssl_protocol_error_title), failMsg);
                    break;
                default:
                    // Other kinds show the host value with the port in parentheses: host "H" and
                    // port 8443 give "H(8443)". A null host prints as "null".
                    failMsg = errMsg + "(" + result.getPort() + ")";
                    showLoginFailedDialog(errTitle, failMsg);
                    break;
            }
        }

    }

    /**
     * Clickable is set along with enabled, so programmatic state and touch handling agree.
     */
    private void setLoginButtonEnabled(boolean enabled) {
        binding.loginButton.setEnabled(enabled);
        binding.loginButton.setClickable(enabled);
    }

    /**
     * Offers to continue with stored credentials; OK calls retryLogin, Cancel only closes. An
     * existing dialog with the tag suppresses a new one.
     */
    private void showOfflineDialog(final LoginResult result) {
        final String TAG_FRAG = "offline-mode-dialog";

        /*
         * If the dialog already is showing, just return
         */
        try {
            FragmentManager manager = getParentFragmentManager();
            DialogFragment dialogFragment = (DialogFragment) manager
                    .findFragmentByTag(TAG_FRAG);


            if (null != dialogFragment) {

                return;
            }

            // Built, shown and flushed in one chain so the tag is registered before any further
            // error arrives.
            new AlertDialogFragment.Builder()
                    .setTitle(getString(R.string.oobe_logintimeout_diag_title))
                    .setMessage(getString(R.string.settings_notification_default))
                    .setPositiveButton(getString(R.string.ok_button),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    retryLogin(result);
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel_button), null)
                    .setCancelable(true)
                    .build()
                    .show(getParentFragmentManager(), TAG_FRAG);
            getParentFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            logger.error("showLoginFailedDialog exception:\n", e);
        }
    }

    /**
     * Looks up the saved user for the typed account and compares the stored value with the typed
     * password. Each fallback calls handleLoginError with offline support off, so the offline path
     * cannot recurse.
     */
    private void checkLocalAccount(final LoginResult result) {
        final String email = binding.emailEdit.getText().toString();
        final String password = binding.pwdEdit.getText().toString();

        // The lookup key is the hex key built from the typed account text; the other filters are
        // null.
        LiveData<ProfileBuilder> accountData = accountRepository.observeUser(
                new Toggle(HashKeyUtils.buildHexKey(true, email, null), null, null));

        if (accountData == null) {
            logger.error("unexpected case: live-data is null!");
            dismissDialog("ProgressDialogFragment");
            handleLoginError(result, false);
        } else {
            // The observer stays for the view's lifetime, so each new emission of this user
            // repeats the check.
            accountData.observe(getViewLifecycleOwner(), new Observer<ProfileBuilder>() {
                @Override
                public void onChanged(ProfileBuilder user) {
                    onAccountLoaded(user);
                }

                public void onAccountLoaded(ProfileBuilder user) {
                    dismissDialog("ProgressDialogFragment");
                    // No saved user, or a password that does not match, goes to the normal error
                    // dialogs.
                    if (user == null) {
                        handleLoginError(result, false);
                    } else if (password.equals(user.getAccount())) {
                        // A match with the value stored in the profile's account field offers
                        // offline continuation.
                        showOfflineDialog(result);
                    } else {
                        handleLoginError(result, false);
                    }
                }
            });
        }
    }

    /**
     * When user confirmed to use the latest saved credential to connect
     */
    private void retryLogin(LoginResult result) {
        // Retrieve the login info to keep using in main activity
        logger.trace("");

        // Without a target account nothing could be opened, so the normal error handling runs
        // instead.
        if (result.getTarget() == null || result.getTarget().getAccount() == null) {
            logger.error("unexpected case: login-arg is null");
            handleLoginError(result, false);
            return;
        }

        // Stores the target in the login manager before navigating, so the next screen can read
        // it.
        loginManager.setLoginInfo(result.getTarget());
        navigateToMain(result.getTarget().getAccount());
    }

    /**
     * Always false, so every offline branch in handleLoginError shows its failure dialog.
     */
    private boolean isOfflineAllowed() {
        // Offline login is not offered
        return false;
    }

}
