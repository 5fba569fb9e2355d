/*
 * Carries a direct wake-on-LAN address after checking that the ip is non-empty, the port is
 * positive and the mac is non-null. The constructor is package-private, so WolTargetFactory builds
 * instances.
 */
package com.galsario.remote.wol;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class WakeOnLanTarget {
    public final String ip;
    public final int port;
    public final byte[] mac;

    WakeOnLanTarget(@NonNull final String ip, @NonNull final byte[] mac, final int port) {

        if (TextUtils.isEmpty(ip)) throw new IllegalArgumentException("Target ip should not be null");
        if (port<=0) throw new IllegalArgumentException("Target port invalid");
        if (mac==null) throw new IllegalArgumentException("Target mac address should not be null");

        this.ip=ip;
        this.mac=mac;
        this.port=port;
    }
}
