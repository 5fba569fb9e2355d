/*
 * Runs a token request for one server uuid and turns its final outcome into a WakeupCallback
 * result. execute builds a TokenTask, registers handleResponse as its listener and starts it.
 * Progress reports are ignored. A finished task with code 2 reports success, and any other code
 * reports error 4 with the record's message. After that callback, every finished response also
 * writes the message and the task result into the shared CommandQueue singleton.
 */
package com.galsario.remote.wol;

import android.text.TextUtils;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.ApiResult;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.TokenTask;
import com.galsario.remote.command.CommandQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Token Task for Wake UP
 *
 */
public class FulongWakeupTask implements WakeupTask {
    private final Logger logger = LoggerFactory.getLogger("ST-Wakeup");

    private final FulongContext fulongContext;
    private final String uuid;

    /**
     * This holds the most recent request, and each execute replaces it.
     */
    private FulongTask request;

    /**
     * Create wakeup task for the given server
     *
     */
    FulongWakeupTask(final FulongContext ctx, final String uuid) {
        this.fulongContext=ctx;
        this.uuid=uuid;

        // The fields are assigned before these checks, but a failed check throws, so no object
        // with a null context or empty uuid is ever handed out.
        if (ctx==null) throw new IllegalArgumentException("FulongContext should not be null");
        if (TextUtils.isEmpty(uuid)) throw new IllegalArgumentException("Server uuid should not be empty");
    }

    @Override
    public void execute(final WakeupCallback callback) {
        request = new TokenTask(fulongContext, uuid);
        request.setListener((task, errorCode, finished) -> { handleResponse(callback, task, errorCode, finished); });

        request.execute();
    }

    private static void handleResponse(final WakeupCallback callback,
                                final FulongTask task,
                                final int errorCode,
                                final boolean finished) {
        // Intermediate listener calls carry no result and are dropped.
        if (!finished) return;

        ApiResult apiResult = task.getTaskRecord();
        // A missing task record becomes an empty message, so both the callback and CommandQueue
        // receive "" rather than null.
        String message = apiResult==null ? "" : apiResult.getMessage();

        switch (errorCode) {
            // 2: the request succeeded
            case 2:
                if (callback!=null) callback.onSuccess(null);
                break;
            default:
                if (callback!=null) callback.onError(4, message);
                break;
        }

        // This runs after the callback for both success and failure, so the queue always reflects
        // the last finished wakeup.
        CommandQueue commandQueue = CommandQueue.getInstance();
        commandQueue.setError(message);
        commandQueue.setState(task.getTaskResult());
    }
}
