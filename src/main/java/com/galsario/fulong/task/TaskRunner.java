/*
 * Wraps a FulongTask so a caller can block until it reports a finished result. The constructor
 * registers this runner as the task's listener. await starts the task if needed and waits on this
 * object's monitor. onTaskResult stores each result and wakes waiters, and stop cancels the task
 * and wakes them too. State and result changes all happen under that same lock.
 */
package com.galsario.fulong.task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskRunner implements FulongTask.TaskListener {
    private final Logger           log              = LoggerFactory.getLogger("ST-Fulong");

    private enum TaskState {
        NONE,
        STARTED,
        STOPPED
    }

    private final FulongTask       task;
    /**
     * Set only by a result reported as finished; together with STOPPED it ends the wait in await.
     */
    private boolean                finished         = false;
    private int                    resultCode;

    private FulongTask.TaskListener listener        = null;

    private TaskState              state            = TaskState.NONE;

    public TaskRunner(FulongTask task) {
        this.task = task;
        task.setListener(this);
    }

    public FulongTask getTask() {
        return task;
    }

    public synchronized int await() throws InterruptedException {
        switch (state) {
        case NONE:
            start();
            break;
        case STARTED:
            log.info("Fulong sync task already started, waiting result");
            break;
        case STOPPED:
            log.info("Fulong sync task already stopped, skip waiting");
            break;
        default:
            log.info("Fulong sync task unknown state: {}, skip waiting", state);
            break;
        }

        // Loops to ride out spurious wakeups and results reported as not finished; each of those
        // overwrites resultCode while the wait goes on.
        while (!isFinished() && !Thread.currentThread().isInterrupted()) {
            wait();
        }
        return resultCode;
    }

    private boolean isFinished() {
        return finished || TaskState.STOPPED == state;
    }

    private void setState(TaskState state) {
        if (this.state != state) {
            this.state = state;
        }
    }

    private final synchronized void setResult(int resultCode, boolean finished) {
        this.resultCode = resultCode;
        this.finished = finished;
        notifyAll();
    }

    /**
     * Because the lock is held while executing, a result from another thread waits until state is
     * STARTED. A stopped runner can be started again, since only STARTED is refused.
     */
    public synchronized void start() {
        if (state == TaskState.STARTED) {
            log.info("Fulong sync task already started");
            return;
        }
        resultCode = 0;
        finished = false;
        task.execute();
        setState(TaskState.STARTED);
    }

    public synchronized void stop() {
        task.cancel();
        setState(TaskState.STOPPED);
        notifyAll();
    }

    @Override
    public void onTaskResult(FulongTask sourceTask, int resultCode, boolean finished) {
        synchronized (this) {
            // After stop, late results are logged and dropped, so await returns the code held at
            // stop time, which is 0 if none arrived since start.
            if (state == TaskState.STOPPED) {
                if (resultCode != 1) {
                    log.warn("Illegal resultCode:{}", resultCode);
                }
                log.warn("ignore the resultCode:{}, due to task had already ", resultCode);
            }
            else {
                setResult(resultCode, finished);
            }
        }
        final FulongTask.TaskListener listener = this.listener;
        if (listener != null) {
            listener.onTaskResult(task, resultCode, finished);
        }
    }
}
