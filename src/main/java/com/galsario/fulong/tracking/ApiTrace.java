/*
 * Collects the fields of one API call as strings and renders them as a comma-separated key=value
 * line that ApiTracker appends to the client info.
 */
package com.galsario.fulong.tracking;

import com.galsario.fulong.util.UrlUtils;

public class ApiTrace {
    private String apiCode = "";
    private String result = "";
    private String time = "";
    private String error = "";
    private String code = "";
    private String survey = "";

    public void setApiCode(String apiCode) {
        this.apiCode = apiCode;
    }
    public void setResult(String result) {
        this.result = result;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public void setError(String error) {
        this.error = error;
    }
    public void setCode(String code) {
        this.code = code;
    }
    @Override
    public String toString() {
        // Throws AssertionError when no API code was set or it is "0"; otherwise a line looks like
        // api=12,r=1,t=35,error=,code=,svy= when error and code are left empty.
        if(UrlUtils.isEmpty(apiCode) || apiCode.equals("0")) {
            throw new AssertionError("API tracking code should not be null or 0");
        }

        return String.format("api=%s,r=%s,t=%s,error=%s,code=%s,svy=%s", apiCode, result, time, error, code, survey);
    }
}
