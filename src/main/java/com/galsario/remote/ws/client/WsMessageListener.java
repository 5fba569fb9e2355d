/*
 * Callback contract for text and open/close events of a WebSocket session.
 */
package com.galsario.remote.ws.client;

public interface WsMessageListener {
    void onMessage(String message);

    void onOpen();

    void onClosed();
}
