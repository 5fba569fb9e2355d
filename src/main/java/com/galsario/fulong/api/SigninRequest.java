/*
 * Builds the PUT to user/verify that signs in without a session header. The constructor fills
 * device, capability and password fields. The builder can then add SSO, security-code or
 * refresh-token fields, and the reply is parsed as FulongVerifyJson.
 */
package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.crypto.AesEncryptor;
import com.galsario.fulong.crypto.CipherConfig;
import com.galsario.fulong.json.FulongVerifyJson;

import java.lang.reflect.Type;

public class SigninRequest extends ApiRequest {
    public static class SigninRequestBuilder {
        SigninRequest request;

        public SigninRequestBuilder(FulongContext client, boolean autoLogin) {
            request = new SigninRequest(client, autoLogin);

            // For SSO, these fields are added after the constructor's own auth_m, auth_i and
            // password. The password here is the raw auth token, even when a cipher config is
            // present.
            if (client.getAuthManager().isSso()) {
                request.addFormParam("auth_m", "sso");
                request.addFormParam("auth_i", "");

                // SSO login sends the auth token as the password
                request.addFormParam("password", request.getClient().getAuthToken());
            }
        }

        /**
         * trust is sent as "1" or "0"; each call adds all three fields again and returns the
         * builder for chaining.
         */
        public SigninRequestBuilder setSecurityCode(String method, String code, boolean trust) {
            request.addFormParam("security_method", method);
            request.addFormParam("security_code", code);
            request.addFormParam("security_trust", trust ? "1" : "0");

            return this;
        }

        public SigninRequestBuilder setRefreshToken(String refreshToken) {
            request.addFormParam("refresh_token", refreshToken);

            return this;
        }

        public SigninRequest build() {
            return request;
        }
    }

    private SigninRequest(FulongContext client, boolean autoLogin) {
        super(client);

        setResourceName("user/verify");

        // The OS type is sent as its numeric rank.
        addFormParam("os", Integer.toString(client.getOsType().rank));
        addFormParam("email", client.getAuthEndpoint());
        addFormParam("dev_uuid", client.getUuid());
        addFormParam("dev_name", client.getDeviceName());
        addFormParam("auto_login", autoLogin ? "1" : "0");
        // The same flags go out both as a decimal int and as a hex string.
        addFormParam("capability", "" + client.getFlags().toInt());
        addFormParam("capability_hex", client.getFlags().toHexString());

        // With a non-null, valid config, the config's method and key index are sent, and the auth
        // token is AES-encrypted with the config key at 256 bits; otherwise the auth token is sent
        // as is.
        CipherConfig config = client.getAuthManager().getCipherConfig();

        // AES encryption enabled
        if (config != null && config.isValid()) {
            addFormParam("auth_m", config.getMethod());
            addFormParam("auth_i", String.valueOf(config.getIndex()));

            AesEncryptor encryptor = new AesEncryptor(config.getKey(), 256);
            String encyrptedPassword = encryptor.encrypt(client.getAuthToken());
            addFormParam("password", encyrptedPassword);
        } else {
            addFormParam("password", client.getAuthToken());
        }
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public Type getResponseType() {
        return FulongVerifyJson.class;
    }

    @Override
    public int getRequestCode() {
        return 2;
    }

    @Override
    public boolean needsSession() {
        return false;
    }

    @Override
    public String getActionName() {
        return "signin";
    }
}
