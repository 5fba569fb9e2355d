/*
 * Turns an integer policy constant into a newly built retry policy. create switches on the
 * constant and hands off to one private method per case, each of which configures a builder and
 * returns its product. The time-based cases give delays and a timeout in milliseconds, narrowed to
 * int, plus a retry cap; the graded case adds two grades and a retry cap. No state is kept, so
 * every call builds a fresh policy.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.utils.retry.api.RetryPolicy;
import com.galsario.remote.utils.retry.GradeRetryPolicy;
import com.galsario.remote.utils.retry.TimeRetryPolicy;

import java.util.concurrent.TimeUnit;

public class ConnectConfigFactory {
    public static final int POLICY_DEFAULT = 1;
    public static final int POLICY_FAST = 2;
    public static final int POLICY_ALWAYS = 3;
    public static final int POLICY_GRADE = 4;

    /**
     * Unknown values, for example 0 or 5, match no case and drop out of the switch to return null,
     * so callers must check the result.
     */
    public static RetryPolicy create(int policy) {
        switch (policy) {
            case POLICY_DEFAULT:
                return defaultPolicy();
            case POLICY_FAST:
                return fastPolicy();
            case POLICY_ALWAYS:
                // POLICY_ALWAYS maps to slowPolicy, which has the largest numbers of the
                // time-based cases: a 30000 ms initial delay, a 600000 ms timeout and 120 retries.
                return slowPolicy();
            case POLICY_GRADE:
                return gradePolicy();
        }
        return null;
    }

    private static RetryPolicy defaultPolicy() {
        return new TimeRetryPolicy.TimeRetryPolicyBuilder()
                .setInitialDelay((int) TimeUnit.SECONDS.toMillis(5))
                .setMinDelay((int) TimeUnit.SECONDS.toMillis(8))
                .setMaxDelay((int) TimeUnit.SECONDS.toMillis(15))
                .setTimeout((int) TimeUnit.MINUTES.toMillis(2))
                .setMaxRetries(10)
                .build();
    }

    private static RetryPolicy fastPolicy() {
        return new TimeRetryPolicy.TimeRetryPolicyBuilder()
                .setInitialDelay((int) TimeUnit.SECONDS.toMillis(4))
                .setMinDelay((int) TimeUnit.SECONDS.toMillis(2))
                .setMaxDelay((int) TimeUnit.SECONDS.toMillis(4))
                .setTimeout((int) TimeUnit.MINUTES.toMillis(2))
                .setMaxRetries(10)
                .build();
    }

    private static RetryPolicy slowPolicy() {
        return new TimeRetryPolicy.TimeRetryPolicyBuilder()
                .setInitialDelay((int) TimeUnit.SECONDS.toMillis(3 * 10))
                .setMinDelay((int) TimeUnit.SECONDS.toMillis(8))
                .setMaxDelay((int) TimeUnit.SECONDS.toMillis(15))
                .setTimeout((int) TimeUnit.MINUTES.toMillis(10))
                .setMaxRetries(12 * 10)
                .build();
    }

    /**
     * Each grade is given as a pair of long millisecond values, 5000 and 20000 then 10000 and
     * 30000, without the int narrowing that the time-based builders use.
     */
    private static RetryPolicy gradePolicy() {
        return new GradeRetryPolicy.GradeRetryPolicyBuilder()
                .addGrade(TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(20))
                .addGrade(TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(30))
                .setMaxRetries(2)
                .build();
    }
}
