/*
 * Supplies OS and client details to the Fulong SDK through OsManager.OsInfo. Each value comes from
 * the builder when given and otherwise from the Android Context via SystemInfo or NetworkUtils.
 * The constructor requires that, when no Context is given, explicit platform, MAC address and
 * version values are present.
 */
package com.galsario.remote.command;

import android.content.Context;
import android.os.SystemClock;

import com.galsario.fulong.OsManager;
import com.galsario.fulong.Platform;
import com.galsario.remote.utils.NetworkUtils;
import com.galsario.remote.utils.SystemInfo;

/**
 * Context for Fulong SDK
 */

public class FulongContext implements OsManager.OsInfo {
    private final Context context;
    private final Platform platform;
    private final String macAddress;
    private final String version;

    /**
     * Each check allows a null field only when a Context exists to derive it from. With no
     * Context, a null in any of platform, macAddress or version throws IllegalArgumentException.
     */
    private FulongContext(FulongContextBuilder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("Os builder should not null");
        }
        this.context = builder.context;
        this.platform = builder.platform;
        this.macAddress = builder.macAddress;
        this.version = builder.version;

        if (context == null && platform == null) {
            throw new IllegalArgumentException("Context or platformCode should not null");
        }
        if (context == null && macAddress == null) {
            throw new IllegalArgumentException("Context or macAddress should not null");
        }
        if (context == null && version == null) {
            throw new IllegalArgumentException("Context or version should not null");
        }
    }

    @Override
    public long getBuildId() {
        // Uptime since boot in milliseconds, so the value grows between calls.
        return SystemClock.uptimeMillis();
    }

    @Override
    public int getOsLevel() {
        return SystemInfo.getSdkVersion();
    }

    @Override
    public Platform getPlatform() {
        return platform;
    }

    @Override
    public String getOsName() {
        // Returns the builder's MAC address if set; otherwise it asks NetworkUtils using the
        // Context, passing a fallback string as the second argument.
        return macAddress != null ? macAddress :
                NetworkUtils.getMacAddress2(context, "00:00:00:00:00:00");
    }

    @Override
    public String getOsVersion() {
        return SystemInfo.getOsVersion();
    }

    @Override
    public String getClientVersion() {
        // A set version wins; otherwise the version name is read through the application Context.
        return version != null ? version : SystemInfo.getVersionName(context.getApplicationContext());
    }

    public static class FulongContextBuilder {
        private Context context;
        private Platform platform = Platform.ANDROID;
        private String macAddress;
        private String version;

        public FulongContextBuilder() {}

        public FulongContextBuilder(Context context) {
            this.context = context;
        }

        public OsManager.OsInfo build() {
            return new FulongContext(this);
        }
    }
}
