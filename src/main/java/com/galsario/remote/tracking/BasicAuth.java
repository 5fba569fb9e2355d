/*
 * Builds HTTP Basic authorization values. A username and password are joined with a colon and
 * Base64-encoded on a single line, with no trailing newline.
 */
package com.galsario.remote.tracking;

import android.text.TextUtils;
import android.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BasicAuth {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Tracking");

    public BasicAuth() {
    }

    public static String basicAuthHeader(String username, String password) {
        final String encode = encodeCredentials(username, password);
        return "Basic " + encode;
    }

    /**
     * Returns null when the username is null or empty, or when encoding throws; a thrown error is
     * only logged. A null password still keeps the colon, so "user" is encoded as "user:".
     */
    public static String encodeCredentials(String username, String password) {
        String retval = null;
        if (!TextUtils.isEmpty(username)) {
            String usernameAndPassword;
            if(password == null) {
                usernameAndPassword = username + ":";
            } else {
                usernameAndPassword = username + ":" + password;
            }

            try {
                retval = Base64.encodeToString(usernameAndPassword.getBytes(), Base64.NO_WRAP);
            } catch (Exception exception) {
                LOG.error("base64UserPwd exception:\n", exception);
            }
        }
        LOG.trace("username:{}", username);
        return retval;
    }
}
