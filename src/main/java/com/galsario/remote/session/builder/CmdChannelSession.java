/*
 * Wraps a session with a data receiver and a command receiver, each reading from the base
 * session's event queues. The constructor copies the builder's values into the base class and
 * creates both receivers. resume replaces any receiver that a previous stop cancelled. stop clears
 * each receiver's callbacks and cancels it, in turn. The constructor is private, so instances come
 * only from the nested builder's build method.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.SessionRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session that have only data and event messages pumps
 */
public class CmdChannelSession extends Session {

    private final Logger log = LoggerFactory.getLogger("ST-Session");
    public final SessionRecord sessionTrackingEntry;
    public final ConnectRecord connTrackingEntry;
    public DataMessageReceiver dataReceiver;
    public CmdMessageReceiver cmdReceiver;


    private CmdChannelSession(CmdChannelSessionBuilder builder) {
        super(builder.sessionId, builder.deviceId, builder.subDeviceId, builder.clientId, builder.autoConnect, builder.server, builder.serverInfo, builder.jniClient, builder.sessionType);
        this.status = builder.status;
        this.startTime = builder.timeout;
        sessionTrackingEntry = builder.netListener;
        connTrackingEntry = builder.config;
        // Both receivers are bound to the base class queues, so a replacement created in resume
        // reads from the same queues.
        dataReceiver = new DataMessageReceiver(dataEventQueue);
        cmdReceiver = new CmdMessageReceiver(commandEventQueue);
    }

    @Override
    public void start() {
        log.trace("");
        super.start();
    }

    @Override
    public void resume() {
        super.resume();
        // A cancelled receiver is not reused. stop cancels both, so a resume after stop builds
        // fresh receivers on the same queues.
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
        // Callbacks are cleared before each receiver is cancelled and awaited. An interrupted wait
        // is only logged, so the command receiver below is still stopped.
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

    }

    public static class CmdChannelSessionBuilder extends Session.Builder {
        public CmdChannelSessionBuilder() {
            super();
        }

        @Override
        public Session build() {
            return new CmdChannelSession(this);
        }
    }

}
