/*
 * login marks result as loading, then starts the agent with this view model as its callback.
 * onResult later maps the agent's outcome to a success, cancel or error Resource on the same
 * LiveData.
 */
package com.galsario.remote.login.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.AppViewModel;
import com.galsario.remote.Resource;
import com.galsario.remote.resetpw.ResetPwAgent;
import com.galsario.remote.resetpw.ResetPwArgument;
import com.galsario.remote.resetpw.ResetPwResult;

/**
 * Runs a password reset through ResetPwAgent and publishes its outcome on result.
 */
public class LoginViewModel extends AppViewModel implements ResetPwAgent.Callback {
    public final MutableLiveData<Resource<ResetPwResult>> result = new MutableLiveData<>();

    private final ResetPwAgent agent;

    public LoginViewModel(ResetPwAgent agent) {
        this.agent = agent;
    }

    public void login(ResetPwArgument argument) {
        // setValue has to run on the main thread. onResult uses postValue instead, so the agent
        // may call it from any thread.
        result.setValue(Resource.loading(null));
        agent.start(argument, this);
    }

    @Override
    public void onResult(ResetPwResult resetPwResult) {
        // Kind 0 is success and -1 a cancel; every other kind is an error carrying the result.
        if (resetPwResult == null) {
            // A null result becomes an error with a message and no data, unlike other errors,
            // which carry the result but no message.
            result.postValue(Resource.error("unknown error", null));
        } else if (resetPwResult.kind == 0) {
            result.postValue(Resource.success(resetPwResult));
        } else if (resetPwResult.kind == -1) {
            result.postValue(Resource.cancel(null));
        } else {
            result.postValue(Resource.error(null, resetPwResult));
        }
    }
}
