/*
 * Records file-session tasks per device uuid and session type and feeds them from session events.
 * FileTaskRegistry keeps tasks solely for FILE_TRANSFER sessions.
 */
package com.galsario.remote.session.filetask;

import com.galsario.remote.filemanager.FileManagerJni;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;

import java.util.List;

public interface FileTaskManager {

    /**
     * In FileTaskRegistry this returns null when nothing is recorded and throws on an empty uuid
     * or a null type.
     */
    List<FileTask> getTasks(String uuid, Session.SESSION_TYPE sessionType);

    void onSessionEvent(SessionBuilder bean);

    void addOperationTask(String uuid, Session.SESSION_TYPE sessionType, FileManagerJni.FileOpType opType, FileTask.TaskStatus status, String oldName, String newName);

    void addConnectTask(String uuid, Session.SESSION_TYPE sessionType, FileTask.TaskStatus status);

    void addFtcTask(String uuid, Session.SESSION_TYPE sessionType, FileTask.FileDirection direction, FileTask.TaskStatus status, String phonePath, String winPath);

    void clearTasks(String uuid, Session.SESSION_TYPE sessionType);
}
