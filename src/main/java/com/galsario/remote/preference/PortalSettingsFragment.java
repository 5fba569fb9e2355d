/*
 * Builds the portal settings screen from XML, with entries for about, debug logging, bypass proxy,
 * send log, dev backend and untrusted certificates. Unlike the main settings screen, it runs
 * without checking for a signed-in session. The debug switch changes the Logback root logger level
 * at once, and the send-log page is opened with an anonymous-upload argument. Proxy changes are
 * pushed into the same app-wide singletons as on the main screen, and onResume enables the
 * development category from AppPreferences each time the screen returns.
 */
package com.galsario.remote.preference;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.galsario.fulong.tracking.ApiTracker;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.FulongContext;
import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.lookup.LookupClientImpl;
import com.galsario.remote.session.tracking.TrackingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalSettingsFragment extends PreferenceFragmentCompat {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    private SessionManager accountManager;
    private AppPreferences prefsHelper;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // PreferenceFragmentCompat calls this from inside super.onCreate, so the screen exists
        // when onCreate looks up preferences.
        setPreferencesFromResource(R.xml.preference_portal_settings, rootKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only by the dev-backend switch to change modes before restarting login.
        accountManager = ((RemoteApp) getActivity().getApplication()).getLoginDataManager();

        PreferenceScreen prefScreen = getPreferenceScreen();

        Preference aboutPrefs = prefScreen
                .findPreference(getString(R.string.pref_key_about));
        aboutPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Adds to the back stack so Back returns from the about page to this screen.
                getFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.preference_content,
                                new FragmentAbout())
                        .addToBackStack(null).commit();
                return true;
            }
        });

        prefsHelper = new AppPreferences(getActivity());

        SwitchPreference enableDebug = (SwitchPreference) getPreferenceScreen()
                .findPreference(getString(R.string.prefs_key_debug_mode));
        enableDebug.setChecked(prefsHelper.isDebugMode());
        enableDebug.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                logger.trace("KEY_ENABLE_DEBUG newValue:" + newValue);
                Boolean chk = (Boolean) newValue;
                // Assumes SLF4J is bound to Logback, so the logger factory can be cast to a
                // LoggerContext.
                LoggerContext lc = (LoggerContext) LoggerFactory
                        .getILoggerFactory();
                ch.qos.logback.classic.Logger root = lc.getLogger("ROOT");
                // Switching on sets the root logger to DEBUG and switching off to INFO; loggers
                // that inherit from root follow right away.
                root.setLevel(chk ? Level.DEBUG : Level.INFO);
                return true;
            }
        });

        SwitchPreference bypassProxy = (SwitchPreference) getPreferenceScreen()
                .findPreference(getString(R.string.pref_key_bypass_proxy));
        bypassProxy.setChecked(!prefsHelper.isProxyEnabled());
        bypassProxy.setOnPreferenceChangeListener(this::onBypassProxyChange);

        Preference sendLogPrefs = (Preference) prefScreen
                .findPreference(getString(R.string.prefs_screen_send_log));
        sendLogPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                logger.trace("key:{}", arg0.getKey());
                SendLogFragment sendLogFragment = new SendLogFragment();
                Bundle args = new Bundle();

                // Marks this send-log request as anonymous, since this screen does not require a
                // signed-in account.
                args.putBoolean("ARGUMENT_KEY_ANONYMOUS_UPLOAD", true);
                sendLogFragment.setArguments(args);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.preference_content, sendLogFragment)
                        .addToBackStack(null).commit();
                return true;
            }
        });

        SwitchPreference devBackend = (SwitchPreference) getPreferenceScreen()
                .findPreference(getString(R.string.prefs_key_dev_backend));
        devBackend.setChecked(prefsHelper.isDevBackend());
        devBackend.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                logger.trace("KEY_ENABLE_DEV_BACKEND newValue:" + newValue);

                // Switching backends restarts login and finishes the host; any exception is
                // swallowed and the change is still accepted.
                Boolean chk = (Boolean) newValue;
                try {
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
        // Only the stored value is shown; this screen attaches no change listener to this switch.
        ignoreUntrustedCertificate.setChecked(prefsHelper.isIgnoreUntrustedCert());
    }

    /**
     * bypass true disables the proxy and pushes null credentials; false re-enables it with the
     * stored username and password. The login context, both trackers and the lookup client all
     * receive the same values.
     */
    private boolean onBypassProxyChange(final Preference preference, final Object valueObj) {
        final Boolean bypass = (Boolean) valueObj;
        prefsHelper.setProxyEnabled(!bypass);

        String name = bypass ? null : prefsHelper.getSecurePrefs().getProxyUsername();
        String pass = bypass ? null : prefsHelper.getSecurePrefs().getProxyPassword();

        FulongContext.getInstance(null).setProxyEnabled(!bypass);
        FulongContext.getInstance(null).setProxyCredentials(name, pass);
        ApiTracker.getInstance().setCredentials(!bypass, name, pass);
        TrackingContext.getInstance().setCredentials(!bypass, name, pass);
        LookupClientImpl.enableProxy(!bypass);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_setting);
        }

        // Runs on every resume, so the category reflects the current development flag when the
        // user returns to this screen.
        setEnabledRecursive(getPreferenceScreen().findPreference(getString(R.string.pref_key_category_development)),
                prefsHelper.isDevelopmentEnabled());
        if (prefsHelper.isDevelopmentEnabled()) {
            // Applied after the category pass, so with development enabled only the dev-backend
            // switch stays disabled.
            setEnabledRecursive(getPreferenceScreen().findPreference(getString(R.string.prefs_key_dev_backend)), false);
        }
    }

    /**
     * Depth-first: the preference is set first, then each child of a group, through nested groups.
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
        // Detaches the list adapter before the base class destroys the view.
        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }
}
