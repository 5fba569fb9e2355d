/*
 * Drives a login as a chain of requests: sign-in, then init, features and an optional policy, with
 * side paths for a 2SV challenge and for a server-side crisis notice. Step 0 sends sign-in as step
 * 2. A 20200 answer there installs auth providers and sends init as step 1, which sends features
 * as step 4, which sends the policy as step 6 when a source policy is set. A raw 500 on sign-in
 * sends a status request as step 5, whose XML is kept as the crisis. adjustResult remaps some top
 * codes, and the getters expose what each step stored.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.api.BeStatusRequest;
import com.galsario.fulong.api.SigninRequest;
import com.galsario.fulong.api.src.FeaturesRequest;
import com.galsario.fulong.api.src.InitSrcRequest;
import com.galsario.fulong.api.src.PolicySrcRequest;
import com.galsario.fulong.auth.T1AuthProvider;
import com.galsario.fulong.auth.T2AuthProvider;
import com.galsario.fulong.http.HttpTask;
import com.galsario.fulong.json.FulongCommandJson;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.response.ApiResponse;
import com.galsario.fulong.util.UrlUtils;
import com.galsario.fulong.xml.FulongSystemcrisisXML;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import java.net.HttpURLConnection;

public class LoginTask2 extends FulongTask {
    private boolean              silent;
    /**
     * True by default; while true, step 0 signs in without the password, so setCredentials alone
     * does not send it.
     */
    private boolean              defaultCredentials;
    /**
     * Set by the caller through setCredentials and overwritten from the response commands on a
     * 41405 answer, so after a 2SV challenge it holds the method the server named.
     */
    private String               twoSVMethod;
    private String               password;
    /**
     * First response message of a 41405 answer; null otherwise.
     */
    private String               challenge;
    private boolean              saveCredentials;
    private Integer              flags;
    /**
     * host and port are combined by buildHostPort into the on-premise host of every init request.
     */
    private String               host;
    private Integer              port;

    private FulongFeaturesJson   features;
    private FulongVerifyJson     verifyJson;
    private FulongVerifyJson.FulongUserJson user;
    /**
     * Status XML parsed in step 5; getNotification wraps it.
     */
    private FulongSystemcrisisXML crisis;
    private FulongPolicySRCJson  sourcePolicy;
    private FulongPolicySRCJson  policy;

    private LoginTask2(FulongContext context) {
        super(context);
    }

    @Override
    protected boolean handleResult(int step, ApiRequest request, int httpCode, ApiResponse response) {
        switch (step) {
        // Both branches tag the sign-in as step 2; only the second passes the 2SV method, password
        // and save flag.
        case 0:
            if (defaultCredentials) {
                SigninRequest signinRequest = new SigninRequest.SigninRequestBuilder(getContext(), silent)
                .build();
                submitRequest(step + 2, signinRequest);
            }
            else {
                SigninRequest signinRequest = new SigninRequest.SigninRequestBuilder(getContext(), silent)
                .setSecurityCode(twoSVMethod, password, saveCredentials)
                .build();
                submitRequest(step + 2, signinRequest);
            }
            break;
        // Init answer: 20200 sends features as step 4 (step + 3), skipping steps 2 and 3.
        case 1:
            if (httpCode == 2) {
                switch (response.getResultCode()) {
                case 20200:
                    submitRequest(step + 3, new FeaturesRequest(getContext()));
                    break;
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
        case 2:
            if (httpCode == 2) {
                switch (response.getResultCode()) {
                case 20200:
                    FulongVerifyJson verify = (FulongVerifyJson) response.getData();
                    this.user = verify.getUser();
                    // Same provider setup as a plain sign-in: T1 when the auth token is non-empty,
                    // then T2 when JWT tokens exist, so T2 is set last when both are present.
                    if (this.user != null) {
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
                    // Kept even when the user is null, and returned by getVerifyJson.
                    verifyJson = verify;

                    InitSrcRequest req = new InitSrcRequest.InitSrcRequestBuilder(getContext())
                    .setOnPremiseHost(buildHostPort())
                    .setInfraGenStatus(flags)
                    .build();
                    // Init is tagged as step 1 by literal; its on-premise host comes from
                    // buildHostPort and may be null.
                    submitRequest(1, req);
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
                // The 2SV method and challenge are only stored and no request is sent, so the
                // chain stops here and the caller reads getTwoSVMethod and getChallenge.
                case 41405: {
                    // 2SV
                    FulongCommandJson commands = response.getCommands();
                    if (commands != null) {
                        twoSVMethod = commands.get2SVMethod();
                    }
                    if (response.getMessages() != null && response.getMessages().size() > 0) {
                        challenge = (String) response.getMessages().get(0);
                    }
                    break;
                }
                default:
                    break;
                }
            }
            else if (500 == response.getHttpCode()) {
                BeStatusRequest req = new BeStatusRequest(getContext());
                submitRequest(step + 3, req);
            }
            break;
        case 4:
            if (httpCode == 2) {
                switch (response.getResultCode()) {
                case 20200: {
                    features = (FulongFeaturesJson) response.getData();
                    if (sourcePolicy != null) {
                        PolicySrcRequest req = new PolicySrcRequest.PolicySrcRequestBuilder(getContext(), sourcePolicy).getRequest();
                        submitRequest(step + 2, req);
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
        case 5:
            // The status request came back with transport success and HTTP 200, so its body is
            // read as crisis XML.
            if (response.getStatus() == HttpTask.HttpResult.HTTP_RESULT_SUCC && response.getHttpCode() == 200) {
                String xml = response.getBody();
                Serializer serializer = new Persister();
                try {
                    // Non-strict read, so unknown XML elements and attributes do not fail the
                    // parse; a parse exception is logged and crisis keeps its old value.
                    FulongSystemcrisisXML crisis = serializer.read(FulongSystemcrisisXML.class, xml, false);
                    this.crisis = crisis;
                } catch (Exception e) {
                    logger.error("Exception\n", e);
                }
                // The response is marked failed whether or not the parse worked; this path submits
                // nothing further, and the base handleResult sees a failed response.
                response.setStatus(HttpTask.HttpResult.HTTP_RESULT_FAILED);
            }
            else {
                // When the status request did not return 200, its status is set to success and the
                // chain goes on with init as step 1.
                response.setStatus(HttpTask.HttpResult.HTTP_RESULT_SUCC);

                InitSrcRequest.InitSrcRequestBuilder b = new InitSrcRequest.InitSrcRequestBuilder(getContext())
                .setOnPremiseHost(buildHostPort())
                .setInfraGenStatus(flags);
                InitSrcRequest initReq = b.build();
                submitRequest(1, initReq);
            }
            break;
        case 6:
            if (httpCode == 2) {
                switch (response.getResultCode()) {
                case 20200: {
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

    /**
     * Returns null when UrlUtils.isEmpty reports the host empty, the bare host when port is null,
     * and otherwise host:port; for example, host "h" with port 8443 gives "h:8443".
     */
    private String buildHostPort() {
        String hostPort;
        if (UrlUtils.isEmpty(host)) {
            hostPort = null;
        }
        else if (port == null) {
            hostPort = host;
        }
        else {
            hostPort = host + ":" + port;
        }
        return hostPort;
    }

    /**
     * Remaps result only for HTTP 200: top code 41405 gives 20, 31301 gives 21, and 40401 gives
     * 22. 41403 gives 22 only when the response has commands and isDeviceAuth is true. Every other
     * case returns result as passed in.
     */
    @Override
    protected int adjustResult(int result, int httpCode, int topCode,
            ApiResponse response) {
        switch (httpCode) {
        case HttpURLConnection.HTTP_OK:
            switch (topCode) {
            case 41405: {
                // 2SV
                result = 20;
                break;
            }
            case 31301: {
                result = 21;
                break;
            }
            case 41403: {
                if (response.getCommands() != null && response.getCommands().isDeviceAuth()) {
                    result = 22;
                }
                break;
            }
            case 40401:
                result = 22;
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        return result;
    }

    public FulongFeaturesJson getFeatures() {
        return features;
    }

    /**
     * Null until step 5 has parsed a crisis XML; each call builds a new FulongNotificationJson
     * from its info.
     */
    public FulongNotificationJson getNotification() {
        FulongNotificationJson notificationJson = null;

        if (crisis != null) {
            notificationJson = new FulongNotificationJson(crisis.getInfo());
        }

        return notificationJson;
    }

    public FulongVerifyJson getVerifyJson() {
        return verifyJson;
    }

    public String getTwoSVMethod() {
        return twoSVMethod;
    }

    public String getChallenge() {
        return challenge;
    }

    public FulongPolicySRCJson getPolicy() {
        return policy;
    }

    /**
     * Starts with default credentials and the given silent flag; one task instance backs every
     * call, so build returns the same object each time.
     */
    public static class Builder {
        LoginTask2 task;

        public Builder(FulongContext context, boolean silent) {
            task = new LoginTask2(context);
            task.silent = silent;
            task.defaultCredentials = true;
        }

        /**
         * Stores method, password and save flag but leaves defaultCredentials true; pair it with
         * setDefaultCredentials(false) so that step 0 sends them.
         */
        public Builder setCredentials(String twovMethod, String pass, boolean save) {
            task.twoSVMethod = twovMethod;
            task.password = pass;
            task.saveCredentials = save;
            return this;
        }

        public Builder setDefaultCredentials(boolean predefinedCreds) {
            task.defaultCredentials = predefinedCreds;
            return this;
        }

        /**
         * Without a source policy the chain stops after features.
         */
        public Builder setSourcePolicy(FulongPolicySRCJson sourcePolicy) {
            task.sourcePolicy = sourcePolicy;
            return this;
        }

        public Builder setHost(String host) {
            task.host = host;
            return this;
        }
        public Builder setPort(Integer port) {
            task.port = port;
            return this;
        }
        public Builder setFlags(Integer flags) {
            task.flags = flags;
            return this;
        }
        public LoginTask2 build() {
            return task;
        }
    }
}
