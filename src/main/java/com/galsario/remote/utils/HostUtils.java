/*
 * Turns a host name into the textual IP address it resolves to, and returns the input unchanged
 * when the lookup throws.
 */
package com.galsario.remote.utils;

import java.net.InetAddress;

/**
 * Resolves a host name to its address text. An unresolvable host is returned unchanged.
 */
public class HostUtils {
    public static String resolveHost(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return host;
        }
    }
}
