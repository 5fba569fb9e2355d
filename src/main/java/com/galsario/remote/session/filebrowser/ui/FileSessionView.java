/*
 * Screen-side contract the controller reports to: listings with a root flag, operation phases with
 * success and error code, and the remote computer name, plus the Activity and intent launching it
 * asks of the view.
 */
package com.galsario.remote.session.filebrowser.ui;

import android.app.Activity;
import android.content.Intent;

import com.galsario.remote.filemanager.FileManagerJni.FileErrorCode;
import com.galsario.remote.filemanager.FileManagerJni.FileOpType;
import com.galsario.remote.session.filetransfer.ui.FileManagerView.OperationPhase;
import com.galsario.remote.session.file.FileItem;

import java.util.List;

public interface FileSessionView {
    void onListLoaded(List<FileItem> fileItems, boolean isRoot);

    void onOperationStatus(OperationPhase phase,
                           Boolean success,
                           FileOpType transferType,
                           FileErrorCode errorCode);

    Activity getActivity();

    void startIntent(Intent intent);

    void setComputerName(String computerName);
}
