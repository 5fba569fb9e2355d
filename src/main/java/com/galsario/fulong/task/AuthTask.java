/*
 * Runs a fixed chain of requests that signs in, installs auth providers from the returned user,
 * and then fetches init data, features and, optionally, a policy. Each case of handleResult reads
 * the response tagged with that step and submits the next request under another step number. The
 * order is therefore 0, 2, 1, 3, and then 4 only when a source policy was given. Results land in
 * fields read through getFeatures and getPolicy, which stay null until their step sees result code
 * 20200. Every call ends by handing the step to the base handleResult.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.api.SigninRequest;
import com.galsario.fulong.api.src.FeaturesRequest;
import com.galsario.fulong.api.src.InitSrcRequest;
import com.galsario.fulong.api.src.PolicySrcRequest;
import com.galsario.fulong.auth.T1AuthProvider;
import com.galsario.fulong.auth.T2AuthProvider;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.response.ApiResponse;
import com.galsario.fulong.util.UrlUtils;

public class AuthTask extends FulongTask {
    /**
     * Passed to the sign-in builder; the Builder always sets it to true.
     */
    private boolean                  forceRefresh;
    private FulongVerifyJson.FulongUserJson          user;
    private FulongPolicySRCJson      policy;
    /**
     * Policy sent in step 3; when null the chain stops after features, and policy stays null.
     */
    private FulongPolicySRCJson      sourcePolicy;
    private FulongFeaturesJson       features;
    /**
     * Token given to the Builder, sent through setRmmCode on the init request.
     */
    private String                   token;
    /**
     * Sent through setInfraGenStatus on the init request; may be null.
     */
    private Integer                  flags;

    private AuthTask(FulongContext context) {
        super(context);
    }

    @Override
    protected boolean handleResult(int step, ApiRequest request, int httpCode, ApiResponse response) {
        switch (step) {
        // Step 0 only sends the sign-in request, tagged as step 2, where its verify response is
        // read.
        case 0:
            SigninRequest signinRequest = new SigninRequest.SigninRequestBuilder(getContext(), forceRefresh)
            .build();
            submitRequest(step + 2, signinRequest);
            break;
        case 1:
            // The result code is only looked at when httpCode is 2; any other value does nothing
            // here before the base handleResult runs.
            if (httpCode == 2) {
                switch (response.getResultCode()) {
                case 20200:
                    submitRequest(step + 2, new FeaturesRequest(getContext()));
                    break;
                case 40417:
                case 40422:
                case 41401:
                case 41403:
                case 41404:
                    // These result codes pause two seconds; nothing is resubmitted here.
                    sleepMillis(2000);
                    break;
                default:
                    break;
                }
            }
            break;
        case 2:
            if (httpCode == 2) {
                switch (response.getResultCode()) {
                case 20200:
                    FulongVerifyJson verify = (FulongVerifyJson) response.getData();
                    // The user is kept in the field, but a null user skips both providers and
                    // still moves on to the init request.
                    this.user = verify.getUser();
                    if (this.user != null) {
                        // Both providers may be installed: when the user carries a non-empty auth
                        // token and JWT tokens, the T2 provider is the one set last.
                        if (!UrlUtils.isEmpty(this.user.getAuthToken())) {
                            getContext().getAuthManager().setAuthProvider(
                                    new T1AuthProvider(getContext(), this.user.getAuthToken()));
                        }

                        if(this.user.getJWTTokens() != null) {
                            getContext().getAuthManager().setAuthProvider(
                                    new T2AuthProvider(getContext(),
                                            this.user.getJWTTokens().getAccessToken(),
                                            this.user.getJWTTokens().getAccessTokenTTL(),
                                            this.user.getJWTTokens().getRefreshToken(),
                                            this.user.getJWTTokens().getRefreshTokenTTL()));
                        }
                    }
                    // The init request goes out as step 1 (step - 1), whose 20200 answer sends the
                    // features request as step 3.
                    InitSrcRequest.InitSrcRequestBuilder b = new InitSrcRequest.InitSrcRequestBuilder(getContext())
                    .setRmmCode(token)
                    .setInfraGenStatus(flags);
                    InitSrcRequest initReq = b.build();
                    submitRequest(step - 1, initReq);
                    break;
                case 31301:
                    ((FulongVerifyJson) response.getData()).getXauth();
                    break;
                case 40402:
                case 40417:
                case 40422:
                case 41401:
                case 41403:
                case 41404:
                    sleepMillis(2000);
                    break;
                default:
                    break;
                }
            }
            break;
        case 3:
            if (httpCode == 2) {
                switch (response.getResultCode()) {
                case 20200: {
                    features = (FulongFeaturesJson) response.getData();
                    // Without a source policy the chain ends here with only features set.
                    if (sourcePolicy != null) {
                        PolicySrcRequest req = new PolicySrcRequest.PolicySrcRequestBuilder(getContext(), sourcePolicy).getRequest();
                        submitRequest(step + 1, req);
                    }
                    break;
                }
                case 40417:
                case 41401:
                case 41403:
                case 41404:
                    sleepMillis(2000);
                    break;
                default:
                    break;
                }
            }
            break;
        case 4:
            if (httpCode == 2) {
                switch (response.getResultCode()) {
                case 20200: {
                    // Last step: the policy answer is stored and nothing more is submitted.
                    policy = (FulongPolicySRCJson) response.getData();
                    break;
                }
                case 40417:
                case 40422:
                case 41401:
                case 41403:
                case 41404:
                case 42404:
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

    public FulongFeaturesJson getFeatures() {
        return features;
    }

    public FulongPolicySRCJson getPolicy() {
        return policy;
    }

    /**
     * Works on one task created up front: build returns that same instance on every call, so
     * setters used after build still change it. The constructor sets forceRefresh to true and
     * stores the token; source policy and flags are optional.
     */
    public static class Builder {
        AuthTask task;
        public Builder(FulongContext context, String token) {
            task = new AuthTask(context);
            task.forceRefresh = true;
            task.token = token;
        }

        public Builder setSourcePolicy(FulongPolicySRCJson sourcePolicy) {
            task.sourcePolicy = sourcePolicy;
            return this;
        }
        public Builder setFlags(Integer flags) {
            task.flags = flags;
            return this;
        }
        public AuthTask build() {
            return task;
        }
    }
}
