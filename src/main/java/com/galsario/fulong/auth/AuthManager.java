/*
 * Holds login settings and turns them into an authorization header through one AuthProvider at a
 * time. setCredentials, setToken and setCipherConfig all lead to applyProvider. That method
 * releases the current provider and builds a BasicAuthProvider when no CipherConfig is set, or a
 * DeviceAuthProvider when one is. A provider can also be installed directly with setAuthProvider.
 * The listener is kept here and handed to each provider installed through setAuthProvider,
 * whichever of setListener and setAuthProvider runs first. getHeader, onTokenExpired, stop and
 * refresh forward to the current provider and do nothing while there is none.
 */
package com.galsario.fulong.auth;

import com.galsario.fulong.crypto.CipherConfig;
import com.galsario.fulong.util.UrlUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AuthManager {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Fulong");

    private String username;
    private String password;
    private AuthProvider provider;
    private AuthProvider.Listener listener;
    private CipherConfig credentials;
    private boolean autoRefresh;
    private boolean sso;

    private AuthManager() {}


    /**
     * If either value is empty, the provider is cleared, so getHeader returns null until both are
     * given. Otherwise the current provider is discarded, including one installed through
     * setAuthProvider, and a fresh one is built.
     */
    private void applyProvider() {
        if (UrlUtils.isEmpty(username) || UrlUtils.isEmpty(password)) {
            if (provider != null) {
                provider.release();
            }
            provider = null;
            return;
        }

        if (provider != null) {
            provider.release();
            provider = null;
        }

        CipherConfig cc = credentials;

        if (cc == null) {
            setAuthProvider(new BasicAuthProvider(username, password));
        } else {
            setAuthProvider(new DeviceAuthProvider(username, password, cc));
        }
    }

    //
    // Public Api
    //
    public static AuthManager create() {
        return new AuthManager();
    }

    /**
     * Builds a fresh provider from the copied settings. The source's provider instance is not
     * shared, including one installed with setAuthProvider.
     */
    public static AuthManager copy(AuthManager src) {
        AuthManager dst = AuthManager.create();
        dst.setCredentials(src.username, src.getPassword());
        dst.setCipherConfig(src.credentials);
        dst.setListener(src.listener);
        dst.setAutoRefresh(src.isAutoRefresh());
        return dst;
    }

    public AuthManager setAuthProvider(AuthProvider provider) {
        LOG.trace("provider:{}", (provider != null) ? provider.getClass() : null);
        this.provider = provider;
        if (this.provider != null)
            this.provider.setListener(listener);
        return this;
    }

    public AuthManager setListener(AuthProvider.Listener listener) {
        this.listener = listener;
        if (this.provider != null)
            this.provider.setListener(listener);
        return this;
    }

    /**
     * Releases the provider before dropping it; sso, autoRefresh and the listener keep their
     * values.
     */
    public AuthManager reset() {
        if (provider != null)
            provider.release();
        username = null;
        password = null;
        credentials = null;
        provider = null;
        return this;
    }

    public String getHeader() {
        String header = null;
        if (provider != null) {
            header = provider.getHeader();
        }
        return header;
    }

    /**
     * Skips the rebuild only when both stored values are non-null and equal to the new ones. For
     * example, setting ("a", "b") twice builds one provider, while changing only the password
     * rebuilds it.
     */
    public void setCredentials(String username, String password) {
        if (this.username != null && this.username.equals(username) &&
            this.password != null && this.password.equals(password)) {
            return;
        }
        this.username = username;
        this.password = password;
        applyProvider();
    }

    /**
     * Credentials from an SSO sign-in: the token stands in for the password and marks the
     * manager as sso.
     */
    public void setToken(String username, String token) {
        this.sso = true;
        setCredentials(username, token);
    }

    public void setCipherConfig(CipherConfig credentials) {
        // Compared by reference, so a distinct but equal CipherConfig still rebuilds the provider.
        // Passing null switches back to a BasicAuthProvider.
        if (this.credentials == credentials)
            return;
        this.credentials = credentials;
        applyProvider();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public boolean isAutoRefresh() {
        return this.autoRefresh;
    }

    public boolean isSso() {
        return sso;
    }

    public CipherConfig getCipherConfig() {
        return credentials;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * These three forward to the provider's start, pause and resume hooks, which do nothing unless
     * a subclass overrides them.
     */
    public void onTokenExpired() {
        if (provider != null)
            provider.start();
    }

    public void stop() {
        if (provider != null)
            provider.pause();
    }

    public void refresh() {
        if (provider != null)
            provider.resume();
    }

}
