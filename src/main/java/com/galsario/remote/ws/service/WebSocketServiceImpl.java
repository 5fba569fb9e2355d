/*
 * Runs one WebSocket session on an Android Looper and keeps it connected. start() and stop() drive
 * a service state, while the client listener tracks connection status and the last error and asks
 * the retry agent for delayed reconnects. Each reconnect rebuilds the connection context from the
 * option builder, so options set with setOption apply to the next attempt. Incoming JSON text is
 * parsed into a WsMessage, and its commands are relayed to the registered MessageListener. A ping
 * interval from the server is applied to the session.
 */
package com.galsario.remote.ws.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.AbstractMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.utils.retry.api.RetryAgent;
import com.galsario.remote.utils.retry.api.RetryPolicy;
import com.galsario.remote.utils.retry.RetryAgentImpl;
import com.galsario.remote.websocket.WebSocketContext;
import com.galsario.remote.address.AddressParser;
import com.galsario.remote.websocket.base.netty.NettyWebSocketClient;
import com.galsario.remote.ws.client.WsClientListener;
import com.galsario.remote.ws.client.WsMessageListener;
import com.galsario.remote.ws.control.WsControl;
import com.galsario.remote.ws.message.Commands;
import com.galsario.remote.ws.message.WsMessage;

public class WebSocketServiceImpl implements Handler.Callback, WebSocketService {
    private final Logger logger = LoggerFactory.getLogger("ST-WS");

    /**
     * Decides what happens when the retry budget runs out: only RETRY_DROP makes the give-up path
     * call MessageListener.onClosed.
     */
    private enum RetryMode {
        RETRY_NONE, /* none retry policy*/
        RETRY_INIT_CONNECTION, /* init connection */
        RETRY_DROP, /* drop connection */
    }

    /**
     * setRetryMode is the only writer; it is called when a link that had reached CONNECTED starts
     * disconnecting with a retryable error.
     */
    private RetryMode retryMode = RetryMode.RETRY_INIT_CONNECTION; /* 重试模式 */

