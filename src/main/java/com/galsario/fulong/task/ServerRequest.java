/*
 * Sends an UploadResultRequest for a key and an integer type as a two-state task: state 0 submits
 * it and state 1 checks the reply. Nothing from the reply is stored; when resultType is 2 and the
 * result code is one of a fixed set, the task pauses 2000 ms before FulongTask.handleResult sees
 * the reply.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.api.UploadResultRequest;
import com.galsario.fulong.response.ApiResponse;

public class ServerRequest extends FulongTask{
    private String key;
    private int type;
    public ServerRequest(FulongContext context, String key, int type) {
        super(context);
        this.key = key;
        this.type = type;
    }

    @Override
    protected boolean handleResult(int state, ApiRequest request, int resultType,  ApiResponse response) {
        switch (state) {
            case 0: // prepare the request
                submitRequest(1
                    , new UploadResultRequest(getContext(), key, type)
                );
                break;
            case 1: // response received
                if(resultType==2) {
                    switch (response.getResultCode()) {
                        // This set includes 40409 and leaves out 42404, unlike the set in
                        // PolicyRequest.
                        case 40409:
                        case 40416:
                        case 40417:
                        case 40422:
                        case 41401:
                        case 41403:
                        case 41404:
                            sleepMillis(2000L);
                            break;
                    }
                }
                break;
        }
        return super.handleResult(state, request, resultType, response);
    }
}
