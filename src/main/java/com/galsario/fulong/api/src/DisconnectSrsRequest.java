/*
 * Asks the server to disconnect a device with a PUT to src_action, using action_code disconn_srs
 * and the session header.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;

public class DisconnectSrsRequest extends ApiRequest {
    public DisconnectSrsRequest(FulongContext client, String devUuid) {
        super(client);
        setResourceName("src_action");
        addFormParam("action_code", "disconn_srs");
        // This is the target device's UUID as passed in, not this client's own.
        addFormParam("dev_uuid", devUuid);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public int getRequestCode() {
        return 42;
    }

    @Override
    public String getActionName() {
        return "disconn_srs";
    }
}
