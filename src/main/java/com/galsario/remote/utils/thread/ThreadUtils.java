/*
 * Runs background work on a shared executor, a cached pool by default that setExecutor can
 * replace. submitNamed wraps a runnable so that the worker thread takes the given name and
 * exceptions are logged instead of failing the Future. NamedFutureTask wraps a callable with a
 * one-permit semaphore held for the whole call. That lets cancelAndWait cancel the task and then
 * block until a call already running has released the permit.
 */
package com.galsario.remote.utils.thread;

import android.text.TextUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadUtils {
    private final static Logger logger =LoggerFactory.getLogger("ST-Main");

    /**
     * Static and shared by submitNamed and execute; setExecutor only affects tasks submitted after
     * it.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized void setExecutor( ExecutorService exec) {
        executor = exec;
    }

    public static Future<?> submitNamed(final Runnable runnable, final String name) {
        return executor.submit( new Runnable() {
            @Override
            public void run() {
                try {
                    // Pool threads are reused, so the name stays on the thread after the task ends
                    // until the next named task runs.
                    Thread.currentThread().setName(name);
                    runnable.run();
                }
                catch( Exception e) {
                    e.printStackTrace();
                    logger.error(e.toString());
                }
            }
        });
    }

    public static class NamedFutureTask<T> extends FutureTask<T> {

        private Runnable runnable;

        public NamedFutureTask(final Callable<T> callable, final String name) {
            this(callable, new Semaphore(1), name);
        }

        public NamedFutureTask(final Runnable runnable, final T result, final String name) {
            // The given result is what get() returns on success; the runnable is kept for
            // getRunnable, which stays null for tasks built from a Callable.
            this(Executors.callable(runnable, result), name);
            this.runnable = runnable;
        }

        // Cancels the task and waits until a running call has finished
        public void cancelAndWait(final boolean mayInterruptIfRunning) throws InterruptedException {
            super.cancel(mayInterruptIfRunning);
            // Blocks while a running call holds the permit, then releases it at once so other
            // waiters and later calls can proceed; if the call never started, it returns
            // immediately.
            lock.acquire();
            lock.release();
        }

        public java.lang.Runnable getRunnable() {
            return runnable;
        }

        private final Semaphore lock;

        /**
         * The semaphore starts with one permit shared by the call and cancelAndWait.
         */
        private NamedFutureTask(final Callable<T> callable, final Semaphore lock, final String name) {
            super(new Callable<T>() {
                @Override
                public T call() throws InterruptedException {
                    // An interrupt while waiting for the permit propagates out of call, unlike
                    // exceptions from the wrapped callable.
                    lock.acquire();
                    T result = null;
                    try {
                        if (!TextUtils.isEmpty(name))
                            Thread.currentThread().setName(name);
                        result = callable.call();
                    } catch (Exception e) {
                        // Exceptions from the wrapped callable are logged at trace level and give
                        // a null result, so get() returns null instead of throwing.
                        logger.trace("ThreadWaitingFutureTask call exception:\n", e);
                    } finally {
                        lock.release();
                    }
                    return result;
                }
            });
            this.lock = lock;
        }
    }

    public static void execute( Runnable task) {
        // Runs the task as given, without renaming the thread or catching exceptions.
        executor.execute(task);
    }

}
