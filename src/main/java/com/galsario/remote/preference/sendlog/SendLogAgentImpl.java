/*
 * Watches a LogUploadTask as a java.util.Observer and turns its finished state into a
 * SendLogResult for the caller. start registers this object on the task and stores the callback.
 * Each task notification runs update, which acts only once the task reports STOPPED. On STOPPED, a
 * successful upload's session code goes first to the UploadLogIdStore and then to the callback,
 * and a failed upload sends its error code instead. State moves from ST_UNINIT to ST_STARTED on
 * start and to ST_COMPLETED on completion.
 */
package com.galsario.remote.preference.sendlog;

import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.login2.FulongContext;
import com.galsario.remote.preference.SendLogFragment;
import com.galsario.remote.utils.logupload.LogUploadTask;
import com.galsario.remote.utils.logupload.TaskRegistry;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendLogAgentImpl implements SendLogAgent, Observer {
    private static final Logger LOG = LoggerFactory.getLogger("ST-FLSendLogAgentImpl");

    private final LookupEnvironment lookupService;
    private FulongContext accountRepository;

    /**
     * Only ST_STARTED blocks a new start, so the agent can be started again after it completes.
     */
    private SendLogAgent.State state;
    /**
     * When true, onComplete drops every result except a cancel; start resets it to false.
     */
    private boolean isSessionIdTokenExpired;
    private LogUploadTask uploadTask;
    private SendLogAgent.Callback callback;
    private SendLogFragment.UploadLogIdStore sessionListener;

    private final TaskRegistry uploader;

    public SendLogAgentImpl(final TaskRegistry uploader,
                            final FulongContext accountRepository,
                            final LookupEnvironment lookupService,
                            final SendLogFragment.UploadLogIdStore sessionListener) {
        this.uploader = uploader;
        this.sessionListener = sessionListener;
        this.accountRepository = accountRepository;
        this.lookupService = lookupService;

        state = SendLogAgent.State.ST_UNINIT;
    }

    @Override
    public void start(LogUploadTask task, Callback callback) {
        // A second start while one is running is ignored, and the first task and callback stay in
        // place.
        if (state == State.ST_STARTED) {
            LOG.warn("current state is started, unexpected!");
            return;
        }

        state = SendLogAgent.State.ST_STARTED;
        isSessionIdTokenExpired = false;

        uploadTask = task;
        this.callback = callback;

        // From here on, each notification from the task calls update on whatever thread notifies
        // the observers.
        task.addObserver(this);
    }

    private void onComplete(final SendLogResult result) {
        LOG.trace("result:{}", result);

        // State is marked completed even when the callback is then skipped.
        state = SendLogAgent.State.ST_COMPLETED;

        // -1 is the cancel result
        if (result.kind != -1 && isSessionIdTokenExpired) {
            return;
        }

        // The field is copied to a local so the null check and the call see the same callback.
        final SendLogAgent.Callback localCallback = callback;
        if (localCallback != null) {
            localCallback.onComplete(result);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        final LogUploadTask localTask = uploadTask;
        if (localTask == null) {
            LOG.error("unexpected, upload task is null!");
            return;
        }

        LogUploadTask.UploadState uploadState = localTask.getState();
        LOG.trace("state:{}", uploadState);
        // Any state other than STOPPED is ignored, so a notification mid-upload produces no
        // result.
        switch (uploadState) {
            case STOPPED: {
                if (!uploadTask.isUploaded()) {
                    onComplete(SendLogResult.ofError(uploadTask.getErrorCode(), uploadTask));
                    return;
                }

                final String sessionCode = uploadTask.getSessionCode();

                final SendLogFragment.UploadLogIdStore localListener = sessionListener;
                if (localListener != null) {
                    // The store receives the session code before the callback runs, so it already
                    // holds the id when the success result arrives.
                    localListener.setUploadLogId(sessionCode);
                }
                onComplete(SendLogResult.ofSuccess(sessionCode, uploadTask));

            }
            break;

        }
    }
}
