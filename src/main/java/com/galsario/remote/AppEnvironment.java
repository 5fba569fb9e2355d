package com.galsario.remote;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.service.ServiceController;

import java.io.File;

/**
 * Supplies app-wide services: name, support email, session manager, config, service controller,
 * preference scope, settings and data directory.
 */
public interface AppEnvironment {
    void initialize(Context context, boolean isDebug);

    String getAppName();

    String getSupportEmail();

    SessionManager getLoginDataManager();

    ApiClientProvider getAppConfig();

    ServiceController getServiceController();

    AccountItem getPreferenceScope();

    AppSettings createSettings(SharedPreferences.OnSharedPreferenceChangeListener listener);

    File getDataDirectory();
}
