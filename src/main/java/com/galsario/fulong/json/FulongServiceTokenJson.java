/*
 * Holds a service token reply: the token string, its numeric category, kind and mode, a boolean
 * status, token details, the bound server and session limits. Status can be set from an int and
 * read back as one. For example, setStatus(7) followed by getStatusToInt() returns 1, not 7.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

public class FulongServiceTokenJson {

    public class FulongTokenInfoJson {
        private String name;
        private String desc;
        private String start_time;
        private Integer duration;
        private String host_name;
        private String credential;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getStartTime() {
            return start_time;
        }

        public Integer getDuration() {
            return duration;
        }

        public String getHostName() {
            return host_name;
        }

        public String getCredential() {
            return credential;
        }
    }

    /**
     * Session limits as public fields. The two ints stay 0 rather than null when their keys are
     * absent.
     */
    public static class SessionControl {
        @SerializedName("warning_message")
        public String warnMsg;
        @SerializedName("warn_time_left")
        public int warnTime;
        @SerializedName("max_duration")
        public int maxDuration;
        @SerializedName("initial_message")
        public String initMsg;
    }

    private Boolean status;
    private String token;
    private Integer category;
    private Integer kind;
    private Integer mode;

    private FulongTokenInfoJson info;
    private FulongServerJson server;
    @SerializedName("session_control")
    private SessionControl sessionControl;

    public void setToken(String token) {
        this.token = token;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    /**
     * Any nonzero value maps to true, so the exact number is lost.
     */
    public void setStatus(int status) {
        this.status = status == 0 ? false : true;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public String getToken() {
        return token;
    }

    public Integer getCategory() {
        return category;
    }

    public Boolean getStatus() {
        return status;
    }

    /**
     * Maps true to 1 and false to 0, and leaves a null status as null instead of turning it into
     * 0.
     */
    public Integer getStatusToInt() {
        return status != null ? (status.booleanValue() ? 1 : 0) : null;
    }

    public Integer getKind() {
        return kind;
    }

    public Integer getMode() {
        return mode;
    }

    public FulongTokenInfoJson getInfo() {
        return info;
    }

    public FulongServerJson getServer() {
        return server;
    }

    public SessionControl getSessionControl() {
        return sessionControl;
    }
}
