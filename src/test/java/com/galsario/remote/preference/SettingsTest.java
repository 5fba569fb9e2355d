/*
 * Robolectric test that switches set on the portal settings screen are kept, take effect at once
 * and show again in the signed-in settings screen. The test turns development mode on for the
 * portal part and off for the signed-in part, and uses one AppPreferences object both to set that
 * flag and to read the kept values. click turns a string resource id into a preference key and
 * taps it. current waits for pending fragment work and returns whatever sits in the preference
 * container. The last step switches to the development backend, which also signs the user out and
 * returns to the portal.
 */
package com.galsario.remote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.galsario.remote.PortalActivity;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.SignedIn;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.FulongContext;
import com.galsario.remote.login2.LoginDataManager;
import com.galsario.remote.preference.widget.WidgetListPreference;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.LoggerFactory;

import stubs.backend.BackendStandIn;

/** Settings job: the portal's and the signed-in settings screens keep each switch and apply it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Needed only from sign-in on; started and stopped around each test.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn().start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void settingsAreKeptAndTakeEffect() {
        RemoteApp app = (RemoteApp) RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(app);
        prefs.setDevelopmentEnabled(true); // the development switches are open only on a development device
        // portal menu -> portal settings: debug log level, bypass proxy, ignore untrusted certificates, about
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        SignedIn.tapMenuItem(portal, R.id.menu_setting);
        // Robolectric does not start the activity the menu item asked for, so the intent it sent
        // is built into the portal settings activity here.
        PreferencePortalActivity portalSettings = Robolectric.buildActivity(PreferencePortalActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat portalPrefs = current(portalSettings);
        // One tap each flips the debug log, proxy bypass and untrusted-certificate switches. The
        // checks below and on the main screen show the result: debug log off, bypass on, untrusted
        // certificates allowed.
        click(portalPrefs, R.string.prefs_key_debug_mode);
        click(portalPrefs, R.string.pref_key_bypass_proxy);
        click(portalPrefs, R.string.pref_key_allow_ignore_untrusted_certificate);
        // With the debug log off, the logback root logger is at INFO right away.
        assertEquals(Level.INFO, ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("ROOT").getLevel());
        // With bypass on, the proxy is off in the process-wide context.
        assertFalse(FulongContext.getInstance(null).isProxyEnabled());
        click(portalPrefs, R.string.pref_key_about);
        // The about page is read as a plain Fragment, since it need not be a preference fragment;
        // its text must include the app name.
        assertTrue(SignedIn.texts(current(portalSettings, Fragment.class).getView()).toString().contains(app.getString(R.string.app_name)));

        // signed in, on a user's device: the main settings show the kept values; run in background, dev backend
        SignedIn.signIn(backend, "alice@example.com", "Alice-pass-1");
        prefs.setDevelopmentEnabled(false);
        PreferenceViewActivity main = Robolectric.buildActivity(PreferenceViewActivity.class).setup().get();
        PreferenceFragmentCompat mainPrefs = current(main);
        // The main screen reads back the same kept values.
        assertFalse(((SwitchPreference) mainPrefs.findPreference(app.getString(R.string.prefs_key_debug_mode))).isChecked());
        assertTrue(((SwitchPreference) mainPrefs.findPreference(app.getString(R.string.pref_key_bypass_proxy))).isChecked());
        assertTrue(((SwitchPreference) mainPrefs.findPreference(app.getString(R.string.pref_key_allow_ignore_untrusted_certificate))).isChecked());
        // Taken as a whole, this means debug mode off, proxy off and untrusted certificates
        // ignored.
        assertFalse(prefs.isDebugMode() || prefs.isProxyEnabled() || !prefs.isIgnoreUntrustedCert());
        WidgetListPreference background = mainPrefs.findPreference(app.getString(R.string.prefs_key_runin_background));
        // The first entry value is applied the way a list preference applies a user's pick:
        // setValue runs only if the change listener accepts the value.
        String other = background.getEntryValues()[0].toString();
        if (background.callChangeListener(other)) {
            background.setValue(other);
        }
        assertEquals(other, prefs.getRunInBackgroundPref(app));
        click(mainPrefs, R.string.prefs_key_dev_backend);
        assertTrue(prefs.isDevBackend());
        // The login data manager's config enters its special mode with the development backend.
        assertTrue(((LoginDataManager) app.getLoginDataManager()).getConfig().specialMode);
        // The settings screen finishes and the portal starts, with no signed-in record left.
        assertTrue(main.isFinishing());
        assertEquals(PortalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, app.getLoginDataManager().getRecord());
    }

    /**
     * key is a string resource id; its text is the key of the preference to tap.
     */
    private static void click(PreferenceFragmentCompat fragment, int key) {
        SignedIn.tap(fragment, fragment.getString(key));
    }

    private static PreferenceFragmentCompat current(androidx.fragment.app.FragmentActivity activity) {
        return current(activity, PreferenceFragmentCompat.class);
    }

    /**
     * Idles the main looper and runs pending fragment transactions, so a page that a tap has just
     * opened is in place before the lookup. type.cast passes null through and throws
     * ClassCastException when the fragment is of another type.
     */
    private static <T extends Fragment> T current(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        SignedIn.idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.preference_content));
    }
}
