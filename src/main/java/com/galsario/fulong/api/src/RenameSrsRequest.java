/*
 * Renames a device with a PUT to src_action, using action_code rename_srs, the target device's
 * UUID and the new name.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;

public class RenameSrsRequest extends ApiRequest {
    public RenameSrsRequest(FulongContext client, String devUuid, String name) {
        super(client);
        setResourceName("src_action");
        addFormParam("action_code", "rename_srs");
        addFormParam("dev_uuid", devUuid);
        addFormParam("name", name);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public int getRequestCode() {
        return 40;
    }

    @Override
    public String getActionName() {
        return "rename_srs";
    }
}
