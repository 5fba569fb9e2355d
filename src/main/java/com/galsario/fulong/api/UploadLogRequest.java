/*
 * Posts a log upload to upload_log with the device UUID and a numeric reason, and parses the reply
 * as FulongUploadLogJson. The builder is the only entry point, since the constructor is private.
 */
package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongUploadLogJson;

import java.lang.reflect.Type;

public class UploadLogRequest extends ApiRequest {
    public enum UploadReason {
        UPLOAD_RESON_USER(1),
        UPLOAD_RESON_BACKEND(2),
        ;

        /**
         * This is the number sent as the reason field: 1 for the user constant, 2 for the backend
         * one.
         */
        private final int value;

        private UploadReason(int value) {
            this.value = value;
        }
    }

    public static class UploadLogRequestBuilder {
        private UploadLogRequest request;

        public UploadLogRequestBuilder(FulongContext client, UploadReason reason) {
            request = new UploadLogRequest(client);
            // A reason is required; a null one throws when its value is read.
            request.addFormParam("reason", String.valueOf(reason.value));
        }

        public UploadLogRequest getRequest() {
            return request;
        }
    }

    private UploadLogRequest(FulongContext client) {
        super(client);
        setResourceName("upload_log");

        addFormParam("dev_uuid", client.getUuid());
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public Type getResponseType() {
        return FulongUploadLogJson.class;
    }

    @Override
    public int getRequestCode() {
        return 46;
    }

    @Override
    public String getActionName() {
        return "upload_log";
    }
}
