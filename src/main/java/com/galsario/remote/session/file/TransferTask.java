/*
 * Holds one transfer: the key TransferTracker uses to match it, the source and destination items,
 * and the direction. It also carries mutable progress state, which starts at FTC_TX_UNINIT and 0
 * bytes. TransferTracker's updateProgress and updateStatus overwrite that state as reports arrive.
 */
package com.galsario.remote.session.file;

import com.galsario.remote.filemanager.FileManagerJni;
import com.galsario.remote.session.filetask.FileTask;

import java.io.Serializable;

public class TransferTask implements Serializable {

    private FileManagerJni.FileChunk status = FileManagerJni.FileChunk.FTC_TX_UNINIT;
    /**
     * Holds an absolute byte count, replaced on each report rather than added to.
     */
    private long transferredBytes = 0;

    private String key;
    private FileItem source;
    private FileItem destination;
    /**
     * For FILE_DOWN, TransferTracker.updateStatus swaps source and destination when it records the
     * finished task.
     */
    private FileTask.FileDirection direction;

    public TransferTask(String k,FileItem source, FileItem destination, FileTask.FileDirection direction){
        key=k;
        this.source=source;
        this.destination=destination;
        this.direction=direction;
    }

    public String getKey(){
        return key;
    }

    public FileItem getSource(){
        return source;
    }

    public FileItem getDestination(){
        return destination;
    }

    public FileTask.FileDirection getDirection(){
        return direction;
    }

    public FileManagerJni.FileChunk getStatus(){
        return status;
    }

    public void setStatus(FileManagerJni.FileChunk s){
        if(status==s)
            return;
        status=s;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        this.transferredBytes = transferredBytes;
    }
}
