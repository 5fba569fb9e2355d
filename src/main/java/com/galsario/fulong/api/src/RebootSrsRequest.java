/*
 * Asks the server to reboot a device with a PUT to src_action, using action_code reboot_srs, the
 * target device's UUID and the mode.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;

public class RebootSrsRequest extends ApiRequest {
    public RebootSrsRequest(FulongContext client, String devUuid, int mode) {
        super(client);
        setResourceName("src_action");
        addFormParam("action_code", "reboot_srs");
        addFormParam("dev_uuid", devUuid);
        // The mode is sent as decimal text, so 1 becomes "1".
        addFormParam("mode", String.valueOf(mode));
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public int getRequestCode() {
        return 44;
    }

    @Override
    public String getActionName() {
        return "reboot_srs";
    }
}
