/*
 * Static helpers that query Android system services for the Wi-Fi MAC address, for general
 * connectivity and for the active network's DNS servers, plus an IPv4 text check. Each helper
 * fetches its service from the given Context on every call and keeps no state. getMacAddress2 and
 * isNetworkAvailable log a null Context and answer with defaultV or false.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Patterns;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtils {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Returns defaultV when the context is null, when any step throws (the stack trace is
     * printed), or when the platform reports no MAC address.
     */
    public static String getMacAddress2(Context ctx, String defaultV) {
        if (ctx == null){
            LOG.error("context is null");
            return defaultV;
        }

        String macAddress = null;
        try {
            WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress != null ? macAddress : defaultV;
    }

    public static boolean isNetworkAvailable(final Context context) {
        if (context == null) {
            LOG.error("isNetworkAvailable context is null");
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // Before API 23 it scans every network's NetworkInfo and answers true for the first
            // connected one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo[] activeNetworks = connectivityManager.getAllNetworkInfo();
                for (NetworkInfo anInfo : activeNetworks) {
                    if (anInfo.isConnected()) {
                        return true;
                    }
                }
                return false;
            }

            // From API 23 the answer depends only on whether a default active network exists.
            return connectivityManager.getActiveNetwork() != null;
        }

        LOG.warn("Can't get ConnectivityManager service");
        return false;
    }

    /**
     * DNS servers of the active network, or null when there is none (API 23 and later).
     */
    public static class DnsResolver {
        /**
         * The context must be non-null. Without a ConnectivityManager, or below API 23, the lookup
         * is skipped and null is returned.
         */
        public java.util.List<java.net.InetAddress> getDnsServers(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.LinkProperties properties = manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? manager.getLinkProperties(manager.getActiveNetwork()) : null;
            return properties != null ? properties.getDnsServers() : null;
        }
    }

    /**
     * Holder for the IPv4 check; the private constructor prevents instances.
     */
    public static final class IpAddress {
        private IpAddress() {
        }

        /**
         * True for a dotted IPv4 address.
         */
        public static boolean isValid(String address) {
            return address != null && Patterns.IP_ADDRESS.matcher(address).matches();
        }
    }
}
