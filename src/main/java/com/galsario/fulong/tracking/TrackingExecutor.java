/*
 * Runs tracking HTTP tasks one at a time on a private single-thread pool, keeping the Future of
 * the most recent submission so that cancel can stop it.
 */
package com.galsario.fulong.tracking;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.galsario.fulong.http.HttpClient;
import com.galsario.fulong.http.HttpRequest;
import com.galsario.fulong.http.HttpTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingExecutor extends HttpClient {
    private static final Logger log = LoggerFactory.getLogger("ST-Fulong");
    private  Future<?> pending;

    /**
     * One worker and a fair queue of 4; when the worker is busy and 4 tasks wait, a new submission
     * evicts the oldest waiting task, so bursts keep the newest reports.
     */
    private ExecutorService executor2 = new ThreadPoolExecutor(1, 1,
        0L, TimeUnit.SECONDS,
        new ArrayBlockingQueue<Runnable>(4, true), //Blocking queue
        Executors.defaultThreadFactory(),
        new ThreadPoolExecutor.DiscardOldestPolicy());

    @Override
    public void doRequest(int state, HttpRequest request, HttpTask.Callback callback) {
        HttpTask.TaskFactory factory = getTaskFactory();
        if(factory==null) {
            log.error("No task factory");
            return;
        }

        final Runnable task = factory.createTask(state, request, callback);
        pending = executor2.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    // Logging here makes task failures visible, since an exception thrown inside a
                    // submitted Runnable is otherwise only held in its Future.
                    log.error("Exception\n", e);
                }
            }
        });
    }

    @Override
    public void cancel() {
        if(pending!=null) {
            pending.cancel(true);
            pending = null;
        }
    }
}
