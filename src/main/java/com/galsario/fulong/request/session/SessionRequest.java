/*
 * Builds the POST request for the "session" action, whose reply is parsed as
 * FulongSessionNodeJson. The Builder writes each value straight into the request's form parameters
 * as it is given. build() returns that same request only after category, option, progress, result,
 * both device UUIDs and uptime have each been supplied; item, amount and session id are optional.
 */
package com.galsario.fulong.request.session;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.http.HttpRequest;
import com.galsario.fulong.json.FulongSessionNodeJson;

import java.lang.reflect.Type;

public class SessionRequest extends ApiRequest {
    public static class Builder {
        /**
         * Each flag records that its with method ran, not that its value was non-null, so
         * withCategory(null) still satisfies build().
         */
        private boolean categorySet;
        private boolean optionSet;
        private boolean progressSet;
        private boolean resultSet;
        private boolean srsDevUuidSet;
        private boolean srcDevUuidSet;
        private boolean uptimeSet;
        private SessionRequest request;

        public Builder(FulongContext fulongContext) {
            request = new SessionRequest(fulongContext);
        }

        public Builder withCategory(String category) {
            categorySet = true;
            request.addFormParam(BODY_CATEGORY, category);
            return this;
        }

        public Builder withOption(String option) {
            optionSet = true;
            request.addFormParam(BODY_OPTION, option);
            return this;
        }

        public Builder withProgress(String progress) {
            progressSet = true;
            request.addFormParam(BODY_PROGRESS, progress);
            return this;
        }

        /**
         * Sent as the enum's ordinal in decimal (IN_PROGRESS "0", SUCCESS "1", FAILURE "2"), so
         * reordering ResultCode changes what is sent.
         */
        public Builder withResult(ResultCode result) {
            resultSet = true;
            request.addFormParam(BODY_RESULT, String.valueOf(result.ordinal()));
            return this;
        }

        public Builder withSrsDevUuid(String srsDevUuid) {
            srsDevUuidSet = true;
            request.addFormParam(BODY_SRS_DEV_UUID, srsDevUuid);
            return this;
        }

        public Builder withSrcDevUuid(String srcDevUuid) {
            srcDevUuidSet = true;
            request.addFormParam(BODY_SRC_DEV_UUID, srcDevUuid);
            return this;
        }

        /**
         * Sent as a decimal string; for example, 12345L becomes "12345".
         */
        public Builder withUptime(long uptime) {
            uptimeSet = true;
            request.addFormParam(BODY_UPTIME, String.valueOf(uptime));
            return this;
        }

        /**
         * build() does not check this one or the two below.
         */
        public Builder withItem(String item) {
            request.addFormParam(BODY_ITEM, item);
            return this;
        }

        public Builder withAmount(String amount) {
            request.addFormParam(BODY_AMOUNT, amount);
            return this;
        }

        public Builder withSessionId(String sessionId) {
            request.addFormParam(BODY_SESSION_ID, sessionId);
            return this;
        }

        /**
         * The checks run in the order below, and the first missing field is reported. For example,
         * a builder missing both option and uptime fails with "option is null". The returned
         * object is the builder's own request, so later with calls still add to it.
         */
        public SessionRequest build() {
            if (!categorySet) {
                throw new IllegalArgumentException("category is null");
            }

            if (!optionSet) {
                throw new IllegalArgumentException("option is null");
            }

            if (!progressSet) {
                throw new IllegalArgumentException("progress is null");
            }

            if (!resultSet) {
                throw new IllegalArgumentException("result is null");
            }

            if (!srcDevUuidSet) {
                throw new IllegalArgumentException("src devUUID is null");
            }

            if (!srsDevUuidSet) {
                throw new IllegalArgumentException("srs devUUID is null");
            }

            if (!uptimeSet) {
                throw new IllegalArgumentException("uptime is null");
            }

            return request;
        }
    }

    public enum ResultCode {
        IN_PROGRESS,
        SUCCESS,
        FAILURE
    }

    /**
     * Form field names as written into the request body.
     */
    private final static String BODY_CATEGORY = "category";
    private final static String BODY_OPTION = "option";
    private final static String BODY_PROGRESS = "progress";
    private final static String BODY_RESULT = "result";
    private final static String BODY_SRS_DEV_UUID = "srs_dev_uuid";
    private final static String BODY_SRC_DEV_UUID = "src_dev_uuid";
    private final static String BODY_UPTIME = "uptime";
    private final static String BODY_ITEM = "item";
    private final static String BODY_AMOUNT = "amount";
    private final static String BODY_SESSION_ID = "session_id";

    /**
     * Sets the action to "session", the same name that getActionName returns.
     */
    public SessionRequest(FulongContext context) {
        super(context);
        setAction("session");
    }

    @Override
    public HttpRequest.HttpMethod getMethod() {
        return HttpRequest.HttpMethod.POST;
    }

    @Override
    public int getRequestCode() {
        return  32;
    }

    @Override
    public Type getResponseType() {
        return FulongSessionNodeJson.class;
    }

    @Override
    public String getActionName() {
        return "session";
    }

}
