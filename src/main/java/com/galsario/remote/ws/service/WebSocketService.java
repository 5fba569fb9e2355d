package com.galsario.remote.ws.service;

import com.galsario.remote.ws.client.WsClientListener;

/**
 * Websocket service
 */
public interface WebSocketService {
    enum ServiceState {
        IDLE,
        STARTING, /* start method calling */
        STARTED, /* after start method calling */
        STOPPING, /* stop method calling */
        STOPPED, /* after stop method calling */
    }

    /**
     * setOption casts the value without checks, so it must have the noted type or a
     * ClassCastException follows.
     */
    enum ServiceOption {
        OPTION_ADDRESS, /* string */
        OPTION_USER_AGENT, /* string */
        OPTION_DEVICE_UUID, /* string */
        OPTION_AUTHORIZATION, /* string*/
        OPTION_PING_PONG, /* long */
        OPTION_PROXY_AUTH, /* SimpleEntry<String, String>*/
        /**
         * Integer values are unboxed, so null throws instead of clearing the option.
         */
        OPTION_CONNECTION_TIMEOUT, /* int */
        OPTION_READ_TIMEOUT /* int */
    }

    interface MessageListener {
        void onMessage(String message);

        void onOpen();

        void onClosed();
    }

    interface StatusListener {
        void onServiceState(ServiceState serviceState);

        void onWsStatus(WsClientListener.ConnectStatus connectStatus);

        /**
         * Called before each reconnect attempt with the count supplied by the retry agent.
         */
        void onRetry(long count);
    }

    void start();

    void stop();

    void setOption(ServiceOption key, Object value);

    void setListener(MessageListener messageListener, StatusListener statusListener);

    void removeListener(MessageListener messageListener, StatusListener statusListener);
}
