/*
 * Refreshes a token or signs in with it, reporting each outcome to a required Listener instead of
 * storing it. The step field set through setStep picks the entry: 0 sends a refresh request as
 * step 1, and 1 sends a refresh-token sign-in as step 2. A 41406 answer to the refresh falls back
 * to that same sign-in. Each callback receives the step field, not the request step, and
 * mapHttpCode replaces the base mapping entirely.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.api.RefreshTokenRequest;
import com.galsario.fulong.api.SigninRequest;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.response.ApiResponse;

import java.net.HttpURLConnection;

public class TokenTask2 extends FulongTask {
    private boolean              tokenBased;
    private String               token;
    private Listener             listener2;

    /**
     * Entry mode set through setStep; handleResult's step parameter shadows it, so the code reads
     * it as this.step. Values other than 0 and 1 send nothing at step 0.
     */
    private int                  step = 0;

    private TokenTask2(FulongContext context) {
        super(context);
    }

    @Override
    protected boolean handleResult(int step, ApiRequest request, int httpCode, ApiResponse response) {
        switch (step) {
        case 0:
            if (this.step == 0) {
                submitRequest(step + 1, new RefreshTokenRequest.RefreshTokenRequestBuilder(getContext(), token).getRequest());
            }

            if (this.step == 1) {
                // step + 2 is 2 here, the case that reads the sign-in answer.
                submitRequest(step + 2, new SigninRequest.SigninRequestBuilder(getContext(), tokenBased)
                .setRefreshToken(token)
                .build());
            }
            break;
        case 1:
            if (httpCode == 2) {
                switch (response.getResultCode()) {
                case 20200: {
                    // A 20200 refresh answer carries an AuthToken, which goes straight to
                    // onRefreshed.
                    FulongVerifyJson.AuthToken refreshToken = (FulongVerifyJson.AuthToken) response.getData();
                    listener2.onRefreshed(this.step, refreshToken);
                    break;
                }
                // The refresh was answered with 41406, so the same token is tried through sign-in
                // as step 2.
                case 41406:
                    submitRequest(step + 1, new SigninRequest.SigninRequestBuilder(getContext(), tokenBased)
                    .setRefreshToken(token)
                    .build());
                    break;
                default:
                    break;
                }

            }
            else {
                // Any httpCode other than 2 is reported as onFailed; unlisted result codes under
                // httpCode 2 report nothing.
                listener2.onFailed(this.step);
            }
            break;
        case 2:
            if (httpCode == 2) {
                switch (response.getResultCode()) {
                case 20200:
                    FulongVerifyJson verify = (FulongVerifyJson) response.getData();
                    listener2.onVerified(this.step, verify);
                    break;
                case 40402:
                case 41401:
                case 41403:
                case 41404:
                case 41405:
                    // The first response message is passed in the listener's token parameter,
                    // along with the result code.
                    listener2.onError(this.step, (String) response.getMessages().get(0), response.getResultCode());
                    break;
                default:
                    break;
                }
            }
            else {
                // Outside httpCode 2 the sign-in ends in onDone, not onFailed.
                listener2.onDone(this.step);
            }
            break;
        default:
            break;
        }
        return super.handleResult(step, request, httpCode, response);
    }

    /**
     * Replaces the base mapping without calling super. 407 gives 6, 408 gives 7, and 500 or 503
     * gives 9. HTTP 200 gives 2 with top code 20200 or 41406, and 3 with 41401, 41403, 41404 or 41409.
     * Everything else gives 8, for example 200 with 40402.
     */
    @Override
    protected int mapHttpCode(int httpCode, int topCode) {
        int result = 8;

        switch (httpCode) {
        case 407:
            result = 6;
            break;

        case HttpURLConnection.HTTP_OK:
            switch (topCode) {
            case 41401:
            case 41403:
            case 41404:
            case 41409: {
                result = 3;
                break;
            }
            case 41406:
            case 20200: {
                result = 2;
                break;
            }
            default:
                break;
            }
            break;
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
        case 503:
            result = 9;
            break;
        case 408: {
            result = 7;
            break;
        }
        default: {
            break;
        }
        }
        return result;
    }

    /**
     * Callbacks run from handleResult; each gets the entry step, so one listener can tell the
     * refresh path from the direct sign-in.
     */
    public interface Listener {
        void onFailed(int step);
        void onRefreshed(int step, FulongVerifyJson.AuthToken refreshToken);
        void onVerified(int step, FulongVerifyJson verify);
        void onError(int step, String token, int errCode);
        void onDone(int step);
    }

    public static class Builder {
        TokenTask2 task;

        /**
         * tokenBased is always true and is passed as the sign-in builder's flag.
         */
        public Builder(FulongContext context, String token) {
            task = new TokenTask2(context);
            task.token = token;
            task.tokenBased = true;
        }

        public Builder setStep(int step) {
            task.step = step;
            return this;
        }

        public Builder setListener(Listener listener2) {
            task.listener2 = listener2;
            return this;
        }

        /**
         * Throws IllegalArgumentException when no listener was set, since every step calls it
         * without a null check.
         */
        public TokenTask2 build() {
            if (task.listener2 == null) {
                throw new IllegalArgumentException("listener is null");
            }
            return task;
        }
    }
}
