/*
 * Submits an upload-log request for a given reason and keeps the returned FulongUploadLogJson,
 * whose upload URL and session code the getters expose. State 0 logs a counter and submits the
 * request made by the api UploadLogRequest builder; state 1 stores the reply data on result code
 * 20200, or pauses 2000 ms on a listed set of codes, before FulongTask.handleResult runs.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongUploadLogJson;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.response.ApiResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadLogRequest extends FulongTask {
    static private Logger log = LoggerFactory.getLogger("ST-Fulong");

    private FulongUploadLogJson uploadLog;
    /**
     * Counts this instance's passes through state 0; package-private and never reset.
     */
    int count;
    private com.galsario.fulong.api.UploadLogRequest.UploadReason uploadData;

    public  UploadLogRequest(FulongContext context, com.galsario.fulong.api.UploadLogRequest.UploadReason uploadData) {
        super(context);
        this.uploadData = uploadData;
    }

    @Override
    protected boolean handleResult(int state, ApiRequest request,int resultType, ApiResponse response) {
        switch (state) {
            case 0: // prepare the request
                // The post-increment logs the value before adding one, so the first submission
                // logs count:0 and the second count:1.
                log.debug("count:{}", count++);
                submitRequest(1
                    , new com.galsario.fulong.api.UploadLogRequest.UploadLogRequestBuilder(getContext(), uploadData).getRequest()
                );
                break;
            case 1: // response received
                if(resultType==2) {
                    switch (response.getResultCode()) {
                        case 20200:
                            uploadLog = (FulongUploadLogJson) response.getData();
                            break;
                        case 40417:
                        case 40422:
                        case 41401:
                        case 41403:
                        case 41404:
                        case 42404:
                            sleepMillis(2000L);
                            break;
                    }
                }
                break;
        }
        return super.handleResult(state, request, resultType, response);
    }

    public String getUploadUrl() {
        // Both getters return null until a reply with code 20200 has been stored.
        return (uploadLog == null) ? null : uploadLog.getUploadUrl();
    }
    public String getSessionCode() {
        return (uploadLog == null) ? null : uploadLog.getSessionCode();
    }
}
