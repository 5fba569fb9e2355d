/*
 * Connects a file-manager engine to a FileSessionView. The constructor gives FileOperationsImpl an
 * internal FileManagerView adapter and the server bean, and bindView later supplies the view, file
 * manager and session ID; the handler methods then delegate to that operations object. Engine
 * events come back through the callback returned by getCallback, which turns raw file records into
 * FileItems using the server type and passes them on through the adapter. Each call toward the
 * view first checks that one is bound, so events that arrive before bindView are dropped.
 */
package com.galsario.remote.session.filebrowser;

import android.app.Activity;
import android.content.Intent;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.filemanager.FileManagerJni;
import com.galsario.remote.filemanager.FileManagerJni.FileErrorCode;
import com.galsario.remote.filemanager.FileManagerJni.FileOpType;
import com.galsario.remote.filemanager.FileManagerApi;
import com.galsario.remote.session.filetransfer.ui.FileManagerView;
import com.galsario.remote.session.filetransfer.ui.FileOperations;
import com.galsario.remote.session.filetransfer.ui.FileOperationsImpl;
import com.galsario.remote.session.filebrowser.ui.FileSessionView;
import com.galsario.remote.session.file.FileItem;
import com.galsario.remote.session.file.FileItemFactory;

import java.util.ArrayList;
import java.util.List;

