/*
 * Fetches a policy for a given source policy as a two-state task: state 0 submits a
 * PolicySrcRequest built from the context and the source policy, and state 1 inspects the reply,
 * keeping its data when resultType is 2 and the result code is 20200, or pausing 2000 ms on a
 * listed set of other codes. Every call then goes on to FulongTask.handleResult, and getPolicy
 * reads whatever was stored.
 */
package com.galsario.fulong.request.auth;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.api.src.PolicySrcRequest;
import com.galsario.fulong.response.ApiResponse;
import com.galsario.fulong.task.FulongTask;

public class PolicyRequest extends FulongTask {
    private FulongPolicySRCJson sourcePolicy;
    /**
     * Stays null until a state-1 reply with resultType 2 and code 20200 arrives; getPolicy returns
     * it as is.
     */
    private FulongPolicySRCJson policy;

    public PolicyRequest(FulongContext context, FulongPolicySRCJson sourcePolicy) {
        super(context);
        this.sourcePolicy = sourcePolicy;
    }


    @Override
    protected boolean handleResult(int state, ApiRequest request, int resultType,  ApiResponse response) {
        switch (state) {
            case 0: // prepare the request
                submitRequest(1
                    , new PolicySrcRequest.PolicySrcRequestBuilder(getContext(), sourcePolicy).getRequest()
                );
                break;
            case 1: // response received
                if(resultType==2) {
                    switch (response.getResultCode()) {
                        case 20200:
                            policy = (FulongPolicySRCJson) response.getData();
                            break;
                        case 40416:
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

    public FulongPolicySRCJson getPolicy() {
        return policy;
    }
}
