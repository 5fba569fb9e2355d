/*
 * Picks each retry delay at random from a per-attempt range, called a grade, built through
 * GradeRetryPolicyBuilder. The current retry count selects the grade, and a count at or past the
 * maximum gives -1. For example, with grades (1000, 2000) and (5000, 10000) and a maximum of 5,
 * count 0 gives 1000 to 1999 ms, counts 1 to 4 give 5000 to 9999 ms, and count 5 gives -1.
 */
package com.galsario.remote.utils.retry;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import com.galsario.remote.utils.random.RandomUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GradeRetryPolicy extends AbstractRetryPolicy {
    private final Logger logger = LoggerFactory.getLogger("ST-WS");

    private final List<AbstractMap.SimpleEntry<Long, Long>> grades = new ArrayList<>();

    private GradeRetryPolicy(List<AbstractMap.SimpleEntry<Long, Long>> gradeList, long maxRetries) {
        super(maxRetries);
        if (gradeList != null) {
            grades.addAll(gradeList);
        }
        // At least one grade is required, so the lookup in nextDelay always has a last grade to
        // fall back on.
        if (grades.size() == 0) {
            throw new IllegalArgumentException("No grades random define");
        }
    }

    @Override
    public long nextDelay() {
        int size = grades.size();
        long retryCount = getRetryCount();

        if (retryCount >= getMaxRetries()) {
            return -1;
        }

        // Retries past the last grade keep using the last grade
        if (retryCount >= size) {
            retryCount = size - 1;
        }

        AbstractMap.SimpleEntry<Long, Long> grade = grades.get((int) retryCount);
        return RandomUtils.randomLong(grade.getKey(), grade.getValue());
    }

    public static class GradeRetryPolicyBuilder {
        private List<AbstractMap.SimpleEntry<Long, Long>> gradeList = new ArrayList<>();

        /**
         * Defaults to 0, which makes nextDelay return -1 on the first call unless set.
         */
        private long maxRetries;

        public GradeRetryPolicyBuilder addGrade(long minDelay, long maxDelay) {
            AbstractMap.SimpleEntry<Long, Long> item =
                    new AbstractMap.SimpleEntry<>(minDelay, maxDelay);
            gradeList.add(item);
            return this;
        }

        public GradeRetryPolicyBuilder setMaxRetries(long maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public GradeRetryPolicy build() {
            return new GradeRetryPolicy(gradeList, maxRetries);
        }
    }
}
