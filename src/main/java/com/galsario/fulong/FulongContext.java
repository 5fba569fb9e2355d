/*
 * Carries the settings a client needs to build requests: device identity, product type, server
 * URL, timeouts, flags, credentials, an AuthManager and a CommandDispatcher. Instances come only
 * from ContextBuilder, whose build() checks required fields and hands itself to the private
 * constructor. toBuilder loads an existing context into a new builder so a variant can be made.
 * Several getters and the builder's no-argument constructor read the process-wide OsManager, so
 * OsManager.setOsInfo must be called first or getOsInfo throws IllegalStateException.
 */
package com.galsario.fulong;

import com.galsario.fulong.auth.AuthManager;
import com.galsario.fulong.command.CommandDispatcher;
import com.galsario.fulong.crypto.CipherConfig;
import com.galsario.fulong.json.FulongCustomHttpHeader;
import com.galsario.fulong.util.UrlUtils;

import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * use context to store default create request parameters
 */
public class FulongContext {
    private static final Logger logger = LoggerFactory.getLogger("ST-Fulong");

    private long osId;
    private String uuid;
    private ProductTypes.ProductCode productCode;
    private ProductTypes.ProductEdition productEdition;
    private ProductTypes.ProductEndpoint productEndpoint;
    private String deviceName;
    private boolean keepAlive;
    private boolean secure = false;
    private URL serverUrl;
    private FlagSet flags;
    private FulongCustomHttpHeader customHeader;
    private int connectTimeout;
    private int readTimeout;

    private PasswordAuthentication credentials;
    private final AuthManager authManager;
    private CommandDispatcher listener;
    static {
        // Runs once when the class is first loaded, logging the library release under the shared
        // logger name.
        logger.info("Fulong version r:{}-{}", "71.11.3", 1067);
    }

