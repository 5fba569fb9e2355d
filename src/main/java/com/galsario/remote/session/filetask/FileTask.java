/*
 * Read-only view of a recorded file-session event (its time, kind and outcome), with enums naming
 * the kinds, transfer directions and statuses.
 */
package com.galsario.remote.session.filetask;

public interface FileTask {

    enum TaskType {
        SESSION_CONNECT,
        FILE_OPERATION,
        FILE_FTC
    }

    enum FileDirection {
        FILE_DOWN,
        FILE_UPLOAD
    }

    enum TaskStatus {
        START,
        SUCCESS,
        CANCEL,
        FAILED,
        RETRY,
        STOP
    }

    long getTimestamp();

    TaskType getType();

    TaskStatus getStatus();
}
