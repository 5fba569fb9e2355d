package com.galsario.remote.idle;

public interface IdleTimer {
    enum State {
        ACTIVE,
        IDLE,      // no activity and the idle time is still less than a threshold
        TIMEOUT
    }

    interface Listener {
        void onActive();
        void onIdle();
        void onTimeout();
    }

    /**
     * timeoutMillis of inactivity leads to IDLE; idleMillis more leads to TIMEOUT.
     */
    void start(long timeoutMillis, long idleMillis);

    void stop();

    void reset();
}
