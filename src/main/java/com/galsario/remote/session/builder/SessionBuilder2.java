/*
 * Builds a remote session by running a chain of connection steps (ConnState objects) one after
 * another on a private worker HandlerThread. start() begins with an InitState. Each finished step
 * reports back through onStopped, and the matching handleX method chooses the next step from the
 * server bean and the SessionConfig flags. A failed step goes to pause(), which either schedules a
 * retry through a RetryAgent or parks the builder in PAUSE. When the auth step succeeds, the
 * subclass's createSession builds the Session and the status becomes READY, which wakes any thread
 * blocked in getSession. Status, errors and the current step are shared across threads under the
 * builder's own monitor, and stop() tears the worker down and resets them.
 */
package com.galsario.remote.session.builder;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.remote.ApiClientProvider;
import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.clipboard.ClipboardController;
import com.galsario.remote.service.ServiceListener;
import com.galsario.remote.session.builder.connstate.CommandAuthState;
import com.galsario.remote.session.builder.connstate.ConnState;
import com.galsario.remote.session.builder.connstate.ConnStateDoAuth;
import com.galsario.remote.session.builder.connstate.SessionBuildContext;
import com.galsario.remote.session.builder.connstate.ConnStateSecurityCheck;
import com.galsario.remote.session.builder.connstate.ConnStateShareToken;
import com.galsario.remote.session.builder.connstate.HandshakeState;
import com.galsario.remote.session.builder.connstate.InitState;
import com.galsario.remote.session.builder.connstate.RelayCheckState;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.utils.retry.api.RetryAgent;
import com.galsario.remote.utils.retry.RetryAgentImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base for session builders: a subclass supplies createSession and a concrete Builder,
 * while this class receives onStartCheck and onStopped from every ConnState it dispatches.
 */
public abstract class SessionBuilder2 implements ConnState.ConnStateListener, SessionBuilder {
    private static Logger log = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * Candidate servers for the connection. The list is replaced as a whole only when its contents
     * differ, and it is cleared when the builder stops.
     */
    private final List<ServerBean> serverList = new ArrayList<>();

    /**
     * Created fresh in each successful start(), quit and joined in stop(). Every ConnStateTask
     * runs on this thread.
     */
    private HandlerThread workerThread;
    /**
     * Bound to the worker looper. The retry agents also receive it, so their callbacks run on the
     * worker as well.
     */
    private Handler handler;

    private final Session.SESSION_TYPE sessionType;
    private final SessionCallback listener;
    private final ServiceListener service;
    private final SessionConfig builderOption;
    private final ClientInfoBean clientInfo;
    private final Context context;
    private final ApiClientProvider fulongContext;
    private final JNILib2 jniClient;
    /**
     * Built in the constructor from the session type alone. stop() turns its gateway relay flag
     * off again.
     */
    private final SessionConnectOption connectOption;
    /**
     * Tracking record whose type string comes from the builder's retryCount via SessionTypeCodes.
     */
    private final ConnectRecord networkConfig;

    private final long id;
    /**
     * Handed to the steps through the host's getPort().
     */
    private final int connectMode;

    private final String userName;
    private final String userToken;

    // states
    private Long pendingId;
    /**
     * Created in start() with onDelayedRetry when the retry option is on, otherwise created lazily
     * by pause() with onDelayedPause. Once it exists, later pauses reuse the same agent and
     * listener.
     */
    private RetryAgent delayedTask;

    /**
     * Set once a failed auth returns ack 15. From then on, any retryable error counts as
     * recoverable even when the retry option is off.
     */
    private boolean waitingRemoteUpdate;
    /**
     * Extra state reported through buildResult, for example WAIT_REMOTE_UPDATE_PRIVILEGE while
     * waiting on a remote privilege update.
     */
    private SessionExtraState pendingState = SessionExtraState.NONE;

    /**
     * Limits taken from the share-token step. They are attached to the Session created after auth
     * and may be null.
     */
    private SessionTimeLimit sessionControl;

    /**
     * Keeps keys in first-insertion order. Putting an existing key again updates its value but not
     * its position.
     */
    private final LinkedHashMap<BuilderMessage, Long> eventTimes = new LinkedHashMap<>();

    /**
     * Written only through setStatus under the monitor. getSession waits on the monitor until this
     * leaves the in-progress phases.
     */
    private SessionPhase mStatus;
    private String deviceId;
    /**
     * Once set to ERROR_CONNECT_BUILDER_CANCEL, setError ignores new errors until reset() or
     * stop() clears the field directly.
     */
    private SessionBuilderError error;
    private String errorStr;
    private Integer authAck;
    private ServerBean serverBean;
    private ServerInfoBean serverInfo;
    /**
     * The step currently being run. resume() dispatches it again, and stop() cancels it unless it
     * reports connected.
     */
    private ConnState connState;
    private ClipboardController authConfig;
    private Session session;

