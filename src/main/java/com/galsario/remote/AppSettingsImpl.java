/*
 * Backs AppSettings with AppPreferences. Preference-based values are read and written through it,
 * the device ID is created on first request and then persisted, and the remaining feature and
 * login switches return fixed values. A change listener passed to the constructor is registered on
 * the main SharedPreferences at construction time.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.utils.SystemInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppSettingsImpl implements AppSettings {
    private static final Logger log = LoggerFactory.getLogger("ST-Main");

    private final RemoteApp app;
    private final AppPreferences preferences;
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    public AppSettingsImpl(@NonNull RemoteApp app, @NonNull AppPreferences preferences, @Nullable SharedPreferences.OnSharedPreferenceChangeListener prefsListener) {
        this.app = app;
        this.preferences = preferences;
        this.prefsListener = prefsListener;
        // A null listener is allowed and registers nothing.
        if (prefsListener != null) {
            preferences.getPrefs().registerOnSharedPreferenceChangeListener(prefsListener);
        }
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return preferences.getPrefs();
    }

    @Override
    @NonNull
    public String getDeviceId() {
        String id = preferences.getSecurePrefs().getDeviceId();
        // TextUtils.isEmpty covers both null and an empty string. The generated ID is written
        // back, so later calls read the stored value instead of generating a new one.
        if (TextUtils.isEmpty(id)) {
            id = SystemInfo.getUniqueId(app);
            preferences.getSecurePrefs().setDeviceId(id);
        }
        return id;
    }

    @Override
    public boolean isCompatibleMode() {
        return preferences.getCompatibleMode();
    }

    @Override
    public boolean isShowHint() {
        return preferences.getShowHint();
    }

    @Override
    public void setShowHint(boolean show) {
        preferences.setShowHint(show);
    }

    @Override
    public void setForceShowHint(boolean show) {
        // Writes a preference separate from setShowHint. isShowHint reads only getShowHint.
        preferences.setForceShowHint(show);

    }

    @Override
    public SharedPreferences getAccountSharedPreferences(Context context, AccountItem account) {
        // Builds a fresh UserPrefs on each call, made from the given account, rather than
        // returning the app-wide preferences.
        UserPrefs userPrefs = new UserPrefs(context, account);
        return userPrefs.getSharedPreferences();
    }

    /**
     * Remember, auto-login, stay-login, trust-device and network degradation all report true.
     * Legacy mode, custom backend and dev backend below report false, and none of these read a
     * stored preference.
     */
    @Override
    public boolean isRememberSupported() {
        return true;
    }

    @Override
    public boolean isAutoLoginSupported() {
        return true;
    }

    @Override
    public boolean isStayLoginSupported() {
        return true;
    }

    @Override
    public boolean isTrustDeviceSupported() {
        return true;
    }

    @Override
    public boolean isNetworkDegradationSupported() {
        return true;
    }

    @Override
    public boolean isLegacyModeEnabled() {
        return false;
    }

    @Override
    public boolean isCustomBackendEnabled() {
        return false;
    }

    @Override
    public boolean isDevBackendEnabled() {
        return false;
    }

    /**
     * Session toolbar features: xpad, whiteboard, scrollbar, arrow keys and file transfer are all
     * on. File transfer is further gated by the subscription where it is used.
     */
    @Override
    public boolean isXpadEnabled() {
        // Constant true, like the toolbar flags that follow; no preference is read.
        return true;
    }

    @Override
    public boolean isWhiteboardEnabled() {
        return true;
    }

    @Override
    public boolean isScrollbarEnabled() {
        return true;
    }

    @Override
    public boolean isArrowKeyEnabled() {
        return true;
    }

    @Override
    public boolean isFileTransferEnabled() {
        return true;
    }
}
