/*
 * Performs file-manager actions for a screen. Local items are handled right away with java.io and
 * Android APIs, and the view gets START and then FINISH. For most remote items a START task is
 * recorded in the shared registry and a request is issued on the native file-manager handle. In
 * that case only START is sent from here. The setters must run first: fileManager and serverBean
 * are used without null checks. listRoot builds the local root from primary storage plus the extra
 * volumes that listExternalStorage finds.
 */
package com.galsario.remote.session.filetransfer.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.filemanager.FileManagerApi;
import com.galsario.remote.filemanager.FileManagerJni.FileErrorCode;
import com.galsario.remote.filemanager.FileManagerJni.FileOpType;
import com.galsario.remote.filemanager.RequestIdGenerator;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.filetask.FileTask;
import com.galsario.remote.session.filetask.FileTaskManager;
import com.galsario.remote.session.filetask.FileTaskRegistry;
import com.galsario.remote.session.file.FileItem;
import com.galsario.remote.session.file.FileItemFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileOperationsImpl implements FileOperations {

    private final Logger log = LoggerFactory.getLogger("ST-FileTransfer");
    /**
     * When it is null, every action except the two transfer starters logs and returns early.
     */
    private FileManagerView view;
    private FileManagerApi.FileOperations fileManager;
    private long sessionId;
    /**
     * Its uuid keys every registry task recorded here, and macServerType picks the upload path
     * separator.
     */
    private ServerBean serverBean;
    @Override
    public void listRoot(FileItem parent) {
        if (null == parent || null == view) {
            log.warn("getRootList IllegalArgument");
            return;
        }
        // START goes out before the switch. The REMOTE and default branches send no FINISH from
        // this method.
        view.notifyOperation(FileManagerView.OperationPhase.START, null, FileOpType.GET_FILE_LIST,
                FileErrorCode.FM_ERR_NONE);
        switch (parent.getLocation()) {
            case LOCAL:
                // Primary external storage always takes index 0 of the root array.
                File externalStorage = Environment.getExternalStorageDirectory();
                String path = externalStorage.toString();
                File f = new File(path);
                String[] storages = listExternalStorage(view.getActivity());
                File[] files = new File[1];
                files[0] = f;
                if (storages != null && storages.length > 0) {
                    // The array has room for every volume plus the primary one. A volume equal to
                    // the primary path (ignoring case) is skipped, and its trailing slot stays
                    // null.
                    files = new File[storages.length + 1];
                    files[0] = f;
                    int i = 1;
                    for (String fileName : storages) {
                        File file = new File(fileName);
                        if (!(file.getPath().equalsIgnoreCase(f.getPath()))) {
                            files[i++] = file;
                        }
                    }
                }
                List<FileItem> localList = FileItemFactory.fromLocalFiles(files, true, path);
                view.showFileList(localList, true);
                view.notifyOperation(FileManagerView.OperationPhase.FINISH, true, FileOpType.GET_FILE_LIST,
                        FileErrorCode.FM_ERR_NONE);
                break;
            case REMOTE:
                // For a remote root this only closes the session's handle. No list is shown and no
                // FINISH is sent here.
                fileManager.closeHandle(sessionId);
                break;
            default:
                break;
        }
    }

    @Override
    public void listFiles(FileItem parent) {
        if (null == parent || null == view) {
            log.warn("getFileList IllegalArgument");
            return;
        }
        view.notifyOperation(FileManagerView.OperationPhase.START, null, FileOpType.GET_FILE_LIST, FileErrorCode.FM_ERR_NONE);
        switch (parent.getLocation()) {
            case LOCAL:
                File file = new File(parent.getPath());
                // For a folder that does not exist, no list is shown, yet FINISH still reports
                // true.
                if (file.exists()) {
                    // listFiles returns null for a non-directory or on an I/O error. That null is
                    // passed on to the factory as is.
                    File[] files = file.listFiles();
                    List<FileItem> localList = FileItemFactory.fromLocalFiles(files, false, "");
                    view.showFileList(localList, false);
                }
                view.notifyOperation(FileManagerView.OperationPhase.FINISH, true, FileOpType.GET_FILE_LIST,
                        FileErrorCode.FM_ERR_NONE);
                break;
            case REMOTE:
                // A remote listing is requested by path alone, and no registry task is recorded.
                fileManager.listDirectory(sessionId, parent.getPath());
                break;
            default:
                break;
        }
    }

    @Override
    public String startDownload(FileItem remoteSrc, FileItem localDestFolder, String fileName) {
        FileTaskManager manager = FileTaskRegistry.getInstance();
        // Nothing here is null-checked, so serverBean, fileManager and both items must be set.
        manager.addFtcTask(serverBean.getUuid(), Session.SESSION_TYPE.FILE_TRANSFER, FileTask.FileDirection.FILE_DOWN, FileTask.TaskStatus.START,
                remoteSrc.getPath(), localDestFolder.getPath());

        // A new generator is created on every call. The caller keeps the returned key to identify
        // this request.
        String key = new RequestIdGenerator().generateId();

        // The handler passes the local destination folder first and the remote file second, so
        // the first path joined with "/" and the (clash-free) name is the local destination, and
        // the second is the source; the request takes the source first.
        String remoteFile = remoteSrc.getPath() + "/" + fileName;
        String localDest = localDestFolder.getPath();
        fileManager.copyFile(sessionId, key, localDest, remoteFile);
        return key;
    }

    @Override
    public String startUpload(FileItem localSrc, FileItem remoteDestFolder, String fileName) {
        FileTaskManager manager = FileTaskRegistry.getInstance();
        manager.addFtcTask(serverBean.getUuid(), Session.SESSION_TYPE.FILE_TRANSFER, FileTask.FileDirection.FILE_UPLOAD, FileTask.TaskStatus.START,
                localSrc.getPath(), remoteDestFolder.getPath());

        String key = new RequestIdGenerator().generateId();

        String localFile = localSrc.getPath();
        // server type 5 takes backslash-separated paths
        String separator = serverBean.macServerType == 5 ? "\\" : "/";
        // Example: folder C:\data with name a.txt gives C:\data\a.txt when the type is 5. Folder
        // /home/u gives /home/u/a.txt otherwise.
        String remoteDestFile = remoteDestFolder.getPath() + separator + fileName;
        // Unlike copyFile in startDownload, the local source comes before the remote destination.
        fileManager.moveFile(sessionId, key, localFile, remoteDestFile);
        return key;
    }

    @Override
    public void deleteFiles(List<FileItem> files) {
        // Null or empty input, or no view, logs and returns before START is sent.
        if (null == files || null == view || files.size() <= 0) {
            log.warn("deleteFile IllegalArgument");
            return;
        }
        List<FileItem> localItems = new ArrayList<>();
        List<FileItem> remoteItems = new ArrayList<>();

        for (FileItem item : files) {
            // Items whose location is neither LOCAL nor REMOTE are dropped without notice.
            switch (item.getLocation()) {
                case LOCAL:
                    localItems.add(item);
                    break;
                case REMOTE:
                    remoteItems.add(item);
                    break;
                default:
                    break;
            }
        }
        boolean allSuceess = true;
        view.notifyOperation(FileManagerView.OperationPhase.START, null, FileOpType.DELETE, FileErrorCode.FM_ERR_NONE);
        // FINISH is sent only for the local part. A purely remote selection gets START alone from
        // this method.
        if (localItems.size() > 0) {
            for (FileItem item : localItems) {
                // A false result from any top-level item makes the whole local batch report
                // failure, but the remaining items are still deleted.
                boolean ret = deleteRecursively(new File(item.getPath()));
                if (!ret) {
                    allSuceess = false;
                }
            }
            view.notifyOperation(FileManagerView.OperationPhase.FINISH, allSuceess, FileOpType.DELETE, FileErrorCode.FM_ERR_NONE);
        }
        if (remoteItems.size() > 0) {
            int i = 0;
            // Sequences keep the order of remoteItems, and one START task is recorded per item.
            short[] sequence = new short[remoteItems.size()];
            for (FileItem item : remoteItems) {
                sequence[i++] = item.getSequence();
                FileTaskManager manager = FileTaskRegistry.getInstance();
                manager.addOperationTask(serverBean.getUuid(), Session.SESSION_TYPE.FILE_TRANSFER, FileOpType.DELETE, FileTask.TaskStatus.START,
                        item.getPath(), "");
            }
            FileItem anyRemoteItem = remoteItems.get(0);
            // Only the first item's parent path is sent, so every sequence is sent against that
            // one folder.
            fileManager.readChunk(sessionId, anyRemoteItem.getParentPath(), sequence);
        }
    }

    @Override
    public void renameFile(FileItem file, String newName) {
        // An empty new name is rejected before START.
        if (null == file || null == view || TextUtils.isEmpty(newName)) {
            log.warn("renameFile IllegalArgument");
            return;
        }
        view.notifyOperation(FileManagerView.OperationPhase.START, null, FileOpType.RENAME, FileErrorCode.FM_ERR_NONE);
        switch (file.getLocation()) {
            case LOCAL:
                boolean success = false;
                File origin = new File(file.getPath());
                if (origin.exists()) {
                    // The new path sits in the same parent folder, so a rename never moves the
                    // file elsewhere.
                    String path = origin.getParentFile().getAbsolutePath() + "/" + newName;
                    File newFile = new File(path);
                    // success stays false when the original is gone. renameTo also returns false
                    // if the target cannot be used.
                    success = origin.renameTo(newFile);
                }
                view.notifyOperation(FileManagerView.OperationPhase.FINISH, success, FileOpType.RENAME, FileErrorCode.FM_ERR_NONE);
                break;
            case REMOTE:
                FileTaskManager manager = FileTaskRegistry.getInstance();
                manager.addOperationTask(serverBean.getUuid(), Session.SESSION_TYPE.FILE_TRANSFER, FileOpType.RENAME, FileTask.TaskStatus.START,
                        file.getPath(), newName);

                // The remote rename identifies the item by parent path plus sequence, not by its
                // full path.
                fileManager.setAttributes(sessionId, file.getParentPath(), newName, file.getSequence());
                break;
            default:
                break;
        }
    }

    @Override
    public void createFolder(FileItem file) {
        if (null == file || null == view) {
            log.warn("createFile IllegalArgument");
            return;
        }
        view.notifyOperation(FileManagerView.OperationPhase.START, null, FileOpType.NEW, FileErrorCode.FM_ERR_NONE);
        switch (file.getLocation()) {
            case LOCAL:
                String fileName = file.getName2();
                // A name with "/" would make mkdir create the folder under a different parent, so
                // FINISH reports false at once. A null name passes this check.
                if(fileName != null && fileName.contains("/")){
                    view.notifyOperation(FileManagerView.OperationPhase.FINISH, false, FileOpType.NEW, FileErrorCode.FM_ERR_NONE);
                    return;
                }
                File newFile = new File(file.getPath());
                // mkdir creates only the last level and returns false if the folder already exists
                // or its parent is missing.
                boolean success = newFile.mkdir();
                view.notifyOperation(FileManagerView.OperationPhase.FINISH, success, FileOpType.NEW, FileErrorCode.FM_ERR_NONE);
                break;
            case REMOTE:
                FileTaskManager manager = FileTaskRegistry.getInstance();
                manager.addOperationTask(serverBean.getUuid(), Session.SESSION_TYPE.FILE_TRANSFER, FileOpType.NEW, FileTask.TaskStatus.START,
                        file.getPath(), "");
                // Remote folder creation is sent through renameFile with the parent path and the
                // new name.
                fileManager.renameFile(sessionId, file.getParentPath(), file.getName2());
                break;
            default:
                break;
        }
    }

    @Override
    public void openFile(FileItem file) {
        if (null == file || null == view) {
            log.warn("openFile IllegalArgument");
            return;
        }
        switch (file.getLocation()) {
            case LOCAL:
                Intent intent = new Intent();
                // With no dot, lastIndex is -1 and the whole name is used: "report.pdf" gives
                // "pdf", while "README" gives "README". The MIME lookup may then return null.
                int lastIndex = file.getName2().lastIndexOf(".");
                String extension = file.getName2().substring(lastIndex + 1);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                intent.setAction(Intent.ACTION_VIEW);
                File sourceFile = new File(file.getPath());
                Uri contentUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Context context = view.getActivity().getApplicationContext();
                    contentUri = FileProvider.getUriForFile(context, view.getActivity().getApplicationInfo().packageName + ".provider", sourceFile);
                } else {
                    contentUri = Uri.fromFile(sourceFile);
                }
                intent.setDataAndType(contentUri, mime);
                // setFlags replaces any existing flags. This flag lets the receiving app read the
                // content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                view.launchIntent(intent);
                break;
            // Remote items are not opened here.
            default:
                break;
        }
    }

    @Override
    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void setServerBean(ServerBean serverBean) {
        this.serverBean = serverBean;
    }

    @Override
    public void setView(FileManagerView view) {
        this.view = view;
    }

    @Override
    public void setFileManager(FileManagerApi.FileOperations fileManager) {
        this.fileManager = fileManager;
    }

    /**
     * Directories are emptied first because File.delete fails on a non-empty directory. The
     * results for children are ignored, and only the final delete of this path decides the return
     * value.
     */
    private static boolean deleteRecursively(File pictureFile) {
        if (pictureFile == null || !pictureFile.exists()) {
            return false;
        }
        if (pictureFile.isFile()) {
            return pictureFile.delete();
        }
        File[] files = pictureFile.listFiles();
        // listFiles returns null on an I/O error or missing permission. In that case nothing is
        // deleted and false is returned.
        if (files == null) {
            return false;
        }

        for (File file : files) {
            deleteRecursively(file);
        }
        return pictureFile.delete();
    }

    /**
     * Finds secondary storage roots in three stages: app-specific dirs per volume, then, only if
     * none are found, parsing the output of the mount command. Finally the candidates are filtered
     * by pattern for the SDK level.
     */
    private static String[] listExternalStorage(Context context) {
        List<String> listExternalStorage = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // Android 4.4
            // 获取所有存储位置(包括内置存储+外置存储)
            File[] dirs = context.getExternalFilesDirs(null);
            // 内置存储path
            String primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath().toLowerCase();
            // getExternalFilesDirs can return null entries for volumes that are not available, so
            // those are skipped.
            for (File volumeDir : dirs) {
                if (volumeDir != null) {
                    String path = volumeDir.getPath();
                    // Cuts the app-specific tail: /storage/X/Android/data/pkg/files becomes
                    // /storage/X.
                    String externalAbPath = path.split("/Android")[0];
                    // 不是内置存储 && 可用
                    if (!externalAbPath.toLowerCase().startsWith(primaryPath)) {
                        String state = "";
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            String result = EnvironmentCompat.getStorageState(volumeDir);
                            state = result;
                        } else {
                            // From Lollipop on, a removable volume counts as mounted and a
                            // non-removable one as removed. Non-removable secondary volumes are
                            // therefore never kept.
                            boolean mIsMounted = Environment.isExternalStorageRemovable(volumeDir);
                            if (mIsMounted) {
                                state = Environment.MEDIA_MOUNTED;
                            } else {
                                state = Environment.MEDIA_REMOVED;
                            }
                        }
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            listExternalStorage.add(externalAbPath);
                        }
                    }
                }
            }
        }
        String result = "";
        // The mount fallback runs only when the first stage found nothing.
        if (listExternalStorage.isEmpty()) {
            try {

                ProcessBuilder procBuilder = new ProcessBuilder().command("mount").redirectErrorStream(true);
                Process proc = procBuilder.start();
                // The process is waited on before its output is read. Any exception is printed,
                // and parsing goes on with whatever text was collected.
                proc.waitFor();
                InputStream in = proc.getInputStream();
                byte[] re = new byte[1024];
                int len;
                while ((len = in.read(re)) != -1) {
                    result = result + new String(re, 0, len);
                }

                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 此处通过正则表达式与之匹配。
            String[] reResultlines = result.split("\n");
            for (String line : reResultlines) {
                // Lines containing "asec" are skipped before the regex check.
                if (line.toLowerCase(Locale.US).contains("asec")) {
                    continue;
                }
                // Case-insensitive; the line must contain "vold", then one of the listed
                // filesystem names, then "rw", in that order.
                if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                    String[] lineElements = line.split(" ");
                    for (String element : lineElements) {
                        // 通常这部分为挂载目录名
                        if (element.startsWith("/") && !element.toLowerCase(Locale.US).contains("vold")) {
                            listExternalStorage.add(element);
                        }
                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < listExternalStorage.size(); ++i) {
                // Keeps only paths ending in four hex digits, a dash and four hex digits. For
                // example, /storage/1a2b-3c4d is kept and /mnt/media_rw is dropped.
                if (!(listExternalStorage.get(i).toLowerCase()).matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
                    listExternalStorage.remove(i);
                    // Steps back after removal so that the element shifted into index i is checked
                    // too.
                    i--;
                }
            }
        } else {
            for (int i = 0; i < listExternalStorage.size(); ++i) {
                // Before M, a path is kept only if it contains "ext" or "sdcard", ignoring case.
                if (!(listExternalStorage.get(i).toLowerCase()).contains("ext") && !(listExternalStorage.get(i).toLowerCase()).contains("sdcard")) {
                    listExternalStorage.remove(i);
                    i--;
                }
            }
        }
        // When no volume survives, the result is an empty array, never null.
        String[] paths = new String[listExternalStorage.size()];
        for (int i = 0; i < listExternalStorage.size(); ++i) {
            paths[i] = listExternalStorage.get(i);
        }
        return paths;
    }
}
