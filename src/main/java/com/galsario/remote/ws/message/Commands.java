/*
 * Gson-mapped command block of a server message, filled only by reflection. Each boolean flag
 * reads as false when it is absent from the JSON. getPingPong returns null when ping_pong is
 * missing.
 */
package com.galsario.remote.ws.message;

import com.google.gson.annotations.SerializedName;

public class Commands {
    @SerializedName("ping_pong")
    private Long pingPong;
    @SerializedName("force_logoff")
    private Boolean forceLogoff;
    @SerializedName("update_policy")
    private Boolean updatePolicy;
    @SerializedName("upload_log")
    private Boolean uploadLog;

    public boolean isUploadLog() {
        return uploadLog != null ? uploadLog : false;
    }

    public boolean isUpdatePolicy() {
        return updatePolicy != null ? updatePolicy : false;
    }

    public boolean isForceLogoff() {
        return forceLogoff != null ? forceLogoff : false;
    }

    public Long getPingPong() {
        return pingPong;
    }
}
