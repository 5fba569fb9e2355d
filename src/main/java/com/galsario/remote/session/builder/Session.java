/*
 * Holds one remote session's identity, status, view flags and two inbound event queues, and
 * forwards input, audio control, options and commands to the native client keyed by sessionId. The
 * lifecycle methods start, pause, resume and stop only set status; stop also empties both queues.
 * Native messages and data commands go through dispatchMessage and handleSessionDataCommand, which
 * update viewSettings first and then notify a caller-supplied listener. Reboot, switch-user and
 * elevate requests are serialized to JSON with the shared Gson instance and sent as data commands.
 * The nested abstract Builder gathers construction values for a subclass's build method.
 */
package com.galsario.remote.session.builder;

import com.galsario.fulong.GsonHolder;
import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerExtra;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.clipboard.ClipboardController;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.SessionRecord;
import com.galsario.remote.tracking.TrackingContext;

import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Session {
    private final Logger logger = LoggerFactory.getLogger("ST-Session");

    /**
     * Each connection kind carries a display label, the tracking category it is reported under,
     * and a priority. RELAY and RELAY_TUNNEL share both their tracking category and their priority
     * of 6.
     */
    public enum ConnectionType {
        SESSION_CONN_TYPE_NONE         ("N/A",      TrackingContext.ConnectionType.CONN_TYPE_UNKNOWN,    1),
        SESSION_CONN_TYPE_LOCAL        ("LAN",      TrackingContext.ConnectionType.CONN_TYPE_LAN,        1),
        SESSION_CONN_TYPE_LOCAL_SSL    ("LANS",     TrackingContext.ConnectionType.CONN_TYPE_SLAN,       8),
        SESSION_CONN_TYPE_RELAY        ("RELAY",    TrackingContext.ConnectionType.CONN_TYPE_RELAY,      6),
        SESSION_CONN_TYPE_RELAY_TUNNEL ("RELAYT",   TrackingContext.ConnectionType.CONN_TYPE_RELAY,      6);

        private String label;
        private TrackingContext.ConnectionType connType;
        private int priority;
        ConnectionType(String label, TrackingContext.ConnectionType connType, int priority) {
            this.label = label;
            this.connType = connType;
            this.priority = priority;
        }

        public final String getLabel() {
            return label;
        }

        public final TrackingContext.ConnectionType getConnType() {
            return connType;
        }

        public final int getPriority() {
            return priority;
        }
    }

    public enum SessionStatus {
        STATUS_SESSION_INITILIZED,
        STATUS_SESSION_STOP,
        STATUS_SESSION_START,
        STATUS_SESSION_PAUSED,
        STATUS_SESSION_RESUME;
    }

    public enum VideoSwitchMode {
        VIDEO_SWITCH_MONITOR_DISABLE,
        VIDEO_SWITCH_MONITOR_PREVIOUS,
        VIDEO_SWITCH_MONITOR_NEXT;
    }

    /**
     * sendDisconnectReason transmits ordinal(), so the declaration order is the value sent to the
     * native layer. For example, DISCON_REASON_UI goes out as 7. Each reason also maps to the
     * session result recorded for tracking.
     */
    public enum DisconnectReason {
        DISCON_REASON_NONE(SessionRecord.SessionResult.RESULT_DROP),
        DISCON_REASON_HEARTBEAT_TIMEOUT(SessionRecord.SessionResult.RESULT_DROP),
        DISCON_REASON_SOCKET_SSL(SessionRecord.SessionResult.RESULT_DROP),
        DISCON_REASON_BACKGROUND(SessionRecord.SessionResult.RESULT_BACKGROUND_TIMEOUT),
        DISCON_REASON_IDLE(SessionRecord.SessionResult.RESULT_IDLE_TIMEOUT),
        DISCON_REASON_BACKEND(SessionRecord.SessionResult.RESULT_DROP),
        DISCON_REASON_SRS(SessionRecord.SessionResult.RESULT_REJECT),
        DISCON_REASON_UI(SessionRecord.SessionResult.RESULT_NORMAL_TERMINATE),
        DISCON_REASON_SCHEDULED_TIMEUP(SessionRecord.SessionResult.RESULT_NORMAL_TERMINATE);

        private SessionRecord.SessionResult resultCode;

        DisconnectReason(SessionRecord.SessionResult resultCode) {
            this.resultCode = resultCode;
        }

        public SessionRecord.SessionResult getResultCode() {
            return resultCode;
        }
    }

    /**
     * get indexes values() by position, so the declaration order defines the integer codes.
     * Several types share the "remote" type string.
     */
    public enum SESSION_TYPE {
        DESKTOP("remote"),
        COMMAND("remote"),
        CHAT("chat"),
        FILE_TRANSFER("file"),
        CMPT("cmpt"),
        FTC("fileop"),
        CAMERA("remote");

        private static final Logger mLogger = LoggerFactory.getLogger("ST-Session");
        private final String typeString;
        SESSION_TYPE(String typeString) {
            this.typeString = typeString;
        }
        public String getTypeString() {
            return typeString;
        }

        /**
         * A valid index returns the matching constant, for example 2 gives CHAT. An index outside
         * 0 to 6, such as 7 or -1, makes the array access throw; the error is logged and null is
         * returned, so callers must handle null.
         */
        public static SESSION_TYPE get(int type) {
            try {
                return SESSION_TYPE.values()[type];
            } catch (Exception e) {
                mLogger.error("SessionType unknown type:{}", type);
            }
            return null;
        }

    }

    /**
     * The is the session unique ID
     */
    public final long sessionId;

    /**
     * Changed only by start, stop, pause and resume, which set it without checking the current
     * status.
     */
    public SessionStatus status = SessionStatus.STATUS_SESSION_INITILIZED;
    public Session.DisconnectReason disconnectReason = Session.DisconnectReason.DISCON_REASON_NONE;
    public final String deviceId;
    public final String subDeviceId;
    private int sessionFlag;
    public final SESSION_TYPE sessionType;
    public final String clientId;
    /**
     * The server name, client name, session key, token and payload accessors below all read and
     * write this one object.
     */
    private final ConnectInfo clientState = new ConnectInfo();
    public final ServerBean server;
    public final ServerInfoBean serverInfo;
    protected final JNILib2 jniClient;
    public final SessionStatusFlags viewSettings;
    /**
     * Unbounded queue of inbound session messages, filled by enqueueDataEvent and emptied by stop.
     */
    public final LinkedBlockingQueue<SessionMessage> dataEventQueue;
    public final LinkedBlockingQueue<SessionCmdBean> commandEventQueue;
    /**
     * Set by start to the wall-clock time in milliseconds; it stays 0 until start or setStartTime
     * is called.
     */
    long startTime;
    private boolean ready;
    private SessionTimeLimit callback;


    /**
     * server must be non-null, since its category is read while building viewSettings. The
     * viewOnly argument becomes read-only flag A, flag B is set only when the server category
     * equals 9, and flag C starts false.
     */
    Session(long sessionId, String deviceId, String subDeviceId, String clientId, boolean viewOnly,
            ServerBean server, ServerInfoBean serverInfo,
            JNILib2 jniClient, SESSION_TYPE sessionType) {
        this.sessionId = sessionId;
        this.deviceId = deviceId;
        this.subDeviceId = subDeviceId;
        this.jniClient = jniClient;
        this.sessionType = sessionType;
        this.clientId = clientId;
        this.server = server;
        this.serverInfo = serverInfo;
        this.dataEventQueue = new LinkedBlockingQueue<>();
        this.commandEventQueue = new LinkedBlockingQueue<>();
        this.viewSettings = new SessionStatusFlags.SessionStatusFlagsBuilder()
                .setReadOnlyA(viewOnly)
                .setReadOnlyB(9 == server.getCategory())
                .setReadOnlyC(false)
                .build();
    }

    public void start() {
        startTime = System.currentTimeMillis();
        status = SessionStatus.STATUS_SESSION_START;
    }

    /**
     * Clearing the queues drops any events not yet consumed, so they are not handled after the
     * session stops.
     */
    public void stop() {
        status = SessionStatus.STATUS_SESSION_STOP;
        dataEventQueue.clear();
        commandEventQueue.clear();
    }

    public void pause() {
        status = Session.SessionStatus.STATUS_SESSION_PAUSED;
    }

    public void resume() {
        status = Session.SessionStatus.STATUS_SESSION_RESUME;
    }

    public void onReady() {
    }

    public void onBenchmark(BenchmarkBean bean) {
    }

    public void onSessionData(SessionMessage.ClipboardMessage clipboardMessage) {
    }

    /**
     * Shows the session id in both hex and decimal. For example, id 255 appears as sessionId:0xff
     * and sessionId:255.
     */
    @Override
    public String toString() {
        String obj = "<@" + Integer.toHexString(hashCode());
        String device = " deviceId:" + deviceId;
        String subDevice = " subDeviceId:" + subDeviceId;
        String sessionHex = " sessionId:0x" + Long.toHexString(sessionId);
        String sessionInt = " sessionId:" + sessionId;
        String state = " state:" + status;
        return obj + device + subDevice + sessionHex + sessionInt + state + ">";
    }

    /**
     * Requests a key frame by issuing the native sessionStart call for this session.
     */
    public final void requestKeyFrame() {
        logger.trace("id:{}", sessionId);
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
        }
        jniClient.sessionStart(sessionId);
    }

    /**
     * Sends the reason's ordinal, not its result code, and returns the native call's success flag.
     */
    public final boolean sendDisconnectReason(Session.DisconnectReason disconnectReason) {
        logger.trace("id:{}", sessionId);
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
        }
        return jniClient.sessionStop(sessionId, disconnectReason.ordinal());
    }

    /**
     * Issues the native sessionPause call; requestAudio below uses sessionResume.
     */
    public final void pauseAudio() {
        logger.trace("id:{}", sessionId);
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
        }
        jniClient.sessionPause(sessionId);
    }

    public final void requestAudio() {
        logger.trace("id:{}", sessionId);
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
        }
        jniClient.sessionResume(sessionId);
    }

    public final void stopAudio() {
        logger.trace("id:{}", sessionId);
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
        }
        jniClient.audioStop(sessionId);
    }

    public final void startAudio() {
        logger.trace("id:{}", sessionId);
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
        }
        jniClient.audioStart(sessionId);
    }

    /**
     * Mouse events are dropped while viewSettings is hidden, which setViewOnly controls.
     * sendKeyEvent applies the same rule.
     */
    public final void sendMouse (PointerEvent mouseEvent) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
        }
        if (viewSettings.isHidden()) {
            return;
        }
        jniClient.sendMouseEvent(sessionId, mouseEvent);
    }

    public final void sendKeyEvent(PointerEvent keyEvent) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
        }
        if (viewSettings.isHidden()) {
            return;
        }
        jniClient.sendKeyboardEvent(sessionId, keyEvent);
    }

    public final void sendCommand(SessionCmdBean cmd) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
        }
        jniClient.sessionCmdSend(sessionId, cmd);
    }

    public final void sendMessage(String message) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
        }
        jniClient.sendClipboardData(sessionId, message);
    }

    /**
     * Dispatches on session.type: 3 sends a reboot, 2 a user switch and 1 a privilege elevation.
     * Any other value sends nothing.
     */
    public final void handleUserCommand(ServerExtra session) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
        }
        switch (session.type) {
            case 3:
                sendRebootCommand(session);
                break;
            case 2:
                sendSwitchUserCommand(session);
                break;
            case 1:
                sendElevatePrivilegeCommand(session);
                break;
        }
    }

    /**
     * type is 0 when session.retry is set and 1 otherwise, and autoLogin is 1 when session.relay
     * is set. In secure mode, host, user and token go out as the OS account, password and domain.
     * Otherwise the command asks the remote side to prompt for credentials.
     */
    private void sendRebootCommand(ServerExtra session) {
        SessionMessage.CommandDataJson commandDataJson = new SessionMessage.CommandDataJson();
        commandDataJson.setCommand("reboot");
        commandDataJson.setType(session.retry ? 0 : 1);
        commandDataJson.setAutoLogin(session.relay ? 1 : 0);
        if (session.secure) {
            commandDataJson.setOsAcct(session.host)
                    .setOsPwd(session.user)
                    .setOsDomain(session.token);
            jniClient.sendDataCommand(sessionId, GsonHolder.getGson().toJson(commandDataJson));
        } else {
            commandDataJson.setAskUserForCredentials(1);
            jniClient.sendDataCommand(sessionId, GsonHolder.getGson().toJson(commandDataJson));
        }
    }

    /**
     * When session.enabled is set, the command goes out as type 1 with no credentials whatever
     * secure says. Otherwise secure mode sends type 0 with host, user and token as the OS account,
     * password and domain, and non-secure mode sends type 1.
     */
    private void sendSwitchUserCommand(ServerExtra session) {
        SessionMessage.CommandDataJson commandDataJson = new SessionMessage.CommandDataJson();
        commandDataJson.setCommand("switchUser");
        if (session.enabled) {
            commandDataJson.setType(1);
            jniClient.sendDataCommand(sessionId, GsonHolder.getGson().toJson(commandDataJson));
        } else {
            if (session.secure) {
                commandDataJson.setType(0)
                               .setOsAcct(session.host)
                               .setOsPwd(session.user)
                               .setOsDomain(session.token);
            } else {
                commandDataJson.setType(1);
            }
            jniClient.sendDataCommand(sessionId, GsonHolder.getGson().toJson(commandDataJson));
        }
    }

    /**
     * Uses the same secure mapping as the switch-user case: type 0 with credentials, or type 1
     * with none.
     */
    private void sendElevatePrivilegeCommand(ServerExtra session) {
        SessionMessage.CommandDataJson commandDataJson = new SessionMessage.CommandDataJson();
        commandDataJson.setCommand("elevatePrivilege");
        if (session.secure) {
            commandDataJson.setType(0)
                           .setOsAcct(session.host)
                           .setOsPwd(session.user)
                           .setOsDomain(session.token);
        } else {
            commandDataJson.setType(1);
        }
        jniClient.sendDataCommand(sessionId, GsonHolder.getGson().toJson(commandDataJson));
    }

    /**
     * Logs the option and value, then passes both to the native client for this session.
     */
    public final void setOption(ClientService.ServiceOption option, int value) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
        }
        logger.trace("option:{}, value:{}", option, value);
        jniClient.setSessionOption(sessionId, option, value);
    }

    public final void runBenchmark(BenchmarkBean command, int benchmarkPid) {
        if (jniClient == null) {
            logger.warn("JNIClient haven't initialized");
        }
        jniClient.getBenchmark(sessionId, command, benchmarkPid);
    }

    /**
     * A null event is ignored. The queue is unbounded, so put does not wait for space. If the
     * thread is interrupted, the event is dropped and the exception is only logged.
     */
    public final void enqueueDataEvent(SessionMessage dataEvent) {
        if (dataEvent != null) {
            try {
                dataEventQueue.put(dataEvent);
            } catch (InterruptedException e) {
                logger.error("dataEventQueue exception:\n", e);
            }
        }
    }

    /**
     * Same rules as enqueueDataEvent, applied to the command queue.
     */
    public final void enqueueCommand(SessionCmdBean commandEvent) {
        if (commandEvent != null) {
            try {
                commandEventQueue.put(commandEvent);
            } catch (InterruptedException e) {
                logger.error("commandEventQueue exception:\n", e);
            }
        }
    }

    public interface SessionCommandListener {
        void onCommand(SessionMessage.CommandDataJson commandJson);
        void onPrivilegeUpdated(boolean privilegeState);
        void onAutoLogin(int askUserForCredentials);
    }

    public interface SessionCallback {
        void onSessionLogId(long csId);
        void onMultitouch(boolean enabled);
        void onSwitchUser(boolean enabled);
        void onVideoShown();
        void onNoControl(boolean enabled);
    }

    /**
     * A null command returns without calling back. For updatePrivilege, a state of 1 sets locked
     * and any other non-null value clears it. For updateAutoLogin, the value is stored as quality.
     * Each update reports the value read back from viewSettings, and a missing field skips both
     * the update and the callback. The reboot, switchUser and elevatePrivilege commands are passed
     * through unchanged. Unknown commands are ignored.
     */
    public final void handleSessionDataCommand(SessionMessage.CommandDataJson commandJson, SessionCommandListener callback) {
        if (commandJson == null) {
            return;
        }
        logger.trace("onSessionDataCommand commandJson:{}", commandJson.toString());
        switch (commandJson.command) {
            case "updatePrivilege":
                if (commandJson.sosPrivilegeState != null) {
                    viewSettings.setLocked(commandJson.sosPrivilegeState == 1);
                    callback.onPrivilegeUpdated(viewSettings.isLocked());
                }
                break;
            case "updateAutoLogin":
                if (commandJson.askUserForCredentials != null) {
                    viewSettings.setQuality(commandJson.askUserForCredentials);
                    callback.onAutoLogin(viewSettings.getQuality());
                }
                break;
            case "reboot":
            case "switchUser":
            case "elevatePrivilege":
                callback.onCommand(commandJson);
                break;
        }
    }

    /**
     * Each message sets one viewSettings value and calls the listener only when that setter
     * returns true. The value handed to the listener is read back from viewSettings. Messages not
     * listed here are ignored.
     */
    public void dispatchMessage(ClientService.SessionMessage msg_id, Long nativeId, SessionCallback callback) {
        switch (msg_id) {
            case MSG_MULTITOUCH:
                if (viewSettings.setVideoEnabled(true)) {
                    callback.onMultitouch(viewSettings.isVideoEnabled());
                }
                break;
            case MSG_SWITCH_USER:
                if (viewSettings.setAudioEnabled(true)) {
                    callback.onSwitchUser(viewSettings.isBenchmarkEnabled());
                }
                break;
            case MSG_SESSION_LOG_ID:
                // nativeId is stored as the benchmark time and reported as the session log id.
                if (viewSettings.setBenchmarkTime(nativeId)) {
                    callback.onSessionLogId(viewSettings.getBenchmarkTime());
                }
                break;
            case MSG_VIDEO_SHOWUP:
                if (viewSettings.setFullscreen(true)) {
                    callback.onVideoShown();
                }
                break;
            case MSG_NO_CONTROL:
                if (viewSettings.setInputEnabled(true)) {
                    callback.onNoControl(viewSettings.isInputEnabled());
                }
                break;
        }
    }

    public String getServerName() {
        return clientState.getHostName();
    }

    public void setServerName(String serverName) {
        clientState.setHostName(serverName);
    }

    public String getClientName() {
        return clientState.getUserName();
    }

    public void setClientName(String userName) {
        clientState.setUserName(userName);
    }

    public String getSessionKey() {
        return clientState.getPassword();
    }

    public void setSessionKey(String password) {
        clientState.setPassword(password);
    }

    public void setSessionToken(String token) {
        clientState.setToken(token);
    }

    public void setSessionData(byte[] data) {
        clientState.setPayload(data);
    }

    public int getSessionFlag() {
        return sessionFlag;
    }

    public void setSessionFlag(int flag) {
        this.sessionFlag = flag;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Returns the live object, not a copy, so changes made through it show up in the name and key
     * getters above.
     */
    public ConnectInfo getClientState() {
        return clientState;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setCallback(SessionTimeLimit callback) {
        this.callback = callback;
    }

    public SessionTimeLimit getCallback() {
        return callback;
    }

    /**
     * Hiding viewSettings makes sendMouse and sendKeyEvent drop their events.
     */
    public void setViewOnly(boolean state) {
        logger.info("Session change viewOnly mode to {}", state ? "On" : "Off");
        this.viewSettings.setHidden(state);
    }

    /**
     * Records the paused flag first, then stops or starts native audio to match.
     */
    public void setMuteAudio(boolean isMute) {
        logger.info("Session change muteAudio mode to {}", isMute ? "Mute" : "Unmute");
        this.viewSettings.setPaused(isMute);
        if (isMute) {
            stopAudio();
        } else {
            startAudio();
        }
    }

    /**
     * Collects constructor inputs for a subclass's build. Every setter returns this so calls can
     * be chained. Fields left unset keep Java defaults, except status, which starts as INITILIZED.
     */
    abstract static class Builder {
        long sessionId;
        SESSION_TYPE sessionType;
        String deviceId;
        String subDeviceId;
        String clientId;
        ServerBean server;
        ServerInfoBean serverInfo;
        long timeout;
        JNILib2 jniClient;
        SessionRecord netListener;
        ConnectRecord config;
        ClipboardController sslConfig;
        SessionStatus status = SessionStatus.STATUS_SESSION_INITILIZED;
        boolean autoConnect;
        private boolean viewOnly;


        public Builder setSessionId(long sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setSessionType(SESSION_TYPE sessionType) {
            this.sessionType = sessionType;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setSubDeviceId(String subDeviceId) {
            this.subDeviceId = subDeviceId;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setStatus(SessionStatus status) {
            this.status = status;
            return this;
        }

        public Builder setServer(ServerBean server) {
            this.server = server;
            return this;
        }

        public Builder setServerInfo(ServerInfoBean serverInfo) {
            this.serverInfo = serverInfo;
            return this;
        }

        public Builder setJniClient(JNILib2 jniClient) {
            this.jniClient = jniClient;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setSessionRecord(SessionRecord netListener) {
            this.netListener = netListener;
            return this;
        }

        public Builder setConnectRecord(ConnectRecord config) {
            this.config = config;
            return this;
        }

        public Builder setSslConfig(ClipboardController sslConfig) {
            this.sslConfig = sslConfig;
            return this;
        }

        /**
         * Each subclass decides how the collected fields become a Session.
         */
        public abstract Session build();

        public Builder setViewOnly(boolean viewOnly) {
            this.viewOnly = viewOnly;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }
    }

}
