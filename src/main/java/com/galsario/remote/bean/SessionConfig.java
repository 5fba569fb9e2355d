/*
 * Holds the connection parameters for one session, built through SessionConfigBuilder. The builder
 * collects values with chainable setters, and build passes the builder to the private constructor.
 * from copies an existing config into a fresh builder, so a variant can be made without changing
 * the template. Most fields are final once built; handshakeRequired, connectAsAdmin,
 * enterCredentialByClient, subDeviceId and autoConnect can still change afterwards.
 */
package com.galsario.remote.bean;

import com.galsario.remote.session.builder.Session;

import java.io.Serializable;

//the session config is to define the session connect parameters
public class SessionConfig implements Serializable, Cloneable {
    public static class SessionConfigBuilder {
        private boolean needDelay;
        private boolean handshakeRequired;
        private boolean connectAsAdmin;
        private boolean enterCredentialByClient;
        /**
         * A config built without setSessionType is a DESKTOP session. setSessionType(null) is
         * stored as given.
         */
        private Session.SESSION_TYPE sessionType = Session.SESSION_TYPE.DESKTOP;
        private int timeout = 0;
        private boolean showTip = false;
        private boolean dialogEnabled;
        private boolean retry;
        private int retryPolicyType;
        private boolean sos;
        private String extraTag;
        /**
         * Stored as the inverse of the config's queryRequired, so the default false yields a
         * config that requires the query.
         */
        public boolean skipQuery = false;
        private String customConnectingTip;

        /**
         * needDelay has no setter on the builder, so it stays false unless copied from a template
         * by from.
         */
        public SessionConfigBuilder() {
            needDelay = false;
            handshakeRequired = true;
        }

        /**
         * Null leaves the builder at its defaults. subDeviceId and autoConnect are not copied, so
         * a config rebuilt from a template starts with them null and false.
         */
        private SessionConfigBuilder copyFrom(SessionConfig config) {
            if (config != null) {
                this.needDelay = config.needDelay;
                this.handshakeRequired = config.handshakeRequired;
                this.timeout = config.timeout;
                this.connectAsAdmin = config.connectAsAdmin;
                this.enterCredentialByClient = config.enterCredentialByClient;
                this.sessionType = config.sessionType;
                this.showTip = config.showTip;
                this.dialogEnabled = config.dialogEnabled;
                this.retry = config.retry;
                this.retryPolicyType = config.retryPolicyType;
                this.customConnectingTip = config.customConnectingTip;
                // Inverted back so that from(config).build() keeps the same queryRequired.
                this.skipQuery = !config.queryRequired;
                this.extraTag = config.extraTag;
                this.sos = config.sos;
            }
            return this;
        }

        public SessionConfigBuilder setHandshakeRequired(boolean handshakeRequired) {
            this.handshakeRequired= handshakeRequired;
            return this;
        }

        public SessionConfigBuilder setTimeout(int timeout) {
            this.timeout= timeout;
            return this;
        }

        public SessionConfigBuilder setConnectAsAdmin(boolean connectAsAdmin) {
            this.connectAsAdmin = connectAsAdmin;
            return this;
        }

        public SessionConfigBuilder setEnterCredentialByClient(boolean enterByClient) {
            this.enterCredentialByClient = enterByClient;
            return this;
        }

        public SessionConfigBuilder setSessionType(Session.SESSION_TYPE sessionType) {
            this.sessionType = sessionType;
            return this;
        }

        public SessionConfigBuilder setShowTip(boolean showTip) {
            this.showTip = showTip;
            return this;
        }

        public SessionConfigBuilder setDialogEnabled(boolean enabled) {
            this.dialogEnabled = enabled;
            return this;
        }

        public SessionConfigBuilder setRetry(boolean retry) {
            this.retry = retry;
            return this;
        }

        public SessionConfigBuilder setRetryPolicyType(int retryType) {
            this.retryPolicyType = retryType;
            return this;
        }

