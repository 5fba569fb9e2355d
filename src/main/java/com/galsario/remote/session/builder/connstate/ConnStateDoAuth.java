/*
 * Connects and authenticates one remote session through a ConnectorAuthHelper. The first connect
 * builds a MAC auth key from the credentials and the server's access key, applies resolution and
 * elevation options, then opens a session and waits for its result. A later connect, while a
 * session id is still held, only re-authenticates on that session. Both paths store the auth
 * result and server info or an error in the shared context before calling stop. The tracking hooks
 * then fill the connect record from the timing, the server bean and the last ConnectResult. cancel
 * disconnects and clears the session id, the server info and the stored duration, so the next
 * connect starts again with a fresh session.
 */
package com.galsario.remote.session.builder.connstate;

import android.text.TextUtils;
import android.util.Pair;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ResolutionPresets;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.session.builder.ConnectorAuthHelper;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.TrackingContext;
import com.galsario.remote.tracking.Tracker;
import com.galsario.remote.utils.SessionAuth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnStateDoAuth extends ConnState {
    private static final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    private final ConnectorAuthHelper connector;
    /**
     * A null value means no open session; connect uses it to choose between connectSession and
     * authSession.
     */
    private Long sessionId;
    /**
     * Holds the last result read from waitResult; trackInfo and trackError read server info and
     * error details from it.
     */
    private ConnectorAuthHelper.ConnectResult serverInfoResult;
    private final Pair<String, String> credentials;
    /**
     * The duration of the previous run, captured before an auth-only run so that trackInfo can
     * replace it instead of adding it twice.
     */
    private long baseDuration;

    public ConnStateDoAuth(final ConnStateListener listener, final JNILib2 jniLib, Pair<String, String> credentials) {
        super(listener);
        this.connector = new ConnectorAuthHelper(jniLib);
        this.credentials = credentials;
    }

    /**
     * This must run before start in authSession, while getConnectDuration still holds the earlier
     * run's value.
     */
    private void captureDuration() {
        baseDuration = getConnectDuration();
    }

    /**
     * The record's delay2 accumulates time across runs. For example, with a stored delay2 of 500,
     * baseDuration of 300 and a new duration of 200, the result is 500 − 300 + 200 = 400.
     */
    @Override
    protected void trackInfo(ConnectRecord connectRecord, ServerBean bean) {
        logger.trace("");
        long delay2;
        delay2 = connectRecord.getDelay2();
        if (baseDuration > 0) {
            delay2 -= baseDuration;
        }
        delay2 += getConnectDuration();
        connectRecord.setDelay2(String.valueOf(delay2));

        // The start time is written only while no end time exists, so only the first report sets
        // it and later reports just move the end time.
        if (TextUtils.isEmpty(connectRecord.getEndTime())) {
            connectRecord.setStartTime(Long.toString(getStartTime()));
        }
        connectRecord.setEndTime(Long.toString(getEndTime()));

        connectRecord.setErrorCode(ConnectRecord.PhaseType.PHASE_REMOTE);

        ServerInfoBean serverInfoBean = null;
        if (null != serverInfoResult) {
            serverInfoBean = serverInfoResult.serverInfo;
        }

        logger.trace("serverInfo:{}", serverInfoResult);

        // An existing server version is never overwritten. The server bean's version is preferred
        // over the one reported in the server info.
        if (TextUtils.isEmpty(connectRecord.getServerVersion())) {
            if (!TextUtils.isEmpty(bean.getVersion())) {
                connectRecord.setServerVersion(bean.getVersion());
            } else if (null != serverInfoBean) {
                if (!TextUtils.isEmpty(serverInfoBean.versionStr())) {
                    connectRecord.setServerVersion(serverInfoBean.versionStr());
                }
            }
        }

        // A multi-relay connection type already on the record is kept. Otherwise it is taken from
        // the server info, falling back to CONN_TYPE_UNKNOWN when that gives no type.
        if (!TrackingContext.ConnectionType.CONN_TYPE_MULTI_RELAY.getCode().equals(connectRecord.getConnectionType())) {
            if (null != serverInfoBean) {
                Session.ConnectionType connectionType = serverInfoBean.sessionConnType();
                connectRecord.setConnectionType(connectionType != null ? connectionType.getConnType() : TrackingContext.ConnectionType.CONN_TYPE_UNKNOWN);
            }
        }
    }

    /**
     * Cancel, none and null are filtered out here as well, so only real failures produce a tracked
     * record.
     */
    @Override
    protected void trackError(ConnectRecord connectRecord, SessionBuilder.SessionBuilderError errorType) {
        logger.trace("");
        if (null == errorType ||
                SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL == errorType ||
                SessionBuilder.SessionBuilderError.ERROR_NONE == errorType) {
            logger.trace("ConnStateDoAuth skip tracking, no match error type:{}", errorType);
            return;
        }

        final ConnectRecord.ResultCode resultCode = errorType.resultCode;
        if (null == resultCode) {
            // Shoul not meet here
            logger.warn("ConnStateDoAuth tracking exception: can't get tracking code from {}", errorType);
            return;
        }

        connectRecord.setType(resultCode);
        // Any IllegalArgumentException from describe is logged and only the SRS type is dropped;
        // the record is still tracked below.
        if (null != serverInfoResult && null != serverInfoResult.error) {
            try {
                String srsTypeMsg = serverInfoResult.error.describe();
                if(!TextUtils.isEmpty(srsTypeMsg)) {
                    connectRecord.setSrsType(srsTypeMsg);
                }
            } catch (IllegalArgumentException e) {
                logger.warn("IllegalArgumentException ex:\n", e);
            }
        }
        Tracker tracker = new Tracker();
        tracker.track(com.galsario.remote.session.tracking.TrackingContext.getInstance(), connectRecord);
    }

    @Override
    protected void trackSuccess(ConnectRecord connectRecord, ServerBean bean) {
        logger.trace("");
        // delay1 receives the absolute end time of this run, not a duration.
        connectRecord.setDelay1(Long.toString(getEndTime()));
    }

    @Override
    public void connect(SessionBuildContext context) {
        logger.trace("");
        start(context);

        logger.trace("mSessionId:{}", sessionId);

        // start connect & auth
        ServerBean bean = context.getServerBean();
        SessionConfig sessionRequest = context.getSessionRequest();
        String spid = credentials.first;
        String pwd  = credentials.second;

        // If computing the key throws, a null key is stored on the bean and the connect still goes
        // ahead.
        String salt = bean.getAccessKey();
        // file transfer sessions build the auth key without a salt
        if (null != sessionRequest && Session.SESSION_TYPE.FILE_TRANSFER == sessionRequest.sessionType) {
            salt = null;
        }

        byte[] encryptBytes;
        try {
            SessionAuth.AuthKey.KeyDigest authKey = new SessionAuth.AuthKey.AuthKeyBuilder(bean)
                    .withSpid(spid)
                    .withPwd(pwd)
                    .withSalt(salt)
                    .build();

            encryptBytes = authKey.computeKey();
        } catch (Exception e) {
            logger.error("Generate SessionAuth exception:\n", e);
            encryptBytes = null;
        }
        bean.setMacAuthKey(encryptBytes);

        // An interrupt during the delay restores the thread's interrupt flag and cancels with
        // ERROR_CONNECT_BUILDER_CANCEL. setError runs before stop so that tracking and the
        // listener see that error.
        if (null != sessionRequest && sessionRequest.getNeedDelay()) {
            logger.info("ConnStateDoAuth sleep 4000 ms");
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                logger.warn("ConnStateDoAuth delay exception:\n", e);
                Thread.currentThread().interrupt();
                cancel();

                context.setError(SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
                stop(context, false);
                return;
            }
        }

        // No session yet, so resolution and connect options are prepared and a new session is
        // opened; with a held id only authentication is repeated.
        if (sessionId == null) {
            bean.applyBuilder(ServerBean.ResolutionBuilder.fromServerBean(bean)
                    .setContext(context.getContext())
                    .setFixedSize(Session.SESSION_TYPE.CAMERA == sessionRequest.sessionType));

            boolean useClientResolution = ResolutionPresets.Resolution.RESOLUTION_CLIENT_NATIVE.equals(bean.getResolutionType());
            SessionConnectOption connectOption = context.getSessionOption();
            connectOption.setUseClientResolution(useClientResolution);

            // Since && binds tighter than ||, WHA is set for a camera session, or for a desktop
            // session whose server type is 5, and is enabled only when dialogs are disabled.
            if(5 == bean.getMacServerType() && Session.SESSION_TYPE.DESKTOP == sessionRequest.sessionType ||
                    Session.SESSION_TYPE.CAMERA == sessionRequest.sessionType) {
                connectOption.setEnableWHA(!sessionRequest.dialogEnabled);
            }

            // Elevation is requested only when connecting as admin without the client entering the
            // credentials; otherwise it is cleared explicitly, so a reused option object does not
            // keep an old value.
            if (sessionRequest.connectAsAdmin && !sessionRequest.enterCredentialByClient) {
                connectOption.setAskUserToElevate(true);
            } else {
                connectOption.setAskUserToElevate(false);
            }

            connectSession(context, bean, connectOption, context.getClientInfo());
        } else {
            authSession(context, bean, context.getSessionOption(), sessionId);
        }
    }

    private void connectSession(SessionBuildContext context, final ServerBean bean,
                                final SessionConnectOption connectOption, final ClientInfoBean clientInfoBean) {
        logger.trace("+");
        logger.trace("SessionConnectOption:{}", connectOption);
        start(context);
        // Session connect
        boolean done = false;
        ConnectorAuthHelper.ConnectResult connectResult = null;
        SessionBuilder.SessionBuilderError errorType = null;

        // A returned id of 0 means the connect failed. In that case the stored session id becomes
        // null, so a later connect will open a new session rather than authenticate.
        long sessionId = connector.connect(bean, connectOption, context.getBuilderId(), clientInfoBean);
        setSessionId(sessionId != 0 ? sessionId : null);
        if (sessionId == 0) {
            // Don't bother trying to authenticate
            done = false;
            errorType = SessionBuilder.SessionBuilderError.ERROR_SESSION_CONNECT_FAILED;
        } else {
            // An already set interrupt flag skips waitResult, leaving connectResult null. The
            // cancel branch below then replaces the connect-failed error with
            // ERROR_CONNECT_BUILDER_CANCEL.
            boolean isInterrupted = Thread.currentThread().isInterrupted();
            if (!isInterrupted) {
                try {
                    connectResult = connector.waitResult();
                    serverInfoResult = connectResult;
                } catch (InterruptedException e) {
                    logger.trace("connectAndAuth exception:\n", e);
                    isInterrupted = true;
                    // forward interrupted status
                    Thread.currentThread().interrupt();
                }
            }

            if (connectResult == null) {
                done = false;
                errorType = SessionBuilder.SessionBuilderError.ERROR_SESSION_CONNECT_FAILED;
            } else {
                // save Auth result
                context.setAuthResult(connectResult.serverInfo != null ?
                        connectResult.serverInfo.mAuthResult : null);

                if (connectResult.success) {
                    done = true;
                } else {
                    done = false;
                    errorType = mapAuthError(connectResult.serverInfo, connectResult.error.error);
                }
            }

            // cancel disconnects and clears the session id here, so a cancelled attempt is never
            // resumed through authSession.
            if (isInterrupted) {
                errorType = SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL;
                cancel();
            }
        }

        // Exactly one of setServerInfo and setError runs, always before stop, because stop reports
        // using the context's error type.
        if (done) {
            context.setServerInfo(connectResult != null ? connectResult.serverInfo : null);
            stop(context, true);
        } else {
            context.setError(errorType, null);
            stop(context, false);
        }
        logger.trace("-");
    }

    /**
     * This is the path for a session id kept from an earlier connect. It mirrors connectSession's
     * wait, interrupt and result handling, but returns whether authentication succeeded.
     */
    private boolean authSession(SessionBuildContext context, final ServerBean bean,
                                final SessionConnectOption connectOption, Long sessionId) {
        logger.trace("+");
        boolean done = false;
        captureDuration();
        start(context);

        ConnectorAuthHelper.ConnectResult connectResult = null;
        // If no pipe is created, the session is cancelled. When the listener allows a retry, no
        // error or stop is set here and the phase stays started.
        boolean pipeCreated = connector.authenticate(sessionId, bean, connectOption);
        if (pipeCreated) {
            SessionBuilder.SessionBuilderError errorType = null;

            boolean isInterrupted = Thread.currentThread().isInterrupted();
            if (!isInterrupted) {
                try {
                    connectResult = connector.waitResult();
                    serverInfoResult = connectResult;
                } catch (InterruptedException e) {
                    logger.trace("doAuth exception:\n", e);
                    isInterrupted = true;
                    Thread.currentThread().interrupt();
                }
            }

            if (connectResult == null) {
                done = false;
                errorType = SessionBuilder.SessionBuilderError.ERROR_SESSION_CONNECT_FAILED;
            } else {
                context.setAuthResult(connectResult.serverInfo != null ?
                        connectResult.serverInfo.mAuthResult : null);

                if (connectResult.success) {
                    done = true;
                } else {
                    done = false;
                    errorType = mapAuthError(connectResult.serverInfo, connectResult.error.error);
                }
            }

            if (isInterrupted) {
                errorType = SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL;
                cancel();
            }

            if (done) {
                context.setServerInfo(connectResult != null ? connectResult.serverInfo : null);
                stop(context, true);
            } else {
                context.setError(errorType, null);
                stop(context, false);
            }
        } else {
            cancel();
            if (!canRetry()) {
                context.setError(SessionBuilder.SessionBuilderError.ERROR_SESSION_CONNECT_FAILED, null);
                stop(context, false);
            }
        }

        logger.trace("-");
        return done;
    }

    /**
     * Passes a builder state change, its error and any server info on to the connector helper.
     */
    public void notifyConnectResult(SessionBuilder.SessionBuilderState state, SessionBuilder.BuilderError error,
                                    ServerInfoBean serverInfoBean) {
        connector.onStateChanged(state, error, serverInfoBean);
    }

    private void setSessionId(Long newId) {
        logger.trace("setSessionId --> {}", newId);
        this.sessionId = newId;
    }

    /**
     * Passing the current id, which may be null, to disconnect. Clearing the fields afterwards
     * makes the next connect open a fresh session, and keeps tracking from reading a stale result
     * or base duration.
     */
    @Override
    public void cancel() {
        logger.trace("+, isIdle:{}", isIdle());
        connector.disconnect(sessionId);
        sessionId = null;
        serverInfoResult = null;
        baseDuration = 0;

        logger.trace("-");
    }

    @Override
    public String getStateName() {
        return "ConnStateDoAuth";
    }

    /**
     * A null error and any unlisted value both map to ERROR_SESSION_CONNECT_FAILED.
     * BUILDER_ERROR_NONE maps to ERROR_NONE, with only a warning logged.
     */
    static SessionBuilder.SessionBuilderError mapBuilderError(SessionBuilder.BuilderError error) {
        if (null != error) {
            switch (error) {
                case BUILDER_ERROR_NONE:
                    logger.warn("should not meet such case, error:{}", error);
                    return SessionBuilder.SessionBuilderError.ERROR_NONE;
                case BUILDER_ERROR_AUTH:
                    return SessionBuilder.SessionBuilderError.ERROR_AUTH_FAILED;
                case BUILDER_ERROR_SOCKET_PROXY_AUTH_FAILED:
                    return SessionBuilder.SessionBuilderError.ERROR_AUTH_PROXY;
                default:
                    return SessionBuilder.SessionBuilderError.ERROR_SESSION_CONNECT_FAILED;
            }
        }

        return SessionBuilder.SessionBuilderError.ERROR_SESSION_CONNECT_FAILED;
    }

    /**
     * With server info, mAuthResult decides the mapping: 0 defers to the builder error, -1 gives
     * connect failed, and the listed positive codes give auth failed. Any other value, for example
     * 7, falls through to ERROR_AUTH_FAILED. Without server info, only the builder error is used.
     */
    static SessionBuilder.SessionBuilderError mapAuthError(ServerInfoBean serverInfoBean, SessionBuilder.BuilderError error) {
        logger.trace("");
        if (null != serverInfoBean) {
            switch (serverInfoBean.mAuthResult) {
                case 0:
                    SessionBuilder.SessionBuilderError errorType = mapBuilderError(error);
                    if (SessionBuilder.SessionBuilderError.ERROR_NONE == errorType) {
                        // Should not meet such case
                        logger.warn("should not meet such case, ack:{}, error:{}",
                                serverInfoBean.mAuthResult, error);
                    }
                    return errorType;
                case 1:

                    return SessionBuilder.SessionBuilderError.ERROR_AUTH_FAILED;
                case 12:
                    return SessionBuilder.SessionBuilderError.ERROR_AUTH_FAILED;
                case 13:
                    return SessionBuilder.SessionBuilderError.ERROR_AUTH_FAILED;
                case -1:
                    return SessionBuilder.SessionBuilderError.ERROR_SESSION_CONNECT_FAILED;
            }
        } else {
            return mapBuilderError(error);
        }

        return SessionBuilder.SessionBuilderError.ERROR_AUTH_FAILED;
    }
}
