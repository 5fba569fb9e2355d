/*
 * Holds an API outcome as a top-level code and message plus, for code 200, a sub-code and detail
 * strings, built only through the nested Builder. The read methods choose their source by code:
 * any code other than 200 reports code and message, while 200 reports the sub-code and the details
 * joined with "-".
 */
package com.galsario.fulong.task;

import java.util.ArrayList;
import java.util.List;

public class ApiResult {
    private int code;
    private String message;
    private Integer subCode; // only used when code is 200
    private List<String> details; // only used when code is 200

    private ApiResult() {
        // Private constructor to avoid being instantiated directly.
    }

    public static class Builder {
        private int code;
        private String message;
        private Integer subCode;
        private List<String> details;

        public Builder setCodeAndMessage(int code, String message) {
            this.code = code;
            this.message = message;
            return this;
        }

        public Builder setSubCodeAndDetails(Integer subCode, List<String> details) {
            this.subCode = subCode;
            this.details = details;
            return this;
        }

        public ApiResult build() {
            ApiResult instance = new ApiResult();
            instance.code = this.code;
            instance.message = this.message;
            instance.subCode = this.subCode;
            instance.details = this.details;
            return instance;
        }
    }

    public Integer getSubCode() {
        // A missing sub-code reads as -1, which describe and getErrorCode then show for a 200
        // result built without setSubCodeAndDetails.
        return subCode == null ? -1 : subCode;
    }

    public List<String> getDetails() {
        return details == null ? new ArrayList<String>(0) : details;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        // Code 404 with message "Not found" gives "Not found(404)"; code 200 with details [a, b]
        // and sub-code 7 gives "a-b(7)", and with neither set gives "(-1)".
        if (this.code != 200) {
            sb.append(this.message).append("(").append(this.code).append(")");
        } else {
            for (String detail : getDetails()) {
                if (sb.length() > 0) {
                    sb.append("-");
                }
                sb.append(detail);
            }
            sb.append("(").append(getSubCode()).append(")");
        }
        return sb.toString();
    }

    public String getMessage() {
        if (this.code != 200) {
            return this.message;
        }
        StringBuilder sb = new StringBuilder();
        for (String detail : getDetails()) {
            if (sb.length() > 0) {
                sb.append("-");
            }
            sb.append(detail);
        }
        return sb.toString();
    }

    /**
     * A Builder that never calls setCodeAndMessage leaves code at 0, which is not 200, so 0 is
     * returned here.
     */
    public int getErrorCode() {
        if (this.code != 200) {
            return this.code;
        } else {
            return getSubCode();
        }
    }
}
