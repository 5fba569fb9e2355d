/*
 * Sends one reset-password request for the given name and keeps no data of its own. Step 0 submits
 * the request as step 1. Step 1, when httpCode is 2, pauses two seconds on result codes 40417,
 * 40422 or 41404, and then the base handleResult runs.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.api.ResetPasswordRequest;
import com.galsario.fulong.response.ApiResponse;

public class DeviceTask extends FulongTask {
    private String name;

    public DeviceTask(FulongContext context, String name) {
        super(context);
        this.name = name;
    }

    @Override
    protected boolean handleResult(int step, ApiRequest request, int httpCode, ApiResponse response) {
        switch (step) {
        case 0:
            ResetPasswordRequest r;
            r = new ResetPasswordRequest(getContext(), name);
            submitRequest(step + 1, r);
            break;
        case 1:
            if (httpCode == 2) {
                switch (response.getResultCode()) {
                case 40417:
                case 40422:
                case 41404:
                    sleepMillis(2000);
                    break;
                default:
                    break;
                }
            }
            break;
        }
        return super.handleResult(step, request, httpCode, response);
    }
}
