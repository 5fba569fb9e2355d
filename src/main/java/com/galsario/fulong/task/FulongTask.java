/*
 * Base class for a request workflow. A subclass overrides handleResult. execute first calls it
 * with code 0 so it can submitRequest its first ApiRequest, and each response calls it again with
 * that request's code. Each task owns an HttpClient configured from the FulongContext: timeouts,
 * credentials, keep-alive, and a TLS socket factory whose callback records the server certificate
 * chain. responseCallback tracks pending request codes, forwards server commands, records errors
 * in an ApiResult builder, maps each response to an integer result and reports it to the
 * TaskListener. cancel stops the client and turns later callbacks and submissions into no-ops.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.http.HttpClient;
import com.galsario.fulong.http.HttpTask;
import com.galsario.fulong.response.ApiResponse;
import com.galsario.fulong.ssl.DelegatingTrustManager;
import com.galsario.fulong.ssl.SslFactoryBuilder;
import com.galsario.fulong.tracking.ApiTracker;

import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FulongTask {
    protected static final Logger logger   = LoggerFactory.getLogger("ST-Fulong");

    private FulongContext           config;
    private TaskListener            listener;
    /**
     * The last value from mapResultToCode. It is set only when a listener is present and stays 0
     * before that.
     */
    private int                     taskResult;
    /**
     * Replaced by each execute and null before the first one, which is why getTaskRecord can
     * return null.
     */
    private ApiResult.Builder    taskRecord;
    private long                    startTime;

    private ApiTracker              timer;


    private final SslFactoryBuilder   sslFactoryBuilder;
    /**
     * Written from the TLS handshake callback, so it holds the most recently presented chain, even
     * one that failed validation.
     */
    private       X509Certificate[]   serverCertificates;

    private boolean                 canceled;

    private ApiResponse             lastResponse;

    private final HttpTask         httpClient;

    /**
     * Codes of requests submitted but not yet answered. An empty set is what makes the listener's
     * done flag true. Being a set, a code submitted twice counts once.
     */
    private HashSet<Integer>        pendingIds = new HashSet<Integer>();

    protected FulongTask(FulongContext context) {
        this.canceled = false;

        this.config = context;
        // The SSL builder must exist before the client so its socket factory can be handed over
        // below. If SSL setup failed, that factory is null.
        this.sslFactoryBuilder = SslFactoryBuilder.create();
        this.sslFactoryBuilder.setCallback(new DelegatingTrustManager.ServerCertCallback() {
            @Override
            public void onServerCertificate(X509Certificate[] certificates, String authType) {
                serverCertificates = certificates;
            }
        });
        this.httpClient = new HttpClient();
        this.httpClient.setConnectTimeout(this.config.getConnectTimeout());
        this.httpClient.setReadTimeout(this.config.getReadTimeout());
        this.httpClient.setAuthentication(context.isSecure(), context.getCredentials());
        this.httpClient.setReuseConnection(context.isKeepAlive());
        this.httpClient.setSslSocketFactory(sslFactoryBuilder.getSocketFactory());
        this.timer = ApiTracker.getInstance();
    }

    private void checkHttpError(ApiResponse r) {
        // Records anything other than HTTP 200 with result 20200. For example, HTTP 200 with
        // result 41401 is still recorded, with its code, message and API messages.
        if (r.getHttpCode() != 200 || r.getResultCode() != 20200) {
                    taskRecord
                            .setCodeAndMessage(r.getHttpCode(),r.getHttpMessage())
                            .setSubCodeAndDetails(r.getResultCode(), r.getMessages());
        }
    }

    public FulongContext getContext() {
        return config;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.httpClient.setConnectTimeout(connectTimeout);
    }

    public void setReadTimeout(int readTimeout) {
        this.httpClient.setReadTimeout(readTimeout);
    }

    /**
     * Synchronized with cancel and with the bookkeeping in responseCallback. It clears canceled,
     * so a cancelled task can be run again, and starts a new ApiResult record each time.
     */
    public synchronized FulongTask execute() {
        if (this.timer.isEnabled()) {
            startTime = this.timer.currentTime();
        }
        canceled = false;
        taskRecord = new ApiResult.Builder();
        // Step 0 lets the subclass submit its first request
        handleResult(0, null, 1, null);
        return this;
    }

    public FulongTask start(TaskListener listener) {
        // The listener is set before execute, so results from requests submitted at step 0 reach
        // it.
        setListener(listener);
        execute();
        return this;
    }

    public synchronized FulongTask cancel() {
        this.canceled = true;
        this.httpClient.cancel();
        if (listener != null) {
            // Reports result 1 with done true straight away. Responses that arrive afterwards are
            // ignored because canceled is checked first.
            listener.onTaskResult(this, 1, true);
        }
        return this;
    }

    public FulongTask setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    private ApiRequest.ResultListener responseCallback = new ApiRequest.ResultListener() {
        @Override
        public  boolean onResult(int requestCode, ApiRequest req, int taskState, ApiResponse r) {
            // The returned flag is handed back to the request; a cancelled task always answers
            // false, so it never asks for a retry.
            if (canceled) {
                return false;
            }
            // The code is removed before handleResult and re-added only if a retry is wanted.
            // Example: request 1 answered with needRetry false leaves the set empty (unless
            // handleResult submitted more), so the listener gets done true.
            pendingIds.remove(requestCode);
            boolean needRetry = handleResult(requestCode, req, taskState, r);
            if (needRetry) {
                pendingIds.add(requestCode);
            }

            // This runs outside the lock, so commands are still dispatched if cancel happens while
            // handleResult is running.
            config.getListener().dispatch(r.getCommands());

            synchronized (FulongTask.this) {
                // Second cancel check, under the lock that cancel also takes. Once cancel has
                // returned, no further result reaches the listener.
                if (canceled) {
                    return false;
                }

                logResult(req, taskState, r);

                checkHttpError(r);

                lastResponse = r;

                if (listener != null) {
                    // Only computed when a listener exists, so without one getTaskResult keeps its
                    // earlier value.
                    taskResult = mapResultToCode(r);
                    listener.onTaskResult(FulongTask.this, taskResult, pendingIds.isEmpty());
                }

                if (timer.isEnabled()) {
                    // startTime is set in execute only if the tracker was enabled then; if
                    // tracking is enabled later, startTime is still 0.
                    timer.trackApiCall(startTime, req.getRequestCode(), r.getHttpCode(),
                            r.getResultCode());
                }
                return needRetry;
            }
        }
    };

    protected void submitRequest(int code, ApiRequest req)
    {
        // A submission after cancel is dropped silently, with only a trace log when capability 6
        // is reported.
        if (canceled) {
            if (HttpTask.isCapability6()) {
                logger.trace("Task canceled, skip further request");
            }
            return;
        }
        req.setResultListener(responseCallback);
        // The code is added before the request is sent, so the response always finds it there to
        // remove.
        pendingIds.add(code);
        httpClient.doRequest(code, req, req);
    }

    public int getTaskResult() {
        return taskResult;
    }

    /**
     * Builds a new ApiResult from the current builder on every call.
     */
    public ApiResult getTaskRecord() {
        if (taskRecord != null) {
            return taskRecord.build();
        }
        return null;
    }

    public X509Certificate[] getServerCertificates() {
        return serverCertificates;
    }

    public ApiResponse getLastResponse() {
        return lastResponse;
    }

    /**
     * The default asks for no retry. Subclasses override it to submit requests and inspect
     * responses, then call this.
     */
    protected  boolean handleResult(int code, ApiRequest req, int taskState, ApiResponse r) {
        return false;
    }

    /**
     * Transport outcomes map directly: timeout 7, certificate expired 11, untrusted 12, invalid
     * 13, SSL protocol error 15, proxy 6, failed 8, and anything else 0. Only a successful
     * transport goes through mapHttpCode and then adjustResult.
     */
    protected  int mapResultToCode(ApiResponse r) {
        int result;
        switch (r.getStatus()) {
            case HTTP_RESULT_SUCC: {
                int httpCode = r.getHttpCode();
                int jsonCode = r.getResultCode();
                result = mapHttpCode(httpCode, jsonCode);
                return adjustResult(result, httpCode, jsonCode, r);
            }
            case HTTP_RESULT_TIMEOUT:
                result = 7;
                break;
            case HTTP_RESULT_CERT_EXPIRED:
                result = 11;
                break;
            case HTTP_RESULT_CERT_UNTRUST:
                result = 12;
                break;
            case HTTP_RESULT_CERT_INVALID:
                result = 13;
                break;
            case HTTP_RESULT_SSL_PROTOCOL_ERROR:
                result = 15;
                break;
            case HTTP_RESULT_PROXY:
                result = 6;
                break;
            case HTTP_RESULT_FAILED:
                result = 8;
                break;
            default:
                result = 0;
        }
        return result;
    }

    private void logResult(ApiRequest req, int taskState, ApiResponse r) {
        // Nothing is built unless HttpTask.isCapability6() is true.
        if (!HttpTask.isCapability6()) {
            return;
        }

        StringBuilder builder = new StringBuilder();

        builder.append("request:").append(req).append(",");

        builder.append("taskState:").append(taskState).append("(").append(stateName(taskState)).append(")").append(",");

        builder.append("jsonCode:").append(r.getResultCode());
    }

    /**
     * For HTTP 200 the API result decides: 20200 gives 2 (RESULT_FINISH in stateName), 41401,
     * 41403, 41404 and 41409 give 3 (RESULT_AUTHFAIL), and any other code gives 8. HTTP 500 and
     * 503 give 9, 408 gives 7, 407 gives 6, and every other status gives 8.
     */
    protected int mapHttpCode(int httpCode, int jsonCode) {
        int result;
        switch (httpCode) {
            case 200:
                switch (jsonCode) {
                    case 20200:
                        result = 2;
                        break;
                    case 41401:
                    case 41403:
                    case 41404:
                    case 41409:
                        result = 3;
                        break;
                    case 41406:
                        // A side effect of mapping: every response with this code notifies the
                        // context's AuthManager, because mapResultToCode runs once per reported
                        // response.
                        getContext().getAuthManager().onTokenExpired();
                        result = 16;
                        break;
                    default:
                        result = 8;
                        break;
                }
                break;
            case 500:
            case 503:
                result = 9;
                break;
            case 408:
                result = 7;
                break;
            case 407:
                result = 6;
                break;
            default:
                result = 8;
                break;
        }
        return result;
    }

    /**
     * A hook for subclasses to change the mapped result using the raw codes or the response; the
     * default keeps it unchanged.
     */
    protected int adjustResult(int originResult, int httpCode, int jsonCode, ApiResponse r) {
        return originResult;
    }


    protected void sleepMillis(long msec) {
        // Zero or negative durations are only logged.
        if (msec <= 0) {
            logger.warn("invalid sleep time:{}", msec);
            return;
        }
        try {
            // An interrupt ends the sleep early and does not reach the caller; Thread.sleep clears
            // the thread's interrupt status when it throws.
            Thread.sleep(msec);
        }
        catch(InterruptedException exception) {
        };
    }

    public static interface TaskListener {
        /**
         * done is false while requests are still pending and true once none are; cancel always
         * reports result 1 with done true.
         */
        public void onTaskResult(FulongTask task, int result, boolean done);
    }

    @Override
    public String toString() {
        // Uses the hash of the class object, so every instance of one subclass prints the same
        // text.
        return String.format(Locale.US, "%s@%d", getClass().getSimpleName(), getClass().hashCode());
    }

    /**
     * Turns a task state into a log label. States above 17 are counted from 17, so 18 becomes
     * "RESULT_USER +1".
     */
    private String stateName(int state) {
        String name;
        switch (state) {
            case 0: {
                name = "RESULT_UNKNOWN";
                break;
            }
            case 1: {
                name = "RESULT_CANCEL";
                break;
            }
            case 2: {
                name = "RESULT_FINISH";
                break;
            }
            case 3: {
                name = "RESULT_AUTHFAIL";
                break;
            }
            case 4: {
                name = "RESULT_NOTALLOWED";
                break;
            }
            case 5: {
                name = "RESULT_NOTRYAGAIN";
                break;
            }
            case 6: {
                name = "RESULT_NEEDPROXY";
                break;
            }
            case 7: {
                name = "RESULT_TIMEOUT";
                break;
            }
            case 8: {
                name = "RESULT_ERROR";
                break;
            }
            case 9: {
                name = "RESULT_INTERERROR";
                break;
            }
            case 10: {
                name = "RESULT_NOACTIVATE";
                break;
            }
            case 11: {
                name = "RESULT_CERT_EXPIRED";
                break;
            }
            case 12: {
                name = "RESULT_CERT_UNTRUST";
                break;
            }
            case 13: {
                name = "RESULT_CERT_NOT_YET_VALID";
                break;
            }
            case 14: {
                name = "RESULT_CONFLICT";
                break;
            }
            case 16: {
                name = "RESULT_TOKEN_EXPIRED";
                break;
            }
            case 17: {
                name = "RESULT_USER";
                break;
            }
            default: {
                name = "RESULT_USER +" + (state - 17);
            }
        }
        return name;
    }
}
