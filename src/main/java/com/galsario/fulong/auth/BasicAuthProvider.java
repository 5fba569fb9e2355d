/*
 * Produces an HTTP Basic header from the stored user and password: "Basic " plus the base64 of
 * "user:password", or null when either is empty.
 */
package com.galsario.fulong.auth;

import com.google.common.io.BaseEncoding;
import com.galsario.fulong.util.UrlUtils;

public class BasicAuthProvider extends AuthProvider {
    public BasicAuthProvider(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    public String getHeader() {
        if (UrlUtils.isEmpty(user) || UrlUtils.isEmpty(password))
            return null;
        return "Basic " + encodeBasic(user, password);
    }

    private String encodeBasic(String user, String password) {
        // String.getBytes() here uses the platform default charset.
        return BaseEncoding.base64().encode((user + ":" + password).getBytes());
    }
}
