/*
 * Holds immutable request parameters for one lookup or region query, built only through
 * LookupContextBuilder. LookupManager reads account, platform and infraGen to check the cache, and
 * version, purpose and region code to build request parameters. toBuilder copies every field so a
 * caller can derive a variant, as LookupRepo does when it sets a region code.
 */
package com.galsario.remote.lookup;

import android.text.TextUtils;

import com.galsario.lookup.Lookup;

public class LookupContext2 {
    // LookUp parameters
    public final String purpose;
    public final String account;
    public final String version;
    public final String platform;
    public final String regionCode;

    public final int infraGen;

    /**
     * When true, LookupManager treats the cache as invalid and always sends a request.
     */
    public final boolean specialMode;


    /**
     * Only build() calls this; version is checked last, so a null or empty version makes build()
     * throw IllegalArgumentException, while the other fields may stay null.
     */
    private LookupContext2(LookupContextBuilder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, LookUpRequestArgument Builder should not be null");
        }

        purpose = builder.purpose;
        account = builder.account;
        version = builder.version;
        platform = builder.platform;
        regionCode = builder.regionCode;

        infraGen = builder.infraGen;
        specialMode = builder.specialMode;

        if (TextUtils.isEmpty(version)) {
            throw new IllegalArgumentException("IllegalArgumentException, LookUpRequestArgument LookUp version server should not be null");
        }
    }

    public LookupContextBuilder toBuilder() {
        return new LookupContextBuilder().copyFrom(this);
    }

    @Override
    public String toString() {
        return "LookupContext{" +
                "purpose='" + purpose + '\'' +
                ", account='" + account + '\'' +
                ", version='" + version + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", infraGen=" + infraGen +
                ", isSpecialMode=" + specialMode +
                '}';
    }

    public static class LookupContextBuilder {
        private String purpose;
        private String account;
        private String version;
        private String platform;
        private String regionCode;

        private int infraGen;

        private boolean specialMode;

        public LookupContextBuilder() {
            // Platform comes from the Lookup singleton's app info; there is no setter for it, so
            // copyFrom is its only other source.
            platform = Lookup.getInstance().getAppInfo().getPlatform();
        }

        /**
         * Copies every field including platform, overwriting the constructor's default; a null
         * source leaves the builder as constructed.
         */
        private LookupContextBuilder copyFrom(LookupContext2 config) {
            if (config != null) {
                this.purpose = config.purpose;
                this.account = config.account;
                this.version = config.version;

                this.regionCode = config.regionCode;

                this.infraGen = config.infraGen;
                this.specialMode = config.specialMode;
                this.platform = config.platform;
            }
            return this;
        }

        public LookupContextBuilder setPurpose(String purpose) {
            this.purpose = purpose;
            return this;
        }

        public LookupContextBuilder setAccount(String account) {
            this.account = account;
            return this;
        }

        public LookupContextBuilder setVersion(String version) {
            this.version = version;
            return this;
        }

        public LookupContextBuilder setRegionCode(String regionCode) {
            this.regionCode = regionCode;
            return this;
        }

        public LookupContextBuilder setInfraGen(int infraGen) {
            this.infraGen = infraGen;
            return this;
        }

        public LookupContextBuilder setSpecialMode(boolean specialMode) {
            this.specialMode = specialMode;
            return this;
        }

        public LookupContext2 build() {
            return new LookupContext2(this);
        }
    }


}
