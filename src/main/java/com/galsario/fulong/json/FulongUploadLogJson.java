package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of upload_log: where to upload the log and the session code that identifies the upload.
 * Both are null when absent.
 */
public class FulongUploadLogJson {
    @SerializedName(value = "upload_url")
    private String uploadUrl;

    @SerializedName(value = "session_code")
    private String sessionCode;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getSessionCode() {
        return sessionCode;
    }
}
