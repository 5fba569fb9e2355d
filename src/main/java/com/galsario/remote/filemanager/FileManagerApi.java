/*
 * Declares the request and result sides of the file manager. FileOperations issues requests that
 * each carry a caller-chosen long request id. ResultCallback receives results tagged with that id,
 * so each reply can be matched to its request. The result payload types come from FileManagerJni
 * and JNILib2.
 */
package com.galsario.remote.filemanager;

import com.galsario.remote.JNILib2;

/**
 * File manager requests and the callbacks for their results.
 */
public interface FileManagerApi {

    /**
     * Requests sent to the file manager, each tagged with a request id.
     */
    interface FileOperations {
        
        void listDirectory(long request, String path);
        
        void readChunk(long request, String path, short[] buffer);
        
        void deleteFile(long request, String path);
        
        /**
         * Covers several paths under a single request id.
         */
        void deleteAll(long request, String[] paths);

        /**
         * Carries a new name together with a short attrs value in one request.
         */
        void setAttributes(long request, String path, String newName, short attrs);
        
        /**
         * The destination is given as a parent path plus the new name, not as a full path;
         * moveFile takes the same form.
         */
        void copyFile(long request, String srcPath, String dstParentPath, String newName);
        
        void moveFile(long request, String srcPath, String dstParentPath, String newName);
        
        void renameFile(long request, String oldPath, String newName);
        
        void closeHandle(long request);
    }
    
    /**
     * Results of file manager requests, keyed by the request id.
     */
    interface ResultCallback {
        
        /**
         * Delivers a root listing as one header with both link entries and drive entries.
         */
        void onRootList(long request, FileManagerJni.RootHeader respHeader, 
                       FileManagerJni.RootLinkInfo[] fileList, 
                       FileManagerJni.DriveInfo[] driveList);

        void onRootLinkList(long request, FileManagerJni.RootLinkHeader respHeader,
                               FileManagerJni.FileInfo[] fileList);

        void onFileInfoList(long request, FileManagerJni.FileInfoHeader respHeader,
                       FileManagerJni.FileInfo[] fileList);
        
        void onFileData(long request, String path, long offset, long length, long totalLength, FileManagerJni.FileChunk fileChunkInfo);
        
        void onPathResult(long request, String path);
        
        void onFileOpened(long request, String path, FileManagerJni.FileErrorCode errCode);
        
        void onStatusChanged(long request, int errCode);

        void onBlockReceived(long request, long streamHandle, JNILib2.SessionState streamState);
        
        /**
         * Reports the operation type the stream was opened for, along with its error code.
         */
        void onStreamOpened(long request, long streamHandle, FileManagerJni.FileOpType operation, FileManagerJni.FileErrorCode streamState);
    }
}
