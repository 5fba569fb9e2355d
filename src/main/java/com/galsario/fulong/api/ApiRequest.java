/*
 * Base class for every request here. The constructor copies shared settings from the FulongContext
 * into the HTTP request fields. Subclasses override the hook methods to choose resource, method,
 * code and response type. When the HTTP layer calls back onResponse, it wraps the reply in an
 * ApiResponse, logs it and passes a success or failure verdict to the registered listener.
 */
package com.galsario.fulong.api;

import com.google.gson.JsonElement;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.http.HttpRequest;
import com.galsario.fulong.http.HttpTask;
import com.galsario.fulong.response.ApiResponse;
import com.galsario.fulong.util.UrlUtils;

import java.lang.reflect.Type;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiRequest extends HttpRequest implements HttpTask.Callback {
    protected final static Logger log = LoggerFactory.getLogger("ST-Fulong");

    /**
     * Gets the request code, this request, an error type (2 on success, 1 on failure) and the
     * parsed response; what it returns becomes onResponse's return value.
     */
    public interface ResultListener {
        boolean onResult(int reqCode, ApiRequest request, int errType, ApiResponse response);
    }

    /**
     * @return The request code for identification
     */
    public int getRequestCode() {
        return 0;
    }

    public boolean needsSession() {
        return true;
    }

    public Boolean isSecure() {
        return false;
    }

    public String getActionName() {
        return null;
    }

    private final FulongContext client;

    private ResultListener listener;

    /**
     * Shared fields are set here, before any subclass constructor body runs, so subclasses may
     * replace them afterwards, as BeStatusRequest does with the base URL.
     */
    public ApiRequest(FulongContext client) {
        this.client = client;
        // set the base url and common request fields
        setModule(client.getUserAgent());
        setBaseUrl(this.client.getServerUrl().toString() + "/api/fulong/v3/");
        setNonce(this.client.getUuid());
        setCustomHeader(this.client.getCustomHeader());
        setAction(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());

        // needsSession is called from inside this constructor, before subclass fields are set, so
        // overrides should return a constant, as every override here does; false leaves the
        // version field null.
        if (needsSession()) {
            setVersion(this.client.getAuthManager().getHeader());
        } else {
            setVersion(null);
        }
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public FulongContext getClient() {
        return client;
    }

    public Type getResponseType() {
        return JsonElement.class;
    }

    @Override
    public boolean onResponse(int reqCode, HttpTask.HttpResponse resp) {
        ApiResponse response = new ApiResponse(resp, getResponseType(), isSecure());
        logResult(response);
        // 2: success, 1: failure
        int errType = ((resp.getResult() == HttpTask.HttpResult.HTTP_RESULT_SUCC) && !response.isFailed())
                ? 2
                : 1;

        // Success needs both an HTTP_RESULT_SUCC transport result and a response not marked
        // failed; with no listener the response is only logged and false is returned.
        return (listener != null) ? listener.onResult(reqCode, this, errType, response) : false;
    }

    @Override
    public void onHostChanged(String host, int port) {
        // Only the context's URL changes; requests built afterwards use it because the base URL is
        // read in the constructor.
        client.setServerUrl(UrlUtils.parseUrl(host + ":" + port));
    }

    @Override
    public String toString() {
        // Hashes the Class object, so every instance of one subclass prints the same number.
        return String.format(Locale.US, "%s@%d", getClass().getSimpleName(), getClass().hashCode());
    }

    private void logResult(ApiResponse response) {
        // Skips the getters entirely when API logging is off.
        if (!HttpTask.isLogApiEnabled()) {
            return;
        }
        String actionName = getActionName();
        int requestCode = getRequestCode();
        int resultHttpCode = response.getHttpCode();
        int resultStCode = response.getResultCode();
        HttpTask.HttpResult status = response.getStatus();
        log.info("API:{}({})@{}--, result:{}({}({}))", actionName, requestCode, hashCode(), status, resultHttpCode, resultStCode);
    }
}
