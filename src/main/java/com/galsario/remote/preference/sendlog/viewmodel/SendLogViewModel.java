/*
 * Starts the log upload watch for one account as soon as the view model is built, and exposes the
 * outcome as LiveData Resource values. The callback maps result kinds to success, cancel or error.
 */
package com.galsario.remote.preference.sendlog.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.AppViewModel;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.preference.sendlog.SendLogAgent;
import com.galsario.remote.preference.sendlog.SendLogResult;
import com.galsario.remote.utils.logupload.LogUploadTask;

public class SendLogViewModel extends AppViewModel implements SendLogAgent.Callback {

    public final MutableLiveData<Resource<SendLogResult>> results = new MutableLiveData<>();

    private SendLogAgent agent;

    public SendLogViewModel(final SendLogAgent agent,
                            Context context,
                            String accountKey) {
        this.agent = agent;

        RemoteApp app = ((RemoteApp) context.getApplicationContext());
        // When no task is registered for accountKey, the agent is never started and results keeps
        // no value.
        LogUploadTask task = app.getSharedState().getTask(accountKey);
        if (task != null) {
            // setValue is used here because construction runs on the calling thread, before any
            // result can be posted.
            results.setValue(Resource.loading(null));
            this.agent.start(task, this);
        }
    }

    @Override
    public void onComplete(SendLogResult result) {
        if (result == null) {
            // postValue rather than setValue lets the agent deliver from a non-main thread.
            // Example: kind 1 from ofError lands in the final branch as an error carrying the
            // result.
            results.postValue(Resource.error("unknown error", null));
        } else if (result.kind == 0) {
            results.postValue(Resource.success(result));
        } else if (result.kind == -1) {
            results.postValue(Resource.cancel(null));
        } else {
            results.postValue(Resource.error(null, result));
        }
    }
}