    private final WsMessageListener wsListener = new WsMessageListener() {
        @Override
        public void onOpen() {

        }

        @Override
        public void onMessage(String message) {
            try {
                Gson gson = new Gson();
                WsMessage wsMessage = gson.fromJson(message, WsMessage.class);

                if (wsMessage != null) {
                    logger.trace("message:{}", wsMessage.getMessages());

                    Commands commands = wsMessage.getCommands();
                    // Each command field is checked on its own, so one message can fire several
                    // callbacks; a missing boolean flag reads as false through the Commands
                    // getters.
                    if (commands != null) {
                        /* relay ping pong */
                        Long pingPong = commands.getPingPong();
                        if (pingPong != null) {
                            // The interval goes through setOption, so it is stored for future
                            // contexts and also pushed to the live session.
                            sendPingPong(pingPong);
                        }

                        /* relay force logoff */
                        if (commands.isForceLogoff() && messageListener != null) {
                            messageListener.onMessage(wsMessage.getMessages());
                        }

                        /* relay update policy */
                        if (commands.isUpdatePolicy() && messageListener != null) {
                            messageListener.onClosed();
                        }

                        /* relay upload log */
                        if (commands.isUploadLog() && messageListener != null) {
                            messageListener.onOpen();
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                logger.error("WebSocketService JsonSyntaxException:\n", e);
            } catch (Exception e) {
                logger.error("WebSocketService fromJson Exception:\n", e);
            }
        }

        @Override
        public void onClosed() {
        }
    };

    private final WsClientListener wsClientListener = new WsClientListener() {
        @Override
        public void onStatusChanged(WsClientListener.ConnectStatus connectStatus) {
            // The previous status is read before setWsStatus overwrites it, so the DISCONNECTING
            // case can tell whether the link had been up.
            ConnectStatus lastConnectStatus = getStatus();
            boolean dirty = setWsStatus(connectStatus);
            // setWsStatus returns false when the status repeats, for example DISCONNECTED twice in
            // a row, so each transition schedules at most one retry.
            if (!dirty) {
                /* filter the unexpected duplicate status */
                return;
            }

            switch (connectStatus) {
                case DISCONNECTING:
                    // If a connection that had reached CONNECTED goes down with a retryable error,
                    // the mode switches to RETRY_DROP and the retry count is reset, giving the
                    // drop a full budget of its own. A failure while still connecting keeps the
                    // current mode and count.
                    if (wsError != null && isRetryable(wsError)) {
                        /* update retry mode */
                        if (ConnectStatus.CONNECTED == lastConnectStatus) {
                            setRetryMode(RetryMode.RETRY_DROP);
                            retryController.reset(); /* reset retry count to init value */
                        }
                    }
                    break;

                case DISCONNECTED:
                    if (wsError != null && isRetryable(wsError)) {
                        /* schedule retry */
                        long delayMillis = retryController.scheduleRetry();
                        if (-1L == delayMillis) {
                            logger.warn("WebSocketService give up the retry due to have reach the Maximum number of retries");
                            // Only a dropped link that had been working reports onClosed; an
                            // initial connection that never succeeded just logs the warning.
                            if (RetryMode.RETRY_DROP == retryMode) {
                                logger.info("WebSocketService retry policy to renew websocket server info");
                                if (messageListener != null) {
                                    messageListener.onClosed();
                                }
                            }
                        }
                    }
                    break;

                case CONNECTED:
                    /* the starting period eventually success */
                    retryController.stop();
                    break;
            }
        }

        @Override
        public void onError(ConnectError connectError) {
            // This only records the error. It takes effect when the next DISCONNECTING or
            // DISCONNECTED status is handled, and it stays set until another error replaces it.
            setWsError(connectError);
        }
    };

    private final WsControl session;
    private final Handler handler;
    private final RetryAgent retryController;
    /**
     * Mutable builder holding the latest options; each start() and each retry builds a new
     * WebSocketContext from it.
     */
    private final WebSocketContext.Builder options;
    /**
     * The context most recently passed to session.connect; start() compares its server URI with
     * the new one to decide whether to restart.
     */
    private volatile WebSocketContext config;
    private volatile MessageListener messageListener;
    private volatile StatusListener statusListener;

    /**
     * Null until the first setState call, so the state guards in start() and stop() match none of
     * their cases before then.
     */
    private ServiceState state;
    private WsClientListener.ConnectStatus wsStatus;
    private WsClientListener.ConnectError wsError;

    /**
     * Every error except CONNECT_ERR_CANCEL and CONNECT_ERR_NONE counts as retryable; for example,
     * CONNECT_ERR_AUTH and CONNECT_ERR_TIMEOUT both return true.
     */
    private static boolean isRetryable(WsClientListener.ConnectError connectError) {
        switch (connectError) {
            case CONNECT_ERR_CANCEL:
            case CONNECT_ERR_NONE:
                return false;
        }

        return true;
    }

    private void setState(ServiceState newState) {
        // The status listener is notified only on an actual change, so setting the same state
        // again is silent.
        if (state != newState) {
            state = newState;
            logger.trace("--> WS service status:{}", newState);

            if (statusListener != null) {
                statusListener.onServiceState(newState);
            }
        }
    }

    /* true: changed, false: not changed */
    private boolean setWsStatus(WsClientListener.ConnectStatus newStatus) {
        boolean dirty = false;
        if (wsStatus != newStatus) {
            wsStatus = newStatus;
            logger.trace("--> WebSocket status:{}", newStatus);
            dirty = true;

            if (statusListener != null) {
                statusListener.onWsStatus(newStatus);
            }
        }
        return dirty;
    }

    public WsClientListener.ConnectStatus getStatus() {
        return wsStatus;
    }

    private void setRetryMode(RetryMode retryMode) {
        if (this.retryMode != retryMode) {
            this.retryMode = retryMode;
            logger.trace("--> WebSocket retry mode:{}", retryMode);
        }
    }

    private boolean setWsError(WsClientListener.ConnectError newError) {
        boolean dirty = false;
        if (wsError != newError) {
            wsError = newError;
            logger.trace("--> WebSocket error:{}", newError);
            dirty = true;
        }
        return dirty;
    }

    private WebSocketContext setConfig(WebSocketContext wsContext) {
        // Stores and returns the context, so a connect() call can record the context it used in
        // one expression.
        this.config = wsContext;
        return this.config;
    }

    public WebSocketServiceImpl(Looper looper, RetryPolicy retryPolicy) {
        // The Handler bound to the given Looper is handed to the retry agent together with the
        // policy.
        handler = new Handler(looper, this);
        session = new NettyWebSocketClient();
        options = new WebSocketContext.Builder();
        retryController = new RetryAgentImpl(handler, retryPolicy);

        retryController.setListener(new RetryAgent.RetryListener() {
            @Override
            public void onRetry(long count) {
                logger.trace("retry count:{}", count);
                if (statusListener != null) {
                    statusListener.onRetry(count);
                }
                // Each retry builds a new context from the current options, so options changed
                // after start(), such as a new address or ping interval, apply to this attempt.
                session.connect(setConfig(options.build()));
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves every Message to the Handler's own handleMessage; this class
        // handles none itself.
        return false;
    }

    private void sendPingPong(long interval) {
        setOption(ServiceOption.OPTION_PING_PONG, interval);
    }

    @Override
    public synchronized void start() {
        logger.trace("");
        WebSocketContext newContext = options.build();

        // With no previous config or a changed server URI, a running service is stopped and then
        // started again. With the same URI, a running service is left alone; for example, calling
        // start() twice with an unchanged address makes the second call return at the skip branch.
        if (config == null || !config.getServerUri().equals(newContext.getServerUri())) {
            if (ServiceState.STARTING == state || ServiceState.STARTED == state) {
                logger.info("WebSocketService already in start, disconnect the previous one immediately, status:{}",
                        state);
                // Calling stop() from inside start() works because both methods lock the same
                // object, and Java monitors are reentrant.
                stop();
            }
        } else if (ServiceState.STARTING == state || ServiceState.STARTED == state) {
            logger.info("WebSocketService already in start, skip, status:{}", state);
            return;
        }

        setState(ServiceState.STARTING);
        // The retry count goes back to its initial value before the first connection attempt.
        retryController.reset();

        /* open websocket */
        session.open(wsListener, wsClientListener);
        // open() has received both listeners before connect() starts the attempt.
        session.connect(setConfig(newContext));

        // STARTED is set right after connect() returns and does not depend on the connection
        // status, which is reported separately through onWsStatus.
        setState(ServiceState.STARTED);
    }

    @Override
    public synchronized void stop() {
        logger.trace("");
        if (ServiceState.STOPPING == state || ServiceState.STOPPED == state || ServiceState.IDLE == state) {
            logger.info("WebSocketService already in stop or idle, skip, status:{}", state);
            return;
        }

        setState(ServiceState.STOPPING);

        // The retry agent is stopped before the session is disconnected, so no retry is left
        // scheduled for the torn-down session.
        retryController.stop();
        session.disconnect(true);

        /* notify the internal state */
        setState(ServiceState.STOPPED);
    }

    @Override
    public synchronized void setOption(ServiceOption key, Object value) {
        // Values are cast without checks, so each key needs the type noted on ServiceOption. A
        // wrong type throws ClassCastException, and a null timeout throws NullPointerException on
        // unboxing.
        switch (key) {
            case OPTION_ADDRESS:
                String uri = (String) value;
                // The address string goes through AddressParser with WSS passed as the scheme.
                options.setServerUri(AddressParser.toUri(uri, AddressParser.Scheme.WSS));
                break;

            case OPTION_USER_AGENT:
                options.setUserAgent((String) value);
                break;

            case OPTION_DEVICE_UUID:
                options.setDeviceUuid((String) value);
                break;

            case OPTION_AUTHORIZATION:
                options.setAuthorization((String) value);
                break;

            case OPTION_PING_PONG:
                options.setPingInterval((Long) value);
                session.setPingPong((Long) value);
                break;

            case OPTION_PROXY_AUTH:
                // The entry key becomes the request path and the entry value becomes the request
                // query.
                AbstractMap.SimpleEntry<String, String> pair = (AbstractMap.SimpleEntry<String, String>) value;
                options.setRequestPath((String) pair.getKey());
                options.setRequestQuery((String) pair.getValue());
                break;

            case OPTION_CONNECTION_TIMEOUT:
                // A cast from Object to int requires an Integer, so passing a Long here throws.
                options.setConnectTimeout((int) value);
                break;

            case OPTION_READ_TIMEOUT:
                options.setReadTimeout((int) value);
                break;

            default:
                logger.warn("WebSocketService Unknown key:{}", key);
        }
    }

    @Override
    public synchronized void setListener(MessageListener messageListener, StatusListener statusListener) {
        // Only one pair of listeners is held, and a later call replaces the earlier pair; the
        // volatile fields let callbacks on other threads see the latest pair.
        this.messageListener = messageListener;
        this.statusListener = statusListener;
    }

    @Override
    public synchronized void removeListener(MessageListener messageListener, StatusListener statusListener) {
        this.messageListener = null;
        this.statusListener = null;
    }
}
