/*
 * Outcome of a log upload, carried in the inherited kind: 0 for success with an upload id, 1 for
 * failure with an error code. Readers also treat kind -1 as a cancel. Both factories keep the task
 * that produced the result.
 */
package com.galsario.remote.preference.sendlog;

import com.galsario.remote.ServerInfo;
import com.galsario.remote.utils.logupload.LogUploadTask;

public class SendLogResult extends ServerInfo {
    private String uploadId;
    /**
     * Integer rather than int, so it stays null on success results.
     */
    private Integer errorCode;
    private LogUploadTask uploadTask;

    public SendLogResult(int kind) {
        super(kind);
    }

    public String getUploadId() {
        return uploadId;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public LogUploadTask getUploadTask() {
        return uploadTask;
    }

    public static SendLogResult ofSuccess(String uploadId, LogUploadTask task) {
        SendLogResult result = new SendLogResult(0);
        result.uploadId = uploadId;
        result.uploadTask = task;
        return result;
    }

    public static SendLogResult ofError(Integer errorCode, LogUploadTask task) {
        SendLogResult result = new SendLogResult(1);
        result.errorCode = errorCode;
        result.uploadTask = task;
        return result;
    }
}
