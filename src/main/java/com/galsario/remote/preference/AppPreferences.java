/*
 * Reads and writes the app's settings, most of them in the default SharedPreferences, with the
 * device UUID and proxy credentials kept in a separate encrypted store. Each getter returns a
 * fixed default when its key is absent, and each setter writes asynchronously with apply().
 * Several keys come from string resources so that they match the preference screens. The nested
 * SecurePreferences builds the encrypted store once per AppPreferences instance, trying
 * EncryptedSharedPreferences first and a PBE-keyed fallback second. migrateLegacyPrefs moves older
 * plain-file values into whichever store was built.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.galsario.remote.crypto.Crypto;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.PrefsUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper around shared preferences
 */
public class AppPreferences {
    final private static Logger logger = LoggerFactory.getLogger("ST-Main");

    public static final String SP_KEY_FORCE_SHOW_HINT = "SP_KEY_FORCE_SHOW_HINT";
    public static final String SP_KEY_RUN_BACKGROUND_FILE = "SP_KEY_RUN_BACKGROUND_FILE";
    public static final String SP_KEY_SAME_NAME_FILE_RULE = "SP_KEY_SAME_NAME_FILE_RULE";

    public static final String SP_KEY_DEV_UUID = "SP_KEY_DEV_UUID";
    private static final String KEY_ENABLE_DEVELOPMENT = "KEY_ENABLE_DEVELOPMENT";
    private static final String KEY_ENABLE_HOST_NAME_VERIFY = "KEY_ENABLE_HOST_NAME_VERIFY";

    private static final String SP_KEY_PROXY_AUTH_USERNAME = "SP_KEY_PROXY_AUTH_USERNAME";
    private static final String SP_KEY_PROXY_AUTH_PASSWORD = "SP_KEY_PROXY_AUTH_PASSWORD";

    public static final String SP_KEY_STAY_LOGIN = "SP_KEY_STAY_LOGIN";
    private static final String SP_KEY_TRUST_DEVICE = "SP_KEY_TRUST_DEVICE";
    private static final String KEY_ENABLE_PROXY = "KEY_ENABLE_PROXY";

    private static final String SP_KEY_LOGIN_MODE = "SP_KEY_LOGIN_MODE";
    private static final String SP_KEY_LOGIN_WEB_AUTO_DISMISS = "SP_KEY_LOGIN_WEB_AUTO_DISMISS";

    private static final String ASK_RATING = "ASK_RATING";
    private static final String ASK_RATING_LATER = "ASK_RATING_LATER";
    private static final String ASK_SHARE = "ASK_SHARE";
    private static final String TIMES = "TIMES";
    private static final String AUTOLOCK = "AUTOLOCK";
    private static final String FIRSTRUN = "FIRSTRUN";

    /**
     * Holds the backend address that getBackendUrl returns when the dev-backend setting is on.
     */
    private static final String SP_KEY_DEV_BACKEND_API_URL = "https://be-qa.api.vendor.example";
    private static final String SP_KEY_CLOUD_PWD_ENHANCED = "SP_KEY_CLOUD_PWD_ENHANCED";
    private static final String SP_KEY_CLOUD_TEMP_PWD = "SP_KEY_CLOUD_TEMP_PWD";
    private static final String SP_KEY_CLOUD_EMAIL = "SP_KEY_CLOUD_EMAIL";
    private static final String SP_KEY_CLOUD_TEMP_EMAIL = "SP_KEY_CLOUD_TEMP_EMAIL";

    private final Resources resources;
    private final SharedPreferences preferences;
    /**
     * Built once in the constructor; when both encryption paths fail, its inner preferences are
     * null and its accessors fall back to defaults.
     */
    private final SecureStore securePrefs;

