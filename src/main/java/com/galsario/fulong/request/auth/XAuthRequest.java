/*
 * Requests an XAuth record for one user name as a two-state task: state 0 submits the request made
 * by the api.src XAuthRequest builder, and state 1 stores the reply data when resultType is 2 and
 * the result code is 20200. The constructor is private, so instances come only from the nested
 * Builder, which sets userName before build returns the task.
 */
package com.galsario.fulong.request.auth;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongXAuthJson;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.response.ApiResponse;
import com.galsario.fulong.task.FulongTask;

public class XAuthRequest extends FulongTask {
    private String userName;
    private FulongXAuthJson xAuth;

    private XAuthRequest(FulongContext context) {
        super(context);
    }

    @Override
    protected boolean handleResult(int state, ApiRequest request, int resultType,  ApiResponse response) {
        switch (state) {
            case 0: // prepare the request
                submitRequest(1
                    , new com.galsario.fulong.api.src.XAuthRequest.XAuthRequestBuilder(getContext(), userName).getRequest()
                );
                break;
            case 1: // response received
                if(resultType== 2) {
                    switch (response.getResultCode()) {
                        case 20200:
                            xAuth = (FulongXAuthJson) response.getData();
                            break;
                    }
                }
                break;
        }
        return super.handleResult(state, request, resultType, response);
    }

    static public class Builder {
        private XAuthRequest request;

        public Builder(final FulongContext fulongContext, String userName) {
            request = new XAuthRequest(fulongContext);
            request.userName = userName;
        }

        /**
         * Returns the single instance created in the Builder constructor, so repeated build calls
         * on one Builder hand back the same task.
         */
        public XAuthRequest build() {
            return request;
        }
    }
}
