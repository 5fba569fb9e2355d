/*
 * Callback contract that the file-operation code drives: it supplies the activity, receives
 * listings and intents, and gets START and FINISH notices for each operation.
 */
package com.galsario.remote.session.filetransfer.ui;

import android.app.Activity;
import android.content.Intent;

import com.galsario.remote.filemanager.FileManagerJni;
import com.galsario.remote.session.file.FileItem;

import java.util.List;

public interface FileManagerView {
    enum OperationPhase {
        START,
        FINISH
    }

    Activity getActivity();
    void showFileList(List<FileItem> files, boolean isRoot);
    void launchIntent(Intent intent);
    /**
     * success is null on START. Every call made by FileOperationsImpl passes FM_ERR_NONE as
     * errorCode.
     */
    void notifyOperation(OperationPhase phase, Boolean success, FileManagerJni.FileOpType operation, FileManagerJni.FileErrorCode errorCode);
}
