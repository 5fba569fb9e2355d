/*
 * Base class for retry policies that counts attempts against a fixed maximum. Subclasses compute
 * nextDelay from getRetryCount and getMaxRetries, and reset sets the count back to zero.
 */
package com.galsario.remote.utils.retry;

import java.io.Serializable;

import com.galsario.remote.utils.retry.api.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRetryPolicy implements RetryPolicy, Serializable {

    private final Logger logger = LoggerFactory.getLogger("ST-WS");

    private final long maxRetries;

    private long retryCount;

    protected AbstractRetryPolicy(long maxRetries) {
        this.maxRetries = maxRetries;
    }

    protected final long getMaxRetries() {
        return maxRetries;
    }

    protected final long getRetryCount() {
        return retryCount;
    }

    @Override
    public void reset() {
        retryCount = 0;
    }

    @Override
    public final long incrementRetryCount() {
        // With maxRetries 3, successive calls return 1, 2 and 3; the fourth leaves the count at 4
        // and throws until reset.
        retryCount++;
        if (retryCount > maxRetries) {
            throw new IllegalStateException("Had reach the Maximum number of retries");
        }
        return retryCount;
    }

}
