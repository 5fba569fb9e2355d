/*
 * Configures and creates ThreadPoolExecutor instances with defaults of 8 core threads, 128 maximum
 * and a 60-second keep-alive, each overridable through chained setters. The build overloads fill
 * in the default thread factory and an AbortPolicy rejection handler, which throws
 * RejectedExecutionException when the pool cannot take a task.
 */
package com.galsario.remote.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolBuilder {
    private final static RejectedExecutionHandler defaultRejectHandler = new ThreadPoolExecutor.AbortPolicy();

    private int maxPoolSize = 128;
    private int corePoolSize = 8;
    private long keepAliveSeconds = 60;

    /**
     * No check happens here; a maximum below the core size, or not above zero, makes the
     * ThreadPoolExecutor constructor throw IllegalArgumentException at build time.
     */
    public ThreadPoolBuilder withMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
        return this;
    }

    public ThreadPoolBuilder withCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
        return this;
    }

    public ThreadPoolBuilder withKeepAlive(long keepAlive) {
        this.keepAliveSeconds = keepAlive;
        return this;
    }

    public ThreadPoolExecutor build(BlockingQueue<Runnable> q) {
        return build(q, Executors.defaultThreadFactory());
    }

    public ThreadPoolExecutor build(BlockingQueue<Runnable> q, ThreadFactory tf) {
        return build(q, tf, defaultRejectHandler);
    }

    public ThreadPoolExecutor build(BlockingQueue<Runnable> q, RejectedExecutionHandler reh) {
        return build(q, Executors.defaultThreadFactory(), reh);
    }

    public ThreadPoolExecutor build(BlockingQueue<Runnable> q, ThreadFactory tf, RejectedExecutionHandler reh) {
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                this.corePoolSize,
                this.maxPoolSize,
                this.keepAliveSeconds,
                TimeUnit.SECONDS,
                q, tf, reh
        );

        // an unbounded queue never grows the pool past its core, so let core threads time out
        if (q instanceof LinkedBlockingQueue && keepAliveSeconds > 0) {
            // The keep-alive check matters because allowCoreThreadTimeOut(true) throws
            // IllegalArgumentException when keep-alive is zero.
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

}
