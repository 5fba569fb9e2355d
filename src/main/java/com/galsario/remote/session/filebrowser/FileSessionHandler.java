/*
 * Declares what a file-browser screen asks of its controller: binding a view, file manager and
 * session ID, acting on FileItems and getting path strings back, plus getCallback for the
 * FileManagerCallback that receives engine events. FileSessionController implements it, and its
 * method bodies, not these names, show what each call does.
 */
package com.galsario.remote.session.filebrowser;

import com.galsario.remote.filemanager.FileManagerApi;
import com.galsario.remote.session.filebrowser.ui.FileSessionView;
import com.galsario.remote.session.file.FileItem;

import java.util.List;

public interface FileSessionHandler {
    FileManagerCallback getCallback();

    String resolveChildPath(FileItem folderItem, FileItem item, String path);

    void enterFolder(FileItem folderItem);

    void renameItem(FileItem item, String newName);

    void removeItem(FileItem item);

    void refreshList(List<FileItem> fileItems);

    void cutItem(FileItem item);

    void copyItem(FileItem item);

    String resolveParentPath(FileItem currentFolder, FileItem folderItem, String newPath);

    void bindView(FileSessionView view, FileManagerApi.FileOperations fileManager, long sessionId);
}
