/*
 * Runs a remote desktop or camera session. On top of the base session it adds a video engine, four
 * observables and a clipboard controller, and it reports connection and benchmark results through
 * Tracker. attach sets the video policy from app settings and starts the engine; reconnect
 * restarts the engine only when the native-preferring policy differs from the current one. resume
 * recreates cancelled receivers, registers the clipboard callback and attaches the controller when
 * tracking is needed; pause detaches the controller, and stop tears everything down.
 * dispatchMessage turns the video show-up message into onReady and the log-id message into
 * setActive(true).
 */
package com.galsario.remote.session.builder;

import android.content.Context;

import com.galsario.remote.AppEnvironment;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.bean.SessionMessage.ClipboardMessage;
import com.galsario.remote.bean.SessionMessage.DisplayListObservable;
import com.galsario.remote.bean.SessionMessage.PendingMessageObservable;
import com.galsario.remote.bean.SessionMessage.SessionInfoObservable;
import com.galsario.remote.bean.SessionMessage.SrsSettingsObservable;
import com.galsario.remote.clipboard.ClipboardController;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.session.tracking.TrackingContext;
import com.galsario.remote.session.video.VideoEngine;
import com.galsario.remote.session.video.VideoHost;
import com.galsario.remote.session.video.VideoPolicySelector;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.SessionRecord;
import com.galsario.remote.tracking.Tracker;
import com.galsario.video.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopSession extends Session {

    private final Logger log = LoggerFactory.getLogger("ST-Session");
    /**
     * Built once for this session id over the JNI client. attach, reconnect, release and the codec
     * getters all work through this engine.
     */
    private final VideoEngine sessionManager;
    /**
     * Starts false and becomes true through setActive, which dispatchMessage calls on
     * MSG_SESSION_LOG_ID. isTrackingNeeded requires it.
     */
    private boolean active = false;
    public final SessionRecord sessionTrackingEntry;
    public final ConnectRecord connTrackingEntry;
    public final DisplayListObservable infoObservable;
    public final SessionInfoObservable stateObservable;
    public final SrsSettingsObservable benchmarkObservable;
    public final PendingMessageObservable statusObservable;
    public final ClipboardController notifier;
    public DataMessageReceiver dataReceiver;
    public CmdMessageReceiver cmdReceiver;

    private DesktopSession(DesktopSessionBuilder builder) {
        super(builder.sessionId, builder.deviceId, builder.subDeviceId, builder.clientId, builder.autoConnect, builder.server, builder.serverInfo, builder.jniClient, builder.sessionType);
        this.status = builder.status;
        this.startTime = builder.timeout;
        sessionTrackingEntry = builder.netListener;
        connTrackingEntry = builder.config;
        dataReceiver = new DataMessageReceiver(dataEventQueue);
        cmdReceiver = new CmdMessageReceiver(commandEventQueue);
        infoObservable = new DisplayListObservable();
        stateObservable = new SessionInfoObservable();
        benchmarkObservable = new SrsSettingsObservable();
        statusObservable = new PendingMessageObservable();
        notifier = builder.sslConfig;
        sessionManager = new VideoEngine.Builder()
                .setJniLib(jniClient)
                .setSessionId(sessionId)
                .build();
    }

    public final void attachVideo(VideoHost videoHost, MessageListener listener) {
        log.trace("");
        sessionManager.attach(videoHost);
    }

    public final void detach(VideoHost videoHost) {
        log.trace("");
        sessionManager.detach(videoHost);
    }

    public final void release() {
        log.trace("");
        sessionManager.stop();
    }

    public final void attach(Context context, MessageListener messageListener) {
        log.trace("");
        // The application context must be an AppEnvironment, or this cast throws
        // ClassCastException.
        AppEnvironment environment = (AppEnvironment) context.getApplicationContext();
        boolean forceCanvas = environment.createSettings(null).isForceCanvas();
        // The policy and the listener are set before start, so the engine starts with the current
        // forceCanvas setting.
        sessionManager.updatePolicy(new VideoPolicySelector()
                .setForceCanvas(forceCanvas)
                .build());
        sessionManager.setListener(messageListener);
        sessionManager.start();
    }

    public final void reconnect() {
        // updatePolicy reports whether the policy changed. Only then is the engine stopped, an IDR
        // frame requested for this session, and the engine started again; an unchanged policy
        // leaves playback running.
        boolean policyChanged = sessionManager.updatePolicy(new VideoPolicySelector()
                .setPreferNative(true)
                .build());
        if (policyChanged) {
            sessionManager.stop();
            jniClient.requestVideoIdr(sessionId);
            sessionManager.start();
        }
    }

    @Override
    public void start() {
        log.trace("");
        super.start();
        // The clipboard controller is started for this session id after the base session starts;
        // stop later stops it with the same id.
        notifier.start(sessionId);
    }

    @Override
    public void resume() {
        super.resume();
        // Receivers that stop cancelled are replaced first. The clipboard callback is then
        // registered again, because stop clears all callbacks.
        if (dataReceiver.isCancelled()) {
            dataReceiver = new DataMessageReceiver(dataEventQueue);
        }
        if (cmdReceiver.isCancelled()) {
            cmdReceiver = new CmdMessageReceiver(commandEventQueue);
        }
        // Remote clipboard text reaches the clipboard controller through statusObservable.
        dataReceiver.registerCallback(SessionMessage.MessageType.CLIPBOARD.name(), msg -> onSessionData((ClipboardMessage) msg));
        // The controller is attached only for an active, non-camera session. setActive covers the
        // case where activation arrives after resume.
        if (isTrackingNeeded()) {
            notifier.attach(sessionId, statusObservable);
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Detached unconditionally, whether or not resume attached it.
        notifier.detach(sessionId, statusObservable);
    }

    @Override
    public void stop() {
        log.trace("");
        super.stop();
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
        // Observers are removed and the controller is stopped last, after both receivers have been
        // cancelled.
        infoObservable.deleteObservers();
        stateObservable.deleteObservers();
        benchmarkObservable.deleteObservers();
        statusObservable.deleteObservers();
        notifier.stop(sessionId);
    }

    /**
     * Example: a CAMERA session gives false whatever active is, and a DESKTOP session gives true
     * only after setActive(true).
     */
    private boolean isTrackingNeeded() {
        boolean trackableSessionType;
        switch (sessionType) {
            case CAMERA:
                trackableSessionType = false;
                break;
            default:
                trackableSessionType = true;
                break;
        }
        return active && trackableSessionType;
    }

    public void setActive(boolean active) {
        // Repeating the current value returns at once, so a second MSG_SESSION_LOG_ID does not
        // attach again.
        if (this.active == active) {
            return;
        }

        this.active = active;

        // Attaches here only while the status is STATUS_SESSION_RESUME; in any other state, resume
        // does the attaching later.
        if (isTrackingNeeded() && status == SessionStatus.STATUS_SESSION_RESUME) {
            notifier.attach(sessionId, statusObservable);
        }
    }

    @Override
    public final void onSessionData(ClipboardMessage data) {
        super.onSessionData(data);
        // Putting the message into statusObservable passes it on to the controller that resume or
        // setActive attached.
        statusObservable.setPendingMessage(data);
    }

    @Override
    public final void onBenchmark(BenchmarkBean data) {
        super.onBenchmark(data);
        log.trace("");
        // A null bean is logged and dropped, but a null session record throws
        // IllegalArgumentException.
        if (data == null) {
            log.warn("Illegal Argument BenchmarkBean:{}", data);
            return;
        }
        if (sessionTrackingEntry == null) {
            throw new IllegalArgumentException("sessionTrackingEntry should not allow empty");
        }

        sessionTrackingEntry.setFps(String.valueOf(data.m_fps_avg));
        sessionTrackingEntry.setRtt(String.valueOf(data.m_rtt_avg));
        sessionTrackingEntry.setPing(String.valueOf(data.m_ping_avg));
        // The shift right by 7 divides by 128 and drops the remainder: 12800 becomes 100.
        sessionTrackingEntry.setBandwidth(String.valueOf(data.m_bps_avg >> 7));
        // Whole seconds since startTime: 90500 ms elapsed gives 90.
        sessionTrackingEntry.setDrop(String.valueOf((System.currentTimeMillis() - startTime) / 1000));
        // Uses the disconnectReason result code when one is set, otherwise RESULT_DROP.
        sessionTrackingEntry.setType(disconnectReason != null ? disconnectReason.getResultCode() : SessionRecord.SessionResult.RESULT_DROP);
        sessionTrackingEntry.setRtc(String.valueOf(getSessionFlag()));
        Tracker tracker = new Tracker();
        tracker.track(TrackingContext.getInstance(), sessionTrackingEntry);
    }

    @Override
    public final void onReady() {
        super.onReady();
        log.trace("");
        if (connTrackingEntry == null) {
            throw new IllegalArgumentException("connTrackingEntry should not allow empty");
        }
        try {
            // The endpoint field is read as a start time in milliseconds. Example: endpoint 1000
            // and current time 4500 give delay2 3500. A non-numeric value is logged, delay2 is
            // left unset, and success is still recorded below.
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

    @Override
    public void dispatchMessage(ClientService.SessionMessage what, Long timestamp, SessionCallback callback) {
        super.dispatchMessage(what, timestamp, callback);
        switch (what) {
            case MSG_VIDEO_SHOWUP: {
                if (!isReady()) {
                    onReady();
                }
            }
            break;
            case MSG_SESSION_LOG_ID:
                setActive(true);
                break;
        }
    }

    public final String getVideoCodec() {
        return sessionManager.getPolicy().decoderType.name();
    }

    public final String getAudioCodec() {
        return sessionManager.getPolicy().renderType.name();
    }

    public final String getEncoding() {
        return sessionManager.getPolicy().viewType.name();
    }

    public static class DesktopSessionBuilder extends Session.Builder {
        public DesktopSessionBuilder() {
            super();
        }

        @Override
        public Session build() {
            return new DesktopSession(this);
        }
    }

}
