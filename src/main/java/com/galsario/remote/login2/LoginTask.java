/*
 * Runs one login attempt as a state machine whose steps run in the background. login builds a
 * per-attempt API context and submits LookupTask. LookupTask resolves the server through lookup,
 * then either requests an SSO session, which start continues later, or moves on to
 * PolicyFetchTask. PolicyFetchTask performs the sign-in; it can stop for a verification code that
 * submitCredentials supplies, or restart lookup when queued server commands change the infra-gen.
 * Every outcome passes through onLoginResult, which picks the next state and calls the single
 * result callback.
 */
package com.galsario.remote.login2;

import android.text.TextUtils;
import android.util.Pair;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.ProductTypes;
import com.galsario.fulong.json.FulongCommandJson;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.json.FulongXAuthJson;
import com.galsario.fulong.json.FulongXAuthResultJson;
import com.galsario.fulong.task.ApiResult;
import com.galsario.fulong.task.AuthTask;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.LoginTask2;
import com.galsario.fulong.task.TaskRunner;
import com.galsario.fulong.request.auth.XAuthRequest;
import com.galsario.fulong.request.auth.XAuthResultRequest;
import com.galsario.fulong.util.UrlUtils;
import com.galsario.remote.AccountItem;
import com.galsario.remote.ApiClientProvider;
import com.galsario.remote.NotificationHelper;
import com.galsario.remote.command.CommandCallback;
import com.galsario.remote.command.CommandQueue;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupApi;
import com.galsario.remote.lookup.LookupContext2;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.LookupRepo;
import com.galsario.remote.lookup.LookupServer;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.utils.thread.ThreadUtils;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginTask implements LoginFlow {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Login");


    private final LookupEnvironment lookupManager;
    /**
     * Set by cancel. Background steps check it between requests, and onLoginResult drops every
     * result except kind -1 while it is set.
     */
    private boolean resetRequested;
    private LoginState state = LoginState.UNINIT;
    private LoginCallback resultCallback;
    /**
     * Future of the most recently submitted step only; each runInBackground call overwrites it.
     */
    private Future loginFuture;
    private LoginArgument loginArgument;
    /**
     * Session id from the XAuth response. start needs it to be non-empty.
     */
    private String sessionId;
    /**
     * One-shot infra-gen set by restartWithInfraGen. LookupTask uses it instead of the resolved
     * value and then clears it.
     */
    private Integer infraGenOverride;
    private FulongContext flContext;
    /**
     * Verification method reported when the server asks for a second step. A non-empty value means
     * the attempt is in a two-step flow.
     */
    private String twoSvMethod;
    /**
     * Set when logout backs out of a code submission. Results of the cancelled step are then
     * ignored until submitCredentials clears it.
     */
    private boolean twoSvPending;
    private final ApiClientProvider settings;

    public LoginTask(ApiClientProvider settings, LookupEnvironment lookupEnvironment) {
        LOG.trace("");
        this.settings = settings;
        this.lookupManager = lookupEnvironment;
    }

    /**
     * Resets the auth manager of the attempt's context before dropping it. Every per-attempt field
     * is cleared, including the result callback.
     */
    private void reset() {
        state = LoginState.UNINIT;
        if (flContext != null) {
            flContext.getAuthManager().reset();
        }
        resultCallback = null;
        resetRequested = false;
        twoSvPending = false;
        loginArgument = null;
        sessionId = null;
        twoSvMethod = null;
        flContext = null;
        infraGenOverride = null;
    }

    /**
     * Accepted only from UNINIT or COMPLETED; during an attempt it logs and returns without
     * calling back. The context is built before LookupTask is submitted, because that task and
     * later steps use flContext.
     */
    @Override
    public void login(LoginArgument argument, LoginCallback resultCallback) {
        LOG.trace("");
        if (state != LoginState.UNINIT && state != LoginState.COMPLETED) {
            LOG.trace("{}", state);
            LOG.warn("Login Task has already started!");
            return;
        }

        if (argument == null) {
            throw new IllegalArgumentException("login argument should not is null");
        }

        reset();

        state = LoginState.STARTED;
        this.resultCallback = resultCallback;
        this.loginArgument = argument;

        startLoginRequest();
        runInBackground(new LookupTask(argument));
    }

    /**
     * Starts from a copy of the shared client context and overrides it with this account's server,
     * credentials, cipher settings and auto-refresh flag. The built context belongs to this
     * attempt only.
     */
    private void startLoginRequest() {
        FulongContext.ContextBuilder contextBuilder = FulongContext.toBuilder(settings.getClient());

        contextBuilder.setKeepAlive(loginArgument.getOption().isCheckCertificate());

        AccountItem account = loginArgument.getAccount();

        String urlStr = account == null ? null : account.email;
        // The server URL comes from the account's email field. If that field is missing or cannot
        // be parsed, the builder keeps the URL copied from the shared context.
        try {
            contextBuilder.setServerUrl(UrlUtils.parseUrl(urlStr));
        } catch (NullPointerException | IllegalArgumentException e) {
            LOG.warn("parse string to url error :\n", e);
        }

        contextBuilder.setCredentials(account == null ? null : account.account,
                account == null ? null : account.password);
        contextBuilder.setAuthManager(com.galsario.remote.login2.FulongContext.getInstance(null).getCipherConfig());


        flContext = contextBuilder.build();
        flContext.getAuthManager().setAutoRefresh(account == null ? false : account.autoLogin);
        flContext.getListener().addListener(CommandCallback.getInstance());

    }

    /**
     * Resumes an SSO login. It is allowed only in WAIT_SSO with a session id, and fetches the
     * XAuth result in the background.
     */
    @Override
    public void start() {
        LOG.trace("");
        if (state != LoginState.WAIT_SSO) {
            LOG.warn("Agent is not in sso state!");
            return;
        } else if (TextUtils.isEmpty(sessionId)) {
            LOG.warn("sessionId should not empty!");
            return;
        }
        state = LoginState.STARTED;
        runInBackground(new XAuthResultTask());
    }

    /**
     * Supplies the second-step code. The option switches to two-step mode with the code and the
     * trust choice, and PolicyFetchTask repeats the sign-in. Clearing twoSvPending lets its result
     * through again.
     */
    @Override
    public void submitCredentials(String code, boolean selectRemember) {
        LOG.trace("");
        if (state != LoginState.WAIT_2SV) {
            LOG.warn("Agent is not in 2sv state!");
            return;
        }
        if (loginArgument == null || TextUtils.isEmpty(twoSvMethod)) {
            LOG.warn("Login argument or 2SVMethod should not empty");
            return;
        }
        twoSvPending = false;
        state = LoginState.STARTED;
        loginArgument.getOption().setTwoStepVerify(true);
        loginArgument.getOption().setTrustDevice(selectRemember);
        loginArgument.getOption().setVerifyCode(code);
        runInBackground(new PolicyFetchTask());

    }

    /**
     * Backs out of a code submission in progress. It cancels the running step, sets twoSvPending
     * so that step's result is dropped, and returns to WAIT_2SV so submitCredentials can be called
     * again. Outside STARTED with a known twoSvMethod, it does nothing.
     */
    @Override
    public void logout() {
        LOG.trace("");
        if (state != LoginState.STARTED || TextUtils.isEmpty(twoSvMethod)) {
            LOG.warn("current state is not 2sv login.");
            return;
        }
        if (loginFuture != null) {
            loginFuture.cancel(true);
        }
        twoSvPending = true;
        state = LoginState.WAIT_2SV;
    }

    /**
     * cancel post request, clean memory
     */
    @Override
    public void cancel() {
        LOG.trace("");
        // Nothing is cancelled when the attempt is idle, finished or already cancelling. Otherwise
        // the kind -1 result reaches the callback before reset clears it.
        if (state == LoginState.UNINIT || state == LoginState.COMPLETED || resetRequested) {
            LOG.warn("Reset task is not start or already complete!");
        } else {
            resetRequested = true;
            if (loginFuture != null) {
                loginFuture.cancel(true);
            }
            onLoginResult(new LoginResult(-1));
            reset();
        }
    }

    /**
     * Maps the result kind to a state: 101 to WAIT_SSO, 102 to WAIT_2SV, and any kind other than 0
     * and -1 during a two-step flow back to WAIT_2SV so the code can be retried. Everything else
     * goes to COMPLETED, and a completed attempt with a non-zero kind is reset after the callback.
     * Example: kind 5 with twoSvMethod set gives WAIT_2SV and no reset; without it, COMPLETED and
     * a reset.
     */
    private void onLoginResult(LoginResult result) {
        LOG.trace("result:{}", result.kind);
        // -1 is the cancel result, it is always delivered
        if (result.kind != -1 && (resetRequested || twoSvPending)) {
            return;
        }

        if (result.kind == 101) {
            state = LoginState.WAIT_SSO;
        } else if (result.kind == 102) {
            state = LoginState.WAIT_2SV;
        } else if (!TextUtils.isEmpty(twoSvMethod) && result.kind != 0 && result.kind != -1) {
            state = LoginState.WAIT_2SV;
        } else {

            state = LoginState.COMPLETED;
        }

        if (resultCallback != null) {
            resultCallback.onLoginResult(result);
        }

        if (state == LoginState.COMPLETED && result.kind != 0) {
            reset();
        }
    }

    /**
     * Any exception or error thrown by a step is logged and turned into a kind 1 result.
     */
    private void runInBackground(final Runnable task) {
        loginFuture = ThreadUtils.submitNamed(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    LOG.error("run task error!", e);
                    onLoginResult(new LoginResult(1));
                }
            }
        }, "Login");
    }

    private class XAuthResultTask implements Runnable {

        @Override
        public void run() {

            // Exchanges the SSO session id for a token for this account.
            XAuthResultRequest xAuthResultRequest = new XAuthResultRequest.Builder(
                    flContext, loginArgument.getAccount().account,
                    sessionId)
                    .build();
            TaskRunner taskRunner = new TaskRunner(xAuthResultRequest);
            int code = 0;
            // An interrupt leaves code at 0, which takes the failure path below.
            try {
                code = taskRunner.await();
            } catch (InterruptedException e) {
                LOG.warn("task is interrupted!", e);
            }

            if (resetRequested) {
                return;
            }
            // 2: request succeeded
            if (code != 2) {
                ApiResult apiResult = taskRunner.getTask().getTaskRecord();
                X509Certificate[] certificates =
                        taskRunner.getTask().getServerCertificates();
                onLoginResult(LoginResult.fromCertificateCode(code, apiResult, certificates, loginArgument));
                return;
            }

            FulongXAuthResultJson xAuthResultJson =
                    (FulongXAuthResultJson) taskRunner.getTask().getLastResponse().getData();

            // The token replaces the account password and is set on the auth manager, so the
            // sign-in that follows authenticates with it.
            loginArgument.getAccount().password = xAuthResultJson.getxToken();
            flContext.getAuthManager().setToken(loginArgument.getAccount().account, loginArgument.getAccount().password);


            if (resetRequested)
                return;

            runInBackground(new PolicyFetchTask());
        }
    }

    private class LookupTask implements Runnable {
        private final LoginOption option;

        public LookupTask(LoginArgument argument) {
            this.option = argument.getOption();
        }

        @Override
        public void run() {
            // Lookup runs only when the option asks for it; otherwise the server set in
            // startLoginRequest is used unchanged.
            if (option.isGlobalLookup()) {

                int infraGen = lookupManager.parseInfraGen(loginArgument.getAccount().account);

                if (infraGenOverride != null) {
                    infraGen = infraGenOverride;
                    infraGenOverride = null;
                }

                ServerAddressFactory.ServerAddressConfig serverAddressConfig = lookupManager.getConfig();
                // The shared lookup config is modified in place with the chosen infra-gen before
                // addresses are built from it.
                serverAddressConfig.setInfraGen(infraGen);
                LookupPersist lookupPersist = lookupManager.getPersist();
                ServerAddressFactory addressFactory = new ServerAddressFactory(serverAddressConfig);
                // From here to the end of this block, the local lookupManager shadows the
                // LookupEnvironment field of the same name.
                LookupManager lookupManager = new LookupManager(lookupPersist, addressFactory.getAddresses());
                LookupContext2.LookupContextBuilder contextBuilder =
                        new LookupContext2.LookupContextBuilder()
                                .setAccount(loginArgument.getAccount().account)
                                .setInfraGen(infraGen)
                                .setPurpose("signin")
                                .setVersion(option.getLookupVersion())
                                .setSpecialMode(serverAddressConfig.specialMode)
                                .setRegionCode(loginArgument.getExtra());

                LookupApi.LookupResult result = LookupRepo.getInstance().query(lookupManager, contextBuilder.build());
                // 1: lookup succeeded
                if (result == null || result.code != 1
                ) {
                    LOG.warn("lookup data:{}", result);

                    if (result != null) {
                        onLoginResult(LoginResult.fromLookupCode(result.code, result.error, loginArgument));
                    } else {
                        onLoginResult(new LoginResult(1));
                    }
                    return;
                }


                FqdnBean fqdnBean = (FqdnBean) result.data;
                // Applies the lookup result to the account and the attempt's context. It is also
                // recorded on the argument, where it takes part in equality.
                FqdnBean.apply(fqdnBean, loginArgument.getAccount(), flContext);

                loginArgument.setFqdnBean(fqdnBean);

            }

            if (resetRequested)
                return;

            // With auto-login, the sign-in goes through SSO. The XAuth response's session id is
            // kept for start, and its URL is passed to the callback.
            if (loginArgument.getAccount().autoLogin) {
                XAuthRequest xAuthRequest = new XAuthRequest.Builder(flContext, loginArgument.getAccount().account)
                        .build();
                TaskRunner taskRunner = new TaskRunner(xAuthRequest);
                int code = 0;
                try {
                    code = taskRunner.await();
                } catch (InterruptedException e) {
                    LOG.warn("task is interrupted!", e);
                }

                // A code of 2 means success, as in XAuthResultTask; an interrupt leaves 0.
                if (code != 2) {
                    ApiResult apiResult = taskRunner.getTask().getTaskRecord();
                    X509Certificate[] certificates =
                            taskRunner.getTask().getServerCertificates();
                    onLoginResult(LoginResult.fromCertificateCode(code, apiResult, certificates, loginArgument));
                    return;
                }

                FulongXAuthJson xauth =
                        (FulongXAuthJson) taskRunner.getTask().getLastResponse().getData();
                sessionId = xauth.getxSessionId();
                String xUrl = xauth.getxUrl();

                if (resetRequested)
                    return;

                onLoginResult(LoginResult.ofAccount(xUrl, loginArgument));

            } else {
                // Submitted as a new step, which replaces loginFuture.
                runInBackground(new PolicyFetchTask());
            }
        }
    }

    private class PolicyFetchTask implements Runnable {

        @Override
        public void run() {
            // The product protocol decides the sign-in request: an AuthTask for RMM, otherwise a
            // LoginTask2 built from the login options.
            boolean isRMM = com.galsario.remote.login2.FulongContext.getInstance(null).getProtocolType() == ProductTypes.ProductCode.RMM;
            TaskRunner taskRunner;
            // Task result code, separate from the state field.
            int state = 0;

            // Default policy derived from the context's uuid, sent along with the request.
            FulongPolicySRCJson policy = PolicyManager.getInstance().createDefaultPolicy(flContext.getUuid());
            int infraGen = lookupManager.parseInfraGen(loginArgument.getAccount().account);
            FulongTask fulongTask;
            if (isRMM) {
                fulongTask = new AuthTask.Builder(flContext, loginArgument.getSource())
                        .setSourcePolicy(policy)
                        .setFlags(infraGen)
                        .build();
            } else {
                boolean keepSession = loginArgument.getOption().isRememberAccount();
                boolean offline = loginArgument.getOption().isOffline();
                // When the account remembers its server, the current host and port go with the
                // request; otherwise both are null.
                boolean rememberServer = loginArgument.getAccount().remember;
                LoginTask2.Builder loginTaskBuilder =
                        new LoginTask2.Builder(flContext, keepSession)
                                .setFlags(infraGen)
                                .setSourcePolicy(policy)
                                .setHost(rememberServer ? flContext.getServerUrl().getHost() : null)
                                .setPort(rememberServer ? flContext.getServerPort() : null)
                                .setDefaultCredentials(!offline);
                // In offline mode, default credentials are turned off and the two-step method, the
                // option's server and its auto-login flag are passed instead.
                if (offline) {
                    loginTaskBuilder.setCredentials(twoSvMethod, loginArgument.getOption().getServer(),
                            loginArgument.getOption().isAutoLogin());
                }
                fulongTask = loginTaskBuilder.build();
            }

            taskRunner = new TaskRunner(fulongTask);
            // A cancel that arrived while the request was being built stops here, before it is
            // sent.
            if (resetRequested) {
                return;
            }
            try {
                state = taskRunner.await();
            } catch (InterruptedException e) {
                LOG.warn("task is interrupted!", e);
            }

            // 20: two-step verification is required
            if (state == 20) {
                twoSvMethod = ((LoginTask2) taskRunner.getTask()).getTwoSVMethod();
                onLoginResult(LoginResult.ofMessage(((LoginTask2) taskRunner.getTask()).getChallenge()));
                return;
            } else if (state != 2) {
                // Only the LoginTask2 path reads a notification here; RMM failures skip it.
                if (!isRMM) {
                    // A service-status notice read after a 500 goes to the failure dialog.
                    NotificationHelper.setNotificationJson(((LoginTask2) taskRunner.getTask()).getNotification());
                }
                ApiResult apiResult = taskRunner.getTask().getTaskRecord();
                X509Certificate[] certificates =
                        taskRunner.getTask().getServerCertificates();
                onLoginResult(LoginResult.fromCertificateCode(state, apiResult, certificates, loginArgument));
                return;
            }

            // A successful sign-in is not reported when a queued command moves the account to
            // another infra-gen. Lookup restarts instead, and a later step reports.
            if (checkInfraGenChanges()) {
                return;
            }


            if (isRMM) {
                AuthTask task = (AuthTask) taskRunner.getTask();

                FulongPolicySRCJson authjson = task.getPolicy();
                FulongFeaturesJson featuresJson = task.getFeatures();
                onLoginResult(LoginResult.ofFeatures(flContext, loginArgument,
                        featuresJson, authjson));

            } else {
                LoginTask2 task2 = (LoginTask2) taskRunner.getTask();

                FulongVerifyJson verifyJson = task2.getVerifyJson();

                FulongPolicySRCJson authjson = task2.getPolicy();
                FulongNotificationJson notificationJson = task2.getNotification();
                FulongFeaturesJson featuresJson = task2.getFeatures();
                onLoginResult(LoginResult.ofVerified(flContext, loginArgument,
                        verifyJson, authjson, notificationJson, featuresJson));
            }
        }
    }

    /**
     * Scans the shared command queue after sign-in. Each command carrying an infra-gen update is
     * handled and the queue is reset. The return value reflects the last such command.
     */
    private boolean checkInfraGenChanges() {
        boolean infraGenChanged = false;
        List<FulongCommandJson> commandList = CommandQueue.getInstance().getCommands();
        if (commandList == null || commandList.isEmpty()) {
            return infraGenChanged;
        }

        for (FulongCommandJson item : commandList) {
            if (item.getUpdateInfraGen() != null) {
                infraGenChanged = handleInfraGenChanged(item.getUpdateInfraGen());
                CommandQueue.getInstance().reset();
            }
        }

        return infraGenChanged;
    }

    /**
     * mergeInfraGen returns whether a restart is needed and the value to use. On restart, lookup
     * runs again with that value. Otherwise, if the value differs from the current one, only the
     * persisted server record is updated. Example: current 3, merged 5 with no restart saves 5 and
     * returns false.
     */
    private boolean handleInfraGenChanged(int newInfraGen) {
        int oldInfraGen = lookupManager.parseInfraGen(loginArgument.getAccount().account);

        Pair<Boolean, Integer> result = ServerAddressFactory.mergeInfraGen(oldInfraGen, newInfraGen);

        if (result.first) {
            LOG.info("LoginAgent handleInfraGenChanged, from 0x{} to 0x{}", Integer.toHexString(oldInfraGen),
                    Integer.toHexString(newInfraGen));
            restartWithInfraGen(result.second);
            return true;
        } else if (oldInfraGen != result.second) {
            LookupServer lookupServer = lookupManager.getPersist().getServer(loginArgument.getAccount().account);
            if (lookupServer != null) {
                lookupServer = LookupServer.edit(lookupServer).setInfraGen(result.second).build();
                lookupManager.getPersist().saveServer(lookupServer);
            }
        }
        return false;
    }

    /**
     * The override is consumed by the next LookupTask, which resolves the server again and
     * continues the normal flow.
     */
    private void restartWithInfraGen(int retryInfraGen) {
        infraGenOverride = retryInfraGen;

        runInBackground(new LookupTask(loginArgument));
    }
}
