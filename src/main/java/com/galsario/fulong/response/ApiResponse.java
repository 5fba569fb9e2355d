/*
 * Wraps one HTTP response from HttpTask. When the transport succeeded with HTTP 200, it parses the
 * JSON body into a result code, a commands object, a list of messages and a data payload of the
 * type the caller gives. Parsing happens once, in the constructor. Any failure (an empty body or
 * an exception while parsing) sets failed and rebuilds the stored response with
 * HTTP_RESULT_FAILED, so getStatus reports the failure too. The getters then return either the
 * parsed fields or the values of the underlying HTTP response.
 */
package com.galsario.fulong.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galsario.fulong.GsonHolder;
import com.galsario.fulong.http.HttpTask;
import com.galsario.fulong.json.FulongCommandJson;
import com.galsario.fulong.util.UrlUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiResponse {
    private final Logger   logger = LoggerFactory.getLogger("ST-Fulong");
    private HttpTask.HttpResponse result;

    private Type dataType;

    private Object data;
    private FulongCommandJson commands;
    private List<String> messages;
    private Integer resultCode;
    private boolean failed;

    /**
     * With rawData true the JSON is not parsed at all, so only the body text is available, through
     * getBody. dataType is the Gson target type for the "data" field.
     */
    public ApiResponse(final HttpTask.HttpResponse result, Type dataType, boolean rawData) {
        this.result = result;
        this.dataType = dataType;
        // Both tests must pass: a successful transport that returns, say, HTTP 404 is marked
        // failed and its body is never parsed.
        boolean isCorrectCode = (result.getResult() == HttpTask.HttpResult.HTTP_RESULT_SUCC && result.getCode() == 200);
        if (isCorrectCode) {
            try {
                parseBody(result.getContent(), rawData);
            } catch (Exception e) {
                logger.error("Parse data<{}> error!!!", result.getContent(), e);
                failed = true;
                this.result = HttpTask.HttpResponse.toBuilder(result)
                        .setResult(HttpTask.HttpResult.HTTP_RESULT_FAILED)
                        .build();
            }
        } else {
            failed = true;
        }
    }

    private void parseBody(final String body, boolean rawData) {
        if (UrlUtils.isEmpty(body)) {
            failed = true;
            this.result = HttpTask.HttpResponse.toBuilder(this.result)
                    .setResult(HttpTask.HttpResult.HTTP_RESULT_FAILED)
                    .build();
            return;
        }
        if (rawData) {
            return;
        }
        final JsonObject root = GsonHolder.getGson().fromJson(body, JsonObject.class);

        // An explicit JSON null for "result" leaves resultCode null, which getResultCode reports
        // as -1.
        if (!(root.get("result") instanceof JsonNull)) {
            resultCode = root.get("result").getAsInt();
        }
        if (!(root.get("commands") instanceof JsonNull)) {
            commands = GsonHolder.getGson().fromJson(root.get("commands"), FulongCommandJson.class);
        }

        if (!(root.get("messages") instanceof JsonNull)) {
            messages = GsonHolder.getGson().fromJson(root.get("messages"), new TypeToken<List<String>>() {
            }.getType());
        }

        final JsonElement data = root.get("data");
        // The field is parsed only when it is present and not JSON null; otherwise getData returns
        // null.
        if (data != null && !(data instanceof JsonNull)) {
            this.data = GsonHolder.getGson().fromJson(root.get("data"), this.dataType);
        }
    }

    /**
     * Returns -1 when no result code was parsed: for a raw, failed or unparsed body, or a null
     * "result".
     */
    public int getResultCode() {
        return resultCode == null ? -1 : resultCode;
    }

    public FulongCommandJson getCommands() {
        return commands;
    }

    public List<String> getMessages() {
        return messages;
    }

    public Object getData() {
        return data;
    }

    public boolean isFailed() {
        return failed;
    }

    public int getHttpCode() {
        return this.result.getCode();
    }

    public String getHttpMessage() {
        return this.result.getMessage();
    }

    public HttpTask.HttpResult getStatus() {
        return this.result.getResult();
    }

    public String getBody() {
        return this.result.getContent();
    }

    /**
     * The HttpResponse is rebuilt through its builder rather than changed in place; failed keeps
     * its value.
     */
    public void setStatus(final HttpTask.HttpResult status) {
        this.result = HttpTask.HttpResponse.toBuilder(this.result)
                .setResult(status)
                .build();
    }
}
