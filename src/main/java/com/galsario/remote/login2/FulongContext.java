/*
 * Holds one process-wide set of connection settings and turns it into a fulong ContextBuilder.
 * getInstance must first be called with a Builder, which is the only way to create the object, and
 * later calls return the same instance. Most settings are fixed at build time, but the proxy flag
 * and credentials can change, and each change notifies Observable observers with the argument
 * "ProxyAuth". Observers added later get an immediate update with a null argument. buildConfig
 * reads the current values on each call, so it must be called again after a change to pick that
 * change up.
 */
package com.galsario.remote.login2;

import com.galsario.fulong.FlagSet;
import com.galsario.fulong.FulongContext.ContextBuilder;
import com.galsario.fulong.ProductTypes.ProductCode;
import com.galsario.fulong.ProductTypes.ProductEdition;
import com.galsario.fulong.ProductTypes.ProductEndpoint;
import com.galsario.fulong.crypto.CipherConfig;
import com.galsario.fulong.util.UrlUtils;
import com.galsario.remote.utils.ObjectUtils;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FulongContext extends Observable {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Written once under the class lock in getInstance and read without the lock on later calls.
     */
    private static FulongContext instance = null;

    private String serverUrl;
    private final ProductCode protocolType;
    private final String appId;
    private final ProductEndpoint region;
    private final ProductEdition environment;
    private final CipherConfig cipherConfig;
    private final FlagSet httpConfig;
    private String userAgent;

    private boolean proxyEnabled;
    private String proxyUser;
    private String proxyPassword;

    /**
     * On the first call a null builder throws IllegalArgumentException. Once the instance exists
     * the builder is ignored and the same object is returned; the warning is logged only when
     * another thread created the instance between the unlocked check and taking the lock.
     */
    public static FulongContext getInstance(Builder builder) {
        if (instance == null) {
            synchronized (FulongContext.class) {
                if (instance == null) {
                    if (builder == null) {
                        throw new IllegalArgumentException("builder is null");
                    } else {
                        instance = builder.build();
                    }
                } else if (builder != null) {
                    logger.warn("FulongContextGlobal had init, FulongContextGlobal init order error");
                }
            }
        }
        return instance;
    }

    private FulongContext(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("builder is null");
        }
        this.serverUrl = builder.serverUrl;
        this.protocolType = builder.protocolType;
        this.appId = builder.appId;
        this.region = builder.region;
        this.environment = builder.environment;
        this.cipherConfig = builder.cipherConfig;
        this.httpConfig = builder.httpConfig;
        this.userAgent = builder.userAgent;

        proxyEnabled = builder.proxyEnabled;
        proxyUser = builder.proxyUser;
        proxyPassword = builder.proxyPassword;
    }

    /**
     * Each call makes a new ContextBuilder from the current fields: serverUrl goes to setUuid,
     * appId goes to setDeviceName, and userAgent is parsed as the server URL.
     */
    public ContextBuilder buildConfig() {
        final ContextBuilder contextBuilder = new ContextBuilder()
                .setUuid(getServerUrl())
                .setDeviceName(getAppId())
                .setProductEndpoint(getRegion())
                .setProductEdition(getEnvironment())
                .setProductCode(getProtocolType())
                .setFlags(getHttpConfig());

        // A null or unparsable userAgent is logged and leaves the server URL unset, while the rest
        // of the builder is still filled in.
        try {
            contextBuilder.setServerUrl(UrlUtils.parseUrl(getUserAgent()));
        } catch (NullPointerException | IllegalArgumentException e) {
            logger.error("parse string to url error :\n", e);
        }

        // The cipher config is applied only when present and valid; any exception from checking or
        // applying it is logged as a warning and skipped.
        try {
            CipherConfig cipherConfig = getCipherConfig();
            if (cipherConfig != null && cipherConfig.isValid()) {
                contextBuilder.setAuthManager(cipherConfig);
            }
        } catch (Exception e) {
            logger.warn("config fulong cipher error:\n", e);
        }
        // setSecure mirrors the proxy flag, and credentials go in only when the proxy is on, so
        // with the proxy off the stored credentials never reach this builder.
        contextBuilder.setSecure(isProxyEnabled());
        if (isProxyEnabled()) {
            contextBuilder.setUsernameAndPassword(getProxyUser(), getProxyPassword());
        }
        return contextBuilder;
    }

    public void setProxyCredentials(String user, String password) {
        // Observers are notified only when the user or the password differs from the stored one;
        // setting the same pair twice sends nothing.
        if (!ObjectUtils.equalsCompat(this.proxyUser, user) || !ObjectUtils.equalsCompat(this.proxyPassword, password)) {
            proxyUser = user;
            proxyPassword = password;

            setChanged();
            notifyObservers("ProxyAuth");
        }
    }


    public void setProxyEnabled(boolean enabled) {
        // Uses the same "ProxyAuth" argument as setProxyCredentials, so the argument alone does
        // not tell which setting changed.
        if (proxyEnabled != enabled) {
            proxyEnabled = enabled;

            setChanged();
            notifyObservers("ProxyAuth");
        }
    }


    public String getProxyUser() {
        return proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public ProductCode getProtocolType() {
        return protocolType;
    }

    public FlagSet getHttpConfig() {
        return httpConfig;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public CipherConfig getCipherConfig() {
        return cipherConfig;
    }

    public String getAppId() {
        return appId;
    }

    public ProductEndpoint getRegion() {
        return region;
    }

    public ProductEdition getEnvironment() {
        return environment;
    }

    /**
     * Calls the new observer at once with a null argument, while still holding this object's lock,
     * so it sees the current settings without waiting for a change. A null observer makes the
     * superclass throw NullPointerException before that call.
     */
    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);

        observer.update(this, null);
    }

    public static class Builder {
        private String serverUrl;
        private ProductCode protocolType;
        private String appId;
        private ProductEndpoint region;
        private ProductEdition environment;
        private CipherConfig cipherConfig;
        private FlagSet httpConfig;
        private String userAgent;
        private boolean proxyEnabled;
        private String proxyUser;
        private String proxyPassword;

        /**
         * Private, so instances come only through getInstance; fields left unset stay null and the
         * proxy flag stays false.
         */
        private FulongContext build() {
            return new FulongContext(this);
        }

        public Builder setProxyCredentials(String proxyUser, String proxyPassword) {
            this.proxyUser = proxyUser;
            this.proxyPassword = proxyPassword;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setProtocolType(ProductCode protocolType) {
            this.protocolType = protocolType;
            return this;
        }

        public Builder setProxyEnabled(boolean enabled) {
            proxyEnabled = enabled;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setCipherConfig(CipherConfig cipherConfig) {
            this.cipherConfig = cipherConfig;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setRegion(ProductEndpoint region) {
            this.region = region;
            return this;
        }

        public Builder setEnvironment(ProductEdition environment) {
            this.environment = environment;
            return this;
        }

        public Builder setHttpConfig(FlagSet httpConfig) {
            this.httpConfig = httpConfig;
            return this;
        }
    }
}
