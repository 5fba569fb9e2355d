/*
 * Supplies the application details the Lookup client asks for through Lookup.AppInfo. It is built
 * with LookupContextBuilder from a Context, an upper-cased product line code and a uuid. Several
 * getters return these fields under other names: the product line code as the app secret, the uuid
 * as the language, and deviceName as the version.
 */
package com.galsario.remote.lookup;

import android.content.Context;
import android.text.TextUtils;

import com.galsario.lookup.Lookup;
import com.galsario.remote.utils.SystemInfo;

/**
 * The impl of the [AppInfo] for [Lookup]
 */
public class LookupContext implements Lookup.AppInfo {
    private Context context;
    private String productLineCode;
    private String deviceName;
    private String uuid;

    private LookupContext(LookupContextBuilder builder) {
        this.context = builder.context;
        this.deviceName = builder.deviceName;
        this.productLineCode = builder.productLineCode;
        this.uuid = builder.uuid;

        // Both checks run on the copied values, so a builder whose product line code was never
        // accepted, or whose uuid is null or empty, fails here with IllegalArgumentException.
        if (TextUtils.isEmpty(productLineCode)) {
            throw new IllegalArgumentException("product line code is null");
        }
        if (TextUtils.isEmpty(uuid)) {
            throw new IllegalArgumentException("uuid is null");
        }
    }

    @Override
    public String getAppId() {
        return "YOUR_APP_ID";
    }

    @Override
    public String getAppSecret() {
        return TextUtils.isEmpty(productLineCode) ? "" : productLineCode;
    }

    @Override
    public String getVersion() {
        // When deviceName is null, the app's version name is read through the application Context,
        // so a null Context then throws.
        return deviceName != null ? deviceName : SystemInfo.getVersionName(context.getApplicationContext());
    }

    @Override
    public String getLanguage() {
        return uuid;
    }

    @Override
    public String getChannel() {
        return "SRC";
    }

    @Override
    public String getPlatform() {
        return "android";
    }

    public static class LookupContextBuilder {
        private Context context;
        private String productLineCode;
        private String deviceName;
        private String uuid;

        public LookupContextBuilder(Context context) {
            this.context = context;
        }

        public LookupContextBuilder setProductLineCode(String productLineCode) {
            // Null or empty input is ignored and leaves any earlier code in place; otherwise, for
            // example, "abc" is stored as "ABC".
            if (!TextUtils.isEmpty(productLineCode)) {
                this.productLineCode = productLineCode.toUpperCase();
            }
            return this;
        }

        public LookupContextBuilder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public LookupContext build() {
            return new LookupContext(this);
        }
    }
}
