/*
 * Produces a "T1 " header carrying the base64 of "endpoint:token". The endpoint is the context's
 * auth endpoint, kept in the inherited user field, and the token is the account token given at
 * construction. The header is null when that token is empty.
 */
package com.galsario.fulong.auth;

import com.google.common.io.BaseEncoding;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.util.UrlUtils;

public class T1AuthProvider extends AuthProvider {
    public static class T1Token extends TokenHolder {
        private final String value;

        public T1Token(String value) {
            this.value = value;
        }
    }

    private String token;
    private T1Token t1Token;

    public T1AuthProvider(FulongContext context, String acctToken) {
        user = context.getAuthEndpoint();
        token = acctToken;
        t1Token = new T1Token(acctToken);
    }

    @Override
    public String getHeader() {
        if (UrlUtils.isEmpty(token))
            return null;
        return "T1 " + encodeToken(token, user);
    }

    private String encodeToken(String token, String user) {
        return BaseEncoding.base64().encode((user + ":" + token).getBytes());
    }
}
