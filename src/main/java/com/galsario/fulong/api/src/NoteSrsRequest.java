/*
 * Attaches a note to a device with a PUT to src_action, using action_code note_srs, the target
 * device's UUID and the note text.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;

public class NoteSrsRequest extends ApiRequest {
    public NoteSrsRequest(FulongContext client, String devUuid, String note) {
        super(client);
        setResourceName("src_action");
        addFormParam("action_code", "note_srs");
        addFormParam("dev_uuid", devUuid);
        addFormParam("note", note);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public int getRequestCode() {
        return 41;
    }

    @Override
    public String getActionName() {
        return "note_srs";
    }
}
