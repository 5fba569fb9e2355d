/*
 * Fetches the details of one server with a ServerDetailRequest, submitted as request 1 when
 * execute calls handleResult with code 0. When that response arrives with task state 2, result
 * code 20200 stores the parsed data for getServerDetail. The listed error codes pause the
 * delivering thread for two seconds before the base class reports the result.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.api.src.ServerDetailRequest;
import com.galsario.fulong.json.FulongServerDetailJson;
import com.galsario.fulong.response.ApiResponse;

public class ServerDetailTask extends FulongTask {

    private String                      serverId;
    private FulongServerDetailJson      serverDetail;

    public ServerDetailTask(FulongContext context, String path) {
        super(context);
        this.serverId = path;
    }

    @Override
    protected boolean handleResult(int code, ApiRequest req, int taskState, ApiResponse r) {
        switch (code) {
            case 0: {
                this.submitRequest(1, new ServerDetailRequest(getContext(), serverId));
                break;
            }
            case 1: {
                switch(taskState) {
                    case 2:
                        switch (r.getResultCode()) {
                            case 20200: {
                                // The cast throws ClassCastException if the data was parsed into
                                // another type; absent data stores null.
                                this.serverDetail = (FulongServerDetailJson)r.getData();
                            }                                
                            // This break belongs to case 20200, so a success never falls through
                            // into the sleep below.
                            break;
                            case 40416:
                            case 40417:
                            case 40422:
                            case 41401:
                            case 41403:
                            case 41404:
                                sleepMillis(2000L);
                                break;
                        }
                    break;
                }
                break;
            }

        }
        return super.handleResult(code, req, taskState, r);
    }

    /**
     * Null until a response with result 20200 has been handled, and also when that response
     * carried no data.
     */
    public FulongServerDetailJson getServerDetail() {
        return serverDetail;
    }

}
