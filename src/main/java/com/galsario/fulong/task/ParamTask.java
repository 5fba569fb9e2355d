/*
 * Sends one RebootSrsRequest built from name and index, submitted as request 1 when execute calls
 * handleResult with code 0. When that response returns with task state 2 and one of the listed
 * server result codes, the delivering thread sleeps two seconds before the base class maps and
 * reports the result.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.api.src.RebootSrsRequest;
import com.galsario.fulong.response.ApiResponse;

public class ParamTask extends FulongTask {

    private String    name;
    private int index;

    public ParamTask(FulongContext context, String name, int index) {
        super(context);
        this.name = name;
        this.index = index;
    }

    @Override
    protected boolean handleResult(int code, ApiRequest req, int taskState, ApiResponse r) {
        switch (code) {
            case 0: {
                this.submitRequest(1, new RebootSrsRequest(getContext(), name, index));
                break;
            }
            case 1: {
                switch(taskState) {
                    case 2:
                        // Pause briefly after these server result codes
                        switch (r.getResultCode()) {
                            case 40416:
                            case 40417:
                            case 40422:
                            case 41401:
                            case 41403:
                            case 41404:
                            case 42404:
                                // Blocks the thread that delivered the response, so the listener
                                // hears the result two seconds later.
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

}
