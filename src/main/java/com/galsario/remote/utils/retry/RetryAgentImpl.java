/*
 * Schedules retries on a Handler by asking a RetryPolicy for each delay. When a posted retryTask
 * runs, it increments the policy's count and tells the listener. The agent starts in UNINT and
 * accepts scheduleRetry only after reset() moves it to INIT. stop() works only from STARTED and
 * leaves STOPPED, which again needs a reset. The public state-changing methods are synchronized,
 * and the listener is volatile because it is set without the lock and read on the handler thread.
 */
package com.galsario.remote.utils.retry;

import android.os.Handler;

import com.galsario.remote.utils.retry.api.RetryAgent;
import com.galsario.remote.utils.retry.api.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryAgentImpl implements RetryAgent {
    private final Logger   logger = LoggerFactory.getLogger("ST-WS");

    private final Handler  handler;
    private final RetryPolicy retryPolicy;

    public enum RetryState {
        UNINT,
        INIT,
        STARTED,
        STOPPED,
    }

    private RetryState state = RetryState.UNINT;

    private volatile RetryListener listener;

    /**
     * Increments before notifying, so the listener sees 1 on the first retry.
     */
    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            long retryCount = retryPolicy.incrementRetryCount();
            if (listener != null) {
                listener.onRetry(retryCount);
            }
        }
    };

    public RetryAgentImpl(Handler handler, RetryPolicy retryPolicy) {
        this.handler = handler;
        this.retryPolicy = retryPolicy;
    }

    private void setState(RetryState s) {
        if (state != s) {
            state = s;
            logger.trace("--> status:{}", state);
        }
    }

    @Override
    public synchronized long scheduleRetry() {
        // Refuses to schedule before the first reset or after stop, returning -1 as if the policy
        // had given up.
        if (RetryState.STOPPED == state || RetryState.UNINT == state) {
            logger.warn("RetryAgent IllegalState:{}", state);
            return -1L;
        }

        // Any pending retry is removed first, so at most one is ever posted and a repeat call
        // replaces it.
        handler.removeCallbacks(retryTask);

        long delay = retryPolicy.nextDelay();
        // -1 means the policy gives up: nothing is posted, but the state still becomes STARTED and
        // -1 is returned to the caller.
        if (-1 != delay) {
            handler.postDelayed(retryTask, delay);
            logger.info("RetryAgent delay {} ms to reconnect", delay);
        }
        setState(RetryState.STARTED);
        return delay;
    }

    @Override
    public synchronized void stop() {
        // Stopping from INIT, UNINT or STOPPED is only logged and changes nothing.
        if (state != RetryState.STARTED) {
            logger.warn(" RetryAgent has't started yet, status:{}, skip stop", state);
            return;
        }
        handler.removeCallbacks(retryTask);
        setState(RetryState.STOPPED);
    }

    @Override
    public synchronized void reset() {
        logger.trace("");
        // Allowed from any state; it cancels a pending retry and clears the policy's count, so the
        // next scheduleRetry starts over.
        handler.removeCallbacks(retryTask);
        retryPolicy.reset();
        setState(RetryState.INIT);
    }

    @Override
    public void setListener(RetryListener listener) {
        this.listener = listener;
    }
}
