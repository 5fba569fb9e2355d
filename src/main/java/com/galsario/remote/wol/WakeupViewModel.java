/*
 * Exposes a wake attempt as LiveData. wakeUp first sets a loading state with setValue, which
 * LiveData requires on the main thread. It then starts an asynchronous wake through WakeupAgent
 * and turns the agent's callback into success or error resources with postValue, since those
 * callbacks may arrive on other threads. The same liveData object is returned on every call, so a
 * wake the agent ignores while busy still shows the earlier run's result.
 */
package com.galsario.remote.wol;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galsario.remote.Resource;
import com.galsario.remote.bean.ServerBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakeupViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Wake");

    private final MutableLiveData<Resource<Integer>> liveData = new MutableLiveData<>();
    private final WakeupAgent agent;

    WakeupViewModel(WakeupAgent agent) {
        this.agent = agent;
    }

    public WakeupViewModel configure(boolean enableWol, boolean enableWakeup) {
        agent.configure(enableWol, enableWakeup);
        return this;
    }

    public LiveData<Resource<Integer>> wakeUp(ServerBean serverBean) {
        int code = 0;
        // The code stays 0 and is also used in the success resource.
        liveData.setValue(Resource.loading(code));

        agent.wake(
                serverBean,
                new WakeupTask.WakeupCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        liveData.postValue(Resource.successWithMessage(msg, code));
                    }

                    @Override
                    public void onError(int error, String reason) {
                        liveData.postValue(Resource.error(reason, error));
                    }
                },
                false
        );

        return liveData;
    }
}
