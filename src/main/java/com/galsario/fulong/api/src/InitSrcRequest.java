/*
 * Registers this client with a POST to the client resource. The builder fills identity and
 * capability fields by default and lets callers add an RMM code, an on-premise host and an infra
 * status before build returns the same instance.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;

public class InitSrcRequest extends ApiRequest {
    public static class InitSrcRequestBuilder {
        private InitSrcRequest request;

        public InitSrcRequestBuilder(FulongContext client) {
            request = new InitSrcRequest(client);

            // set name, os, and capability by default
            request.addFormParam("dev_uuid", client.getUuid());
            // These defaults are added in the builder constructor, so they come before any
            // optional field.
            request.addFormParam("name", client.getDeviceName());
            // An OS version of "13" gives "android/13".
            request.addFormParam("platform", String.format("android/%s", client.getOsVersion()));
            // The OS name is sent under the macaddr field.
            request.addFormParam("macaddr", client.getOsName());
            // Capability is sent here as a long, next to its hex form.
            request.addFormParam("capability", "" + client.getFlags().toLong());
            request.addFormParam("capability_hex", client.getFlags().toHexString());
        }

        public InitSrcRequestBuilder setRmmCode(String code) {
            // This field is added even when code is null, unlike the two setters below.
            request.addFormParam("rmm_code", code);

            return this;
        }

        public InitSrcRequestBuilder setOnPremiseHost(String host) {
            // A null host, or a null status in setInfraGenStatus, leaves that field out.
            if (host != null)
                request.addFormParam("on_premise_host", host);

            return this;
        }

        public InitSrcRequestBuilder setInfraGenStatus(Integer status) {
            if (status != null)
                request.addFormParam("infra_gen_status", "" + status);

            return this;
        }

        public InitSrcRequest build() {
            return request;
        }
    }

    private InitSrcRequest(FulongContext client) {
        super(client);

        setResourceName("client");
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public int getRequestCode() {
        return 31;
    }

    @Override
    public String getActionName() {
        return "init_src";
    }
}
