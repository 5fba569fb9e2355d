/*
 * Immutable snapshot of the streamer server: status, retry count, timeout, port and address. A
 * mutable builder collects the values and build copies them. The builder's only setters change the
 * status, so the other fields keep its defaults of zero or null.
 */
package com.galsario.remote.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamerState {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Streamer");

    public final ClientService.ServerStatus state;
    public final int retryCount;
    public final int timeoutMs;
    public final int port;
    public final String address;

    private StreamerState(StreamerStateBuilder b) {
        this.state = b.state;
        this.retryCount = b.retryCount;
        this.timeoutMs = b.timeoutMs;
        this.port = b.port;
        this.address = b.address;
    }

    /**
     * The default snapshot is UNDEFINED with zeroed fields and no address.
     */
    public StreamerState() {
        this.state = ClientService.ServerStatus.STATUS_SERVER_UNDEFINED;
        this.address = null;
        this.retryCount = 0;
        this.timeoutMs = 0;
        this.port = 0;
    }

    /**
     * UNDEFINED counts as stopped, together with STOP and QUIT; STARTING and STOPPING count as
     * neither stopped nor started.
     */
    public boolean isStopped() {
        return state == ClientService.ServerStatus.STATUS_SERVER_STOP
                || state == ClientService.ServerStatus.STATUS_SERVER_UNDEFINED
                || state == ClientService.ServerStatus.STATUS_SERVER_QUIT;
    }

    public boolean isStarted() {
        return state == ClientService.ServerStatus.STATUS_SERVER_STARTED;
    }

    public static class StreamerStateBuilder {
        private ClientService.ServerStatus state;
        private String address;
        private int retryCount;
        private int timeoutMs;
        private int port;

        public StreamerStateBuilder() {
            this.state = ClientService.ServerStatus.STATUS_SERVER_UNDEFINED;
            this.retryCount = 0;
        }

        /**
         * Logs only when the status actually changes.
         */
        public void setState(ClientService.ServerStatus s) {
            if (this.state != s) {
                this.state = s;
                LOG.trace("service state:{}", this.state);
            }
        }

        public void setStopped() {
            setState(ClientService.ServerStatus.STATUS_SERVER_STOP);
        }

        public void setStopping() {
            setState(ClientService.ServerStatus.STATUS_SERVER_STOPPING);
        }

        public void setStarted() {
            setState(ClientService.ServerStatus.STATUS_SERVER_STARTED);
        }

        public void setStarting() {
            setState(ClientService.ServerStatus.STATUS_SERVER_STARTING);
        }

        public void setQuit(){
            setState(ClientService.ServerStatus.STATUS_SERVER_QUIT);
        }

        /**
         * Copies the current values, so the builder can keep changing for later snapshots without
         * affecting this one.
         */
        public StreamerState build() {
            return new StreamerState(this);
        }
    }
}
