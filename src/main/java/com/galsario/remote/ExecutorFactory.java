/*
 * Builds one of three thread pools through ThreadPoolBuilder, each with its own queue and size
 * limits. forType picks the pool by enum value and constructs a new executor on every call.
 */
package com.galsario.remote;

import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.ThreadPoolBuilder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorFactory {
    public enum ExecutorType {
        FULONG,
        TRACKING,
        APP
    }

    public static ExecutorService forType(ExecutorType type) {

        // Every current enum value returns inside the switch, so none of them reaches the trailing
        // null. A null type throws NullPointerException at the switch.
        switch (type) {
            case FULONG:
                return createFulongExecutor();
            case TRACKING:
                return createTrackingExecutor();
            case APP:
                return createAppExecutor();
            default:
        }
        return null;
    }

    private static ExecutorService createFulongExecutor() {
        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(16, true);

        ThreadPoolBuilder builder = new ThreadPoolBuilder();
        builder.withKeepAlive(60L);
        builder.withCorePoolSize(0);
        // The maximum is twice the CPU count with a floor of 8: 2 CPUs give 8 and 8 CPUs give 16.
        // The fair queue holds up to 16 waiting tasks.
        builder.withMaxPoolSize(Math.max(SystemInfo.getCpuCount() * 2, 8));

        return builder.build(queue);
    }

    private static ExecutorService createAppExecutor() {

        // SynchronousQueue holds no tasks, so each submission must be handed directly to a thread.
        // The cap is 64 unless the device has more than 32 CPUs.
        BlockingQueue<Runnable> queue = new SynchronousQueue<>();

        ThreadPoolBuilder builder = new ThreadPoolBuilder();
        builder.withKeepAlive(30L);
        builder.withCorePoolSize(0);
        builder.withMaxPoolSize(Math.max(SystemInfo.getCpuCount() * 2, 64));

        return builder.build(queue);
    }

    private static ExecutorService createTrackingExecutor() {
        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(8, true);
        // One thread with 8 queue slots. When the queue is full, DiscardOldestPolicy drops the
        // oldest queued task to admit the new one.
        RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardOldestPolicy();
        ThreadPoolBuilder builder = new ThreadPoolBuilder();
        builder.withKeepAlive(30L);
        builder.withCorePoolSize(1);
        builder.withMaxPoolSize(1);
        return builder.build(queue, handler);
    }
}
