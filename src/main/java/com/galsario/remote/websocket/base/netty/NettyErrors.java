/*
 * Translates network and WebSocket exceptions from Netty and the JDK into the client's
 * ConnectError codes. It also declares the callback interface that a connection uses to report its
 * lifecycle, and a handshake-timeout exception type. mapException is a plain instanceof chain, so
 * the order of its tests decides which code a subclass gets.
 */
package com.galsario.remote.websocket.base.netty;

import static com.galsario.remote.ws.client.WsClientListener.ConnectError.CONNECT_ERR_FAILED;
import static com.galsario.remote.ws.client.WsClientListener.ConnectError.CONNECT_ERR_OPENING_HANDSHAKE;
import static com.galsario.remote.ws.client.WsClientListener.ConnectError.CONNECT_ERR_PROXY_HANDSHAKE;
import static com.galsario.remote.ws.client.WsClientListener.ConnectError.CONNECT_ERR_SSL_HANDSHAKE;
import static com.galsario.remote.ws.client.WsClientListener.ConnectError.CONNECT_ERR_TIMEOUT;
import static com.galsario.remote.ws.client.WsClientListener.ConnectError.CONNECT_ERR_UNKNOWN;

import com.galsario.remote.ws.client.WsClientListener.ConnectError;

import io.netty.channel.ConnectTimeoutException;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.handler.proxy.ProxyConnectException;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.handler.timeout.WriteTimeoutException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

public class NettyErrors {


    /**
     * Returns the first matching branch, so subclasses must be tested before their supertypes.
     * Netty's ConnectTimeoutException and ProxyConnectException both extend ConnectException, so
     * they are checked first: a connect timeout yields CONNECT_ERR_TIMEOUT, not
     * CONNECT_ERR_FAILED.
     */
    public static ConnectError mapException(Throwable throwable) {

        if (throwable instanceof ConnectTimeoutException) {
            return CONNECT_ERR_TIMEOUT;

        } else if (throwable instanceof ProxyConnectException) {
            return CONNECT_ERR_PROXY_HANDSHAKE;

        } else if (throwable instanceof ConnectException) {
            return CONNECT_ERR_FAILED;

        } else if (throwable instanceof NoRouteToHostException) {
            return CONNECT_ERR_FAILED;

        } else if (throwable instanceof SocketException) {
            return CONNECT_ERR_FAILED;

        } else if (throwable instanceof UnknownHostException) {
            return CONNECT_ERR_FAILED;

        } else if (throwable instanceof SSLHandshakeException) {
            return CONNECT_ERR_SSL_HANDSHAKE;

        } else if (throwable instanceof ReadTimeoutException) {
            return CONNECT_ERR_TIMEOUT;

        } else if (throwable instanceof WriteTimeoutException) {
            return CONNECT_ERR_TIMEOUT;

        } else if (throwable instanceof ClientHandshakeTimeoutException) {
            // ClientHandshakeTimeoutException extends WebSocketHandshakeException, so it must come
            // before the next branch or it would map to CONNECT_ERR_OPENING_HANDSHAKE.
            return CONNECT_ERR_TIMEOUT;
        } else if (throwable instanceof WebSocketHandshakeException) {
            return CONNECT_ERR_OPENING_HANDSHAKE;
        } else {
            // Anything else gives CONNECT_ERR_UNKNOWN, including a null throwable, since
            // instanceof is false for null.
            return CONNECT_ERR_UNKNOWN;
        }
    }


    /**
     * Receives connection events from NettyWebSocketHandler: onOpened when the socket connects,
     * onConnected after the WebSocket handshake, and onError for every failure code.
     */
    public interface ConnectionListener {
        void onOpened();

        void onConnected(NettyConnection connection);

        void onPing();

        void onError(ConnectError error);

        void onText(String message);

        void onPong();
    }

    static class ClientHandshakeTimeoutException extends WebSocketHandshakeException {
        /**
         * Passes a null message to the handshake exception.
         */
        protected ClientHandshakeTimeoutException() {
            super(null);
        }
    }
}
