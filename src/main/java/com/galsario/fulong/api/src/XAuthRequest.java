/*
 * Starts an SSO login with a POST to user/xauth carrying method sso, the address and this device's
 * UUID. It sends no session header and parses the reply as FulongXAuthJson.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.json.FulongXAuthJson;

import java.lang.reflect.Type;

public class XAuthRequest extends ApiRequest {
    public static class XAuthRequestBuilder {
        private XAuthRequest request;

        /**
         * This is the only way to create the request; the address is sent in the email field, and
         * getRequest returns the filled request.
         */
        public XAuthRequestBuilder(FulongContext client, String addr) {
            request = new XAuthRequest(client);
            request.addFormParam("method", "sso");
            request.addFormParam("email", addr);
            request.addFormParam("dev_uuid", client.getUuid());
        }

        public XAuthRequest getRequest() {
            return request;
        }
    }

    private XAuthRequest(FulongContext client) {
        super(client);
        setResourceName("user/xauth");
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public Type getResponseType() {
        return FulongXAuthJson.class;
    }

    @Override
    public int getRequestCode() {
        return 71;
    }

    @Override
    public boolean needsSession() {
        return false;
    }

    @Override
    public String getActionName() {
        return "xauth";
    }
}
