/*
 * Contract for one asynchronous wake attempt that reports through a success callback or a numeric
 * error callback.
 */
package com.galsario.remote.wol;

public interface WakeupTask {
    void execute(final WakeupCallback callback);

    public interface WakeupCallback {
        void onSuccess(final String message);
        void onError(final int code, final String reason);
    }
}
