/*
 * Carries login settings that are built once through LoginOptionBuilder and validated in the
 * private constructor; three fields can still be changed afterwards through setters. equals and
 * hashCode cover the same eight fields, so options with identical settings act as the same hash
 * key until one of them is mutated.
 */
package com.galsario.remote.login2;

import android.text.TextUtils;

import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;

public class LoginOption implements Serializable {

    private boolean rememberAccount;
    private boolean offline;
    private String server;
    private boolean autoLogin;
    private boolean checkCertificate;
    private boolean globalLookup;
    private String lookupVersion;
    private boolean cloudEnabled;

    /**
     * build() always passes its own builder, so this null check never fires from build().
     */
    private LoginOption(LoginOptionBuilder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption Builder should not be null");
        }
        this.rememberAccount = builder.rememberAccount;
        this.offline = builder.offline;
        this.server = builder.server;
        this.autoLogin = builder.autoLogin;
        this.globalLookup = builder.globalLookup;
        this.lookupVersion = builder.lookupVersion;
        this.checkCertificate = builder.checkCertificate;
        this.cloudEnabled = builder.cloudEnabled;
        // This check runs after all fields are copied. setGlobalLookup(true) with no
        // lookupVersion, or with an empty string, makes build() throw IllegalArgumentException;
        // when globalLookup is false the version may stay null.
        if(this.globalLookup && TextUtils.isEmpty(this.lookupVersion)) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption if enabled GlobalLookUp, version for LookUp should not be null");
        }
    }

    public boolean isRememberAccount() {
        return rememberAccount;
    }

    public boolean isOffline() {
        return offline;
    }

    public String getServer() {
        return server;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isCheckCertificate() {
        return checkCertificate;
    }

    public boolean isGlobalLookup() {
        return globalLookup;
    }

    public boolean isCloudEnabled() {
        return cloudEnabled;
    }

    /**
     * Writes the offline flag. Like the next two setters, it changes what equals and hashCode see,
     * so an option held as a hash key must not be mutated.
     */
    public void setTwoStepVerify(boolean offline) {
        this.offline = offline;
    }

    /**
     * Replaces the value that getServer returns.
     */
    public void setVerifyCode(String server) {
        this.server = server;
    }

    /**
     * Sets the flag that isAutoLogin returns.
     */
    public void setTrustDevice(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getLookupVersion() {
        return lookupVersion;
    }

    /**
     * rememberAccount, offline, server and autoLogin are package-private, and only rememberAccount
     * has a setter. build() therefore leaves offline false, server null and autoLogin false unless
     * package code assigns them directly.
     */
    public static class LoginOptionBuilder {
        boolean rememberAccount;
        boolean offline;
        String server;
        boolean autoLogin;
        private boolean globalLookup;
        private String lookupVersion;
        private boolean cloudEnabled;
        /**
         * Defaults to true, so certificate checking stays on unless setCheckCertificate(false) is
         * called.
         */
        private boolean checkCertificate = true;

        public LoginOptionBuilder setRememberAccount(boolean rememberAccount) {
            this.rememberAccount = rememberAccount;
            return this;
        }

        public LoginOptionBuilder setCheckCertificate(boolean checkCertificate) {
            this.checkCertificate = checkCertificate;
            return this;
        }

        public LoginOptionBuilder setGlobalLookup(boolean supportGlobalLookup) {
            this.globalLookup = supportGlobalLookup;
            return this;
        }

        public LoginOptionBuilder setLookupVersion(String lookupVersion) {
            this.lookupVersion = lookupVersion;
            return this;
        }

        public LoginOptionBuilder setCloudEnabled(boolean cloudEnabled) {
            this.cloudEnabled = cloudEnabled;
            return this;
        }

        public LoginOption build() {
            return new LoginOption(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoginOption that = (LoginOption) o;
        // Returns true only when all eight fields match; a single mismatch makes the inner
        // disjunction true and the result false.
        return !(!ObjectUtils.equalsCompat(rememberAccount, that.rememberAccount)
                || !ObjectUtils.equalsCompat(offline, that.offline)
                || !ObjectUtils.equalsCompat(server, that.server)
                || !ObjectUtils.equalsCompat(autoLogin, that.autoLogin)
                || !ObjectUtils.equalsCompat(checkCertificate, that.checkCertificate)
                || !ObjectUtils.equalsCompat(globalLookup, that.globalLookup)
                || !ObjectUtils.equalsCompat(lookupVersion, that.lookupVersion)
                || !ObjectUtils.equalsCompat(cloudEnabled, that.cloudEnabled));
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal options get equal hashes.
        return ObjectUtils.deepHashCode(rememberAccount,
                offline,
                server,
                autoLogin,
                checkCertificate,
                globalLookup,
                lookupVersion,
                cloudEnabled);
    }
}
