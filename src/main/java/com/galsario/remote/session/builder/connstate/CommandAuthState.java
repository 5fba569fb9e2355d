/*
 * Runs the command-relay authentication step of session building. It derives an auth key for the
 * target from the supplied pair, asks the native helper to authenticate the command, and on a
 * success ack parses relay details from the returned JSON to repoint the target server bean at a
 * relay or at the gateway. connect drives the whole flow and ends with stop(true) or stop(false),
 * setting a SessionBuilderError on the context first when it fails. The tracking hooks fill the
 * shared ConnectRecord, and cancel stops the native exchange while a run is active.
 */
package com.galsario.remote.session.builder.connstate;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.galsario.remote.bean.RelayInfoBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.builder.CommandRelayHelperJni;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.Tracker;
import com.galsario.remote.tracking.TrackingContext;
import com.galsario.fulong.task.AuthTask;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.HostUtils;
import com.galsario.remote.utils.SessionAuth;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandAuthState extends ConnState {
    private final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");
    private final String commandType;
    private final String commandString;
    /**
     * The first element is used as the spid and the second as the password when the auth key is
     * built.
     */
    private final Pair<String, String> authPair;

    private AuthTask task;
    /**
     * One native helper serves the whole life of this state: connect starts and stops it, cancel
     * stops it, and trackError reads its last native error.
     */
    private final CommandRelayHelperJni relayHelper = new CommandRelayHelperJni();

    public CommandAuthState(ConnStateListener listener, String commandType, String commandString, Pair<String, String> authPair) {
        super(listener);
        this.commandType = commandType;
        this.commandString = commandString;
        this.authPair = authPair;

        // Only the type and the command string are validated; a null in either makes construction
        // fail, so the state is never built without a command to relay.
        if (commandType == null || commandString == null) {
            throw new IllegalArgumentException("IllegalArgument type or command string for command relay");
        }
    }

    @Override
    protected void trackInfo(ConnectRecord record, ServerBean serverBean) {
        log.trace("");
        long duration = getConnectDuration();
        // This step's duration is added to the Delay2 value already in the record instead of
        // replacing it, so repeated runs on the same record accumulate.
        record.setDelay2(String.valueOf(record.getDelay2() + duration));
        if (TextUtils.isEmpty(record.getEndTime())) {
            record.setLoadPath(Long.toString(getStartTime()));
        }
        record.setEndpoint(Long.toString(getEndTime()));
        record.setErrorCode(ConnectRecord.PhaseType.PHASE_CMDRELAY);

        record.setConnectionType(TrackingContext.ConnectionType.CONN_TYPE_MULTI_RELAY);
    }

    @Override
    protected void trackSuccess(ConnectRecord record, ServerBean serverBean) {

    }

    @Override
    protected void trackError(ConnectRecord record, SessionBuilder.SessionBuilderError error) {
        log.trace("");
        // Cancellation, ERROR_NONE and null are not failures worth reporting, so nothing is sent
        // for them.
        if (error == null || SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL == error ||
                SessionBuilder.SessionBuilderError.ERROR_NONE == error) {
            log.trace("ConnStateDoCommandAuth skip tracking, no match error type:{}", error);
            return;
        }

        // Only errors that carry a tracking result code are reported; an error without one is
        // logged and dropped.
        ConnectRecord.ResultCode resultCode = error.resultCode;
        if (resultCode == null) {
            log.warn("ConnStateDoCommandAuth tracking exception: can't get tracking code from {}", error);
            return;
        }

        // send connect record and error info
        record.setType(resultCode);

        // track error data to Tracker
        if (relayHelper.getError() != null) {
            // The native error description is optional detail; if describe throws
            // IllegalArgumentException, the record is still sent without it.
            try {
                record.setResult(relayHelper.getError().describe());
            } catch (IllegalArgumentException ex) {
                log.warn("IllegalArgumentException ex:\n", ex);
            }
        }

        Tracker tracker = new Tracker();
        // The fully qualified name is needed because the imported TrackingContext is a different
        // class, used here only for its connection type enum.
        tracker.track(com.galsario.remote.session.tracking.TrackingContext.getInstance(), record);
    }

    @Override
    public void connect(SessionBuildContext context) {
        log.trace("");
        start(context);
        boolean result = false;
        SessionBuilder.SessionBuilderError error = SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_EXCEPTION;

        // Pre-Hook
        long nCommandSession = context.getBuilderId();
        ServerBean serverBean = context.getServerBean();
        // If multi-session is disabled or the target is not work type 2, this step is not needed,
        // so it ends with success and leaves the server bean untouched.
        if (!context.getSessionOption().getEnableMultiSession() ||
                serverBean.getMacWorkType() != 2) {
            log.info("ConnStateDoCommandAuth target serverbean doesn't support multi-relay");
            stop(context, true);
            return;
        }

        context.getSessionRequest();

        String spid = authPair.first;
        String pwd = authPair.second;
        byte[] key = null;
        try {
            // If building or computing the key throws, key stays null, and that null is still
            // stored on the server bean below.
            SessionAuth.AuthKey.AuthKeyBuilder authKeyBuilder = new SessionAuth.AuthKey.AuthKeyBuilder(serverBean);
            SessionAuth.AuthKey.KeyDigest authKey = authKeyBuilder.withSpid(spid).withPwd(pwd).withSalt(null).build();
            key = authKey.computeKey();

        } catch (Exception e) {
            log.error("Generate CommandAuth exception:\n", e);
        }

        // Set Key to Mac
        serverBean.setMacAuthKey(key);

        // Do CommandAuth
        CommandRelayHelperJni.AckResult ackResult = null;
        try {
            // startCommandAuth waits and can be interrupted; on interrupt the native side is
            // stopped, the thread's interrupt flag is restored, and ackResult stays null so the
            // failure branch below runs.
            ackResult = relayHelper.startCommandAuth(nCommandSession, serverBean, commandType, commandString);
        } catch (InterruptedException e) {
            log.error("ConnstateDoCommandAuth exception:\n", e);
            relayHelper.stopCommandAuth();
            Thread.currentThread().interrupt();
        }

        // CommandAuth Ack Code Handler
        boolean relayExist = false;
        RelayInfoBean.RelayInfo relayInfo = null;

        // A missing ack means the exchange failed. The error becomes ERROR_AUTH_PROXY instead of
        // ERROR_SESSION_CONNECT_FAILED only when the native error is
        // BUILDER_ERROR_SOCKET_PROXY_AUTH_FAILED.
        if (ackResult == null) {
            error = SessionBuilder.SessionBuilderError.ERROR_SESSION_CONNECT_FAILED;

            SessionBuilder.NativeErrorSet errorSet = relayHelper.getError();
            if (errorSet != null) {
                if (SessionBuilder.BuilderError.BUILDER_ERROR_SOCKET_PROXY_AUTH_FAILED == errorSet.error) {
                    log.warn("proxy auth failed");
                    error = SessionBuilder.SessionBuilderError.ERROR_AUTH_PROXY;
                }
            }
        } else if (ackResult.code == 0) {
            // Code 0 is the only success code. Its payload is read as a C string and must parse
            // into a RelayInfo with a non-null relay_info; otherwise the default
            // ERROR_CONNECT_BUILDER_EXCEPTION is reported.
            String jsonData = ByteUtils.bytesToCString(ackResult.data);

            // Parser Json
            try {
                log.trace("raw relay json str received, length:{}", jsonData != null ? jsonData.length() : 0);
                relayInfo = new Gson().fromJson(jsonData, RelayInfoBean.RelayInfo.class);
                log.info("Got new relay info from CmdRelay for remote:{}", relayInfo);
            } catch (Exception e) {
                log.error("ConnStateDoCommandAuth Parser Relay json str exception:\n", e);
            }
            if (relayInfo == null || relayInfo.relay_info == null) {
                //unexpected case
                error = SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_EXCEPTION;
            } else {
                // relay information received
                relayExist = true;
            }
        } else{
            // get SessionBuilderError
            switch (ackResult.code) {
                // Code 1 maps to an auth failure; -1 and every other nonzero code map to a connect
                // failure.
                case 1:
                    error = SessionBuilder.SessionBuilderError.ERROR_AUTH_FAILED;
                    break;
                case -1:
                default:
                    error = SessionBuilder.SessionBuilderError.ERROR_SESSION_CONNECT_FAILED;
                    break;
            }
        }

        // Post Hook
        relayHelper.stopCommandAuth();
        // This branch runs only after a parsed, non-null relay_info, so relayInfo is safe to
        // dereference here.
        if (relayExist) {
            // update serverBean
            serverBean.setMacRelayKey(relayInfo.relay_info.relay_key_src);

            // With gateway relay enabled, the host and port come from the client's configured
            // server URL rather than from the relay info; only the relay key is taken from the
            // ack.
            if (context.getSessionOption().getEnableGatewayRelay()) {
                URL url = context.getSettings().getClient().getServerUrl();
                log.trace("commandRelay URL:{}", url);
                if (url != null) {
                    try {
                        // Set host & ip if url is not null.
                        serverBean.setMacIP(null);
                        serverBean.setMacIP(url.getHost());
                    } catch (IllegalArgumentException ex) {
                        log.error("Exception:\n", ex);
                    }

                    serverBean.setMacAddr(url.getHost());
                    // URL.getPort returns -1 when the URL names no port, so the protocol default
                    // is used; for example, an https URL without a port gives 443.
                    serverBean.setMacPort(-1 == url.getPort() ? url.getDefaultPort() : url.getPort());
                } else {
                    log.warn("Url NullPointerException");
                }
            } else {
                // Without gateway relay, the relay's ip_addr, fqdn and port become the connection
                // target. An ip_addr that setMacIP rejects is ignored and may be filled by
                // resolving the fqdn below.
                try {
                    serverBean.setMacIP(null);
                    serverBean.setMacIP(relayInfo.relay_info.ip_addr);
                } catch (IllegalArgumentException ex) {

                }
                // A non-empty fqdn replaces the address. It is resolved into the IP only when no
                // IP is set; for example, an empty ip_addr with an fqdn present leaves the IP from
                // HostUtils.resolveHost.
                if (!TextUtils.isEmpty(relayInfo.relay_info.fqdn)) {
                    if (TextUtils.isEmpty(serverBean.getMacIP())) {
                        serverBean.setMacIP(HostUtils.resolveHost(relayInfo.relay_info.fqdn));
                    }
                    serverBean.setMacAddr(relayInfo.relay_info.fqdn);
                }
                serverBean.setMacPort(relayInfo.relay_info.port);
            }

            result = true;
        }

        // The error is stored on the context before stop(false), so it is already in place when
        // the failure is reported.
        if (!result) {
            context.setError(error, null);
            stop(context, false);
        } else {
            stop(context, true);
        }
    }

    @Override
    public void cancel() {
        log.trace("+, isIdle:{}", isIdle());
        // The native exchange is only stopped while a run is in progress; an idle state has
        // nothing to stop.
        if (!isIdle()) {
            if (relayHelper != null) {
                relayHelper.stopCommandAuth();
            }
            if (task != null) {
                task.cancel();
            }
        }
        log.trace("-");
    }

    @Override
    public String getStateName() {
        return "ConnStateDoCommandAuth";
    }
}
