/*
 * Builds the main settings screen from XML and wires the account, about, send-log,
 * run-in-background, debug, bypass-proxy, dev-backend and certificate entries. onCreate first
 * checks the session and, when isOffline() returns true or no record is stored, restarts login and
 * finishes the host before any preference is touched. An intent extra ARG_KEY_PREFS_CODE of 1 or 2
 * opens the account or about page with this fragment as target, and onActivityResult finishes the
 * activity when either reports back. onResume enables or disables the development category from
 * AppPreferences each time the screen returns. The bypass-proxy switch pushes the new proxy state
 * and credentials into several app-wide singletons.
 */
package com.galsario.remote.preference;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.tracking.ApiTracker;
import com.galsario.remote.AccountItem;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.FulongContext;
import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.lookup.LookupClientImpl;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.preference.widget.WidgetPreference;
import com.galsario.remote.session.tracking.TrackingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainSettingsFragment extends PreferenceFragmentCompat {
    private final static Logger logger = LoggerFactory.getLogger("ST-Remote");

    private SessionManager          accountManager;
    private AccountItem             accountInfo;
    private AppPreferences prefsHelper;

    private WidgetPreference accountPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // PreferenceFragmentCompat calls this from inside super.onCreate, so the preference screen
        // already exists when onCreate looks entries up.
        setPreferencesFromResource(R.xml.preference_settings, rootKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.trace("");

        prefsHelper = new AppPreferences(getActivity());

        accountManager = ((RemoteApp) getActivity().getApplication())
                .getLoginDataManager();

        // Kept for the account summary; the check below reads getRecord() again.
        accountInfo = accountManager.getRecord();

        // Restarts login and closes the host when isOffline() returns true or no record is stored.
        // The return keeps everything below from running in that case.
        if (accountManager.isOffline() || accountManager.getRecord() == null) {
            ((RemoteApp) getActivity().getApplicationContext())
                    .restartLogin(false, true, false);
            getActivity().finish();
            return;
        }
        // Only reached with a live session, so the account category is enabled here; other
        // categories are handled in onResume.
        setEnabledRecursive(getPreferenceScreen().findPreference(getString(R.string.prefs_category_account)), true);

        accountPreference = (WidgetPreference) getPreferenceScreen()
                .findPreference(getString(R.string.pref_key_account));
        if (accountPreference != null) {
            accountPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opened with isForResult false, so no target is set and the account page's
                    // Back does not finish this activity.
                    showFragment(AccountFragment.class, "FragmentMainAccount", 1, false);
                    return true;
                }
            });
            FulongVerifyJson.FulongUserJson user = accountManager.getUser();
            if (user != null) {
                // An empty name shows "--"; when getUser() returns null the title from the XML
                // stays.
                if (TextUtils.isEmpty(user.getName())) {
                    // show default title
                    accountPreference.setTitle("--");
                } else {
                    accountPreference.setTitle(user.getName());
                }
            }
            if (accountInfo != null) {
                accountPreference.setValue(getString(R.string.oobe_loggedin_hit));
                accountPreference.setValue(!TextUtils.isEmpty(accountInfo.email)
                        ? accountInfo.email + '\n' + accountInfo.account : "");
            }
        }

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            // Missing extra reads as 0 and falls to default, so a plain launch opens no subpage.
            int requestCode = bundle.getInt("ARG_KEY_PREFS_CODE", 0);
            switch (requestCode) {
                case 1:
                    // isForResult true sets this fragment as target, so closing the subpage calls
                    // onActivityResult with code 1 and the activity finishes.
                    showFragment(AccountFragment.class, "FragmentMainAccount", requestCode, true);
                    break;
                case 2:
                    showFragment(FragmentAbout.class, FragmentAbout.class.getSimpleName(), requestCode, true);
                    break;
                default:
                    break;
            }
        }

        PreferenceScreen prefScreen = getPreferenceScreen();
        Preference aboutPrefs = (Preference) prefScreen
                .findPreference(getString(R.string.prefs_screen_about));
        aboutPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Opened without a tag or target, so this path never reports back to
                // onActivityResult.
                getFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.preference_content,
                                new FragmentAbout())
                        .addToBackStack(null).commit();
                return true;
            }
        });

        Preference sendLogPrefs = (Preference) prefScreen
                .findPreference(getString(R.string.prefs_screen_send_log));
        sendLogPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.preference_content,
                                new SendLogFragment())
                        .addToBackStack(null).commit();
                return true;
            }
        });

        WidgetListPreference runInBackgroundPref = (WidgetListPreference) getPreferenceScreen()
                .findPreference(getString(R.string.prefs_key_runin_background));
        if (runInBackgroundPref != null) {
            // Shows the stored run-in-background choice when the entry exists in the XML.
            runInBackgroundPref.setValue(prefsHelper.getRunInBackgroundPref(getContext()));
            // ignoreChange returns true, so the list accepts the new value and nothing else
            // happens here.
            runInBackgroundPref.setOnPreferenceChangeListener(MainSettingsFragment::ignoreChange);
        }

        SwitchPreference enableDebug = (SwitchPreference) getPreferenceScreen()
                .findPreference(getString(R.string.prefs_key_debug_mode));
        // The listener below accepts every change and does nothing more.
        enableDebug.setChecked(prefsHelper.isDebugMode());
        enableDebug.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                return true;
            }
        });

        SwitchPreference bypassProxy = (SwitchPreference) getPreferenceScreen()
                .findPreference(getString(R.string.pref_key_bypass_proxy));
        // The switch is the inverse of the stored flag: proxy enabled shows the switch off.
        bypassProxy.setChecked(!prefsHelper.isProxyEnabled());
        bypassProxy.setOnPreferenceChangeListener(this::onBypassProxyChange);

        SwitchPreference devBackend = (SwitchPreference) getPreferenceScreen()
                .findPreference(getString(R.string.prefs_key_dev_backend));
        devBackend.setChecked(prefsHelper.isDevBackend());
        devBackend.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean chk = (Boolean) newValue;
                try {
                    // Switching backends restarts login and closes the host; any exception from
                    // these steps is swallowed, but the change is still accepted by returning
                    // true.
                    accountManager.setSpecialMode(chk);
                    ((RemoteApp) getActivity().getApplicationContext()).restartLogin(
                            true, false, false);
                    getActivity().finish();
                } catch (Exception ignored) {
                }
                return true;
            }
        });

        SwitchPreference ignoreUntrustedCertificate = (SwitchPreference) prefScreen
                .findPreference(getString(R.string.pref_key_allow_ignore_untrusted_certificate));
        ignoreUntrustedCertificate.setChecked(prefsHelper.isIgnoreUntrustedCert());
    }

    /**
     * newValue true means bypass: proxy disabled and null credentials; false re-enables the proxy
     * with the stored username and password. The same pair is pushed into the login context, both
     * trackers and the lookup client so they agree.
     */
    private boolean onBypassProxyChange(final Preference preference, final Object newValue) {
        Boolean chk = (Boolean) newValue;
        prefsHelper.setProxyEnabled(!chk);

        String name = chk ? null : prefsHelper.getSecurePrefs().getProxyUsername();
        String pass = chk ? null : prefsHelper.getSecurePrefs().getProxyPassword();

        FulongContext.getInstance(null).setProxyEnabled(!chk);
        FulongContext.getInstance(null).setProxyCredentials(name, pass);
        ApiTracker.getInstance().setCredentials(!chk, name, pass);
        TrackingContext.getInstance().setCredentials(!chk, name, pass);
        LookupClientImpl.enableProxy(!chk);
        return true;
    }

    /**
     * Shared no-op change listener that accepts every value.
     */
    static private boolean ignoreChange(final Preference preference, final Object newValue) {
        return true;
    }

    /**
     * Replaces the content with a fragment of class t under tag, unless a fragment with that tag
     * already exists; newInstance needs a public no-argument constructor.
     */
    private <T extends Fragment> void showFragment(
            Class<T> t, String tag, int code, boolean isForResult) {
        logger.trace("");

        setHasOptionsMenu(false);
        Fragment pref = getFragmentManager().findFragmentByTag(tag);
        if (pref == null) {
            try {
                pref = t.newInstance();
            } catch (IllegalAccessException e) {
                logger.error("FragmentGeneral newInstance exception:\n", e);
            } catch (java.lang.InstantiationException e) {
                logger.error("FragmentGeneral newInstance exception:\n", e);
            }

            try {
                if (isForResult) {
                    // The request code travels with the target and comes back through
                    // onActivityResult when the child calls setResultAndClose.
                    pref.setTargetFragment(this, code);
                }
                // Adding to the back stack lets popBackStack in the child return to this screen.
                getFragmentManager().beginTransaction()
                        .replace(R.id.preference_content, pref, tag)
                        .addToBackStack(null).commit();
            } catch (Exception e) {
                logger.error("exception:\n", e);
            }
        } else {
            logger.trace("fragment:{} already in stack");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        logger.trace("");
    }

    @Override
    public void onResume() {
        super.onResume();

        logger.trace("");

        // Runs on every resume so a change to the development flag made elsewhere shows when the
        // user comes back.
        setEnabledRecursive(getPreferenceScreen().findPreference(getString(R.string.prefs_category_development)),
                prefsHelper.isDevelopmentEnabled());
        if (prefsHelper.isDevelopmentEnabled()) {
            // Applied after the category pass, so with development enabled the dev-backend switch
            // alone stays disabled.
            setEnabledRecursive(getPreferenceScreen().findPreference(getString(R.string.prefs_key_dev_backend)), false);
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_header_setting);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        logger.trace("");
    }

    /**
     * Depth-first: the preference is set first, then every child of a group, through nested
     * groups.
     */
    private static void setEnabledRecursive(Preference preference, boolean enabled) {
        preference.setEnabled(enabled);

        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            final int count = group.getPreferenceCount();
            for (int pos = 0; pos < count; pos++) {
                Preference child = group.getPreference(pos);
                setEnabledRecursive(child, enabled);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the view-bound preference reference and the list adapter before the base class
        // tears down the view.
        accountPreference = null;
        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logger.trace("requestCode:{}, resultCode:{}", requestCode, resultCode);

        // Codes 1 and 2 are the ones passed by the intent-driven showFragment calls; either one
        // closes the whole settings activity.
        if (requestCode == 1 || requestCode == 2) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
