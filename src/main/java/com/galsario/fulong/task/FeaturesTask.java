/*
 * Fetches server features with a single FeaturesRequest, submitted as request 1 from execute's
 * step 0. When the response has task state 2, result code 20200 stores its data as
 * FulongFeaturesJson. The listed error codes pause the delivering thread for two seconds before
 * the base class reports the result.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.api.src.FeaturesRequest;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.response.ApiResponse;

public class FeaturesTask extends FulongTask {

    private FulongFeaturesJson features;

    public FeaturesTask(FulongContext context) {
        super(context);
    }

    @Override
    protected boolean handleResult(int code, ApiRequest req, int taskState, ApiResponse r) {
        switch (code) {
            case 0: {
                this.submitRequest(1, new FeaturesRequest(getContext()));
                break;
            }
            case 1: {
                switch(taskState) {
                    case 2:
                        switch (r.getResultCode()) {
                            case 20200:
                                // If the data was parsed into another type this cast throws
                                // ClassCastException; absent data simply stores null.
                                this.features = (FulongFeaturesJson) r.getData();
                                break;
                            case 40417:
                            case 41401:
                            case 41403:
                            case 41404:
                                // The pause delays the listener callback, because handleResult
                                // runs before the base class notifies it.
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
