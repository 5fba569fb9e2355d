/*
 * Tracks the transfers of one session and tells Observers when the list, a task's progress or a
 * task's status changes. Native reports arrive by key through updateProgress and updateStatus, and
 * addTransfer registers the TransferTask they refer to. A status that arrives before its task is
 * kept in ended and replayed when the task is added. FINISH and FAILED statuses are also recorded
 * as FileTask entries through FileTaskRegistry under sessionKey. All list access synchronizes on
 * transfers, and observers are notified while that lock is held.
 */
package com.galsario.remote.session.file;

import com.galsario.remote.filemanager.FileManagerJni;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.filetask.FileTask;
import com.galsario.remote.session.filetask.FileTaskManager;
import com.galsario.remote.session.filetask.FileTaskRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class TransferTracker extends Observable {
    /**
     * Serves as both the task list and the lock for every method, including the ended map.
     */
    private final ArrayList<TransferTask> transfers = new ArrayList<TransferTask>();
    /**
     * Used only as the session key in history entries passed to addFtcTask.
     */
    private final String sessionKey;
    /**
     * The last status reported for a key before its task was added (a small copy can end before
     * the caller adds the task it started); addTransfer applies it.
     */
    private final HashMap<String, FileManagerJni.FileChunk> ended = new HashMap<>();

    public TransferTracker(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Updates only the first task with this key. Observers are notified even when no task matches.
     */
    public void updateProgress(final String key,final long progress, FileManagerJni.FileChunk status) {
        synchronized (transfers) {
            for (TransferTask task : transfers) {
                if (key.equals(task.getKey())) {
                    task.setTransferredBytes(progress);
                    task.setStatus(status);
                    break;
                }
            }
            setChanged();
            notifyObservers();
        }
    }

    public void updateStatus(final String key,FileManagerJni.FileChunk status){
        synchronized (transfers){
            // The status is stored first and removed only when a task matches. An unknown key
            // therefore leaves its last status waiting for addTransfer.
            ended.put(key, status);
            for(TransferTask task:transfers){
                if(key.equals(task.getKey())){
                    ended.remove(key);
                    task.setStatus(status);

                    FileTaskManager taskManager=FileTaskRegistry.getInstance();
                    FileItem source = task.getSource();
                    FileItem destination= task.getDestination();

                    // For downloads, the task's destination is passed as the history source and
                    // its source as the history destination.
                    if(task.getDirection()== FileTask.FileDirection.FILE_DOWN){
                        //calculate relation source and destination in file task
                        source  = task.getDestination();
                        destination = task.getSource();
                    }

                    // Only FINISH and FAILED create a history entry. Any other status just
                    // replaces the task's status.
                    switch (status){

                        case FTC_TX_FINISH:{
                            taskManager.addFtcTask(sessionKey, Session.SESSION_TYPE.FILE_TRANSFER,task.getDirection(),FileTask.TaskStatus.SUCCESS,source.getPath(),destination.getPath());
                            break;
                        }
                        case FTC_TX_FAILED:{
                            taskManager.addFtcTask(sessionKey, Session.SESSION_TYPE.FILE_TRANSFER,task.getDirection(),FileTask.TaskStatus.FAILED,source.getPath(),destination.getPath());
                            break;
                        }
                        default:break;
                    }
                    break;

                }
            }
            setChanged();
            notifyObservers();
        }
    }

    /**
     * purgeFinishedTransfers takes the lock on its own before this block. After the task is added,
     * any status that arrived early is replayed through updateStatus. Java monitors are
     * re-entrant, so this nested lock works, and the replay may add a history entry.
     */
    public void addTransfer(TransferTask task) {
        purgeFinishedTransfers();
        synchronized (transfers) {
            transfers.add(task);
            setChanged();
            notifyObservers();
            FileManagerJni.FileChunk end = ended.remove(task.getKey());
            if (end != null) {
                updateStatus(task.getKey(), end);
            }
        }
    }

    /**
     * Removes every task with this key, not just the first one.
     */
    public void removeTransfer(String key) {
        synchronized (transfers) {
            for (Iterator<TransferTask> iterator = transfers.iterator(); iterator.hasNext(); ) {
                TransferTask task = iterator.next();
                if(key.equals(task.getKey()))
                    iterator.remove();
            }
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Calls update once right away with a string argument, so the new observer sees the current
     * state at once. Later notifications from notifyObservers pass a null argument.
     */
    public void subscribe(Observer o) {
        addObserver(o);
        o.update(this, "tracking list change");
    }

    /**
     * Only CANCEL and FINISH are excluded, so FAILED and UNINIT tasks count as unfinished.
     */
    public ArrayList<TransferTask> getUnfinishedTransfers() {
        synchronized (transfers) {
            ArrayList<TransferTask> unfinishedTransfers = new ArrayList<TransferTask>();
            for (TransferTask task : transfers) {
                FileManagerJni.FileChunk status = task.getStatus();
                if (status != FileManagerJni.FileChunk.FTC_TX_CANCEL) {
                    if (status != FileManagerJni.FileChunk.FTC_TX_FINISH) {
                        unfinishedTransfers.add(task);
                    }
                }
            }
            return unfinishedTransfers;
        }
    }

    public int getUnfinishedCount() {
        return this.getUnfinishedTransfers().size();
    }

    public ArrayList<TransferTask> getNonCancelledTransfers() {
        synchronized (transfers) {
            ArrayList<TransferTask> nonCancelledTransfers = new ArrayList<TransferTask>();
            for (TransferTask task : transfers) {
                if (task.getStatus() != FileManagerJni.FileChunk.FTC_TX_CANCEL)
                    nonCancelledTransfers.add(task);
            }
            return nonCancelledTransfers;
        }
    }

    /**
     * Totals the source item sizes of non-cancelled tasks, including finished and failed ones.
     */
    private long getTotalBytes() {
        long totalBytes = 0;
        ArrayList<TransferTask> nonCancelledTransfers = getNonCancelledTransfers();
        for (TransferTask task : nonCancelledTransfers) {
            totalBytes += task.getSource().getSize();
        }
        return totalBytes;
    }

    private long getTransferredBytes() {
        long transferredBytes = 0;
        ArrayList<TransferTask> nonCancelledTransfers = getNonCancelledTransfers();
        for (TransferTask task : nonCancelledTransfers) {
            transferredBytes += task.getTransferredBytes();
        }
        return transferredBytes;
    }

    public float getProgressPercent() {
        long transferredBytes = getTransferredBytes();
        long totalBytes = getTotalBytes();
        float percentageFloat = 0;
        if (totalBytes != 0)
            percentageFloat = 100 * transferredBytes / totalBytes;
        if (percentageFloat < 1) {
            //report at least 1 percent
            percentageFloat = 1;
        }
        return percentageFloat;
    }

    /**
     * Acts only when every unfinished task has failed, or when none is unfinished. In that case
     * every non-FAILED task is removed, so only failed tasks remain.
     */
    private void purgeFinishedTransfers() {
        synchronized (transfers) {
            if (allTransfersFailed()) {
                for (Iterator<TransferTask> iterator = transfers.iterator(); iterator.hasNext(); ) {
                    TransferTask task = iterator.next();
                    FileManagerJni.FileChunk status = task.getStatus();
                    if (status != FileManagerJni.FileChunk.FTC_TX_FAILED) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns true when there are no unfinished tasks, since the loop then has nothing to reject.
     */
    private boolean allTransfersFailed() {
        ArrayList<TransferTask> unfinishedTransfers = getUnfinishedTransfers();
        for (TransferTask task : unfinishedTransfers) {
            FileManagerJni.FileChunk status = task.getStatus();
            if (status != FileManagerJni.FileChunk.FTC_TX_FAILED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shallow copy: the list is new, but the TransferTask objects are the same ones the tracker
     * keeps updating.
     */
    public ArrayList<TransferTask> copyTransfers() {
        synchronized (transfers) {
            return (ArrayList<TransferTask>) transfers.clone();
        }
    }

    public void clearTransfers() {
        synchronized (transfers) {
            transfers.clear();
            setChanged();
            notifyObservers();
        }
    }

    public boolean hasFailedTransfer() {
        synchronized (transfers) {
            for (TransferTask task : transfers) {
                if (task.getStatus() == FileManagerJni.FileChunk.FTC_TX_FAILED)
                    return true;
            }
            return false;
        }
    }
}