    /**
     * View of this builder handed to every step's connect(). It reads the live fields, so a step
     * sees the latest serverBean clone and options.
     */
    private final SessionBuildContext connStateHost = new SessionBuildContext() {
        public long getId() {
            return id;
        }

        @Override
        public ConnectRecord getTracking() {
            return SessionBuilder2.this.networkConfig;
        }

        @Override
        public ServerBean getServerBean() {
            return serverBean;
        }

        @Override
        public int getPort() {
            return connectMode;
        }

        @Override
        public ApiClientProvider getSettings() {
            return fulongContext;
        }

        @Override
        public SessionConfig getSessionRequest() {
            return builderOption;
        }

        @Override
        public SessionConnectOption getSessionOption() {
            return connectOption;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public ClientInfoBean getClientInfo() {
            return clientInfo;
        }

        @Override
        public void setServerList(List<ServerBean> serverList) {
            SessionBuilder2.this.setServerList(serverList);
        }

        @Override
        public void setServerBean(ServerBean serverBean) {
            SessionBuilder2.this.setServerBean(serverBean);
        }

        @Override
        public SessionBuilderError getErrorType() {
            return error;
        }

        @Override
        public Pair<String, String> getCredentials() {
            // A new Pair is built on every call from the fixed user name and token.
            return new Pair<>(userName, userToken);
        }

        @Override
        public void setError(SessionBuilderError error, String errorStr) {
            SessionBuilder2.this.setError(error, errorStr);
        }

        @Override
        public void setAuthResult(Integer authAck) {
            SessionBuilder2.this.setAuthAck(authAck);
        }

        @Override
        public void setServerInfo(ServerInfoBean serverInfo) {
            SessionBuilder2.this.serverInfo = serverInfo;
        }

        @Override
        public boolean isSkipTracking() {
            // Mirrors the retry option and gives false when there is no option. The constructor
            // already rejects a null option.
            return builderOption == null ? false : builderOption.retry;
        }

        @Override
        public long getBuilderId() {
            return id;
        }
    };

    /**
     * Copies every builder field first, then validates them, throwing IllegalArgumentException on
     * the first null required input. setServerBean runs before validation and fills deviceId from
     * the bean's uuid when the builder gave none.
     */
    protected SessionBuilder2(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgument builder");
        }
        // init
        id = builder.id;
        connectMode = builder.connectMode;
        sessionType = builder.sessionType;
        jniClient = builder.jniClient;
        listener = builder.listener;
        serverBean = builder.serverBean;
        service = builder.service;
        builderOption = builder.builderOption;
        context = builder.context;
        fulongContext = builder.fulongContext;
        deviceId = builder.deviceId;
        clientInfo = builder.clientInfo;
        authConfig = builder.clipboardController;
        userName = builder.userName;
        userToken = builder.userToken;

        setServerBean(builder.serverBean);

        // validation
        if (sessionType == null) {
            throw new IllegalArgumentException("IllegalArgument, SessionType should not be null");
        }
        if (jniClient == null) {
            throw new IllegalArgumentException("IllegalArgument, JniClient should not be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("IllegalArgument, BuilderListener should not be null");
        }
        if (serverBean == null) {
            throw new IllegalArgumentException("IllegalArgument, ServerBean should not be null");
        }
        if (builderOption == null) {
            throw new IllegalArgumentException("IllegalArgument, BuilderOption should not be null");
        }
        if (clientInfo == null) {
            throw new IllegalArgumentException("IllegalArgument, ClientInfo should not be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("IllegalArgument, Context should not be null");
        }
        if (fulongContext == null) {
            throw new IllegalArgumentException("IllegalArgument, FulongContextHolder should not be null");
        }
        if (userName == null || userToken == null) {
            throw new IllegalArgumentException("IllegalArgument, userInfo should not be null");
        }

        // The builder's retryCount is used only here, to name the tracking type.
        networkConfig = new ConnectRecord()
                .setSrsType(SessionTypeCodes.typeToString(builder.retryCount));

        connectOption = new SessionConnectOption.SessionConnectOptionBuilder()
                .setSessionType(sessionType)
                .build();

        setServerList(builder.serverList);
        // mStatus starts out null, so INIT counts as a change: the listener receives
        // onSessionStateChanged with INIT while the object is still being constructed.
        setStatus(SessionPhase.INIT);
    }

    /**
     * A cancel is sticky. After ERROR_CONNECT_BUILDER_CANCEL, a later
     * setError(ERROR_HANDSHAKE_FAILED, …) changes nothing until the error field is cleared.
     */
    protected final void setError(SessionBuilderError error, String errorStr) {
        if(SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL==this.error)
            return;

        // Stores and logs only when the error or its text differs from what is already held.
        if (this.error != error || this.errorStr != errorStr) {
            log.trace("error --> {}:({})", error, errorStr);
            this.error = error;
            this.errorStr = errorStr;
        }
    }

    /**
     * The status changes under the monitor, and notifyAll there wakes getSession waiters. The
     * listener call sits after the block, but callers such as start(), retry() and stop() already
     * hold the monitor when they call this.
     */
    private void setStatus(SessionPhase state) {
        boolean notify = false;
        synchronized (this) {
            if (mStatus != state) {
                mStatus = state;
                log.info("[SessionBuilder]<{}> --> [{}]", id, state);
                notify = true;

                this.notifyAll();
            }
        }
        // Reads the field once so the null check and the call use the same object. setReady is
        // called on every invocation, even when the status did not change.
        Session session = this.session;
        if (session != null) {
            session.setReady(builderOption.retry);
        }

        if (notify && listener != null) {
            // Passes a fresh buildResult snapshot, so the listener sees the errors, auth ack and
            // session as of this change.
            listener.onSessionStateChanged(id, mStatus, buildResult());
        }
    }

    private void setAuthAck(Integer ack) {
        if (authAck != ack) {
            authAck = ack;
            log.trace("authAck --> {}", ack);
        }
    }

    /**
     * Synchronized so that stop() and onAuthResult observe a consistent current step. It returns
     * the value now stored.
     */
    private synchronized ConnState setConnState(ConnState connState) {
        if (this.connState != connState) {
            log.info("[SessionBuilder]<ConnState><{}> --> {}", id, connState != null ? connState.getStateName() : null);
            this.connState = connState;
        }
        return this.connState;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * deviceId is filled only while it is empty, so the first bean's uuid sticks. When
     * handleShareToken later picks another server, the device id stays unchanged.
     */
    private void setServerBean(ServerBean serverBean) {
        // do a copy
        this.serverBean = (ServerBean) serverBean.clone();

        if (TextUtils.isEmpty(deviceId)) {
            setDeviceId(serverBean.getUuid());
        }
    }

    private void setSession(Session session) {
        this.session = session;
    }

    public final SessionConnectOption getConnectOption() {
        return connectOption;
    }

    public final void setPendingId(Long id) {
        pendingId = id;
    }

    /**
     * A null argument clears the list, and an equal list leaves it untouched. Returns this so
     * calls can be chained.
     */
    private SessionBuilder2 setServerList(List<ServerBean> serverList) {
        if (serverList == null) {
            this.serverList.clear();
        } else {
            if (!this.serverList.equals(serverList)) {
                this.serverList.clear();
                this.serverList.addAll(serverList);
            }
        }
        return this;
    }

    /**
     * Returns the internal list itself, so the caller sees every later replacement or clearing.
     */
    public final List<ServerBean> getServerList() {
        return serverList;
    }

    public final ConnectRecord getNetworkConfig() {
        return networkConfig;
    }

    protected final JNILib2 getJniClient() {
        return jniClient;
    }

    protected final ClipboardController getAuthConfig() {
        return authConfig;
    }

    public final ServerInfoBean getServerInfo() {
        return serverInfo;
    }

    public final boolean isRetryEnabled(){
        return (builderOption == null) ? false:builderOption.retry;
    }

    @Override
    public final void putEventTime(SessionBuilder.BuilderMessage key, Long value) {
        eventTimes.put(key, value);
    }
    @Override
    public final LinkedHashMap<SessionBuilder.BuilderMessage, Long> getEventTimes() {
        return eventTimes;
    }

    /// SessionBuilder APIs
    @Override
    public final void start() {
        log.trace("+");
        boolean runFast = true;
        synchronized (this) {
            if (SessionPhase.INIT != mStatus) {
                setError(SessionBuilderError.ERROR_CONNECT_BUILDER_BUSY, null);
                log.trace("-");
                return;
            }

            // The status must be STARTED before anything is dispatched, because post and
            // ConnStateTask drop work in any status other than STARTED or RESUME.
            setStatus(SessionPhase.STARTED);
            setPendingId(null);

            workerThread = new HandlerThread("BuilderConnecting");
            workerThread.start();

            handler = new Handler(workerThread.getLooper());

            if (null != builderOption && builderOption.retry) {
                delayedTask = new RetryAgentImpl(handler, ConnectConfigFactory.create(builderOption.retryPolicyType));
                delayedTask.setListener(this::onDelayedRetry);
                delayedTask.reset();
                // Schedules the first attempt through the agent instead of connecting at once. The
                // agent's listener then goes through retry(), which needs STARTED or RESUME.
                delayedTask.scheduleRetry();
                runFast = false;
            }
        }
        if (runFast) {
            // Dispatched after the monitor is released. Because start() runs on the caller's
            // thread, this is posted to the worker.
            dispatchConnState(new InitState(this));
        }
        log.trace("-");
    }

    /**
     * startAt is not used; every delayed retry restarts the chain from InitState.
     */
    private void onDelayedRetry(long startAt) {
        retry();
    }

    @Override
    public final void stop(boolean reset) {
        log.trace("+");
        synchronized (this) {
            log.trace("obtain lock");
            if (SessionPhase.INIT == mStatus ||
                    SessionPhase.STOPPED == mStatus ||
                    SessionPhase.STOPPING == mStatus ||
                    SessionPhase.FINISH == mStatus) {
                log.info("[SessionBuilder]<{}>, already idle or in stopping, mId");
                if (reset) {
                    setError(SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
                    setSession(null);
                }
                log.trace("-");
                return;
            }

            // Clears the error fields directly, bypassing setError's cancel rule, so an earlier
            // cancel does not block the new one. When reset is false, the error is left empty.
            errorStr = null;
            error = null;
            // Drops every callback and message still queued on the worker handler, including
            // posted ConnStateTasks.
            handler.removeCallbacksAndMessages(null);

            if (reset) {
                setError(SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
                setSession(null);
            }

            // STOPPING must be set before the worker is quit so that post and ConnStateTask refuse
            // any further work.
            setStatus(SessionPhase.STOPPING);

            workerThread.quit();
            // quit() stops the looper after the current message. interrupt() sets the flag that
            // post and ConnStateTask check before running.
            workerThread.interrupt();
            log.info("[SessionBuilder]<{}>, interrupted", id);
        }

        // Cancel runs outside the monitor so the worker can finish its current state and let join
        // return. A state that already succeeded is not cancelled: its session now belongs to the
        // service.
        ConnState connState = this.connState;
        if (connState != null && !connState.isConnected()) {
            connState.cancel();
        }

        try {
            log.info("[SessionBuilder]<{}>, joining +", id);
            // Waits for the worker to leave its current step and exit the quit looper.
            workerThread.join();
        } catch (InterruptedException e) {
            log.warn("[SessionBuilder]<{}>, stop exception:\n", id, e);
            workerThread.interrupt();
        } finally {
            log.info("[SessionBuilder]<{}>, joining -", id);
            // Runs even when the join is interrupted, so per-run state is always cleared and the
            // final status is always set.
            synchronized (this) {
                reset();
                connectOption.setEnableGatewayRelay(false);
                eventTimes.clear();
                setConnState(null);
                setServerList(null);
                // Neither STOPPED nor FINISH is a waiting status, so any getSession caller
                // returns.
                setStatus(reset ? SessionPhase.STOPPED : SessionPhase.FINISH);
            }
        }
        log.trace("-");
    }

    /**
     * Only acts in STARTED or RESUME. It clears the auth ack and errors, moves to RESUME and
     * restarts the whole chain from a new InitState. Both retry-agent listeners call it.
     */
    public void retry() {
        synchronized (this) {
            log.trace("");
            if (mStatus != SessionPhase.STARTED &&
                    mStatus != SessionPhase.RESUME) {
                log.warn("[SessionBuilder]<{}>, retry illegal builder status:{}", id, mStatus);
                return;
            }

            reset();
            setStatus(SessionPhase.RESUME);
        }

        dispatchConnState(new InitState(this));
    }

    /**
     * Called when a step fails. If the failure is recoverable and the agent schedules a retry, the
     * status stays STARTED or RESUME so the retry can dispatch. Otherwise the status becomes
     * PAUSE, and only resume() continues from there.
     */
    public final synchronized void pause() {
        log.trace("");
        if (SessionPhase.STARTED != mStatus &&
                SessionPhase.RESUME != mStatus) {
            log.warn("[SessionBuilder]<{}>, pause illegal builder status:{}", id, mStatus);
            return;
        }

        boolean scheduled = false;

        // recoverable failure
        if (isRecoverableFailure(buildResult())) {
            if (delayedTask == null) {
                // Uses retry policy type 2 from ConnectConfigFactory when start() did not already
                // create an agent.
                delayedTask = new RetryAgentImpl(handler, ConnectConfigFactory.create(2));
                delayedTask.setListener(this::onDelayedPause);
                delayedTask.reset();
            }

            long time = delayedTask.scheduleRetry();
            // A return of -1 means no retry was scheduled, so the builder falls through to PAUSE.
            if (time != -1) {
                scheduled = true;
            }
        }
        if (!scheduled) {
            setStatus(SessionPhase.PAUSE);
        }

    }

    private void onDelayedPause(long startAt) {
        retry();
    }

    /**
     * Checks run in order. Example: ERROR_AUTH_FAILED with ack 15 sets waitingRemoteUpdate and
     * WAIT_REMOTE_UPDATE_PRIVILEGE and returns true even with retry off; a later
     * ERROR_HANDSHAKE_FAILED is then recoverable through the first check. With retry on, any
     * retryable error, or an auth failure whose ack is null or 2, is also recoverable.
     */
    private boolean isRecoverableFailure(SessionBuilderResult result) {
        SessionBuilderError error = result.error;
        if (error == null) {
            return false;
        }
        if (waitingRemoteUpdate && isRetryableError(error)) {
            return true;
        }

        if (error == SessionBuilderError.ERROR_AUTH_FAILED && result.authAck != null && 15 == result.authAck) {
            waitingRemoteUpdate = true;
            pendingState = SessionExtraState.WAIT_REMOTE_UPDATE_PRIVILEGE;
            return true;
        }
        if (this.builderOption.retry) {
            if (isRetryableError(error)) {
                return true;
            }
            if (error == SessionBuilderError.ERROR_AUTH_FAILED && result.authAck == null) {
                log.warn("[SessionBuilder]<{}>, onBuilderFailed ERROR_AUTH_FAILED authAck NPE", id);
                return true;
            }
            if (error == SessionBuilderError.ERROR_AUTH_FAILED && result.authAck == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Six errors count as retryable. Every other error value falls out of the switch as false.
     */
    private boolean isRetryableError(SessionBuilderError error) {
        switch (error) {
            //Retry
            case ERROR_CONNECT_BUILDER_BUSY:
            case ERROR_FULONG_TIMEOUT:
            case ERROR_FULONG_NOT_ALLOWED:
            case ERROR_SESSION_CONNECT_FAILED:
            case ERROR_CONNECT_BUILDER_EXCEPTION:
            case ERROR_HANDSHAKE_FAILED:
                return true;
        }
        return false;
    }

    @Override
    public final void resume() {
        synchronized (this) {
            log.trace("");
            if (mStatus != SessionPhase.PAUSE) {
                log.warn("[SessionBuilder]<{}>, resume illegal builder status:{}", id, mStatus);
                return;
            }

            reset();
            setStatus(SessionPhase.RESUME);
        }

        // dispatch the current ConnState again
        dispatchConnState(connState);
    }

    @Override
    public void onAuthResult(SessionBuilderState state, BuilderError error, ServerInfoBean serverInfo) {
        ConnState connState = this.connState;
        if (connState != null && connState instanceof ConnStateDoAuth) {
            ((ConnStateDoAuth) connState).notifyConnectResult(state, error, serverInfo);
        } else {
            log.warn("[SessionBuilder]<{}>, Illegal state, can't find ConnStateDoAuth, mConnState:{}", id, this.connState);
            setError(SessionBuilderError.ERROR_SESSION_CONNECT_FAILED, null);
            pause();
        }
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final SessionPhase getStatus() {
        return mStatus;
    }

    @Override
    public final synchronized Session getSession() throws InterruptedException {
        log.info("[SessionBuilder]<{}>, getSession +", id);
        while (!Thread.currentThread().isInterrupted()) {
            switch (mStatus) {
                case STARTED:
                case PAUSE:
                case RESUME:
                    this.wait();
                    break;
                default:
                    log.info("[SessionBuilder]<{}>, getSession -", id);
                    return session;
            }
        }
        log.info("[SessionBuilder]<{}>, -", id);
        return session;
    }

    @Override
    public final SessionBuilderResult buildResult() {
        return new SessionBuilderResult.Builder()
                .setDeviceId(deviceId)
                .setError(error)
                .setErrorStr(errorStr)
                .setAuthAck(authAck)
                .setServerBean(serverBean)
                .setServerInfo(builderOption)
                .setSession(session)
                .setExtraState(pendingState)
                .build();
    }

    @Override
    public final String getDeviceId() {
        return deviceId;
    }

    @Override
    public final Session.SESSION_TYPE getSessionType() {
        return sessionType;
    }

    @Override
    public final ServerBean getServerBean() {
        return serverBean;
    }

    @Override
    public final SessionConfig getBuilderOption() {
        return builderOption;
    }

    /// Listener from ConnState子類別
    @Override
    public final void onStopped(ConnState connState, boolean success) {
        log.trace("");
        if (connState instanceof InitState) {
            handleInit(connState, success);
        } else if (connState instanceof ConnStateShareToken) {
            handleShareToken(connState, success);
        } else if (connState instanceof ConnStateSecurityCheck) {
            handleSecurityCheck(connState, success);
        } else if (connState instanceof HandshakeState) {
            handleHandshake(connState, success);
        } else if (connState instanceof CommandAuthState) {
            handleCommandAuth(connState, success);
        } else if (connState instanceof ConnStateDoAuth) {
            handleDoAuth(connState, success);
        } else if (connState instanceof RelayCheckState) {
            handleRelayCheck(connState, success);
        } else {
            log.warn("[SessionBuilder]<{}>, Unknown ConnState:{}, result:{}", id, connState, success);
        }
    }

    /// Listener from ConnState子類別
    @Override
    public final boolean onStartCheck(ConnState connState) {
        log.trace("");
        if (connState instanceof InitState) {
            return checkInit(connState);
        } else if (connState instanceof ConnStateShareToken) {
            return checkShareToken(connState);
        } else if (connState instanceof ConnStateSecurityCheck) {
            return checkSecurityCheck(connState);
        } else if (connState instanceof HandshakeState) {
            return checkHandshake(connState);
        } else if (connState instanceof CommandAuthState) {
            return checkCommandAuth(connState);
        } else if (connState instanceof ConnStateDoAuth) {
            return checkDoAuth(connState);
        } else if (connState instanceof RelayCheckState) {
            return checkRelayCheck(connState);
        } else {
            log.warn("[SessionBuilder]<{}>, Unknown ConnState:{}", id, connState);
            return false;
        }
    }

    /**
     * Clears only the auth ack and error fields. pendingState, waitingRemoteUpdate, the session
     * and the current step are kept. Because it sets error to null, it also lifts a sticky cancel.
     */
    private void reset() {
        log.trace("");
        authAck = null;
        error = null;
        errorStr = null;
    }

    @Override
    public String toString() {
        return "SessionBuilder{" +
                "mStatus=" + mStatus +
                ", mErrorStr='" + errorStr + '\'' +
                ", mAckResult=" + authAck +
                ", mId=" + id +
                ", mType=" + sessionType +
                ", mDeviceId='" + deviceId + '\'' +
                ", mSession=" + session +
                '}';
    }

    /// Convenience APIs
    private synchronized void post(Runnable runner) {
        if (SessionPhase.STARTED != mStatus &&
                SessionPhase.RESUME != mStatus) {
            log.warn("[SessionBuilder]<{}>, Running handler had interrupted", id);
            return;
        }
        if (workerThread.isInterrupted()) {
            log.warn("[SessionBuilder]<{}>, Running looper executor had interrupted", id);
            return;
        }
        handler.post(runner);
    }

    /**
     * Runs one step on the worker. The status is rechecked because stop() may have run since the
     * task was queued. connect() is called outside the monitor so that stop() can take the lock
     * and cancel the step.
     */
    private final class ConnStateTask implements Runnable {
        private final ConnState connState;

        public ConnStateTask(ConnState connState) {
            this.connState = connState;
        }

        @Override
        public void run() {
            if (this.connState == null) {
                log.warn("[SessionBuilder]<{}>, empty ConnState", id);
                return;
            }
            synchronized (SessionBuilder2.this) {
                if (SessionPhase.STARTED != mStatus &&
                        SessionPhase.RESUME != mStatus) {
                    log.warn("[SessionBuilder]<{}>, Running handler had interrupted", id);
                    return;
                }
                if (workerThread.isInterrupted()) {
                    log.warn("[SessionBuilder]<{}>, Running looper executor had interrupted", id);
                    return;
                }
            }
            // Made current before connect() so that stop(), resume() and onAuthResult all act on
            // this step.
            ConnState connState = setConnState(this.connState);
            if (connState != null) {
                // Prevents a resume from re-running a step that is still busy or has already
                // connected.
                if (!connState.isConnected() && connState.isIdle()) {
                    connState.connect(connStateHost);
                } else {
                    log.warn("[SessionBuilder]<{}>, ConnState not idle or had already executed successfully", id);
                }
            } else {
                log.warn("[SessionBuilder]<{}>, empty ConnState to run", id);
            }
        }
    }

    /**
     * A null step is ignored. Called from the worker thread, the task runs at once in the same
     * call stack instead of queueing behind other messages; from any other thread it goes through
     * post().
     */
    protected final void dispatchConnState(ConnState connState) {
        if (connState == null) {
            log.warn("[SessionBuilder]<{}>, empty ConnState", id);
            return;
        }
        Runnable connStateTask = new ConnStateTask(connState);
        if (Thread.currentThread() == workerThread) {
            connStateTask.run();
        } else {
            post(connStateTask);
        }
    }

    /**
     * Default start check, which subclasses may override.
     */
    protected boolean checkInit(ConnState connState) {
        return false;
    }

    /**
     * Route after init: a shared token leads to the share-token step using the bean's category;
     * queryRequired leads to the same step with category 4; a required handshake leads to
     * HandshakeState on the current bean alone; work type 2 with showTip leads to RelayCheckState;
     * anything else leads to the security check. Failure pauses.
     */
    protected void handleInit(ConnState connState, boolean success) {
        if (success) {
            ServerBean serverBean = getServerBean();
            SessionConfig option = getBuilderOption();
            if (!TextUtils.isEmpty(serverBean.getSharedToken())) {
                ConnStateShareToken connStateShareToken = new ConnStateShareToken(this);
                connStateShareToken.setCategory(serverBean.getCategory()).setResult(option.sos);
                dispatchConnState(connStateShareToken);
            } else if (option != null && option.queryRequired) {
                ConnStateShareToken connStateShareToken = new ConnStateShareToken(this);
                connStateShareToken.setCategory(4).setResult(option.sos);
                dispatchConnState(connStateShareToken);
            } else if (option != null && option.getHandshakeRequired()) {
                // A one-element list holding only the current bean, so the handshake tries just
                // that server.
                List<ServerBean> serverBeans = new ArrayList<>(Arrays.asList(serverBean));
                dispatchConnState(new HandshakeState(this,serverBeans, option.timeout));
            } else {
                if (2 == serverBean.getMacWorkType()
                        && option != null && option.showTip) {
                    dispatchConnState(new RelayCheckState(this));
                } else {
                    dispatchConnState(new ConnStateSecurityCheck(this));
                }
            }
        } else {
            pause();
        }
    }

    /**
     * Keeps any session limits from the token step. With a handshake required, it hands the token
     * step's server list to HandshakeState. Otherwise it picks the lowest-work-type server, makes
     * a clone of it current, and routes to relay or security check as in handleInit.
     */
    protected void handleShareToken(ConnState connState, boolean success) {
        if (success) {
            ServerBean serverBean = getServerBean();
            SessionConfig option = getBuilderOption();
            ConnStateShareToken connStateShareToken = (ConnStateShareToken) connState;
            FulongServiceTokenJson.SessionControl sessionControl = connStateShareToken.getSessionControl();
            if (null!=sessionControl) {
                this.sessionControl = SessionTimeLimit.fromControl(sessionControl);
            }

            if (option != null && option.getHandshakeRequired()) {
                dispatchConnState(new HandshakeState(this, connStateShareToken.getServerList(), option.timeout));
            } else {
                serverBean = pickBestServer(connStateShareToken.getServerList());
                setServerBean(serverBean);

                if (2 == serverBean.getMacWorkType()
                        && option != null && option.showTip) {
                    dispatchConnState(new RelayCheckState(this));
                } else {
                    dispatchConnState(new ConnStateSecurityCheck(this));
                }
            }
        } else {
            pause();
        }
    }

    protected boolean checkShareToken(ConnState connState) {
        return false;
    }

    /**
     * With multi-session enabled and a server of work type 2, a "newSession" command auth runs
     * before the auth step. Otherwise the auth step runs directly with the user credentials.
     */
    protected void handleSecurityCheck(ConnState connState, boolean success) {
        if (success) {
            ServerBean serverBean = getServerBean();
            SessionConfig option = getBuilderOption();
            if (getConnectOption().getEnableMultiSession() && serverBean.getMacWorkType() == 2) {
                dispatchConnState(new CommandAuthState(this, sessionType.getTypeString(), "newSession", new Pair<>(userName, userToken)));
            } else {
                dispatchConnState(new ConnStateDoAuth(this,jniClient,new Pair<>(userName, userToken)));
            }
        } else {
            pause();
        }
    }

    protected boolean checkSecurityCheck(ConnState connState) {
        return false;
    }

    /**
     * After a successful handshake, routes on the current bean the same way as the last branch of
     * handleInit.
     */
    protected void handleHandshake(ConnState connState, boolean success) {
        if (success) {
            ServerBean serverBean = getServerBean();
            SessionConfig option = getBuilderOption();

            if (2 == serverBean.getMacWorkType()
                    && option != null && option.showTip) {
                dispatchConnState(new RelayCheckState(this));
            } else {
                dispatchConnState(new ConnStateSecurityCheck(this));
            }
        } else {
            pause();
        }
    }

    protected boolean checkHandshake(ConnState connState) {
        return false;
    }

    /**
     * Command auth only precedes the auth step; on success the auth step follows with the same
     * credentials.
     */
    protected void handleCommandAuth(ConnState connState, boolean success) {
        if (success) {
            dispatchConnState(new ConnStateDoAuth(this,jniClient,new Pair<>(userName, userToken)));
        } else {
            pause();
        }
    }

    protected boolean checkCommandAuth(ConnState connState) {
        return false;
    }

    /**
     * Builds the session from the server info that the auth step stored through the host. The
     * session is stored before READY is set, so threads woken in getSession find it.
     */
    protected void handleDoAuth(ConnState connState, boolean success) {
        if (success) {
            ServerBean serverBean = getServerBean();

            Session session = createSession(getServerInfo());
            session.setCallback(sessionControl);
            SessionTimeLimit sos = sessionControl;
            if(sos!=null) {
                log.trace("session_control:{}",sos.initMsg);
            }

            setSession(session);
            setStatus(SessionPhase.READY);
        } else {
            pause();
        }
    }

    /**
     * With a handshake required, dispatches HandshakeState over the builder's whole server list
     * and returns true. Otherwise it returns false.
     */
    protected boolean checkDoAuth(ConnState connState) {
        log.trace("");
        SessionConfig option = getBuilderOption();
        if (option != null && option.getHandshakeRequired()) {
            dispatchConnState(new HandshakeState(this,getServerList(), option.timeout));
            return true;
        }
        return false;
    }

    /**
     * A passed relay check always leads on to the security check.
     */
    protected void handleRelayCheck(ConnState connState, boolean success) {
        if (success) {
            dispatchConnState(new ConnStateSecurityCheck(this));
        } else {
            pause();
        }
    }

    protected boolean checkRelayCheck(ConnState connState) {
        return false;
    }

    /**
     * Returns null for a null or empty list. The strict comparison keeps the first server on ties:
     * work types 3, 1, 1 give the first server with 1.
     */
    public final static ServerBean pickBestServer(List<ServerBean> serverList) {
        ServerBean bestServer = null;
        if (serverList != null && serverList.size() > 0) {
            for (ServerBean server : serverList) {
                // keep the server with the lowest work type
                if (bestServer == null || server.getMacWorkType() < bestServer.getMacWorkType()) {
                    bestServer = server;
                }
            }
        }
        return bestServer;
    }

    /**
     * Sets eight account and display fields on every entry in place from the given server. The
     * list itself must not be null, since it is iterated directly.
     */
    public static void applyServerConfig(List<ServerBean> serverList, ServerBean server) {
        for (ServerBean server2 : serverList) {
            // fill up the other detail
            server2.setAccessKey(server.getAccessKey());
            server2.setResolution(server.getResolution());
            server2.setMacOsAcct(server.getMacOsAcct());
            server2.setMacOsPwd(server.getMacOsPwd());
            server2.setMacOsDomain(server.getMacOsDomain());
            server2.setMacPersonalCode(server.getMacPersonalCode());
            server2.setSharedCredential(server.getSharedCredential());
            server2.setCategory(server.getCategory());
        }
    }

    /**
     * Called once auth has succeeded, with the server info from the auth step. The result must be
     * non-null, because setCallback is called on it right away.
     */
    public abstract Session createSession(ServerInfoBean serverInfo);

    /**
     * Collects the inputs that the SessionBuilder2 constructor copies and validates. A subclass's
     * build() creates the concrete builder.
     */
    public static abstract class Builder {

        private long id;
        private int connectMode;
        private Session.SESSION_TYPE sessionType;
        private JNILib2 jniClient;
        private SessionCallback listener;
        /**
         * May stay unset; the server bean's uuid is then used as the device id.
         */
        private String deviceId;
        private ServerBean serverBean;
        private ServiceListener service;
        private SessionConfig builderOption = null;
        private ClientInfoBean clientInfo;
        private Context context = null;
        private ApiClientProvider fulongContext = null;
        private String userName;
        private String userToken;
        private List<ServerBean> serverList;
        private ClipboardController clipboardController;
        /**
         * Not a retry limit here: it is only turned into the tracking type string.
         */
        private int retryCount;


        public Builder setId(long val) {
            id = val;
            return this;
        }

        public Builder setConnectMode(int val) {
            connectMode = val;
            return this;
        }

        public Builder setSessionType(Session.SESSION_TYPE val) {
            sessionType = val;
            return this;
        }

        public Builder setJniClient(JNILib2 val) {
            jniClient = val;
            return this;
        }

        public Builder setListener(SessionCallback val) {
            listener = val;
            return this;
        }

        public Builder setDeviceId(String val) {
            deviceId = val;
            return this;
        }

        public Builder setServerBean(ServerBean val) {
            serverBean = val;
            return this;
        }

        public Builder setService(ServiceListener val) {
            service = val;
            return this;
        }

        public Builder setClientInfo(ClientInfoBean val) {
            clientInfo = val;
            return this;
        }

        public Builder setBuilderOption(SessionConfig val) {
            builderOption = val;
            return this;
        }

        public Builder setContext(Context val) {
            context = val;
            return this;
        }

        public Builder setFulongContext(ApiClientProvider val) {
            fulongContext = val;
            return this;
        }

        public Builder setClipboardController(ClipboardController val) {
            clipboardController = val;
            return this;
        }

        public Builder setRetryCount(int val) {
            retryCount = val;
            return this;
        }

        /**
         * Both values are required; the constructor rejects a null name or token.
         */
        public Builder setUserInfo(String userName, String userToken) {
            this.userName = userName;
            this.userToken = userToken;
            return this;
        }


        /**
         * Expected to pass this builder to a subclass constructor, which runs the validation
         * above.
         */
        public abstract SessionBuilder build();
    }
}
