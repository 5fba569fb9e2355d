/*
 * Builds the Base64 form of "user:password" used as a proxy credential.
 */
package com.galsario.remote.utils;

import android.text.TextUtils;
import android.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyAuthUtils {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Fulong");

    /**
     * A null or empty user yields null, while a null pwd becomes the text "null". getBytes uses
     * the platform default charset, and NO_WRAP keeps the output on one line.
     */
    public static String buildProxyAuthKey(String user, String pwd) {
        if (TextUtils.isEmpty(user)) {
            return null;
        }

        String ret = null;

        try {
            String authKey = user + ":" + pwd;

            ret = Base64.encodeToString(authKey.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            LOG.error("getProxyAuthKey exception:\n", e);
        }

        return ret;
    }
}