        public SessionConfigBuilder setCustomConnectingTip(String customConnectingTip) {
            this.customConnectingTip = customConnectingTip;
            return this;
        }

        public SessionConfigBuilder setSkipQuery(boolean skipQuery){
            this.skipQuery = skipQuery;
            return this;
        }

        public SessionConfigBuilder setSos(boolean sos) {
            this.sos = sos;
            return this;
        }

        public SessionConfigBuilder setExtraTag(String extraTag) {
            this.extraTag = extraTag;
            return this;
        }

        /**
         * Returns a new builder on every call. For example, from(null).build() gives
         * handshakeRequired true, needDelay false, timeout 0, DESKTOP and queryRequired true.
         */
        public static final SessionConfigBuilder from(SessionConfig template){
            return new SessionConfigBuilder().copyFrom(template);
        }

        /**
         * Each call creates a separate config from the builder's current values. One builder can
         * therefore produce several configs, and later setter calls do not affect configs already
         * built.
         */
        public final SessionConfig build() {
            return new SessionConfig(this);
        }

    }

    private boolean needDelay;
    private boolean handshakeRequired;

    // if the session has a timeout threadshold
    public final int timeout;
    // whether to start as admin
    public boolean connectAsAdmin;
    // whether the credential is entered by the client
    public boolean enterCredentialByClient;
    // which session type it is
    public final Session.SESSION_TYPE sessionType;
    public final boolean showTip;
    public final boolean dialogEnabled;
    public final boolean retry;
    public final int retryPolicyType;
    public final boolean queryRequired;
    public final boolean sos;
    public final String extraTag;
    public final String customConnectingTip;
    // sub device and auto connect of the session built from this config; unset by the builder
    public String subDeviceId;
    public boolean autoConnect;

    private SessionConfig(SessionConfigBuilder builder) {
        this.needDelay = builder.needDelay;
        this.handshakeRequired = builder.handshakeRequired;
        this.timeout = builder.timeout;
        this.connectAsAdmin = builder.connectAsAdmin;
        this.enterCredentialByClient = builder.enterCredentialByClient;
        this.sessionType = builder.sessionType;
        this.showTip = builder.showTip;
        this.dialogEnabled = builder.dialogEnabled;
        this.retry = builder.retry;
        this.retryPolicyType = builder.retryPolicyType;
        this.customConnectingTip = builder.customConnectingTip;
        this.queryRequired = !builder.skipQuery;
        this.sos = builder.sos;
        this.extraTag = builder.extraTag;
    }

    public final boolean getNeedDelay() {
        return needDelay;
    }

    /**
     * Can override the built value at any time, since handshakeRequired is not final.
     */
    public final void setHandshakeRequired(boolean handshakeRequired) {
        this.handshakeRequired = handshakeRequired;
    }

    public final boolean getHandshakeRequired() {
        return handshakeRequired;
    }

    @Override
    public String toString() {
        // Starts with the identity hash in hex to tell instances apart. It leaves out timeout,
        // sessionType, showTip, dialogEnabled, extraTag, subDeviceId and autoConnect.
        final StringBuffer sb = new StringBuffer();
        sb.append("<" + Integer.toHexString(this.hashCode()));
        sb.append(" bNeedDelay:" + needDelay);
        sb.append(" bHandshakeRequired:" + handshakeRequired);
        sb.append(" bConnectAsAdmin:" + connectAsAdmin);
        sb.append(" bEnterCredentialByClient:" + enterCredentialByClient);
        sb.append(" isRetry:" + retry);
        sb.append(" retryPolicyType:" + retryPolicyType);
        sb.append(" customConnectingTip: " + customConnectingTip);
        sb.append(" bQueryRequired: " + queryRequired);
        sb.append(" sos: " + sos);
        sb.append(">");

        return sb.toString();
    }

    /**
     * Object.clone gives a shallow copy, and since the class is Cloneable it does not throw.
     * Reference fields such as the Strings and sessionType are shared between the copies.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
