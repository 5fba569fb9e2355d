/*
 * Immutable client identity record built only through its nested Builder: setters fill the
 * builder, then build() hands it to the private constructor, which copies every value and then
 * validates. Construction fails with IllegalArgumentException when appVersion, spid, udid,
 * bundleId or displayName is null, while oemId, extraId and the deprecated upsellInfo and
 * userAccount may stay null. deviceId has no setter and is fixed to "2".
 */
package com.galsario.remote.bean;

public class ClientInfoBean {
    private final String deviceId;
    private final String appVersion;
    private final String bundleId;
    private final String displayName;
    private final String extraId;
    private final String oemId;
    private final String spid;
    private final String udid;
    @Deprecated
    private final String upsellInfo;      //deprecate
    @Deprecated
    private final String userAccount;     //deprecate

    /**
     * The null check matters only to other calls inside this class, since build() always passes
     * its own builder.
     */
    private ClientInfoBean(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgument builder");
        }


        /**
         * Transfer and Check TAG
         */
        deviceId = String.valueOf(2);
        appVersion = builder.appVersion;
        bundleId = builder.bundleId;
        displayName = builder.displayName;
        extraId = builder.extraId;
        oemId = builder.oemId;
        spid = builder.spid;
        udid = builder.udid;
        upsellInfo = builder.upsellInfo;
        userAccount = builder.userAccount;

        // Validation runs after every field is assigned because checkTags reads this object's
        // fields, not the builder's.
        checkTags();
    }

    /**
     * Checks run in a fixed order and the first null wins, so a builder missing both spid and
     * displayName reports only spid; empty strings pass.
     */
    private void checkTags() {
        if (appVersion == null) {
            throw new IllegalArgumentException("IllegalArgument, "+"\"appVersion\""+" should not be null");
        }
        if (spid == null) {
            throw new IllegalArgumentException("IllegalArgument, "+"\"spid\""+" should not be null");
        }
        if (udid == null) {
            throw new IllegalArgumentException("IllegalArgument, "+"\"udid\""+" should not be null");
        }
        if (bundleId == null) {
            throw new IllegalArgumentException("IllegalArgument, "+"\"bundleId\""+" should not be null");
        }
        if (displayName == null) {
            throw new IllegalArgumentException("IllegalArgument, "+"\"displayName\""+" should not be null");
        }
    }

    /**
     * Null optional fields print as the text null inside quotes, for example oemId='null'.
     */
    @Override
    public String toString() {
        return "ClientInfoBean {" +
                "udid='" + udid + '\'' +
                ", bundleId='" + bundleId + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", upsellInfo='" + upsellInfo + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", oemId='" + oemId + '\'' +
                ", extraId='" + extraId + '\'' +
                ", spid='" + spid + '\'' +
                ", displayName='" + displayName + '\'' +
                '}';
    }

    /**
     * Mutable and reusable: setters overwrite the previous value and return this for chaining, and
     * each build() call makes a new ClientInfoBean from the values current at that moment.
     */
    public static class Builder {
        private String udid;
        private String bundleId;
        private String appVersion;
        private String upsellInfo;
        private String userAccount;
        private String oemId;
        private String extraId;
        private String spid;
        private String displayName;

        public Builder() {
        }

        public Builder setUdid(String udid) {
            this.udid = udid;
            return this;
        }

        public Builder setBundleId(String bundleId) {
            this.bundleId = bundleId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setUpsellInfo(String upsellInfo) {
            this.upsellInfo = upsellInfo;
            return this;
        }

        public Builder setUserAccount(String userAccount) {
            this.userAccount = userAccount;
            return this;
        }

        public Builder setOemId(String oemId) {
            this.oemId = oemId;
            return this;
        }

        public Builder setExtraId(String extraId) {
            this.extraId = extraId;
            return this;
        }

        public Builder setSpid(String spid) {
            this.spid = spid;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        /**
         * Throws IllegalArgumentException from the constructor when a required field is null.
         */
        public ClientInfoBean build() {
            return new ClientInfoBean(this);
        }
    }
}
