/*
 * Event sink for one file-manager session, keyed by session ID: overall results, transfer
 * progress, per-task operation outcomes, and listings delivered as a header plus entry arrays.
 */
package com.galsario.remote.session.filebrowser;

import com.galsario.remote.JNILib2;
import com.galsario.remote.filemanager.FileManagerJni;

public interface FileManagerCallback {
    void onResult(long sId, int state);

    void onTransferInfo(long sId, long taskId, JNILib2.SessionState state);

    void onOperationResult(long sId, long taskId, FileManagerJni.FileOpType operation, FileManagerJni.FileErrorCode result);

    void onFileListReceived(long sId, FileManagerJni.FileInfoHeader fileHeader, FileManagerJni.FileInfo[] files);

    /**
     * Root links and drives arrive as separate arrays; FileSessionController merges them into one
     * list.
     */
    void onRootListReceived(long sId, FileManagerJni.RootHeader rootHeader, FileManagerJni.RootLinkInfo[] rootLinks, FileManagerJni.DriveInfo[] drives);

    void onRootLinkListReceived(long sId, FileManagerJni.RootLinkHeader rootLinkHeader, FileManagerJni.FileInfo[] files);
}
