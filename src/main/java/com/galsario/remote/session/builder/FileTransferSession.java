/*
 * Runs a file transfer session. Besides the base session's data and command receivers, it holds
 * the JNI client's file operations and a TransferTracker for the device. resume replaces receivers
 * that a previous stop cancelled. stop clears and cancels both receivers and then registers a STOP
 * connect task for this device in FileTaskRegistry. onReady fills the connect record with the
 * ready delay, end time and success code, and sends it through a new Tracker.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.filemanager.FileManagerApi.FileOperations;
import com.galsario.remote.session.file.TransferTracker;
import com.galsario.remote.session.filetask.FileTask;
import com.galsario.remote.session.filetask.FileTaskRegistry;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.tracking.TrackingContext;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.SessionRecord;
import com.galsario.remote.tracking.Tracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferSession extends Session {

    private final Logger log = LoggerFactory.getLogger("ST-Session");
    public final SessionRecord sessionTrackingEntry;
    public final ConnectRecord connTrackingEntry;
    public DataMessageReceiver dataReceiver;
    public CmdMessageReceiver cmdReceiver;
    private final FileOperations fileManager;
    private final TransferTracker transferTracker;

    private FileTransferSession(FileTransferSessionBuilder builder) {
        super(builder.sessionId, builder.deviceId, builder.subDeviceId, builder.clientId, builder.autoConnect, builder.server, builder.serverInfo, builder.jniClient, builder.sessionType);
        this.status = builder.status;
        this.startTime = builder.timeout;
        sessionTrackingEntry = builder.netListener;
        connTrackingEntry = builder.config;
        dataReceiver = new DataMessageReceiver(dataEventQueue);
        cmdReceiver = new CmdMessageReceiver(commandEventQueue);
        // The file operations are fetched here in the constructor, so a null JNI client in the
        // builder throws NullPointerException at build time.
        fileManager = builder.jniClient.getFileOperations();
        // One tracker per session, keyed by the device id given to the builder.
        transferTracker = new TransferTracker(builder.deviceId);
    }

    public TransferTracker getTransferTracker() {
        return transferTracker;
    }

    public FileOperations getFileManager() {
        return fileManager;
    }

    @Override
    public void start() {
        log.trace("");
        super.start();
    }

    @Override
    public void resume() {
        super.resume();
        // stop leaves both receivers cancelled, so a later resume builds fresh ones on the same
        // queues.
        if (dataReceiver.isCancelled()) {
            dataReceiver = new DataMessageReceiver(dataEventQueue);
        }
        if (cmdReceiver.isCancelled()) {
            cmdReceiver = new CmdMessageReceiver(commandEventQueue);
        }
    }

    @Override
    public void stop() {
        log.trace("");
        super.stop();
        // Callbacks are cleared before each cancel-and-wait. An interrupted wait is only logged,
        // so the command receiver and the task registration below still run.
        dataReceiver.clearCallbacks();
        try {
            dataReceiver.cancelAndWait(true);
        } catch (InterruptedException e1) {
            log.error("Session data receiver stop exception:\n", e1);
        }
        cmdReceiver.clearCallbacks();
        try {
            cmdReceiver.cancelAndWait(true);
        } catch (InterruptedException e1) {
            log.error("Session cmd receiver stop exception:\n", e1);
        }
        // Runs after both receivers are cancelled and records a FILE_TRANSFER task with status
        // STOP for this device id.
        FileTaskRegistry.getInstance().addConnectTask(deviceId, SESSION_TYPE.FILE_TRANSFER, FileTask.TaskStatus.STOP);
    }

    @Override
    public final void onReady() {
        log.trace("");
        // A null connect record throws IllegalArgumentException before anything is tracked.
        if (connTrackingEntry == null) {
            throw new IllegalArgumentException("connTrackingEntry should not allow empty");
        }

        try {
            // The endpoint is read as a start time in milliseconds: endpoint 1000 and current time
            // 4500 give delay2 3500. A non-numeric value is logged, and the end time and success
            // code are still recorded.
            Long start = Long.valueOf(connTrackingEntry.getEndpoint());
            long duration = System.currentTimeMillis() - start;
            connTrackingEntry.setDelay2(String.valueOf(duration));
        } catch (Exception e) {
            log.error("doConnectionSuccessTracking calculate duration for first screen shown up exception:\n", e);
        }

        connTrackingEntry.setEndTime(Long.toString(System.currentTimeMillis()));
        connTrackingEntry.setType(ConnectRecord.ResultCode.RESULT_SUCSSESS);

        Tracker tracker = new Tracker();
        tracker.track(TrackingContext.getInstance(), connTrackingEntry);


    }

    public static class FileTransferSessionBuilder extends Session.Builder {
        public FileTransferSessionBuilder() {
            super();
        }

        @Override
        public Session build() {
            return new FileTransferSession(this);
        }
    }

}
