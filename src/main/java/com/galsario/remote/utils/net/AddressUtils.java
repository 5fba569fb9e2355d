/*
 * Classifies address text: IPv4 must be four dotted numbers from 0 to 255, and any other text
 * containing a colon counts as IPv6.
 */
package com.galsario.remote.utils.net;

import java.util.regex.Pattern;

/**
 * Tells literal IPv4 and IPv6 addresses apart, as reported by InetAddress.getHostAddress.
 */
public class AddressUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isIpv4(String address) {
        return address != null && IPV4.matcher(address).matches();
    }

    public static boolean isIpv6(String address) {
        return address != null && address.indexOf(':') >= 0 && !isIpv4(address);
    }
}
