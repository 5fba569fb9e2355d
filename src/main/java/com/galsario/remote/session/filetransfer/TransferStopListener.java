/*
 * Handles stop notices for file transfers in one session. Each callback first writes a STOP entry
 * to the shared task registry under this listener's session tag. It then asks the file manager to
 * delete the request identified by the callback's key, or by all keys at once for a batch. When
 * the file manager is null, or the key or task list is empty, the callback only logs a warning. It
 * then records nothing and sends no request.
 */
package com.galsario.remote.session.filetransfer;

import android.text.TextUtils;

import com.galsario.remote.filemanager.FileManagerApi;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.filetask.FileTask;
import com.galsario.remote.session.filetask.FileTaskManager;
import com.galsario.remote.session.filetask.FileTaskRegistry;
import com.galsario.remote.session.transfer.TransferListener;
import com.galsario.remote.session.file.FileItem;
import com.galsario.remote.session.file.TransferTask;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferStopListener implements TransferListener {
    private final Logger log = LoggerFactory.getLogger("ST-FileTransfer");

    /**
     * Set only by the constructor. If it is null, every callback becomes a logged no-op.
     */
    private FileManagerApi.FileOperations fileManager;
    private final long sessionId;
    private final String sessionTag;


    public TransferStopListener(FileManagerApi.FileOperations fileOperations, long sessionId, String sessionTag) {
        this.fileManager = fileOperations;
        this.sessionId = sessionId;
        this.sessionTag = sessionTag;
    }

    @Override
    public void onTransferStarted(FileItem localFile, String key) {
        // An empty key would give deleteFile nothing to identify, so the registry is left
        // untouched as well.
        if (null == fileManager || TextUtils.isEmpty(key)) {
            log.warn("onStopUpload IllegalArgument");
            return;
        }
        FileTaskManager manager = FileTaskRegistry.getInstance();
        // The upload STOP entry puts an empty string in the first path slot and the local file's
        // path in the second.
        manager.addFtcTask(sessionTag, Session.SESSION_TYPE.FILE_TRANSFER, FileTask.FileDirection.FILE_UPLOAD, FileTask.TaskStatus.STOP, "",
                localFile.getPath());
        // The STOP entry is already recorded by the time the delete request for this key goes out.
        fileManager.deleteFile(sessionId, key);
    }

    @Override
    public void onTransferFinished(FileItem remoteFile, String key) {
        if (null == fileManager || TextUtils.isEmpty(key)) {
            log.warn("onStopDownLoad IllegalArgument");
            return;
        }
        FileTaskManager manager = FileTaskRegistry.getInstance();
        // Same as the upload case, except the direction is FILE_DOWN and the recorded path is the
        // remote file's.
        manager.addFtcTask(sessionTag, Session.SESSION_TYPE.FILE_TRANSFER, FileTask.FileDirection.FILE_DOWN, FileTask.TaskStatus.STOP, "",
                remoteFile.getPath());
        fileManager.deleteFile(sessionId, key);
    }

    @Override
    public void onTransfersChanged(ArrayList<TransferTask> tasks) {
        // A null or empty list returns early, so deleteAll is never called with a zero-length key
        // array.
        if (null == fileManager || null == tasks || tasks.size() == 0) {
            log.warn("onStopAllTransfer IllegalArgument");
            return;
        }
        FileTaskManager manager = FileTaskRegistry.getInstance();
        int i = 0;
        // One slot per task, filled in list order. Duplicate keys are passed on unchanged.
        String[] keys = new String[tasks.size()];
        for (TransferTask task : tasks) {
            String key = task.getKey();
            FileTask.FileDirection fileDirection = task.getDirection();
            FileItem localFile = task.getSource();
            // The direction comes from each task, so a mixed list records both uploads and
            // downloads. The recorded path is always the task's source.
            manager.addFtcTask(sessionTag, Session.SESSION_TYPE.FILE_TRANSFER, fileDirection, FileTask.TaskStatus.STOP, "",
                    localFile.getPath());
            keys[i++] = key;
        }
        // A single request cancels every collected key, instead of one deleteFile per task.
        fileManager.deleteAll(sessionId, keys);
    }

}
