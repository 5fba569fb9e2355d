/*
 * Looks up service token info for a given token in one request and binds the answer with Gson. The
 * Builder rejects an empty token. Step 0 sends the request as step 1. Step 1 turns a 20200 JSON
 * payload into FulongServiceTokensJson, whose token getToken returns. mapHttpCode refines the base
 * mapping for two top codes.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.GsonHolder;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.api.TokenInfoRequest;
import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.fulong.json.FulongServiceTokensJson;
import com.galsario.fulong.response.ApiResponse;
import com.galsario.fulong.util.UrlUtils;

import java.net.HttpURLConnection;

public class ServiceTokenTask extends FulongTask {
    private String                 token;
    private Integer                flags;
    private String                 name;
    private String                 description;

    private FulongServiceTokensJson serviceTokens;

    private ServiceTokenTask(FulongContext context) {
        super(context);
    }

    @Override
    protected boolean handleResult(int step, ApiRequest request, int httpCode, ApiResponse response) {
        switch (step) {
        case 0:
            // flags, name and description go out as category, multi-session and target id; any
            // left unset are sent as null.
            submitRequest(step+1, new TokenInfoRequest.TokenInfoRequestBuilder(getContext(), token)
                    .setCategory(flags)
                    .setMultiSession(name)
                    .setTargetId(description)
                    .build());
            break;
        case 1:
            if (httpCode == 2) {
                switch (response.getResultCode()) {
                case 20200:

                    // The payload arrives as a raw JsonElement and is bound through the shared
                    // Gson instance into the typed tokens object.
                    serviceTokens = GsonHolder.getGson().fromJson((com.google.gson.JsonElement) response.getData(), FulongServiceTokensJson.class);
                    break;
                case 40409:
                case 40416:
                case 40417:
                case 40422:
                case 41401:
                case 41403:
                case 41404:
                    sleepMillis(2000);
                    break;
                default:
                    break;
                }
            }
            break;
        }
        return super.handleResult(step, request, httpCode, response);
    }

    @Override
    protected int mapHttpCode(int httpCode, int topCode) {
        // Starts from the base mapping and replaces it only for HTTP 200: top code 40409 gives 18
        // and 40416 gives 17; everything else keeps the base value.
        int result = super.mapHttpCode(httpCode, topCode);

        switch (httpCode) {

        case HttpURLConnection.HTTP_OK:
            switch (topCode) {

            case 40409:
                result = 18;
                break;
            case 40416:
                result = 17;
                break;
            default:
                break;
            }
            break;
        }
        return result;
    }

    /**
     * Null until step 1 has bound a 20200 answer.
     */
    public FulongServiceTokenJson getToken(){
        return serviceTokens !=null? serviceTokens.getToken(): null;
    }

    public static class Builder {
        private ServiceTokenTask task;

        /**
         * The task is created first and the token checked after; a token that UrlUtils.isEmpty
         * reports empty throws IllegalArgumentException.
         */
        public Builder(FulongContext context, String token) {
            task = new ServiceTokenTask(context);
            if (UrlUtils.isEmpty(token)) {
                throw new IllegalArgumentException("token is null");
            }
            task.token = token;
        }
        public Builder setFlags(Integer flags) {
            task.flags = flags;
            return this;
        }
        public Builder setName(String name) {
            task.name = name;
            return this;
        }
        public ServiceTokenTask build() {
            return task;
        }
    }
}
