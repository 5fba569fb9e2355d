/*
 * Builds a POST to refresh_token that sends the email, device UUID and a refresh token without a
 * session header, and parses the reply as an AuthToken.
 */
package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongVerifyJson;

import java.lang.reflect.Type;

public class RefreshTokenRequest extends ApiRequest {
    public static class RefreshTokenRequestBuilder {
        private RefreshTokenRequest request;

        /**
         * This is the only way to create the request, since the constructor is private;
         * refresh_token is added after the constructor's email and dev_uuid fields.
         */
        public RefreshTokenRequestBuilder(FulongContext client, String refreshToken) {
            request = new RefreshTokenRequest(client);
            request.addFormParam("refresh_token", refreshToken);
        }

        public RefreshTokenRequest getRequest() {
            return request;
        }
    }

    private RefreshTokenRequest(FulongContext client) {
        super(client);
        setResourceName("refresh_token");
        // The email field takes the value returned by getAuthEndpoint.
        addFormParam("email", client.getAuthEndpoint());
        addFormParam("dev_uuid", client.getUuid());
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public Type getResponseType() {
        return FulongVerifyJson.AuthToken.class;
    }

    @Override
    public int getRequestCode() {
        return 65;
    }

    @Override
    public boolean needsSession() {
        return false;
    }

    @Override
    public String getActionName() {
        return "refresh_token";
    }
}
