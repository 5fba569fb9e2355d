/*
 * Holds the connection settings for a WebSocket client: the server URI, three identity values sent
 * as handshake headers, timeouts, request path and query, and ping interval. Values are collected
 * on the nested Builder and copied once by the private constructor, which also validates them. A
 * built instance therefore always has a non-null server URI, authorization, device UUID and user
 * agent. Callers read the values back through the getters, and getHeaders turns the identity
 * values into the header list that NettyWebSocketClient adds to its handshake request.
 */
package com.galsario.remote.websocket;

import java.net.URI;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketContext {
    private final Logger logger = LoggerFactory.getLogger("ST-WS");

    private URI serverUri;
    private String authorization;
    private String deviceUuid;
    /**
     * Builder values always replace these initializers, and the builder starts from the same
     * defaults, so a timeout never set on the builder stays at 15 s.
     */
    private int connectTimeout = 15 * 1000;
    private int readTimeout = 15 * 1000;
    private String requestPath;
    private String requestQuery;
    private long pingInterval;
    private String userAgent;
    private boolean trustAll;
    private String protocol;

    /**
     * Copies every builder field before checking anything, so validation runs on the copied
     * values. When several required values are null, the first one in the order server URI,
     * authorization, device UUID, user agent sets the exception message. A null builder fails
     * before any field is read.
     */
    private WebSocketContext(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("WebSocketContext should not be NULL");
        }

        authorization = builder.authorization;
        connectTimeout = builder.connectTimeout;
        deviceUuid = builder.deviceUuid;
        requestQuery = builder.requestQuery;
        requestPath = builder.requestPath;
        pingInterval = builder.pingInterval;
        readTimeout = builder.readTimeout;
        serverUri = builder.serverUri;
        userAgent = builder.userAgent;
        trustAll = builder.trustAll;
        protocol = builder.protocol;

        if (serverUri == null) {
            throw new IllegalArgumentException("WebSocketContext \"ServerURI\" should not be NULL");
        }

        if (authorization == null) {
            throw new IllegalArgumentException("WebSocketContext \"Authorization\" should not be NULL");
        }

        if (deviceUuid == null) {
            throw new IllegalArgumentException("WebSocketContext \"DeviceUuid\" should not be NULL");
        }

        if (userAgent == null) {
            throw new IllegalArgumentException("WebSocketContext \"UserAgent\" should not be NULL");
        }
    }

    public URI getServerUri() {
        return serverUri;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public String getRequestQuery() {
        return requestQuery;
    }

    /**
     * Builds a new list on each call, with three entries in a fixed order: User-Agent,
     * X-SP-DevUUID, Authorization. The constructor already rejects null for all three, so each
     * value is sent as given, including an empty string.
     */
    public List<AbstractMap.SimpleEntry<String, String>> getHeaders() {
        List<AbstractMap.SimpleEntry<String, String>> headers = new ArrayList<>();
        headers.add(new AbstractMap.SimpleEntry<>("User-Agent", userAgent == null ? "" : userAgent));
        headers.add(new AbstractMap.SimpleEntry<>("X-SP-DevUUID", deviceUuid == null ? "" : deviceUuid));
        headers.add(new AbstractMap.SimpleEntry<>("Authorization", authorization == null ? "" : authorization));

        return headers;
    }

    /**
     * Mutable collector for the settings; each setter stores its argument and returns the same
     * builder, so calls can be chained. Nothing is validated until build. A builder can be reused,
     * since each build copies its current values into a new context.
     */
    public static final class Builder {
        private URI serverUri;
        private String authorization;
        private String deviceUuid;
        /**
         * Starts at 15 s (15 * 1000 ms), the same as the context's own default.
         */
        private int connectTimeout = 15 * 1000;
        private int readTimeout = 15 * 1000;
        private String requestPath;
        private String requestQuery;
        private long pingInterval;
        private String userAgent;
        private boolean trustAll;
        private String protocol;

        public Builder() {
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setAuthorization(String authorization) {
            this.authorization = authorization;
            return this;
        }

        public Builder setDeviceUuid(String deviceUuid) {
            this.deviceUuid = deviceUuid;
            return this;
        }

        public Builder setServerUri(URI serverUri) {
            this.serverUri = serverUri;
            return this;
        }

        /**
         * Milliseconds. NettyWebSocketClient uses this value both as the TCP connect timeout and
         * as the WebSocket handshake timeout. No range check is made here.
         */
        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setRequestPath(String requestPath) {
            this.requestPath = requestPath;
            return this;
        }

        public Builder setRequestQuery(String requestQuery) {
            this.requestQuery = requestQuery;
            return this;
        }

        public Builder setPingInterval(long pingInterval) {
            this.pingInterval = pingInterval;
            return this;
        }

        /**
         * Each call returns a new context. An IllegalArgumentException here means a required
         * setter was not called, or was given null.
         */
        public WebSocketContext build() {
            return new WebSocketContext(this);
        }
    }
}
