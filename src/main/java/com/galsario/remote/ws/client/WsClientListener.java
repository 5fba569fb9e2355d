/*
 * Callback contract for a WebSocket client's lifecycle. onStatusChanged receives each
 * ConnectStatus step, such as CONNECTING, HANDSHAKING, CONNECTED or DISCONNECTED. onError receives
 * a ConnectError naming why a connection failed or ended.
 */
package com.galsario.remote.ws.client;

public interface WsClientListener {
    void onStatusChanged(ConnectStatus status);

    void onError(ConnectError error);

    enum ConnectStatus {
        UNINIT,
        INIT,                   /* inited */
        CONNECTING,
        HANDSHAKING,
        CONNECTED,              /* connected successfully */
        DISCONNECTING,
        DISCONNECTED            /* disconnected */
    }

    enum ConnectError {
        /**
         * CONNECT_ERR_NONE and CONNECT_ERR_CANCEL are the two values the service treats as not
         * retryable; every other value leads to a retry.
         */
        CONNECT_ERR_NONE, /* no error */
        CONNECT_ERR_ILLEGAL_URI, /* Illegal connection URI */
        CONNECT_ERR_ILLEGAL_STATUS, /* Status error */
        CONNECT_ERR_FAILED, /* Connect failed */
        CONNECT_ERR_AUTH, /* Authentication Failed */
        CONNECT_ERR_HOSTNAME_UNVERIFIED,
        CONNECT_ERR_CERT_UNTRUST,
        CONNECT_ERR_SSL_HANDSHAKE, /* SSL handshake failed */
        CONNECT_ERR_OPENING_HANDSHAKE,
        CONNECT_ERR_PROTOCOL,
        CONNECT_ERR_IO,
        CONNECT_ERR_REJECT,
        CONNECT_ERR_TIMEOUT,
        CONNECT_ERR_CLOSED_BY_PEER,
        CONNECT_ERR_PROXY_HANDSHAKE,
        CONNECT_ERR_CANCEL, /* cancel connection */
        CONNECT_ERR_UNKNOWN
    }
}
