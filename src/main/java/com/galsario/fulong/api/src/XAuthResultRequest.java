/*
 * Reads the outcome of an SSO login from the same user/xauth resource, passing the address, this
 * device's UUID and the xauth session id through addParam. It sends no session header, uses the
 * base default method and parses the reply as FulongXAuthResultJson.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.json.FulongXAuthResultJson;

import java.lang.reflect.Type;

public class XAuthResultRequest extends ApiRequest {
    public static class XAuthResultRequestBuilder {
        private XAuthResultRequest request;

        /**
         * All three parameters are set here, and there are no optional ones, so getRequest returns
         * a complete request.
         */
        public XAuthResultRequestBuilder(FulongContext client, String addr, String sessionID) {
            request = new XAuthResultRequest(client);
            request.addParam("email", addr);
            request.addParam("dev_uuid", client.getUuid());
            request.addParam("xauth_session_id", sessionID);
        }

        public XAuthResultRequest getRequest() {
            return request;
        }
    }

    private XAuthResultRequest(FulongContext client) {
        super(client);
        setResourceName("user/xauth");
    }

    @Override
    public Type getResponseType() {
        return FulongXAuthResultJson.class;
    }

    @Override
    public int getRequestCode() {
        return 72;
    }

    @Override
    public boolean needsSession() {
        return false;
    }

    @Override
    public String getActionName() {
        return "xauth_result";
    }
}
