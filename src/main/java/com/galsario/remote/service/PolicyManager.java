/*
 * Keeps the device policy in a process-wide singleton and refreshes it from the server on a
 * handler-driven loop. schedulePolling posts a runnable after a delay, and each run sends the
 * cached policy (a default one the first time) as a PolicyRequest. Its result merges the server's
 * policy into the cache, updates the CommandQueue error and state, and re-posts the same runnable
 * after intervalMs. Observers get the server's WebSocket section when the API gateway changes.
 * setHandler must come before schedulePolling or nothing is posted; stopPolling removes the
 * runnable, cancels the request and drops all observers.
 */
package com.galsario.remote.service;

import android.os.Handler;

import com.google.gson.Gson;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.task.ApiResult;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.request.auth.PolicyRequest;
import com.galsario.remote.ApiClientProvider;
import com.galsario.remote.command.CommandQueue;
import com.galsario.remote.service.config.BubbleConfig;
import com.galsario.remote.service.config.DeviceInfo2;
import com.galsario.remote.service.config.PolicyConfig;
import com.galsario.remote.service.config.SecurityControl;
import com.galsario.remote.service.config.UiControl;
import com.galsario.remote.service.config.WebSocketConfig;
import com.galsario.remote.utils.ObjectUtils;

import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyManager extends Observable implements PolicyProvider {
    private static final Logger LOG = LoggerFactory.getLogger("ST-STR");

    private static PolicyProvider instance;

    /**
     * Written by setHandler and read on the poll and result paths, hence volatile.
     */
    private volatile Handler handler;
    /**
     * Replaced by each schedulePolling call; stopPolling and the re-post both use the latest one.
     */
    private Runnable pollRunnable;
    /**
     * Called on every request result whose code is not 1, before the success check.
     */
    private PolicyUpdateListener listener;
    /**
     * Local copy of the policy; created with defaults on the first poll and merged in place by
     * applyPolicy.
     */
    private DeviceInfo2 policyCache;
    private PolicyRequest syncTask;
    /**
     * 12 * 3600 * 1000 = 43,200,000 ms, twelve hours, which still fits in an int.
     */
    private long intervalMs = 12 * 3600 * 1000;// ms

    /**
     * Created lazily, once, under the class lock.
     */
    public static PolicyProvider getInstance() {
        if (instance == null) {
            synchronized (PolicyManager.class) {
                if (instance == null) {
                    instance = new PolicyManager();
                }
            }
        }
        return instance;
    }

    private PolicyManager() {
    }

    @Override
    public void schedulePolling(long delay, final ApiClientProvider fulongConfig) {
        // With no handler set the call is silently ignored and no runnable is created.
        if (handler != null) {
            pollRunnable = new Runnable() {
                @Override
                public void run() {
                    requestPolicy(fulongConfig.getClient());
                }
            };
            handler.postDelayed(pollRunnable, delay);
        }
    }

    @Override
    public void stopPolling() {
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
        if (syncTask != null) {
            syncTask.cancel();
        }
        // Removes every observer, not only those added through this class.
        deleteObservers();
    }

    @Override
    public synchronized DeviceInfo2 getPolicy() {
        return policyCache;
    }

    public interface PolicyUpdateListener {
        void onPolicyChanged();
    }

    /**
     * Cancels any in-flight request so only one is pending, and refreshes the device uuid on the
     * cache before sending it.
     */
    private void requestPolicy(final FulongContext context) {
        if (syncTask != null) {
            syncTask.cancel();
        }
        // if the policy has not been initialized, use default setting.
        if (policyCache != null) {
            policyCache.setDevUuid(context.getUuid());
        } else {
            policyCache = buildDefaultConfig(context.getUuid());
        }
        // The cache is converted to the wire type by a Gson round trip before sending.
        syncTask = new PolicyRequest(context, toPolicyJson(policyCache));
        syncTask.setListener(new FulongTask.TaskListener() {

            @Override
            public void onTaskResult(FulongTask task, int resultCode, boolean result) {
                // Code 1 returns at once: no listener call, no queue update and no re-post, so
                // polling stops until schedulePolling is called again.
                if (1 == resultCode) {
                    return;
                }
                if (listener != null) {
                    listener.onPolicyChanged();
                }
                if (result) {
                    CommandQueue commandQueue = CommandQueue.getInstance();
                    // Only code 2 carries a policy to merge; other successful codes only update
                    // the queue.
                    if (2 == resultCode) {
                        FulongPolicySRCJson config = ((PolicyRequest) task).getPolicy();
                        applyPolicy(config);
                    }

                    ApiResult r = task.getTaskRecord();
                    final String err = r == null ? "" : r.getMessage();
                    commandQueue.setError(err);
                    commandQueue.setState(task.getTaskResult());
                }
                // Any result other than code 1, success or failure, re-posts the poll twelve hours
                // later.
                if (handler != null) {
                    handler.postDelayed(pollRunnable, intervalMs);
                }
            }
        });
        syncTask.execute();
    }

    // merge policy from Fulong
    @Override
    public synchronized void applyPolicy(FulongPolicySRCJson config) {
        String originGw = null;
        if (policyCache != null && policyCache.getPolicy() != null && policyCache.getPolicy().getWebsocket() != null) {
            originGw = policyCache.getPolicy().getWebsocket().getApiGateway();
        }
        DeviceInfo2 result = mergePolicy(config);
        if (result != null && result.getPolicy() != null && result.getPolicy().getWebsocket() != null) {
            if (!ObjectUtils.equalsCompat(originGw, result.getPolicy().getWebsocket().getApiGateway())) {
                setChanged();
                notifyObservers(config.getPolicy().getWebSocket());
            }
        }
        // The merge mostly edits the cache in place, and this assignment also covers the case
        // where it built a new default.
        policyCache = result;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Wire-type counterpart of buildDefaultConfig with the same defaults: not read-only, OS logon
     * shown, all three bubbles on, credential and security code saved, ping-pong "0".
     */
    @Override
    public FulongPolicySRCJson createDefaultPolicy(final String uuid) {
        FulongPolicySRCJson policy = new FulongPolicySRCJson();
        policy.setReadonly(false);
        FulongPolicySRCJson.PolicySRC policySRC = new FulongPolicySRCJson.PolicySRC();
        FulongPolicySRCJson.PolicySRC.UIControl uiControl = new FulongPolicySRCJson.PolicySRC.UIControl();
        uiControl.setShowOSLogon(true);
        FulongPolicySRCJson.PolicySRC.UIControl.ConnBubble connBubble = new FulongPolicySRCJson.PolicySRC.UIControl.ConnBubble();
        connBubble.withShowRemoteBubble(true)
                .withShowFileBubble(true)
                .withShowCmptBubble(true);

        FulongPolicySRCJson.PolicySRC.SecurityControl securityControl = new FulongPolicySRCJson.PolicySRC.SecurityControl();
        securityControl
                .withSaveCredential(true)
                .withSaveSecurityCode(true);
        FulongPolicySRCJson.PolicySRC.WebSocket webSocket = new FulongPolicySRCJson.PolicySRC.WebSocket();
        webSocket.setPingPong("0");

        uiControl.setConnBubble(connBubble);
        policySRC.withUiControl(uiControl).withSecurityControl(securityControl).withWebSocket(webSocket);
        policy.withDevUid(uuid).withPolicy(policySRC);
        return policy;
    }

    /**
     * Local-type default used when no policy is cached; the uuid becomes the device uuid.
     */
    private DeviceInfo2 buildDefaultConfig(final String uuid) {
        DeviceInfo2 deviceCfg = new DeviceInfo2();
        deviceCfg.setReadonly(false);
        PolicyConfig policyCfg = new PolicyConfig();
        UiControl uiControl = new UiControl();
        uiControl.setShowOsLogon(true);
        BubbleConfig bubble = new BubbleConfig();
        bubble.setRemoteBubble(true);
        bubble.setCmptBubble(true);
        bubble.setFileBubble(true);

        SecurityControl securityControl = new SecurityControl();
        securityControl.setSaveCredential(true);
        securityControl.setSaveSecurityCode(true);
        WebSocketConfig webSocket = new WebSocketConfig();
        webSocket.setPingPong("0");

        uiControl.setConnBubble(bubble);
        policyCfg.setUiControl(uiControl);
        policyCfg.setSecurityControl(securityControl);
        policyCfg.setWebsocket(webSocket);

        deviceCfg.setDevUuid(uuid);
        deviceCfg.setPolicy(policyCfg);
        return deviceCfg;
    }

    /**
     * Gson maps fields by their serialized names, so fields the target type lacks are dropped.
     */
    private FulongPolicySRCJson toPolicyJson(DeviceInfo2 policy) {
        Gson gson = new Gson();
        String json = gson.toJson(policy);
        return gson.fromJson(json, FulongPolicySRCJson.class);
    }

    /**
     * Merges the policy from Fulong into the cached one. Sections missing in
     * the source leave the cached sections as they are.
     *
     * @param policySRC The policy from Fulong
     */
    private DeviceInfo2 mergePolicy(FulongPolicySRCJson policySRC) {
        // dest is the cache object itself, so the changes below apply to it directly.
        DeviceInfo2 dest = policyCache;
        // A null source returns the cache unchanged, which may itself be null.
        if (policySRC != null) {
            Gson gson = new Gson();
            String json = gson.toJson(policySRC);

            DeviceInfo2 src = gson.fromJson(json, DeviceInfo2.class);

            // if policyCache is null, init default value.
            if (dest == null) {
                // With no cache yet, the defaults are seeded with the device uuid from the
                // server's policy.
                dest = buildDefaultConfig(src.getDevUuid());
            }

            dest.setReadonly(false);
            // Backend info is always replaced, even by a null from the source.
            dest.setBackendInfo(src.getBackendInfo());

            //merge the policy
            PolicyConfig srcPolicy = src.getPolicy();
            if (srcPolicy != null) {
                PolicyConfig policy = dest.getPolicy();
                if (policy == null) {
                    policy = new PolicyConfig();
                    dest.setPolicy(policy);
                }

                // Within a section that is present, each field is copied as-is, nulls included, so
                // the server's values win field by field.
                SecurityControl srcSecurityControl = srcPolicy.getSecurityControl();
                if (srcSecurityControl != null) {
                    SecurityControl ssc = policy.getSecurityControl();
                    if (ssc == null) {
                        ssc = new SecurityControl();
                        policy.setSecurityControl(ssc);
                    }
                    ssc.setSaveSecurityCode(srcSecurityControl.getSaveSecurityCode());
                    ssc.setSaveCredential(srcSecurityControl.getSaveCredential());
                }

                UiControl srcUiControl = srcPolicy.getUiControl();
                if (srcUiControl != null) {
                    UiControl uic = policy.getUiControl();
                    if (uic == null) {
                        uic = new UiControl();
                        policy.setUiControl(uic);
                    }
                    BubbleConfig srcBubbleConfig = srcUiControl.getConnBubble();
                    if (srcBubbleConfig != null) {
                        BubbleConfig b = uic.getConnBubble();
                        if (b == null) {
                            b = new BubbleConfig();
                            uic.setConnBubble(b);
                        }
                        b.setFileBubble(srcBubbleConfig.getFileBubble());
                        b.setCmptBubble(srcBubbleConfig.getCmptBubble());
                        b.setRemoteBubble(srcBubbleConfig.getRemoteBubble());
                    }

                    // When the UI section is present, calendar and OS-logon settings are replaced
                    // even if the connection-bubble part is absent.
                    uic.setMyCalendar(srcUiControl.getMyCalendar());
                    uic.setShowOsLogon(srcUiControl.getShowOsLogon());
                }

                WebSocketConfig srcWebSocket = srcPolicy.getWebsocket();
                if (srcWebSocket != null) {
                    WebSocketConfig webSocket = policy.getWebsocket();
                    if (webSocket == null) {
                        webSocket = new WebSocketConfig();
                    }

                    webSocket.setApiGateway(srcWebSocket.getApiGateway());
                    webSocket.setPingPong(srcWebSocket.getPingPong());
                }
            }
        }
        return dest;
    }
}
