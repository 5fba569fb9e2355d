/*
 * Retries within a time window built through TimeRetryPolicyBuilder. The first nextDelay returns
 * initialDelay and starts the window. Later calls return a random delay from minDelay to maxDelay
 * inclusive. Calls stop with -1 once more than timeout ms have passed or the count reaches the
 * maximum. For example, with initial 0, min 1000, max 3000, timeout 60000 and max 10, the first
 * call gives 0, later calls give 1000 to 3000, and after 60 s they give -1.
 */
package com.galsario.remote.utils.retry;

import com.galsario.remote.utils.random.RandomUtils;

public class TimeRetryPolicy extends AbstractRetryPolicy {

    private final long timeout;
    private final int minDelay;
    private final int maxDelay;
    private final long initialDelay;

    /**
     * Zero means not started. reset() clears it with the retry count, so the next call starts a
     * new window.
     */
    private long startTime;

    private TimeRetryPolicy(TimeRetryPolicyBuilder builder) {
        super(builder.maxRetries);
        timeout = builder.timeout;
        minDelay = builder.minDelay;
        maxDelay = builder.maxDelay;
        initialDelay = builder.initialDelay;
    }

    @Override
    public void reset() {
        // The count and the window are cleared together, so a reset policy starts a fresh window
        // and count.
        super.reset();
        startTime = 0;
    }

    @Override
    public long nextDelay() {
        // The count limit is checked before the window starts, so a maximum of 0 returns -1 even
        // on the first call.
        if (getRetryCount() >= getMaxRetries()) {
            return -1;
        }

        // The first call starts the timeout window and uses the initial delay
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            return initialDelay;
        }
        long durationTime = System.currentTimeMillis() - startTime;
        // Uses strictly greater, so a timeout left at 0 still allows a random delay within the
        // same millisecond.
        if (durationTime > timeout) {
            return -1;
        }
        return RandomUtils.randomInt(minDelay, maxDelay);
    }

    public static class TimeRetryPolicyBuilder {
        private long timeout;

        private int minDelay;
        private int maxDelay;
        private long initialDelay;

        /**
         * Builder fields default to 0, and a maximum of 0 makes every nextDelay return -1.
         */
        private long maxRetries;

        public TimeRetryPolicyBuilder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public TimeRetryPolicyBuilder setMinDelay(int minDelay) {
            this.minDelay = minDelay;
            return this;
        }

        public TimeRetryPolicyBuilder setMaxDelay(int maxDelay) {
            this.maxDelay = maxDelay;
            return this;
        }

        public TimeRetryPolicyBuilder setInitialDelay(int initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }

        public TimeRetryPolicyBuilder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public TimeRetryPolicy build() {
            return new TimeRetryPolicy(this);
        }
    }

}
