/*
 * Ties cloud-side work to a private worker thread: onStart creates a HandlerThread with its
 * Handler and subscribes to the CommandQueue, and onStop undoes this in reverse order. While the
 * status is STARTED, an added session is posted to that thread as a task that builds and executes
 * an upload request. A session change schedules policy polling on the same handler, and a received
 * file goes to an uploader bound to the thread's looper. Commands the queue publishes go one by
 * one to the listener and are then removed from the queue. The lifecycle and event callbacks are
 * synchronized, so a status check and the handler use it guards happen together.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.galsario.fulong.json.FulongCommandJson;
import com.galsario.fulong.api.UploadLogRequest;
import com.galsario.fulong.request.session.SessionRequest;
import com.galsario.fulong.task.ApiResult;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.request.session2.SessionUploadRequest;
import com.galsario.remote.ApiClientProvider;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.command.CommandQueue;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.utils.logupload.LogUploadManager;
import com.galsario.remote.utils.logupload.LogUploadTask;
import com.galsario.remote.utils.logupload.LogUploader;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudCommandService extends Binder implements Handler.Callback, ServiceListener, Observer {

    private static final Logger LOG = LoggerFactory.getLogger("ST-STR");

    private final CommandListener commandListener;
    private final ApiClientProvider fulongConfig;
    private final CommandQueue commandQueue;

    /**
     * Process-wide singleton shared with any other user of PolicyManager; stopping it here also
     * drops every observer registered on it.
     */
    private final PolicyProvider policyManager = PolicyManager.getInstance();

    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Gates every callback: work is done only in STARTED, onStart is skipped in STARTING or
     * STARTED, and onStop is skipped in IDLE, STOPPING or STOPPED.
     */
    private CommandStatus status = CommandStatus.IDLE;
    /**
     * Built lazily by onFileReceived and cleared in onStop, so each start gets an uploader bound
     * to that start's looper.
     */
    private FileUploader fileUploader;

    public CloudCommandService(CommandListener listener, ApiClientProvider fulongConfig) {
        this.commandListener = listener;
        this.fulongConfig = fulongConfig;
        this.commandQueue = CommandQueue.getInstance();
    }

    /**
     * The Handler is created without a callback, so this just consumes any message; returning true
     * tells Handler it was handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    public synchronized void onStart() {
        LOG.trace("");
        // Makes a repeated onStart harmless: a second call logs instead of creating a second
        // thread.
        if (status != CommandStatus.STARTING && status != CommandStatus.STARTED) {
            setStatus(CommandStatus.STARTING);

            this.handlerThread = new HandlerThread("CloudService");
            this.handlerThread.start();
            // getLooper waits until the new thread has prepared its looper, so the handler is
            // never bound to a null looper.
            this.handler = new Handler(handlerThread.getLooper());

            setStatus(CommandStatus.STARTED);

            this.commandQueue.addObserver(this);
        } else {
            LOG.info("CloudService thread is already started");
        }
    }

    @Override
    public synchronized void onStop() {
        LOG.trace("");
        // IDLE is excluded as well, because handler and handlerThread are still null before the
        // first start.
        if (status != CommandStatus.IDLE && status != CommandStatus.STOPPING && status != CommandStatus.STOPPED) {
            setStatus(CommandStatus.STOPPING);

            // Polling stops first, so the poll runnable is not re-posted to the handler that is
            // about to be cleared.
            stopPolicyManager();

            onStopTasks();

            onStopServices();

            // A null token removes every pending runnable and message, including queued
            // SessionLogTasks and the policy poll runnable.
            handler.removeCallbacksAndMessages(null);

            commandQueue.deleteObserver(this);

            // quit ends the looper loop so the thread can finish; the join below then waits for
            // it. An interrupt is only logged, and the status still ends as STOPPED.
            handlerThread.getLooper().quit();
            fileUploader = null;
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                LOG.error("Stop exception:\n", e);
            }

            setStatus(CommandStatus.STOPPED);
        } else {
            LOG.info("command already in stop or idle, status:{}", status);
        }
    }

    @Override
    public synchronized void onSessionAdded(Session session) {
        LOG.trace("");
        if (CommandStatus.STARTED != status) {
            LOG.info("command already in stop or idle, status:{}", status);
            return;
        }
        // The request is built and executed on the worker thread, not on the caller's.
        handler.post(new SessionLogTask(session));
    }

    @Override
    public synchronized void onSessionChanged(long when) {
        LOG.trace("");
        if (CommandStatus.STARTED != status) {
            LOG.info("command already in stop or idle, status:{}", status);
            return;
        }
        // The current handler is handed over on each change so polls land on this start's thread;
        // when is the postDelayed delay in milliseconds.
        policyManager.setHandler(handler);
        policyManager.schedulePolling(when, fulongConfig);
    }

    /**
     * Not synchronized; onStop calls it while holding the lock.
     */
    public void stopPolicyManager() {
        LOG.trace("");
        policyManager.stopPolling();
    }

    @Override
    public synchronized LogUploadTask onFileReceived(File mfile) {
        LOG.trace("");
        if (CommandStatus.STARTED != status) {
            LOG.info("command already in stop or idle, status:{}", status);
            return null;
        }
        // Created on the first file after each start and reused until stop. It needs the handler thread's looper,
        // so it is only built while STARTED.
        if (fileUploader == null) {
            fileUploader = new FileUploader();
        }
        // Returns the uploader's task, or null above when the service is not STARTED.
        return fileUploader.uploadFile(mfile);
    }

    /**
     * Called from CommandQueue.notifyObservers on the notifying thread, with no status check. The
     * cast assumes this observer is only registered on a CommandQueue. Each command is passed with
     * the queue's current error, and the batch is then removed so it is not delivered again. A
     * null list does nothing.
     */
    @Override
    public void update(Observable observable, Object data) {
        LOG.trace("");
        CommandQueue commandQueue = (CommandQueue) observable;
        List<FulongCommandJson> commands = commandQueue.getCommands();
        if (commands != null) {
            LOG.info("pending fulong command size:{}", commands.size());
            for (FulongCommandJson command : commands) {
                commandListener.onCommand(command, commandQueue.getError());
            }
            commandQueue.removeCommands(commands);
        }
    }

    /**
     * Hook run during onStop after polling stops and before the handler is cleared; here it only
     * traces.
     */
    public void onStopServices() {
        LOG.trace("");
    }

    /**
     * Hook run during onStop just before onStopServices; here it only traces.
     */
    public void onStopTasks() {
        LOG.trace("");
    }

    /**
     * Logs only on a real transition; setting the same status again changes nothing.
     */
    private void setStatus(CommandStatus s) {
        if (status != s) {
            status = s;
            LOG.trace("--> command status:{}", status);
        }
    }

    enum CommandStatus {
        IDLE,
        STARTING,
        STARTED,
        STOPPING,
        STOPPED
    }

    /**
     * Session-report task: the upload request's detail field carries the session's benchmark time.
     */
    private class SessionLogTask extends CloudTask {
        private final Session session;
        private final Long sessionLogId;

        private SessionLogTask(Session session) {
            this.session = session;
            // Read at construction, so the report carries the value from when onSessionAdded ran,
            // not from when the task runs.
            this.sessionLogId = session != null ? session.viewSettings.getBenchmarkTime() : null;
        }

        @Override
        public FulongTask buildTask() {
            FulongTask task = null;
            // A null session gives no task, and run then logs that the build failed.
            if (this.session == null) return task;

            try {
                if (sessionLogId != null) {
                    final String uid = fulongConfig.getClient().getUuid();
                    final Session.ConnectionType conntype = this.session.serverInfo.sessionConnType();
                    final int option;
                    // A missing connection type maps to option 1; otherwise the type's priority is
                    // sent.
                    if (conntype != null) {
                        option = conntype.getPriority();
                    } else {
                        option = 1;
                    }

                    LOG.trace("Session conntype:{}, session:{}", option, this.session);

                    ServerBean server = this.session.server;
                    int cat = server.getCategory();
                    // A server that is not shared is reported as category 4 whatever its own
                    // category, e.g. category 2 unshared is sent as "4".
                    if (!server.isShared()) {
                        cat = 4;
                    }

                    // Progress is always "2" and the result always SUCCESS; the source is this
                    // client's uuid and the target is the server's uuid.
                    task = new SessionUploadRequest.Builder(fulongConfig.getClient())
                            .setCategory(String.valueOf(cat))
                            .setOption(String.valueOf(option))
                            .setProgress(String.valueOf(2))
                            .setResult(SessionRequest.ResultCode.SUCCESS)
                            .setSrcUid(uid)
                            .setSrsUid(server.getUuid())
                            .setDetail(String.valueOf(sessionLogId))
                            .build();
                } else {
                    LOG.warn("buildSessionLogTask exception: empty logId");
                }
            } catch (Exception e) {
                LOG.error("buildSessionLogTask exception:\n", e);
            }
            return task;
        }
    }

    /**
     * Wraps a LogUploadManager that runs on the worker thread's looper and uses this object as its
     * callback.
     */
    private class FileUploader implements Handler.Callback {
        private final LogUploader uploader;

        public FileUploader() {
            // Reads handlerThread, so it may only be built after onStart; onFileReceived keeps to
            // this by building it only while STARTED.
            this.uploader = new LogUploadManager(handlerThread.getLooper(), this);
        }

        private synchronized LogUploadTask uploadFile(File orig) {
            return uploader.upload(orig, fulongConfig.getClient(), UploadLogRequest.UploadReason.UPLOAD_RESON_BACKEND, true);
        }

        @Override
        public boolean handleMessage(Message msg) {
            String path = (String) msg.obj;
            if (!TextUtils.isEmpty(path)) {
                uploadFile(new File(path));
            }
            return false;
        }
    }

    /**
     * Base for work posted to the handler: each run cancels this instance's previous task, if any,
     * before building and executing a new one.
     */
    private abstract class CloudTask implements FulongTask.TaskListener, Runnable {
        private FulongTask currentTask;

        public abstract FulongTask buildTask();

        @Override
        public final void run() {
            LOG.trace("");
            if (currentTask != null) {
                currentTask.cancel();
            }
            currentTask = buildTask();
            if (currentTask != null) {
                currentTask.setListener(this);
                currentTask.execute();
            } else {
                LOG.warn("CloudService buildTask failed");
            }
        }

        @Override
        public void onTaskResult(FulongTask task, int result, boolean success) {
            if (success) {
                CommandQueue queue = CommandQueue.getInstance();
                queue.setState(result);
                ApiResult r = task.getTaskRecord();
                final String err = r == null ? "" : r.getMessage();
                queue.setError(err);
            }
        }
    }
}
