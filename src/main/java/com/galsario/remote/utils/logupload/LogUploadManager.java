/*
 * Runs log uploads one at a time through a Handler, with at most one waiting task that a newer
 * request replaces. upload builds a task and posts submitTask, which starts the task when nothing
 * is running. The manager observes each task, so update can move on to the waiting task once the
 * running one reports STOPPED. Without a supplied looper, a HandlerThread is created on the first
 * upload; with one, the next task goes to the supplied callback as message 0 carrying its log
 * path.
 */
package com.galsario.remote.utils.logupload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.UploadLogRequest;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * perform log upload task
 *
 */
public class LogUploadManager implements LogUploader, Observer {
    private final Logger LOG = LoggerFactory.getLogger("ST-LogUpload");

    private final int maxTasks = 1;
    private LogUploadTask currentTask;
    /**
     * Holds at most one task: its only insertion, in replacePendingTask, clears the queue first.
     */
    private final ConcurrentLinkedQueue<LogUploadTask> pendingTasks = new ConcurrentLinkedQueue<>();
    private HandlerThread uploadThread = null;
    private Handler handler;
    private final Looper looper;

    private State state = State.INIT;
    private Listener listener;

    public LogUploadManager() {
        this.looper = null;
    }

    public LogUploadManager(Looper looper, Handler.Callback callback) {
        this.looper = looper;
        handler = new Handler(looper, callback);
        uploadThread = null;
    }

    private void setState(State state) {
        if (this.state != state) {
            this.state = state;
            LOG.trace("LogUploadManger status --> {}", state);
            if (listener != null) listener.onStateChanged(state);
        }
    }


    public void replacePendingTask(LogUploadTask task) {
        pendingTasks.clear();
        pendingTasks.add(task);
    }

    public synchronized LogUploadTask pollPendingTask() {
        if (pendingTasks.size() == 0) {
            return null;
        }
        return pendingTasks.poll();
    }

    public void startTask(LogUploadTask task) {
        task.start();
    }

    public void submitTask(LogUploadTask task, boolean isUIThread) {
        if (task == null) return;
        //observing the state change for next process
        task.addObserver(this);
        synchronized (this) {
            if (State.STOPPED == state || State.STOPPING == state) {
                LOG.info("LogUploadManager had already stopped, skip all pending task");
                return;
            }
            // A finished task remains in currentTask with state STOPPED, which counts as idle
            // here.
            if (currentTask == null
                    || currentTask.getState() == LogUploadTask.UploadState.STOPPED) {
                //start the new task only when no task is running
                pendingTasks.clear();
                currentTask = task;
                startTask(task);
                return;
            } else if (!isUIThread) {
                replacePendingTask(task);
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        final LogUploadTask task = (LogUploadTask) observable;
        synchronized (this) {// to confirm current task and proceeding task
            // Notifications from tasks that were replaced or never started are ignored.
            if (currentTask != task) {
                return;
            }
        }
        if (listener != null) listener.onTaskStateChanged(task.getState());
        if (LogUploadTask.UploadState.STOPPED == task.getState()) {

            synchronized (this) {
                if (State.STOPPED == state || State.STOPPING == state) {
                    LOG.info("LogUploadManager had already stopped, skip all pending task");
                    return;
                }
                final LogUploadTask next = pollPendingTask();
                if (next == null) {
                    LOG.trace("LogUploadManager no pending task, return");
                    return;
                }
                // Clearing the handler queue before posting leaves only this follow-up, and
                // resubmitting with isUIThread true drops it if another upload has started
                // meanwhile.
                if (looper == null) {
                    handler.removeCallbacksAndMessages(null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            submitTask(next, true);
                        }
                    });
                } else {
                    // Removing any undelivered message 0 first means the callback receives only
                    // the newest path.
                    handler.removeMessages(0);
                    handler.obtainMessage(0, next.getLogPath()).sendToTarget();
                }
            }
        }
    }

    @Override
    public LogUploadTask upload(File logFile, FulongContext context, UploadLogRequest.UploadReason reason, boolean zipped) {
        final LogUploadTask task = new LogUploadTask.Builder()
                .setLogFile(logFile)
                .setContext(context)
                .setReason(reason)
                .setZipped(zipped)
                .build();
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                submitTask(task, false);
            }
        };

        synchronized (this) {
            // A STOPPING manager rejects the request and returns null; STARTING and STARTED go
            // straight on to posting.
            switch (this.state) {
                case STOPPING:
                    LOG.warn("LogUploadManager dispose request due to in stopping");
                    return null;
                case INIT:
                case STOPPED:
                    setState(State.STARTING);
                    break;
            }
            if (looper == null && uploadThread == null) {
                uploadThread = new HandlerThread("LogUploadManger");
                uploadThread.start();
                handler = new Handler(uploadThread.getLooper());
            }
            // On the handler's own thread the task is submitted inline under this lock; otherwise
            // every pending handler callback and message is removed first, so only the last
            // request of a burst gets submitted.
            if (Thread.currentThread() == handler.getLooper().getThread()) {
                runnable.run();
            } else {
                handler.removeCallbacksAndMessages(null);
                handler.post(runnable);
            }
            setState(State.STARTED);
        }
        // The task is returned even if submitTask later drops it or leaves it waiting behind a
        // running upload.
        return task;
    }
}
