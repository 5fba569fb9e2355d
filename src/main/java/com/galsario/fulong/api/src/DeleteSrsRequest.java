/*
 * Asks the server to delete a device with a PUT to src_action, using action_code delete_srs and
 * the session header.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;

public class DeleteSrsRequest extends ApiRequest {
    public DeleteSrsRequest(FulongContext client, String devUuid) {
        super(client);
        setResourceName("src_action");
        addFormParam("action_code", "delete_srs");
        // This is the target device's UUID as passed in, not this client's own UUID.
        addFormParam("dev_uuid", devUuid);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public int getRequestCode() {
        return 45;
    }

    @Override
    public String getActionName() {
        return "delete_srs";
    }
}
