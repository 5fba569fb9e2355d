/*
 * Contract for starting a password-reset run, with the lifecycle states it can be in and a
 * callback that receives the result.
 */
package com.galsario.remote.resetpw;

public interface ResetPwAgent {

    enum State {
        ST_UNINIT,
        ST_STARTED,
        ST_COMPLETED
    }

    void start(ResetPwArgument argument, Callback callback);

    interface Callback {
        void onResult(ResetPwResult result);
    }
}