    private FulongContext(ContextBuilder builder) {
        this.osId = builder.osId;
        this.uuid = builder.uuid;
        // A builder without flags gets an empty set. Otherwise the builder's FlagSet object itself
        // is kept, so later changes through a caller's reference show up here.
        this.flags = builder.flags != null
                ? builder.flags
                : new FlagSet();
        this.productCode = builder.productCode;
        this.productEdition = builder.productEdition;
        this.productEndpoint = builder.productEndpoint;
        this.deviceName = builder.deviceName;
        this.keepAlive = builder.keepAlive;
        this.serverUrl = builder.serverUrl;
        this.customHeader = builder.customHeader;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.secure = builder.secure;
        // A null password becomes an empty char array, so PasswordAuthentication always gets a
        // non-null array.
        this.credentials = new PasswordAuthentication(builder.username,
                builder.password != null ? builder.password.toCharArray() : new char[0]);
        this.authManager = builder.authManager;
        this.listener = builder.listener;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public CommandDispatcher getListener() {
        return listener;
    }

    /**
     * Both auth getters read from the AuthManager, not from the credentials field set by
     * setCredentials or by the builder's setUsernameAndPassword.
     */
    public String getAuthEndpoint() {
        return this.authManager.getUsername();
    }

    public String getAuthToken() {
        return this.authManager.getPassword();
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Combines product endpoint, client version, edition, platform and product code. The OS parts
     * come from OsManager, so this throws if OS info is unset.
     */
    public String getUserAgent() {
        return UrlUtils.formatUserAgent(getProductEndpointText(),
                getClientVersion(),
                getProductEditionText(),
                getOsType(),
                getProductCodeText());
    }

    public Platform getOsType() {
        return OsManager.getInstance().getOsInfo().getPlatform();
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isSecure() {
        return this.secure;
    }

    public PasswordAuthentication getCredentials() {
        return credentials;
    }

    public String getClientVersion() {
        return OsManager.getInstance().getOsInfo().getClientVersion();
    }

    public String getUuid() {
        return uuid;
    }

    public FulongCustomHttpHeader getCustomHeader() {
        return customHeader;
    }

    public String getOsVersion() {
        return OsManager.getInstance().getOsInfo().getOsVersion();
    }

    public String getProductCodeText() {
        // The product code is optional and becomes an empty string when absent; for CUSTOM the
        // text is its lower-case code.
        return this.productCode != null ? this.productCode.toString() : "";
    }

    public String getProductEditionText() {
        // Edition and endpoint need no null check when the context came from build(), which
        // rejects either one missing.
        return productEdition.toString();
    }

    public String getProductEndpointText() {
        return productEndpoint.toString();
    }

    public URL getServerUrl() {
        return this.serverUrl != null ? this.serverUrl : null;
    }

    /**
     * The port comes from UrlUtils.getPortOrDefault applied to the stored URL, which is null if no
     * server URL was ever set.
     */
    public int getServerPort() {
        return UrlUtils.getPortOrDefault(this.getServerUrl());
    }

    public long getOsId() {
        return osId;
    }

    public String getOsName() {
        return OsManager.getInstance().getOsInfo().getOsName();
    }

    public FlagSet getFlags() {
        return flags;
    }

    static public ContextBuilder toBuilder(FulongContext ctx) {
        return new ContextBuilder(ctx);
    }

    public void setServerUrl(URL serverUrl) {
        // Only URLs that UrlUtils.isHttpUrl accepts are stored; anything else throws and leaves
        // the previous URL in place.
        if (!UrlUtils.isHttpUrl(serverUrl)) {
            throw new IllegalArgumentException("unsupported protocol :" + serverUrl.getProtocol() + "of " + serverUrl);
        }
        this.serverUrl = serverUrl;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setCredentials(String username,
                               String password) {
        // Replaces the whole credentials object; as in the constructor, a null password becomes an
        // empty array.
        this.credentials = new PasswordAuthentication(username,
                password != null ? password.toCharArray() : new char[0]);
    }

    public void setUuid(String uuid) {
        // Unlike the builder's setUuid, this setter refuses an empty value, keeping the same rule
        // that build() enforces.
        if (UrlUtils.isEmpty(uuid)) {
            throw new IllegalArgumentException("device uuid is empty!");
        }
        this.uuid = uuid;
    }

    /**
     * Collects context settings through chained setters. Defaults are keep-alive on, secure off,
     * and 15000 for both timeouts.
     */
    public static class ContextBuilder {
        private final long osId;
        private String uuid;
        private ProductTypes.ProductCode productCode;
        private ProductTypes.ProductEdition productEdition;
        private ProductTypes.ProductEndpoint productEndpoint;
        private String deviceName;
        private boolean keepAlive = true;
        private boolean secure;
        private URL serverUrl;
        private FulongCustomHttpHeader customHeader;
        private FlagSet flags;

        private String username;
        private String password;
        private AuthManager authManager;
        private CommandDispatcher listener;
        private int connectTimeout = 15000;
        private int readTimeout = 15000;

        public ContextBuilder() {
            // Reads the build id from OsManager and creates a fresh AuthManager and
            // CommandDispatcher, so OS info must already be set.
            this.osId = OsManager.getInstance().getOsInfo().getBuildId();
            this.authManager = AuthManager.create();
            this.listener = new CommandDispatcher();
        }

        public ContextBuilder(FulongContext ctx) {
            if (ctx == null) {
                throw new IllegalArgumentException("context is NULL");
            }
            this.osId = ctx.osId;
            this.deviceName = ctx.deviceName;
            this.uuid = ctx.uuid;
            // Flags go through FlagSet.copyOf, which builds a new set from the hex form; the auth
            // manager and listener go through their own copy methods.
            this.flags = FlagSet.copyOf(ctx.flags);
            this.authManager = AuthManager.copy(ctx.authManager);
            this.listener = CommandDispatcher.copy(ctx.listener);
            this.secure = ctx.secure;
            // Credentials are turned back into strings so build() can recreate a
            // PasswordAuthentication; an empty password array yields an empty string, not null.
            if (ctx.credentials != null) {
                this.username = ctx.credentials.getUserName();
                this.password = String.copyValueOf(ctx.credentials.getPassword());
            }
            this.keepAlive = ctx.keepAlive;
            if (ctx.serverUrl != null) {
                try {
                    // The URL is rebuilt from its string form. If that fails, the error is logged
                    // and the builder keeps no server URL instead of throwing.
                    this.serverUrl = new URL(ctx.serverUrl.toString());
                } catch (MalformedURLException e) {
                    logger.error(e.getMessage());
                }
            }
            if (ctx.customHeader != null) {
                // The custom header is rebuilt from its JSON form.
                this.customHeader = new FulongCustomHttpHeader(ctx.customHeader.toJson());
            }
            this.connectTimeout = ctx.connectTimeout;
            this.readTimeout = ctx.readTimeout;
            this.productCode = ctx.productCode;
            this.productEdition = ctx.productEdition;
            this.productEndpoint = ctx.productEndpoint;
        }

        /**
         * Does not replace the AuthManager; it passes the cipher config to the one the builder
         * already holds.
         */
        public ContextBuilder setAuthManager(CipherConfig config) {
            if (authManager == null) {
                throw new IllegalArgumentException("AuthManager is NULL");
            } else {
                this.authManager.setCipherConfig(config);
            }
            return this;
        }

        public ContextBuilder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public ContextBuilder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public ContextBuilder setCredentials(String name,
                                             String password) {

            if (authManager == null) {
                throw new IllegalArgumentException("AuthManager is NULL");
            } else {
                // These credentials go to the AuthManager, which getAuthEndpoint and getAuthToken
                // read. setUsernameAndPassword instead feeds the context's PasswordAuthentication.
                this.authManager.setCredentials(name, password);
            }
            return this;
        }

        public ContextBuilder setUsernameAndPassword(String username,
                                                     String password) {
            this.username = username;
            this.password = password;
            return this;
        }

        public ContextBuilder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public ContextBuilder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public ContextBuilder setServerUrl(URL serverUrl) {
            if (!UrlUtils.isHttpUrl(serverUrl)) {
                throw new IllegalArgumentException("unsupported protocol :" + serverUrl.getProtocol() + "of " + serverUrl);
            }
            this.serverUrl = serverUrl;
            return this;
        }

        public ContextBuilder setProductCode(ProductTypes.ProductCode productCode) {
            this.productCode = productCode;
            return this;
        }

        public ContextBuilder setProductEdition(ProductTypes.ProductEdition productEdition) {
            this.productEdition = productEdition;
            return this;
        }

        public ContextBuilder setProductEndpoint(ProductTypes.ProductEndpoint productEndpoint) {
            this.productEndpoint = productEndpoint;
            return this;
        }

        public ContextBuilder setFlags(FlagSet flags) {
            this.flags = flags;
            return this;
        }

        public FulongContext build() {
            synchronized (this) {
                // Checks run in order, so the first missing field decides the message: uuid,
                // device name, edition, then endpoint. Product code, server URL and flags may be
                // absent.
                if (UrlUtils.isEmpty(this.uuid)) {
                    throw new IllegalArgumentException("UUID is NULL");
                }
                if (UrlUtils.isEmpty(this.deviceName)) {
                    throw new IllegalArgumentException("Device name is NULL");
                }
                if (this.productEdition == null) {
                    throw new IllegalArgumentException("Product code is NULL");
                }
                if (this.productEndpoint == null) {
                    throw new IllegalArgumentException("Product endpoint is NULL");
                }
                return new FulongContext(this);
            }
        }
    }
}