public class FileSessionController implements FileSessionHandler {
    private FileSessionView view;
    private final FileOperations operations = new FileOperationsImpl();
    /**
     * Engine-facing callback. It refers to operationListener, which is set by the time these
     * methods can run even though it is declared later.
     */
    private FileManagerCallback managerCallback = new FileManagerCallback() {
        @Override
        public void onResult(long sId, int state) {
            // Any overall result, whatever its state value, is reported as a successful finish
            // with no operation type.
            if (operationListener != null) {
                operationListener.notifyOperation(FileManagerView.OperationPhase.FINISH,
                        true,
                        FileOpType.NONE,
                        FileErrorCode.FM_ERR_NONE);
            }
        }

        @Override
        public void onTransferInfo(long sId, long taskId, JNILib2.SessionState state) {

        }

        @Override
        public void onOperationResult(long sId, long taskId, FileOpType operation, FileErrorCode result) {
            if (operationListener != null) {
                switch (operation) {
                    // The engine reports a delete, rename or new folder under its own type.
                    case DELETE:
                    case RENAME:
                    case NEW:
                    case FILE_OP:
                        // Success or failure depends only on whether result is FM_ERR_NONE; the
                        // operation type and code pass through unchanged.
                        if (FileErrorCode.FM_ERR_NONE == result) {
                            operationListener.notifyOperation(FileManagerView.OperationPhase.FINISH,
                                    true,
                                    operation,
                                    result);
                        } else {
                            operationListener.notifyOperation(FileManagerView.OperationPhase.FINISH,
                                    false,
                                    operation,
                                    result);
                        }
                        break;
                    // On FM_ERR_EMPTY the view first gets the success finish that showFileList
                    // sends, then a second finish carrying FM_ERR_EMPTY. Other errors give one
                    // failed finish.
                    case GET_FILE_LIST:
                        switch (result) {
                            case FM_ERR_NONE:
                                // success is reported once the list itself arrives
                                break;
                            case FM_ERR_EMPTY:
                                operationListener.showFileList(new ArrayList<FileItem>(),
                                        false);
                                operationListener.notifyOperation(FileManagerView.OperationPhase.FINISH,
                                        true,
                                        operation,
                                        result);
                                break;
                            default:
                                operationListener.notifyOperation(FileManagerView.OperationPhase.FINISH,
                                        false,
                                        operation,
                                        result);
                                break;
                        }
                        break;
                    // Path changes and unlisted types produce no view update.
                    case CHG_PATH:
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onFileListReceived(long sId, FileManagerJni.FileInfoHeader fileHeader, FileManagerJni.FileInfo[] files) {
            // Items are built with the header's folder path; the root listing below passes true
            // where this passes false.
            List<FileItem> fileItems = FileItemFactory.fromFileInfos(files, fileHeader.path, false, serverType);
            if (operationListener != null) {
                operationListener.showFileList(fileItems,
                        false);
            }
        }


        @Override
        public void onRootListReceived(long sId,
                                       FileManagerJni.RootHeader rootHeader,
                                       FileManagerJni.RootLinkInfo[] rootLinks,
                                       FileManagerJni.DriveInfo[] drives) {

            if (rootHeader != null && view != null) {
                // The computer name is set only when both the header and the view are present.
                view.setComputerName(rootHeader.computerName);
            }

            // A null from either conversion counts as empty, and the result is one list flagged as
            // root, with links first and then drives.
            List<FileItem> linkFileItems = FileItemFactory.fromRootLinks(rootLinks, true, serverType);
            List<FileItem> driveFileItems = FileItemFactory.fromDrives(drives, true, serverType);
            if (linkFileItems == null) {
                linkFileItems = new ArrayList<>();
            }

            if (driveFileItems != null) {
                linkFileItems.addAll(driveFileItems);
            }

            if (operationListener != null) {
                operationListener.showFileList(linkFileItems,
                        true);
            }

        }

        @Override
        public void onRootLinkListReceived(long sId, FileManagerJni.RootLinkHeader rootLinkHeader, FileManagerJni.FileInfo[] files) {
            List<FileItem> fileItems = FileItemFactory.fromFileInfos(files, rootLinkHeader.path, false, serverType);
            // Root-link contents are shown like a folder listing, using the header's path and
            // isRoot false.
            if (operationListener != null) {
                operationListener.showFileList(fileItems,
                        false);
            }
        }
    };
    /**
     * Adapter through which both FileOperationsImpl and the engine callback report to the bound
     * view.
     */
    private final FileManagerView operationListener = new FileManagerView() {

        @Override
        public void showFileList(List<FileItem> fileItemList, boolean isRoot) {
            // Each displayed list is preceded by a successful GET_FILE_LIST finish, whichever path
            // delivered it.
            notifyOperation(OperationPhase.FINISH,
                    true,
                    FileOpType.GET_FILE_LIST,
                    FileErrorCode.FM_ERR_NONE);
            if (view != null) {
                view.onListLoaded(fileItemList,
                        isRoot);
            }
        }

        @Override
        public Activity getActivity() {
            if (view != null) {
                return view.getActivity();
            }
            // Null until bindView supplies a view.
            return null;
        }

        @Override
        public void notifyOperation(OperationPhase phase,
                                    Boolean success,
                                    FileOpType transferType,
                                    FileErrorCode errorCode) {
            if (view != null) {
                view.onOperationStatus(phase,
                        success,
                        transferType,
                        errorCode);
            }
        }

        @Override
        public void launchIntent(Intent intent) {
            if (view != null) {
                view.startIntent(intent);
            }
        }
    };
    /**
     * Taken from serverBean.macServerType and passed to every FileItemFactory conversion.
     */
    private int serverType;

    public FileSessionController(ServerBean serverBean) {
        // Operations is wired before any view exists, so its reports reach a screen only after
        // bindView.
        operations.setView(operationListener);
        operations.setServerBean(serverBean);
        serverType = serverBean.macServerType;
    }

    @Override
    public void bindView(FileSessionView view, FileManagerApi.FileOperations fileManager, long sessionId) {
        // Calling this again replaces the view and points operations at the new file manager and
        // session.
        this.view = view;
        this.operations.setFileManager(fileManager);
        this.operations.setSessionId(sessionId);
    }

    @Override
    public void enterFolder(FileItem fileItem) {
        // Goes through listRoot, not listFiles.
        operations.listRoot(fileItem);
    }

    @Override
    public void removeItem(FileItem item) {
        // Lists the item's files through listFiles and deletes nothing; refreshList is what
        // deletes.
        operations.listFiles(item);
    }

    @Override
    public String resolveChildPath(FileItem currentFolder, FileItem folderItem, String path) {
        // Returns the string from startDownload for this item.
        return operations.startDownload(currentFolder, folderItem, path);
    }

    @Override
    public String resolveParentPath(FileItem currentFolder, FileItem folderItem, String newPath) {
        // Returns the string from startUpload.
        return operations.startUpload(currentFolder, folderItem, newPath);
    }

    @Override
    public FileManagerCallback getCallback() {
        return managerCallback;
    }

    @Override
    public void refreshList(List<FileItem> fileItems) {
        // Deletes the given items through deleteFiles instead of reloading them.
        operations.deleteFiles(fileItems);
    }

    @Override
    public void renameItem(FileItem item, String newName) {
        operations.renameFile(item,
                newName);
    }

    @Override
    public void cutItem(FileItem item) {
        // Creates a folder through createFolder with the item.
        operations.createFolder(item);
    }

    @Override
    public void copyItem(FileItem item) {
        // Opens the item through openFile.
        operations.openFile(item);
    }


}
