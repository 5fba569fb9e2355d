/*
 * Uploads one session report and reads back a session and any commands. The nested Builder
 * collects and checks the report fields, computes an uptime and takes a default srs id from the
 * context, then copies them into a new task. In state 0 the task passes them to
 * SessionRequest.Builder and submits the result; in state 1 it keeps the reply's commands and
 * session when resultType is 2 and the result code is 20200. FulongTask.handleResult runs after
 * each state.
 */
package com.galsario.fulong.request.session2;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.OsManager;
import com.galsario.fulong.json.FulongCommandJson;
import com.galsario.fulong.json.FulongSessionNodeJson;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.request.session.SessionRequest;
import com.galsario.fulong.response.ApiResponse;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.util.UrlUtils;

public class SessionUploadRequest extends FulongTask {
    private String category;
    private String option;
    private String progress;
    private SessionRequest.ResultCode result;
    private String srcUid;
    private String srsUid;
    private String remark;
    private String code;
    private String detail;
    /**
     * Boxed copy of the builder's long uptime; since tasks come only from build, it is always
     * greater than zero.
     */
    private Long uptime;

    private FulongSessionNodeJson.FulongSessionJson session = null;
    private FulongCommandJson command = null;

    private SessionUploadRequest(FulongContext context) {
        super(context);
    }

    @Override
    protected boolean handleResult(int state, ApiRequest request, int resultType,  ApiResponse response) {
        switch (state) {
            case 0: // prepare the request
                // Field names differ from the setters they feed: remark goes to withItem, code to
                // withAmount and detail to withSessionId, while srcUid and srsUid go to
                // withSrcDevUuid and withSrsDevUuid.
                submitRequest(1
                    , new SessionRequest.Builder(getContext())
                        .withCategory(category)
                        .withOption(option)
                        .withProgress(progress)
                        .withResult(result)
                        .withSrcDevUuid(srcUid)
                        .withSrsDevUuid(srsUid)
                        .withItem(remark)
                        .withAmount(code)
                        .withSessionId(detail)
                        .withUptime(uptime)
                        .build()
                );
                break;
            case 1: // response received
                if(resultType==2) {
                    switch (response.getResultCode()) {
                        case 20200:
                            // Commands are taken on every 20200 reply, even one whose data holds
                            // no session.
                            command = response.getCommands();
                            FulongSessionNodeJson node;
                            node = (FulongSessionNodeJson) response.getData();
                            // A null data payload leaves session at its initial null, so callers
                            // must expect no session even after a 20200 reply.
                            if (null != node) {
                                session = node.getSession();
                            }
                            break;
                    }
                }
                break;
        }
        return super.handleResult(state, request, resultType, response);
    }

    static public class Builder {
        private FulongContext context;
        private String category;
        private String option;
        private String progress;
        private SessionRequest.ResultCode result;
        private String srcUid;
        private String srsUid;
        private String remark;
        private String code;
        private String detail;
        private long uptime;

        /**
         * Pre-fills uptime and srsUid from the OS info and the context; setSrsUid can still
         * replace the context's uuid.
         */
        public Builder(FulongContext context) {
            final OsManager.OsInfo osInfo = OsManager.getInstance().getOsInfo();
            long currentTime = osInfo.getBuildId();

            this.context = context;
            // Subtracts the context's id from the OS info value and divides by 1000 with integer
            // division: 5000 minus 2000 gives 3, a difference under 1000 gives 0, and a negative
            // difference gives a negative value, both of which build rejects.
            this.uptime = (currentTime - context.getOsId()) / 1000;
            this.srsUid = context.getUuid();
        }
        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }
        public Builder setOption(String option) {
            this.option = option;
            return this;
        }
        public Builder setProgress(String progress) {
            this.progress = progress;
            return this;
        }
        public Builder setResult(SessionRequest.ResultCode result) {
            this.result = result;
            return this;
        }
        public Builder setSrcUid(String srcUid) {
            this.srcUid = srcUid;
            return this;
        }
        public Builder setSrsUid(String srsUid) {
            this.srsUid = srsUid;
            return this;
        }
        public Builder setDetail(String detail) {
            this.detail = detail;
            return this;
        }


        /**
         * Checks the required fields in a fixed order and throws IllegalArgumentException naming
         * the first one that fails; remark, code and detail are not checked and may stay null.
         */
        public SessionUploadRequest build() {
            if (null == this.context) {
                throw new IllegalArgumentException("context is null");
            }
            if (UrlUtils.isEmpty(this.category)) {
                throw new IllegalArgumentException("category is null");
            }
            if (UrlUtils.isEmpty(this.option)) {
                throw new IllegalArgumentException("option is null");
            }
            if (UrlUtils.isEmpty(this.progress)) {
                throw new IllegalArgumentException("progress is null");
            }
            if (UrlUtils.isEmpty(this.srcUid)) {
                throw new IllegalArgumentException("srcUid is null");
            }
            if (this.result == null) {
                throw new IllegalArgumentException("result is null");
            }
            // Passes whenever the context supplied a non-empty uuid, and fails only if it did not
            // or setSrsUid replaced it with an empty value.
            if (UrlUtils.isEmpty(this.srsUid)) {
                throw new IllegalArgumentException("srsUid is null");
            }
            // Rejects the zero and negative results of the constructor's uptime arithmetic.
            if(uptime<=0) {
                throw new IllegalArgumentException("uptime is illegal");
            }

            // Initial session upload request
            SessionUploadRequest request = new SessionUploadRequest(this.context);
            request.category = this.category;
            request.option = this.option;
            request.progress = this.progress;
            request.result = this.result;
            request.srsUid = this.srsUid;
            request.srcUid = this.srcUid;
            request.remark = this.remark;
            request.code = this.code;
            request.detail = this.detail;
            request.uptime = this.uptime;
            return request;
        }
    }
}
