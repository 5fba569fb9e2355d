/*
 * Control surface of one WebSocket session. open() takes the message and status listeners,
 * connect() starts a connection from a WebSocketContext, setPingPong changes the keepalive
 * interval, and disconnect() closes the session.
 */
package com.galsario.remote.ws.control;

import com.galsario.remote.websocket.WebSocketContext;
import com.galsario.remote.ws.client.WsClientListener;
import com.galsario.remote.ws.client.WsMessageListener;

public interface WsControl {
    boolean connect(WebSocketContext config);

    // setup keepalive frequency
    void setPingPong(long pingInterval);

    void open(WsMessageListener messageListener, WsClientListener statusListener);

    void disconnect(boolean cancel);
}
