/*
 * Contract for the policy source used by CloudCommandService: setHandler before schedulePolling,
 * stopPolling to end the loop, getPolicy for the cached result, applyPolicy to merge a server
 * policy and createDefaultPolicy for the built-in defaults.
 */
package com.galsario.remote.service;

import android.os.Handler;

import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.remote.ApiClientProvider;
import com.galsario.remote.service.config.DeviceInfo2;

public interface PolicyProvider {
    void schedulePolling(long delay, final ApiClientProvider fulongConfig);
    void stopPolling();
    DeviceInfo2 getPolicy();
    void applyPolicy(FulongPolicySRCJson config);
    void setHandler(Handler handler);
    FulongPolicySRCJson createDefaultPolicy(String uuid);
}
