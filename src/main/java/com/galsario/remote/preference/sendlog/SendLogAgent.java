/*
 * Contract for a one-shot log upload watcher: start observes a LogUploadTask and reports one
 * SendLogResult through Callback.
 */
package com.galsario.remote.preference.sendlog;

import com.galsario.remote.utils.logupload.LogUploadTask;

public interface SendLogAgent {
    enum State {
        ST_UNINIT,
        ST_STARTED,
        ST_COMPLETED
    }

    void start(final LogUploadTask uploadTask, Callback callback);

    interface Callback {
        void onComplete(final SendLogResult result);
    }
}
