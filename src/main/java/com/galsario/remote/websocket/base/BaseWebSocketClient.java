/*
 * Shared state and event plumbing for WebSocket clients: it keeps the current connect status, the
 * last error, the context for a connection, and two listeners. Subclasses change status and error
 * through setStatus and setError, which log and notify the status listener only when the value
 * actually changes. The class also acts as a message listener and forwards open, message and close
 * events to the listener a subclass sets; with no listener set, those events are dropped.
 */
package com.galsario.remote.websocket.base;

import com.galsario.remote.websocket.WebSocketContext;
import com.galsario.remote.ws.client.WsClientListener;
import com.galsario.remote.ws.client.WsMessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseWebSocketClient implements WsMessageListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-WS");
    /**
     * Subclasses read this for state checks. Writing it directly would skip both the log line and
     * the status listener call that setStatus makes.
     */
    protected WsClientListener.ConnectStatus status = WsClientListener.ConnectStatus.UNINIT;
    private WsClientListener.ConnectError error = WsClientListener.ConnectError.CONNECT_ERR_NONE;
    private WsMessageListener listener;
    private WsClientListener statusListener;
    private WebSocketContext context;

    protected final void setContext(WebSocketContext context) {
        this.context = context;
    }

    protected final WebSocketContext getContext() {
        return context;
    }

    protected final void setListener(WsMessageListener listener) {
        this.listener = listener;
    }

    protected final void setStatusListener(WsClientListener statusListener) {
        this.statusListener = statusListener;
    }

    protected final void setStatus(WsClientListener.ConnectStatus status) {
        if (this.status != status) {
            this.status = status;
            logger.info("status --> {}", status);
            if (statusListener != null) {
                statusListener.onStatusChanged(status);
            }
        }
    }

    /**
     * Once the error is CONNECT_ERR_CANCEL, any different error is ignored until clearError resets
     * it, so the cancel stays the reported cause. For example, after disconnect(true) sets the
     * cancel error, a later failure callback's error is logged and dropped.
     */
    protected final void setError(WsClientListener.ConnectError error) {
        if (this.error != error) {
            if (WsClientListener.ConnectError.CONNECT_ERR_CANCEL == this.error) {
                logger.info("already canceled the connection, can't overwrite error");
                return;
            }
            this.error = error;
            logger.info("error --> {}", error);
            if (statusListener != null) {
                statusListener.onError(error);
            }
        }
    }

    /**
     * Resets the error without notifying the status listener. connect calls this before each
     * attempt, so an earlier cancel no longer blocks new errors.
     */
    protected final void clearError() {
        logger.trace("");
        this.error = WsClientListener.ConnectError.CONNECT_ERR_NONE;
    }

    @Override
    public void onMessage(String msg) {
        if (listener != null) {
            listener.onMessage(msg);
        }

    }

    @Override
    public void onOpen() {
        if (listener != null) {
            listener.onOpen();
        }

    }

    @Override
    public void onClosed() {
        if (listener != null) {
            listener.onClosed();
        }

    }

}
