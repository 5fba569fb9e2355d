/*
 * Holds the options for a password-reset run: whether a global server lookup is wanted and which
 * lookup version to use. Values come from the nested Builder. build() passes the builder to the
 * private constructor, which copies the fields and validates them. Instances are Serializable and
 * compare by value on all three fields.
 */
package com.galsario.remote.resetpw;

import android.text.TextUtils;

import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;

public class LoginOption implements Serializable {
    private boolean enabled = true;

    private boolean globalLookUp;
    private String lookupVersion;

    private LoginOption(Builder br) {
        // A null builder can only come from a direct call. build() always passes itself.
        if (br == null) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption Builder should not be null");
        }

        this.enabled = br.enabled;
        this.globalLookUp = br.globalLookUp;
        this.lookupVersion = br.lookupVersion;

        // Turning on global lookup without a version fails at build time, because
        // TextUtils.isEmpty counts both null and empty as missing. With globalLookUp false, any
        // version is accepted.
        if (globalLookUp && TextUtils.isEmpty(lookupVersion)) {
            throw new IllegalArgumentException("IllegalArgumentException, LoginOption if enabled GlobalLookUp, version for LookUp should not be null");
        }
    }

    public boolean isGlobalLookUp() {
        return globalLookUp;
    }

    public String getLookupVersion() {
        return lookupVersion;
    }

    public static class Builder {
        private boolean enabled = true;
        private boolean globalLookUp;
        private String lookupVersion;

        public Builder setGlobalLookUp(boolean globalLookUp) {
            this.globalLookUp = globalLookUp;
            return this;
        }

        public Builder setLookupVersion(String lookupVersion) {
            this.lookupVersion = lookupVersion;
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

        // Compares every field, including enabled, and hashCode uses the same three fields, so
        // options that are equal also hash alike.
        return ObjectUtils.equalsCompat(enabled, that.enabled) &&
                ObjectUtils.equalsCompat(globalLookUp, that.globalLookUp) &&
                ObjectUtils.equalsCompat(lookupVersion, that.lookupVersion);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.deepHashCode(enabled, globalLookUp, lookupVersion);
    }


}
