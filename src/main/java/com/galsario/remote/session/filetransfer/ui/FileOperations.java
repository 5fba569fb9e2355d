/*
 * File-manager actions on local and remote FileItems. The four setters supply the view, the native
 * file manager, the session id and the server data that these actions read, so they must be called
 * before any action. The two transfer starters return the key their request was sent under.
 */
package com.galsario.remote.session.filetransfer.ui;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.filemanager.FileManagerApi;
import com.galsario.remote.session.file.FileItem;

import java.util.List;

public interface FileOperations {
    void setView(FileManagerView view);
    void setFileManager(FileManagerApi.FileOperations fileManager);
    void setSessionId(long sessionId);
    void setServerBean(ServerBean serverBean);
    void listRoot(FileItem rootFile);
    void listFiles(FileItem dir);
    void deleteFiles(List<FileItem> files);
    void renameFile(FileItem target, String newFileName);
    void createFolder(FileItem file);
    void openFile(FileItem file);
    /**
     * Returns the request key generated for this transfer.
     */
    String startUpload(FileItem localFile, FileItem remoteFile, String fileName);
    String startDownload(FileItem remoteFile, FileItem localFile, String fileName);
}
