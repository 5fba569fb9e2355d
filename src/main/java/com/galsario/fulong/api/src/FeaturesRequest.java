/*
 * Fetches the feature set for this device and parses it as FulongFeaturesJson. The device UUID
 * goes through addParam, and the HTTP method is the base request's default.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.json.FulongFeaturesJson;

import java.lang.reflect.Type;

public class FeaturesRequest extends ApiRequest {
    public FeaturesRequest(FulongContext client) {
        super(client);
        setResourceName("features");
        addParam("dev_uuid", client.getUuid());
    }

    @Override
    public Type getResponseType() {
        return FulongFeaturesJson.class;
    }

    @Override
    public int getRequestCode() {
        return 10;
    }

    @Override
    public String getActionName() {
        return "feature";
    }
}
