/*
 * Reports an upload outcome with a PUT to the same upload_log resource that UploadLogRequest posts
 * to, carrying the device UUID, the session code and the result as decimal text.
 */
package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;

public class UploadResultRequest extends ApiRequest {
    public UploadResultRequest(FulongContext client, String sessionCode, int uploadResult) {
        super(client);

        setResourceName("upload_log");
        addFormParam("dev_uuid", client.getUuid());
        addFormParam("session_code", sessionCode);
        addFormParam("result", String.valueOf(uploadResult));
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public int getRequestCode() {
        return 47;
    }

    @Override
    public String getActionName() {
        return "upload_result";
    }
}
