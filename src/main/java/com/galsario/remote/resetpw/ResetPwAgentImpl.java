/*
 * Runs a password reset in a background task. start() records the callback and submits a
 * ResetTask. When the option asks for it, the task first performs a global server lookup for the
 * account and applies the returned address data to its request context, then executes a device
 * task request. Lookup failures, request success and request errors all pass through onResult,
 * which marks the agent completed and forwards the result. The stopped flag is checked between the
 * lookup and the request, and again when a result is delivered.
 */
package com.galsario.remote.resetpw;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.DeviceTask;
import com.galsario.remote.AccountItem;
import com.galsario.remote.ApiClientProvider;
import com.galsario.remote.ApiRequest;
import com.galsario.remote.ApiResult;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupApi;
import com.galsario.remote.lookup.LookupContext2;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.LookupRepo;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.utils.thread.ThreadUtils;

import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetPwAgentImpl implements ResetPwAgent {
    private static final Logger log = LoggerFactory.getLogger("ST-ResetPwdAgentImpl");

    private final ApiClientProvider serverInfo;
    private final LookupEnvironment lookupHelper;

    private State state;
    private Callback callback;
    private Future resetTask;

    private boolean stopped;

    public ResetPwAgentImpl(ApiClientProvider serverInfo,
                            LookupEnvironment lookupHelper) {
        this.serverInfo = serverInfo;
        this.lookupHelper = lookupHelper;

        this.state = State.ST_UNINIT;
    }

    @Override
    public void start(ResetPwArgument argument, Callback callback) {
        // Only a run in progress blocks a new start. A completed or never-started agent may start
        // again, which resets stopped and replaces the callback.
        if (state == State.ST_STARTED) {
            log.warn("Reset task has already started");
            return;
        }
        state = State.ST_STARTED;
        stopped = false;
        this.callback = callback;
        // The Future is kept in resetTask. Results reach the callback from the task through
        // onResult, not from start().
        resetTask = ThreadUtils.submitNamed(new ResetTask(argument), "Reset-PWD");
    }

    private void onResult(ResetPwResult result) {
        log.trace("result:{}", result);
        state = State.ST_COMPLETED;
        // A result of kind -1 is delivered even after a stop, while any other kind is delivered
        // only while not stopped. The state becomes completed in both cases.
        if (result.kind == -1 || !stopped) {
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    private class ResetTask implements Runnable {
        private final ResetPwArgument argument;
        private final LoginOption option;
        private final FulongContext request;
        private final AccountItem account;

        public ResetTask(ResetPwArgument argument) {
            this.argument = argument;
            this.option = argument.getOption();
            // Each task builds its own request context from the client. The lookup step passes it
            // to FqdnBean.apply before the device task uses it.
            this.request = FulongContext.toBuilder(serverInfo.getClient()).build();
            this.account = argument.getAccount();
        }

        @Override
        public void run() {
            // Note: Lookup
            if (option.isGlobalLookUp()) {
                // The generation parsed from the account name is written into the config obtained
                // from lookupHelper, so the address factory and the lookup context see the same
                // value.
                int infraGen = lookupHelper.parseInfraGen(account.account);
                ServerAddressFactory.ServerAddressConfig factoryConfig = lookupHelper.getConfig();
                factoryConfig.setInfraGen(infraGen);

                LookupPersist persist = lookupHelper.getPersist();
                LookupManager manager = new LookupManager(persist,
                        new ServerAddressFactory(factoryConfig).getAddresses());

                LookupContext2 context2 = new LookupContext2.LookupContextBuilder()
                        .setAccount(account.account)
                        .setPurpose("signup")
                        .setInfraGen(infraGen)
                        .setVersion(option.getLookupVersion())
                        .setSpecialMode(factoryConfig.specialMode)
                        .build();
                // Only code 1 is success. A null result is reported as kind 1, the failed lookup.
                LookupApi.LookupResult result = LookupRepo.getInstance().query(manager, context2);
                // 1 表示查询成功
                if (result == null || result.code != 1) {
                    log.warn("lookup data:{}", result);
                    if (result != null) {
                        // The lookup code is mapped to a reset kind, for example code 3 becomes
                        // kind 2 and code -1 becomes kind 100.
                        onResult(ResetPwResult.fromLookup(result.code, result.error));
                    } else {
                        onResult(new ResetPwResult(1));
                    }
                    return;
                }
                FqdnBean fqdnBean = (FqdnBean) result.data;
                FqdnBean.apply(fqdnBean, account, this.request);
            }

            // A stop during the lookup skips the request. No result is delivered on this path.
            if (stopped) {
                return;
            }

            ApiRequest request = ApiRequest.ApiRequestImpl.create(new DeviceTask(this.request, this.account.account));
            // onResponse runs when the request completes.
            request.execute(this::onResponse);
        }

        private void onResponse(ApiResult result) {
            // SUCCESS yields kind 0. Every other status is mapped from the API error code by
            // fromResponse.
            if (result.status == ApiResult.ResultStatus.SUCCESS) {
                onResult(new ResetPwResult(0));
            } else {
                onResult(ResetPwResult.fromResponse(result));
            }
        }
    }

}
