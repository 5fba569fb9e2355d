/*
 * Uploads policy rules as a JSON body with a PUT to policy_src, and parses the reply into the same
 * FulongPolicySRCJson type.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.GsonHolder;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.json.FulongPolicySRCJson;

import java.lang.reflect.Type;

public class PolicySrcRequest extends ApiRequest {
    public static class PolicySrcRequestBuilder {
        private PolicySrcRequest request;

        public PolicySrcRequestBuilder(FulongContext client, FulongPolicySRCJson rulesJson) {
            request = new PolicySrcRequest(client);
            // Serialization happens once, in this constructor, so changes made to rulesJson
            // afterwards do not reach the body.
            String body = GsonHolder.getGson().toJson(rulesJson);
            request.setBody(body);
        }

        public PolicySrcRequest getRequest() {
            return request;
        }
    }

    private PolicySrcRequest(FulongContext client) {
        super(client);
        setResourceName("policy_src");
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public Type getResponseType() {
        return FulongPolicySRCJson.class;
    }

    @Override
    public int getRequestCode() {
        return 62;
    }

    @Override
    public String getActionName() {
        return "policy_src";
    }

    @Override
    public String getContentType() {
        // This content type matches the JSON body that the builder sets.
        return "application/json;charset=utf-8";
    }
}
