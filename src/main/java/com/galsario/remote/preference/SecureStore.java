package com.galsario.remote.preference;

import android.content.SharedPreferences;

/**
 * The encrypted store of the device id and the proxy credentials.
 */
public interface SecureStore {
    SharedPreferences getPreferences();

    String getDeviceId();

    void setDeviceId(String uuid);

    String getProxyUsername();

    String getProxyPassword();

    void setProxyUsername(String username);

    void setProxyPassword(String password);
}
