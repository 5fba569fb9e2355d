/*
 * Defines the log upload contract: upload turns one log file into a LogUploadTask, State tracks
 * the uploader lifecycle, and Listener receives both uploader and task state changes.
 */
package com.galsario.remote.utils.logupload;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.UploadLogRequest;

import java.io.File;

/**
 *          log upload service
 */
public interface LogUploader {

    enum State {
        INIT,
        STARTING,
        STARTED,
        STOPPING,
        STOPPED
    }
    public interface Listener {
        void onStateChanged(State state);
        void onTaskStateChanged(LogUploadTask.UploadState state);
    }

    LogUploadTask upload(File logFile, FulongContext context, UploadLogRequest.UploadReason reason, boolean zipped);
}
