/*
 * Requests a password reset for an address that is sent base64-encoded in the path, without a
 * session header.
 */
package com.galsario.fulong.api;

import com.google.common.io.BaseEncoding;
import com.galsario.fulong.FulongContext;

import java.util.Locale;

public class ResetPasswordRequest extends ApiRequest {
    public ResetPasswordRequest(FulongContext client, String addr) {
        super(client);
        // getBytes uses the platform default charset, so "ab" encodes to "YWI=" and gives
        // "user/resetpw/YWI="; a null address throws here.
        addr = BaseEncoding.base64().encode(addr.getBytes());
        setResourceName(String.format(Locale.US, "user/resetpw/%s", addr));
    }

    @Override
    public int getRequestCode() {
        return 14;
    }

    @Override
    public boolean needsSession() {
        return false;
    }

    @Override
    public String getActionName() {
        return "reset_pw";
    }
}