    public AppPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.resources = context.getResources();
        // Opening the encrypted store here means constructing AppPreferences can involve key
        // derivation or key-store work.
        this.securePrefs = new SecurePreferences(context);
    }

    /**
     * Handed to LegacyPreferenceMigrator as the source that migrated entries are read from and
     * then removed from.
     */
    public SharedPreferences getPrefs() {
        return preferences;
    }


    public final String getBackendUrl() {
        // Returns the fixed production address unless the resource-keyed dev-backend flag, default
        // false, is set.
        return isDevBackend() ? SP_KEY_DEV_BACKEND_API_URL : "https://v3-internal.api.vendor.example";
    }

    public SecureStore getSecurePrefs() {
        return securePrefs;
    }

    public int getTimes() {
        return preferences.getInt(TIMES, 0);
    }

    public void setTimes(int val) {
        preferences.edit().putInt(TIMES, val).apply();
    }

    /**
     * True unless both the resource-keyed show-hint flag and SP_KEY_FORCE_SHOW_HINT are false;
     * both default to true, so a fresh install shows hints.
     */
    public Boolean getShowHint() {
        return preferences.getBoolean(resources.getString(R.string.prefs_key_show_hint), true)
                || getForceShowHint();
    }

    public Boolean getForceShowHint() {
        return preferences.getBoolean(SP_KEY_FORCE_SHOW_HINT, true);
    }

    public void setForceShowHint(boolean value) {
        preferences.edit().putBoolean(SP_KEY_FORCE_SHOW_HINT, value).apply();
    }

    public void setShowHint(Boolean value) {
        preferences.edit().putBoolean(resources.getString(R.string.prefs_key_show_hint), value).apply();
    }

    public Boolean getAutoLock() {
        return preferences.getBoolean(AUTOLOCK, false);
    }


    public String getRunInBackgroundPref(Context context) {
        String[] prefentryvalues = context.getResources().getStringArray(R.array.entryvalues_list_run_background_pref);
        // Index 1 of the values array is the default, so that array must have at least two
        // entries.
        String defaultVal = prefentryvalues[1];
        return preferences.getString(resources.getString(R.string.prefs_key_runin_background), defaultVal);
    }

    public String getRunInBackgroundFile(Context context) {
        String[] prefentryvalues = context.getResources().getStringArray(R.array.entryvalues_list_run_background_pref);
        String defaultVal = prefentryvalues[1];
        // Same default as getRunInBackgroundPref but stored under its own key; SettingsFragment
        // shows this value on its file-transfer entry.
        return preferences.getString(SP_KEY_RUN_BACKGROUND_FILE, defaultVal);
    }

    public boolean isSameNameFileRule(Context context) {
        String[] prefentryvalues = context.getResources().getStringArray(R.array.entryvalues_name_file_rule);
        String defaultVal = prefentryvalues[1];
        String value = preferences.getString(SP_KEY_SAME_NAME_FILE_RULE, defaultVal);
        // True when the stored rule equals the array's index-1 entry, which is also the default,
        // so an unset preference yields true and any other stored value yields false.
        return value.equals(defaultVal);
    }

    public Boolean getFirstRun() {
        // Defaults to true until setFirstRun stores a value.
        return preferences.getBoolean(FIRSTRUN, true);
    }

    public void setFirstRun(Boolean value) {
        preferences.edit().putBoolean(FIRSTRUN, value).apply();
    }

    public Boolean getNetworkDegradation() {
        return preferences.getBoolean(resources.getString(R.string.prefs_key_network_degradation), false);
    }

    public Boolean getCompatibleMode() {
        return preferences.getBoolean(resources.getString(R.string.prefs_key_compatible_mode), false);
    }

    public Boolean getAutoConnect() {
        return preferences.getBoolean(resources.getString(R.string.prefs_key_auto_connect), false);
    }

    public Boolean getAskRating() {
        return preferences.getBoolean(ASK_RATING, true);
    }

    public void setAskRating(Boolean value) {
        preferences.edit().putBoolean(ASK_RATING, value).apply();
    }

    public int getAskRatingLater() {
        return preferences.getInt(ASK_RATING_LATER, 0);
    }

    public void setAskRatingLater(int value) {
        preferences.edit().putInt(ASK_RATING_LATER, value).apply();
    }

    public void setAskShare(Boolean value) {
        preferences.edit().putBoolean(ASK_SHARE, value).apply();
    }

    public Boolean getStayLogin() {
        return preferences.getBoolean(SP_KEY_STAY_LOGIN, true);
    }

    public void setStayLogin(Boolean value) {
        preferences.edit().putBoolean(SP_KEY_STAY_LOGIN, value).apply();
    }

    public Boolean getTrustDevice() {
        return preferences.getBoolean(SP_KEY_TRUST_DEVICE, false);
    }

    public void setTrustDevice(Boolean value) {
        preferences.edit().putBoolean(SP_KEY_TRUST_DEVICE, value).apply();
    }

    public boolean isDevelopmentEnabled() {
        return preferences.getBoolean(KEY_ENABLE_DEVELOPMENT, false);
    }

    public void setDevelopmentEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_ENABLE_DEVELOPMENT, enabled).apply();
    }

    public boolean isDevBackend() {
        return preferences.getBoolean(resources.getString(R.string.prefs_key_dev_backend), false);
    }

    public boolean isIgnoreUntrustedCert() {
        return preferences.getBoolean(resources.getString(R.string.pref_key_allow_ignore_untrusted_certificate), false);

    }

    public boolean isDebugMode() {
        // Debug mode defaults to on when its key was never written.
        return preferences.getBoolean(resources.getString(R.string.prefs_key_debug_mode), true);

    }

    public boolean isHostNameVerifyEnabled() {
        return preferences.getBoolean(KEY_ENABLE_HOST_NAME_VERIFY, true);
    }

    public void setHostNameVerifyEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_ENABLE_HOST_NAME_VERIFY, enabled).apply();
    }

    public int getLoginMode() {
        return preferences.getInt(SP_KEY_LOGIN_MODE, 0);
    }

    public void setLoginMode(int mode) {
        preferences.edit().putInt(SP_KEY_LOGIN_MODE, mode).apply();
    }

    public boolean isLoginWebAutoDismiss() {
        return preferences.getBoolean(SP_KEY_LOGIN_WEB_AUTO_DISMISS, true);
    }

    public void setLoginWebAutoDismiss(boolean enabled) {
        preferences.edit().putBoolean(SP_KEY_LOGIN_WEB_AUTO_DISMISS, enabled).apply();
    }

    public boolean isProxyEnabled() {
        // Proxy use defaults to on when nothing is stored.
        return preferences.getBoolean(KEY_ENABLE_PROXY, true);
    }

    public void setProxyEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_ENABLE_PROXY, enabled).apply();
    }

    /*
     migrate legacy pref values to the encrypted pref
     */
    public void migrateLegacyPrefs(Crypto crypto) {
        boolean migrated = false;

        // Migrate DevUUID
        PreferenceMigrator prefMigrator = new LegacyPreferenceMigrator(getPrefs(), getSecurePrefs().getPreferences());
        // The compound |= evaluates every migrateKey call, so each later key is still moved after
        // an earlier one returned true; migrated ends true if any source key existed.
        migrated |= prefMigrator.migrateKey(SP_KEY_DEV_UUID, SP_KEY_DEV_UUID, crypto);

        // Migrate ProxyUserName and Password
        migrated |= prefMigrator.migrateKey(SP_KEY_PROXY_AUTH_PASSWORD, SP_KEY_PROXY_AUTH_PASSWORD, crypto);
        // The proxy user name is copied as plain text, while the device UUID and proxy password
        // above are decrypted with crypto first.
        migrated |= prefMigrator.migrateKey(SP_KEY_PROXY_AUTH_USERNAME, SP_KEY_PROXY_AUTH_USERNAME);

        // Migrate cloud password and email
        migrated |= prefMigrator.migrateKey(SP_KEY_CLOUD_PWD_ENHANCED, SP_KEY_CLOUD_PWD_ENHANCED, crypto);
        migrated |= prefMigrator.migrateKey(SP_KEY_CLOUD_TEMP_PWD, SP_KEY_CLOUD_TEMP_PWD, crypto);
        // The emails are copied unchanged, unlike the two cloud passwords above, which pass
        // through crypto.
        migrated |= prefMigrator.migrateKey(SP_KEY_CLOUD_EMAIL, SP_KEY_CLOUD_EMAIL);
        migrated |= prefMigrator.migrateKey(SP_KEY_CLOUD_TEMP_EMAIL, SP_KEY_CLOUD_TEMP_EMAIL);
        // Logged once when at least one key was found in the plain file and removed from it.
        if (migrated) {
            logger.info("SharedPreference migrate successful");
        }
    }

    // IV for the legacy fallback cipher
    private static final byte[] ivBytes = new byte[]{0x10, 0x4a, 0x47, (byte) 0xb0,
            0x20, 0x65, (byte) 0xd1, 0x48, 0x75, (byte) 0xf2, 0x00, (byte) 0xe3,
            0x46, 0x41, (byte) 0xf4, 0x4a};

    /**
     * Encrypted store with two construction paths; whichever succeeds becomes prefs, and if both
     * fail prefs stays null and every accessor below checks for that.
     */
    private static final class SecurePreferences implements SecureStore {
        /**
         * The two encryption formats use distinct file names, so they never share one file.
         */
        private final String masterPrefsName = "secret_shared_prefs";
        private final String legacyPrefsName = "secret_legacy_shared_prefs";

        private final SharedPreferences prefs;

        private SecurePreferences(Context context) {
            SharedPreferences encPrefs = null;

            // EncryptedSharedPreferences is only tried on API 21 and above; below that encPrefs
            // stays null and the fallback runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Preference names are encrypted deterministically with SIV so lookups by key
                    // still work, while values use GCM.
                    encPrefs = EncryptedSharedPreferences.create(
                            context,
                            masterPrefsName,
                            new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                } catch (GeneralSecurityException gse) {
                    logger.error("create EncryptedSharedPreferences GeneralSecurityException:\n", gse);
                } catch (IOException e) {
                    logger.error("create EncryptedSharedPreferences IOException:\n", e);
                } catch (IllegalArgumentException iae) {
                    logger.error("create EncryptedSharedPreferences IllegalArgumentException:\n", iae);
                } catch (Exception e) {
                    // Every failure is only logged, leaving encPrefs null so the fallback below is
                    // used.
                    logger.error("create EncryptedSharedPreferences Exception:\n", e);
                }
            }

            if (null == encPrefs) {
                try {
                    // The PBE password joins the package name and the device's ANDROID_ID; with
                    // PrefsUtils.salt and 1024 iterations it yields a 256-bit key.
                    String ps = context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    PBEKeySpec pbeKeySpec = new PBEKeySpec(ps.toCharArray(), PrefsUtils.salt, 1024, 256);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
                    SecretKey tempKey = factory.generateSecret(pbeKeySpec);
                    // Only the raw bytes of the derived key are kept and rewrapped as a plain AES
                    // key for the cipher.
                    SecretKeySpec keySpec = new SecretKeySpec(tempKey.getEncoded(), "AES");

                    // Data in the fallback file can be read back only with the same file name, key
                    // and the static ivBytes it was written with.
                    encPrefs =
                            new SecureSharedPreferences.Builder()
                                    .setName(legacyPrefsName)
                                    .setKey(keySpec)
                                    .setCipherAlgorithm("AES/CBC/PKCS5Padding")
                                    .setParameterSpec(new IvParameterSpec(ivBytes))
                                    .build(context);
                } catch (Exception e) {
                    // A failure here also leaves encPrefs null, so prefs ends up null.
                    logger.error("Exception:\n", e);
                }
            }

            prefs = encPrefs;
        }

        @Override
        public SharedPreferences getPreferences() {
            return prefs;
        }

        @Override
        public String getDeviceId() {
            // Null when the store could not be built or no UUID was saved.
            return prefs != null ? prefs.getString(SP_KEY_DEV_UUID, null) : null;
        }

        @Override
        public void setDeviceId(String uuid) {
            // Writes are dropped silently when no store exists.
            if (prefs != null) {
                prefs.edit().putString(SP_KEY_DEV_UUID, uuid).apply();
            }
        }

        @Override
        public String getProxyUsername() {
            // Proxy credentials default to an empty string, not null, both when the key is absent
            // and when the store is missing.
            return prefs != null ? prefs.getString(SP_KEY_PROXY_AUTH_USERNAME, "") : "";
        }

        @Override
        public String getProxyPassword() {
            return prefs != null ? prefs.getString(SP_KEY_PROXY_AUTH_PASSWORD, "") : "";
        }

        @Override
        public void setProxyUsername(String username) {
            if (prefs != null) {
                prefs.edit().putString(SP_KEY_PROXY_AUTH_USERNAME, username).apply();
            }
        }

        @Override
        public void setProxyPassword(String password) {
            if (prefs != null) {
                prefs.edit().putString(SP_KEY_PROXY_AUTH_PASSWORD, password).apply();
            }
        }
    }
}
