/*
 * Contract for scheduling retries, stopping or resetting them, and notifying a listener on each
 * retry.
 */
package com.galsario.remote.utils.retry.api;

public interface RetryAgent {
    long scheduleRetry();
    void stop();
    void reset();

    interface RetryListener {
        void onRetry(long retryCount);
    }

    void setListener(RetryListener listener);
}
