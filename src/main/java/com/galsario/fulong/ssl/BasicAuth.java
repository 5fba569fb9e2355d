/*
 * Builds the value of an HTTP Basic Authorization header by Base64-encoding "username:password".
 */
package com.galsario.fulong.ssl;

import com.google.common.io.BaseEncoding;
import com.galsario.fulong.util.UrlUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BasicAuth {
    private static final Logger logger = LoggerFactory.getLogger("ST-Fulong");

    public static String basicAuthHeader(final String username, final String password) {
        return "Basic " + encodeCredentials(username, password);
    }

    /**
     * Returns null when username is empty or encoding throws, so basicAuthHeader then yields
     * "Basic null". A null password is encoded as empty: username "user" becomes the encoding of
     * "user:". The bytes use the platform default charset.
     */
    public static String encodeCredentials(final String username, final String password) {
        String base64UserPwd = null;
        if (!UrlUtils.isEmpty(username)) {
            final String usernameAndPassword = username + ":" + (password == null ? "" : password);
            try {
                base64UserPwd = BaseEncoding.base64().encode(usernameAndPassword.getBytes());
            } catch (Exception e) {
                logger.error("base64UserPwd exception:\n", e);
            }
        }
        logger.trace("username:{}", username);
        return base64UserPwd;
    }

}
