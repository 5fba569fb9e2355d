/*
 * Lets a user join an SOS session by code, or shows a no-subscription page, depending on whether
 * the current features grant SOS access. The chosen layout is inflated into a FrameLayout
 * container so that refreshLayout can swap it in place when access or configuration changes. While
 * resumed and visible, the fragment observes FeatureViewModel features and AutoConnectTimer
 * refetches them after five minutes. Joining strips the grouped code, saves choices through
 * PrefsSosSettings and hands a ServerItem and SessionConfig to the activity's
 * ServerConnectListener. A request made before the fragment is added is parked in its arguments
 * and run when the view is created.
 */
package com.galsario.remote;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.galsario.fulong.util.UrlUtils;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ResolutionPresets;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SosConnectOption;
import com.galsario.remote.bean.subscription.SubscriptionPolicy;
import com.galsario.remote.bean.subscription.SubscriptionRegistry;
import com.galsario.remote.databinding.MainSosBinding;
import com.galsario.remote.databinding.SosNoSubscriptionBinding;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.probe.ServerItem;
import com.galsario.remote.selection.TextValidator;
import com.galsario.remote.session.builder.Session;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SosFragment extends Fragment {
    private final Logger log = LoggerFactory.getLogger("ST-SOS");
    /**
     * Wrapper returned from onCreateView; refreshLayout replaces its only child.
     */
    private FrameLayout container;
    private MainSosBinding landscapeBinding;
    private SosNoSubscriptionBinding portraitBinding;

    // whether the SOS layout is shown, follows the current subscription state
    private boolean useLandscapeLayout;
    private SessionManager appConfig;
    private SosSettings settings;

    /**
     * Set in onAttach only when the host implements the listener; connectWithOption calls it to
     * start the connection.
     */
    private ServerListFragment.ServerConnectListener activityCallback;
    /**
     * Mirrors the code validator: true when the trimmed code is non-empty. It gates the join
     * button and the Enter key.
     */
    private boolean connectable = false;

    /**
     * Registered with observeForever, so it is not tied to the fragment lifecycle and is removed
     * only by stopObserving.
     */
    private final Observer<SubscriptionRegistry> sessionObserver = new Observer<SubscriptionRegistry>() {


        @Override
        public void onChanged(SubscriptionRegistry sessionInfo) {
            if (requireActivity() == null) {
                return;
            }
            if (sessionInfo == null) {
                return;
            }
            // When the access state no longer matches the shown layout, the flag is flipped and
            // the layout is rebuilt inside the existing container.
            if (isLandscape() != sessionInfo.hasSosAccess()) {
                setLandscape(!isLandscape());
                refreshLayout(); // refresh layout
            }
            // Only these two active teams re-arm the timer, so refetching repeats only while one
            // of them stays active.
            if (sessionInfo.isTeamActive("business_team") ||
                    sessionInfo.isTeamActive("support_team")) {
                autoConnectTimer.schedule(-1L);
            }
        }
    };
    /**
     * 300 * 1000 ms, the five-minute delay that schedule uses when given -1.
     */
    private final int timeoutMillis = 300 * 1000;

    public SosFragment() {
        autoConnectTimer = new AutoConnectTimer();
    }

    private AutoConnectTimer autoConnectTimer;

    // periodically refreshes the user features while the fragment is observing
    private class AutoConnectTimer {
        /**
         * The task does not repost itself; it is posted only by schedule, which startObserving and
         * the feature observer call.
         */
        private Runnable connectTask = new Runnable() {
            @Override
            public void run() {
                runAutoConnect();
            }
        };

        private void runAutoConnect() {

            // Asks the shared FeatureViewModel to refetch features with the app's client; any new
            // value reaches this fragment only through sessionObserver.
            FeatureViewModel
                    .getInstance()
                    .fetchFeatures(((RemoteApp) requireContext().getApplicationContext())
                            .getAppConfig()
                            .getClient());

        }

        /**
         * -1 selects timeoutMillis. Removing before posting keeps at most one pending task, so
         * repeated calls push the run back instead of stacking runs.
         */
        void schedule(long time) {
            long timeoutTime = time;
            if (time == -1) {
                timeoutTime = timeoutMillis;
            }
            handler.removeCallbacks(connectTask);
            handler.postDelayed(connectTask, timeoutTime);
        }

        void cancel() {
            handler.removeCallbacks(connectTask);
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and tasks run there.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("getArguments:{}", getArguments());
        setHasOptionsMenu(true);

        appConfig = ((RemoteApp) requireActivity().getApplication()).getLoginDataManager();
        // Without a usable login this restarts login, finishes the activity and returns before
        // settings and the layout flag are set.
        if (appConfig.isOffline() || appConfig.getRecord() == null) {
            ((RemoteApp) requireActivity().getApplicationContext()).restartLogin(false, true, false);
            requireActivity().finish();
            return;
        }
        // Settings are read from the per-user preferences of the current login record.
        final UserPrefs prefs = new UserPrefs(requireContext(), appConfig.getRecord());
        settings = new PrefsSosSettings(prefs.getSharedPreferences());
        // Initial layout choice from the features cached now; sessionObserver switches it later if
        // access changes.
        setLandscape(FeatureViewModel.getInstance().getCurrentFeatures().hasSosAccess());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared first so only this fragment's menu items remain.
        menu.clear();
        inflater.inflate(R.menu.sos_frag_menu, menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        log.trace("");
        if (context instanceof ServerListFragment.ServerConnectListener) {
            activityCallback = (ServerListFragment.ServerConnectListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        log.trace("");

    }

    @Override
    public void onResume() {
        super.onResume();
        log.trace("");

        // isVisible is false while the fragment is hidden; a hidden fragment starts observing
        // through onHiddenChanged(false) instead.
        if (isVisible()) {
            startObserving();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        log.trace("");

        // onPause and onStop both stop observing. A second removal of the observer and the
        // callbacks has no effect.
        stopObserving();
    }

    @Override
    public void onStart() {
        super.onStart();
        log.trace("");
    }

    @Override
    public void onStop() {
        super.onStop();
        log.trace("");

        stopObserving();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        log.trace("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.trace("");

        // A new container is made on each view creation, and the inflated layout is added as its
        // only child instead of being returned directly.
        this.container = new FrameLayout(requireContext());
        final ViewGroup inflatedView;
        if (isLandscape()) {
            landscapeBinding = MainSosBinding.inflate(inflater, container, false);
            inflatedView = landscapeBinding.getRoot();
        } else {
            portraitBinding = SosNoSubscriptionBinding.inflate(inflater, container, false);
            inflatedView = portraitBinding.getRoot();
        }
        this.container.addView(inflatedView);
        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isLandscape()) {
            setupLandscapeView(view);
            // A pending connect request is handled only in the SOS layout, after setup, so the
            // bindings and the listeners already exist.
            processArguments();
        } else {
            setupPortraitView(view);
        }
    }

    private void processArguments() {
        log.trace("");
        Bundle b = getArguments();
        if (b == null) {
            return;
        }
        log.trace("bundle:{}", b);
        if (b.containsKey("ARG_SOS_OPTION")) {
            SosConnectOption o = (SosConnectOption) b.getSerializable("ARG_SOS_OPTION");
            connectWithOption(o);
            // The key is removed after use so a later view re-creation does not connect again.
            b.remove("ARG_SOS_OPTION");
        }
    }

    //
    // setup landscape view
    //

    public void setupLandscapeView(View v) {
        // Restores the saved admin and credential choices; the credential radios are enabled only
        // while admin is checked.
        final boolean isConnectAsAdmin = settings.isConnectAsAdmin();
        final int credentialType = settings.getCredentialType();

        landscapeBinding.adminCheckbox.setChecked(isConnectAsAdmin);
        landscapeBinding.credentialByUser.setEnabled(isConnectAsAdmin);
        landscapeBinding.credentialByTechnician.setEnabled(isConnectAsAdmin);
        landscapeBinding.adminCheckbox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> onAdminCheckChanged(buttonView, isChecked));


        // Credential type 0 selects the technician radio; any other value selects the user radio.
        if (credentialType == 0) {
            landscapeBinding.credentialByTechnician.setChecked(true);
        } else {
            landscapeBinding.credentialByUser.setChecked(true);
        }

        landscapeBinding.connectOption.setOnCheckedChangeListener(
                (group, id) -> onCredentialTypeChanged(group, id));

        final TextView helpLink = (TextView) v.findViewById(R.id.sos_help_link);
        final AccountItem preferenceScope = ((RemoteApp) requireActivity().getApplication()).getPreferenceScope();
        // Help texts are resource formats filled with the account email, then rendered as HTML
        // with clickable links.
        final String webSiteUrl = String.format(Locale.US, getString(R.string.sos_gateway_help_website), preferenceScope.email);
        final String webSiteAlias1 = String.format(Locale.US, getString(R.string.sos_gateway_help_website_alias), preferenceScope.email);
        final String helpLinkWithSite = String.format(Locale.US, getString(R.string.sos_help_link), webSiteUrl, webSiteAlias1);
        helpLink.setText(Html.fromHtml(helpLinkWithSite));
        helpLink.setMovementMethod(LinkMovementMethod.getInstance());

        landscapeBinding.closeButton.setOnClickListener(btn -> clearMeetingCode(btn));
        landscapeBinding.codeText.setSelectAllOnFocus(true);
        landscapeBinding.codeText.setOnFocusChangeListener((view, hasFocus) -> onCodeFocusChanged(view, hasFocus));
        // code text
        new TextValidator<String>(landscapeBinding.codeText) {

            @Override
            protected boolean isValid(String s) {
                // A code made only of whitespace counts as empty.
                return s.trim().length() > 0;
            }

            @Override
            protected void onValidChanged(boolean valid) {
                // The join button is enabled only when the code is valid and, per updateTeamState,
                // the subscription level is not 0.
                connectable = valid;
                updateTeamState();
                updateClearButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is removed while s.replace runs, so the rewrite does not re-enter
                // this callback; it is added back at the end.
                landscapeBinding.codeText.removeTextChangedListener(this);
                try {
                    // Text shaped like "123 456 789 012", or any prefix of that shape, is left
                    // alone. Anything else is rebuilt from its first twelve digits: "1234" becomes
                    // "123 4" and "12a3" becomes "123 ".
                    if (!isFormatted(s, 15, 4, ' ')) {
                        final int digitCount = 12;
                        char[] digits = extractDigits(s, digitCount);
                        final String newText = formatDigits(digits, 3, ' ');
                        s.replace(0, s.length(), newText);
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Validation runs after reformatting, so it sees the final text.
                super.afterTextChanged(s);
                landscapeBinding.codeText.addTextChangedListener(this);
            }

            private boolean isFormatted(Editable s, int stringLen, int elemLen, char separator) {
                // Valid shape: length at most stringLen, the separator at each position where i +
                // 1 is a multiple of elemLen, and digits elsewhere. Empty text passes.
                boolean isFormatted = s.length() <= stringLen;
                for (int i = 0; i < s.length(); i++) {
                    if (i <= 0 || (i + 1) % elemLen != 0) {
                        isFormatted &= Character.isDigit(s.charAt(i));
                    } else {
                        isFormatted &= separator == s.charAt(i);
                    }
                }
                return isFormatted;
            }

            private String formatDigits(char[] digits, int elemLen, char separator) {
                final StringBuilder b = new StringBuilder();
                for (int i = 0; i < digits.length; i++) {
                    // Slots left unfilled when fewer digits were found keep the char default '\0'
                    // and are skipped.
                    if (digits[i] == '\0') {
                        continue;
                    }
                    b.append(digits[i]);

                    // Puts a separator after each elemLen-th slot except the last. With 12 slots
                    // and 3 it goes after indexes 2, 5 and 8, so a full code never ends with one,
                    // while three digits give "123 ".
                    if (i > 0 && i < digits.length - 1) {
                        if ((i + 1) % elemLen == 0) b.append(separator);
                    }
                }
                return b.toString();
            }

            private char[] extractDigits(Editable s, int digitCount) {
                char[] digits = new char[digitCount];
                int len = 0;
                // Only the first digitCount digits are kept; later digits are dropped.
                for (int i = 0; i < s.length() && len < digitCount; i++) {
                    char ch = s.charAt(i);
                    if (Character.isDigit(ch)) {
                        digits[len] = ch;
                        len++;
                    }
                }
                return digits;
            }
        };

        // Set after the validator is installed, so the saved code is formatted and validated and
        // connectable is set.
        landscapeBinding.codeText.setText(settings.getMeetingCode());
        landscapeBinding.codeText.setOnKeyListener((view, keyCode, event) -> onCodeKey(view, keyCode, event));

        landscapeBinding.joinButton.setOnClickListener(btn -> onConnectClick(btn));
        // Applies the subscription state to the code field, the join button and the banner.
        updateTeamState();
        helpLink.setOnClickListener(btn -> onInviteClick(btn));
    }

    private void onAdminCheckChanged(CompoundButton buttonView, boolean isChecked) {
        landscapeBinding.adminCheckbox.setChecked(isChecked);
        settings.setConnectAsAdmin(isChecked);
        landscapeBinding.credentialByUser.setEnabled(isChecked);
        landscapeBinding.credentialByTechnician.setEnabled(isChecked);
    }

    private void onCredentialTypeChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.sos_rb_credential_by_user:
                // 1 is stored for user and 0 for technician; setupLandscapeView and
                // connectWithOption read the value back.
                settings.setCredentialType(1);
                break;
            case R.id.sos_rb_credential_by_technician:
                settings.setCredentialType(0);
            default:
                // noop
        }
    }

    private void clearMeetingCode(View btn) {
        landscapeBinding.codeText.setText("");
    }

    private void onCodeFocusChanged(View view, boolean hasFocus) {
        updateClearButton();
    }

    private boolean onCodeKey(View view, int keyCode, KeyEvent keyEvent) {
        // Action 1 is ACTION_UP. Enter is consumed only on key-up, and it clicks join only when
        // the code is valid; Enter key-down returns false.
        if (keyCode == KeyEvent.KEYCODE_ENTER && 1 == keyEvent.getAction()) {
            if (connectable) {
                landscapeBinding.joinButton.performClick();
            }
            return true;
        }
        return false;
    }

    private void onConnectClick(View btn) {
        String code = landscapeBinding.codeText.getText().toString();
        try {
            // Removes the display grouping, so "123 456 789 012" becomes "123456789012".
            code = code.replace(" ", "").trim();
        } catch (Exception ex) {
        }
        connectWithOption(new SosConnectOption.SosConnectOptionBuilder()
                .setCode(code)
                .setEnabled(true)
                .setAdmin(landscapeBinding.adminCheckbox.isChecked())
                .build());
    }

    private void onInviteClick(View btn) {
        shareInvite();
    }
    //
    // end setup for landscape view
    //

    public void connectWithOption(SosConnectOption option) {
        log.trace("SosConnectOption:{}", option);

        // A null option or one without a code aborts, and the arguments are left unchanged.
        if (option == null || !option.hasCode()) {
            log.warn("Illegal SOS connect option, abort");
            return;
        }
        // When not added yet, the option is parked in the arguments, and processArguments picks it
        // up in onViewCreated.
        if (isAdded()) {
            try {
                if (option.enabled) {
                    // Writing the raw code back into the field runs the formatter again, while the
                    // saved meeting code stays unformatted.
                    landscapeBinding.codeText.setText(option.code);
                    landscapeBinding.codeText.setSelection(option.code.length());
                    settings.setMeetingCode(option.code);
                }
                // Connects as admin if either the saved setting or the option asks for it;
                // credential type 0 means the client enters the credentials.
                boolean connectAsAdmin = settings.isConnectAsAdmin() || option.admin;
                final int credentialType = settings.getCredentialType();
                SessionConfig sessionConfig = SessionConfig
                        .SessionConfigBuilder
                        .from(((MainActivity) requireActivity())
                                .buildServerInfo(Session.SESSION_TYPE.DESKTOP,
                                        true))
                        .setConnectAsAdmin(connectAsAdmin)
                        .setEnterCredentialByClient(credentialType == 0)
                        .build();

                ServerBean sb = new ServerBean();
                sb.setMacWorkType(2);
                // The option's category wins; otherwise 8 is used.
                if (option.category != null) {
                    sb.setCategory(option.category);
                } else {
                    sb.setCategory(8);
                }
                sb.setSharedToken(option.code);
                sb.applyResolutionType(ServerBean.defaultResolution);

                ServerItem si = new ServerItem(sb);
                // The resolution label is converted only when the bean has one.
                if (sb.getResolution() != null) {
                    si.setResolution(ResolutionPresets.Resolution.fromLabel(sb.getResolution()));
                }
                activityCallback.doConnectToServer(si, sessionConfig);
            } catch (Exception ex) {
                log.error("doConnectSos exception:\n", ex);
            }
        } else {
            Bundle b = new Bundle();
            b.putSerializable("ARG_SOS_OPTION", option);
            setArguments(b);
            log.info("Pending the SOS auto-connect action in arguments");
        }
    }

    private void setLandscape(boolean useLandscape) {
        useLandscapeLayout = useLandscape;
    }

    private boolean isLandscape() {
        return useLandscapeLayout;
    }

    //
    // end handle connect options
    //

    //
    // start for portrait, not-supported layout
    //
    // not-supported layout
    public void setupPortraitView(View v) {
        // update special layout
        // setup text
        if (portraitBinding == null) {
            return;
        }

        portraitBinding.subscriptionInvalid.setText(R.string.sos_gateway_invalid);

        portraitBinding.learnMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final String url = getString(R.string.sos_learn_link);

                final String url2 = getString(R.string.sos_gateway_learn_link);


                // Opens sos_gateway_learn_link with no history; when no app can open it, the error
                // is only printed.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    startActivity(myIntent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void refreshLayout() {
        // The old layout is dropped and a new binding is inflated with no parent. Setup runs on
        // the container, so findViewById finds the new child. The code field is reloaded from the
        // saved meeting code, so typed text that was never saved is replaced.
        container.removeAllViews();
        if (isLandscape()) {
            landscapeBinding = MainSosBinding.inflate(getLayoutInflater(), null, false);
            container.addView(landscapeBinding.getRoot());
            setupLandscapeView(container);
        } else {
            portraitBinding = SosNoSubscriptionBinding.inflate(getLayoutInflater(), null, false);
            container.addView(portraitBinding.getRoot());
            setupPortraitView(container);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the layout on every configuration change, even when the layout flag is
        // unchanged.
        refreshLayout();
    }

    //
    // end for portrait, not-supported layout
    //

    private void updateTeamState() {
        final SubscriptionRegistry si = FeatureViewModel.getInstance().getCurrentFeatures();
        si.getTeam("support_team");

        final int subscriptionLevel = SubscriptionPolicy.getLevel(si);
        final boolean isNoncommercial = SubscriptionPolicy.isAllowed(si);

        // Level 0 locks code entry and join. Otherwise join follows connectable, and the banner
        // shows the non-commercial notice only when isAllowed returns true.
        if (subscriptionLevel == 0) {
            landscapeBinding.codeText.setEnabled(false);
            landscapeBinding.bottomBanner.setText(R.string.sos_invalid);
            landscapeBinding.joinButton.setEnabled(false);
        } else {
            landscapeBinding.codeText.setEnabled(true);
            landscapeBinding.joinButton.setEnabled(connectable);
            if (isNoncommercial) {
                landscapeBinding.bottomBanner.setText(R.string.sos_non_commercial);
                landscapeBinding.bottomBanner.setVisibility(View.VISIBLE);
            } else {
                landscapeBinding.bottomBanner.setVisibility(View.GONE);
            }
        }
    }

    private void updateClearButton() {
        // The clear button shows only when the field has focus and is non-empty; it is updated on
        // focus and on validity changes.
        boolean clearButtonEnabled =
                !TextUtils.isEmpty(landscapeBinding.codeText.getText()) && landscapeBinding.codeText.hasFocus();
        landscapeBinding.closeButton.setVisibility(
                clearButtonEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean state) {
        super.onHiddenChanged(state);
        log.trace("");
        // Hidden stops observing and shown starts it, which pairs with the checks in onResume and
        // onPause.
        if (state) {
            stopObserving();
        } else {
            startObserving();
        }
    }

    private void startObserving() {
        log.trace("");
        // LiveData passes any current value to the observer right away, and schedule restarts the
        // five-minute countdown.
        FeatureViewModel.getInstance().getFeatures().observeForever(sessionObserver);
        autoConnectTimer.schedule(-1L);
    }

    private void stopObserving() {
        log.trace("");
        FeatureViewModel.getInstance().getFeatures().removeObserver(sessionObserver);
        autoConnectTimer.cancel();
    }

    //
    // start for share help message
    //
    public void shareInvite() {
        final String productName = getString(R.string.app_name);

        final String gatewayUrl = getString(R.string.default_web_sos);
        final String webSiteUrl2 = String.format(getString(R.string.sos_invite_msg), UrlUtils.parseUrl(gatewayUrl).toString());


        final AccountItem preferenceScope = ((RemoteApp) requireActivity().getApplication()).getPreferenceScope();
        final String webSiteUrl;
        final String webSiteAlias;
        // Uses the same help website format as the SOS layout's link, with the email as the shown
        // alias.
        webSiteUrl = String.format(Locale.US, getString(R.string.sos_gateway_help_website), preferenceScope.email);
        webSiteAlias = preferenceScope.email;

        final String inviteMessage = String.format(getString(R.string.sos_invite_gateway_msg), webSiteUrl, webSiteAlias);
        final String subjectString = getString(R.string.share_this_chooser_title);
        String subjectTitle = String.format(subjectString, productName);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                String.format(getString(R.string.share_this_subject), productName));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, inviteMessage);

        // These flags keep the share target out of the back stack and suppress the user-leave
        // callback.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);


        try {
            startActivity(Intent.createChooser(shareIntent, subjectTitle));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    //
    // internal
    //

    private static class PrefsSosSettings implements SosSettings {
        private final SharedPreferences prefs;

        public PrefsSosSettings(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public String getMeetingCode() {
            // Defaults when unset are an empty code, not admin, and credential type 0
            // (technician).
            return this.prefs.getString("SP_KEY_MEETING_CODE", "");
        }

        @Override
        public boolean isConnectAsAdmin() {
            return this.prefs.getBoolean("SP_KEY_CONNECT_AS_ADMIN", false);
        }

        @Override
        public int getCredentialType() {
            return this.prefs.getInt("SP_KEY_INPUT_CREDENTIAL_TYPE", 0);
        }

        @Override
        public void setMeetingCode(String code) {
            // apply writes asynchronously; the in-memory value is readable at once.
            this.prefs.edit().putString("SP_KEY_MEETING_CODE", code).apply();
        }

        @Override
        public void setConnectAsAdmin(boolean connectAsAdmin) {
            this.prefs.edit().putBoolean("SP_KEY_CONNECT_AS_ADMIN", connectAsAdmin).apply();
        }

        @Override
        public void setCredentialType(int type) {
            this.prefs.edit().putInt("SP_KEY_INPUT_CREDENTIAL_TYPE", type).apply();
        }
    }

    /**
     * Storage abstraction used by the fragment; PrefsSosSettings is its implementation here.
     */
    private interface SosSettings {
        String getMeetingCode();

        boolean isConnectAsAdmin();

        int getCredentialType();

        void setMeetingCode(String code);

        void setConnectAsAdmin(boolean connectAsAdmin);

        void setCredentialType(int type);
    }
}
