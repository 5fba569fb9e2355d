/*
 * Submits a user name and password through the api.src XAuthResultRequest builder as a two-state
 * task and keeps the reply data when resultType is 2 and the result code is 20200. State 0 submits
 * the request and state 1 reads the reply; both states then fall through to
 * FulongTask.handleResult. The constructor is private, so instances come only from the nested
 * Builder.
 */
package com.galsario.fulong.request.auth;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongXAuthResultJson;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.response.ApiResponse;
import com.galsario.fulong.task.FulongTask;

public class XAuthResultRequest extends FulongTask {
    private String userName;
    private String password;
    private FulongXAuthResultJson authResult;

    private  XAuthResultRequest(FulongContext context) {
        super(context);
    }

    @Override
    protected boolean handleResult(int state, ApiRequest request, int resultType,  ApiResponse response) {
        switch (state) {
            case 0: // prepare the request

                submitRequest(1
                    ,new  com.galsario.fulong.api.src.XAuthResultRequest.XAuthResultRequestBuilder(getContext(), userName, password).getRequest()
                );
                break;
            case 1: // response received
                if(resultType== 2) {
                    switch (response.getResultCode()) {
                        case 20200:
                            authResult = (FulongXAuthResultJson) response.getData();
                            break;
                    }
                }
                break;
        }
        return super.handleResult(state, request, resultType, response);
    }

    static public class Builder {
        private XAuthResultRequest request;

        /**
         * Copies both values straight into the new task's fields; nothing here checks them for
         * null or empty, so they reach the request builder unchanged.
         */
        public Builder(final FulongContext fulongContext, String userName, String password) {
            request = new XAuthResultRequest(fulongContext);
            request.userName = userName;
            request.password = password;
        }
        public XAuthResultRequest build() {
            return request;
        }
    }

}
