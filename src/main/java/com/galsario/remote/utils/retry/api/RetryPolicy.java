/*
 * Contract for retry policies: count attempts, reset, and give the next delay.
 */
package com.galsario.remote.utils.retry.api;

public interface RetryPolicy {
    void reset();
    long incrementRetryCount();
    long nextDelay();
}
