/*
 * Derives a hex key from a device UUID, or, when uuid is true, from the UUID together with the
 * server URL's host and port.
 */
package com.galsario.remote.utils;

import com.galsario.fulong.util.UrlUtils;

import java.net.URL;

public class HashKeyUtils {

    public static String buildHexKey(boolean uuid, String devUUID, String pupIp) {
        int hashKey;
        if (uuid) {
            hashKey = ObjectUtils.deepHashCode(new Object[]{devUUID, hostAndPort(pupIp)});
        } else {
            hashKey = ObjectUtils.deepHashCode(devUUID);
        }

        return Integer.toHexString(hashKey);
    }

    private static String hostAndPort(String serverUrl) {
        URL u = UrlUtils.parseUrl(serverUrl);
        int port = u.getPort();
        port = port == -1 ? u.getDefaultPort() : port;
        return u.getHost() + ":" + port;
    }
}
