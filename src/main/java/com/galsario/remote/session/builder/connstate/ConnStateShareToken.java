/*
 * Obtains a service token for the server bean by running a ServiceTokenTask on a TaskRunner, turns
 * the response into a server list, and updates the bean and the session options for later build
 * stages. connect first decides multi-session mode from team features and a server flag.
 * requestToken then builds the task, with its key and flags chosen by retryStatus, blocks until
 * the runner finishes, and hands the result code to handleTokenResult. handleTokenResult maps each
 * result code to a context error, or it moves retryStatus to a NEED value, after which
 * requestToken re-enters connect for another request keyed by UUID or by shared token. serverList,
 * sessionControl and gatewayRelay stay on the instance for the getters and for tracking, and
 * cancel stops the running query.
 */
package com.galsario.remote.session.builder.connstate;

import android.text.TextUtils;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.Platform;
import com.galsario.fulong.ProductTypes;
import com.galsario.fulong.json.FulongCommandJson;
import com.galsario.fulong.json.FulongRelayInfoJson;
import com.galsario.fulong.json.FulongServerJson;
import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.fulong.response.ApiResponse;
import com.galsario.fulong.task.ApiResult;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.ServiceTokenTask;
import com.galsario.fulong.task.TaskRunner;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.subscription.FeatureSet;
import com.galsario.remote.bean.subscription.Team;
import com.galsario.remote.command.CommandQueue;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.builder.SessionBuilder2;
import com.galsario.remote.tracking.ConnectRecord;
import com.galsario.remote.tracking.TrackingContext;
import com.galsario.remote.tracking.Tracker;
import com.galsario.remote.utils.HashUtils;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ServerBeanConverter;

import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnStateShareToken extends ConnState {

    private final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * Set through setResult. It selects which team features hasTeamFeature checks, whether
     * handleTokenResult recomputes multi-session mode, and the SRS type in tracking.
     */
    private boolean sosMode;
    /**
     * Runner of the latest token request, replaced on each request. cancel and trackError read it,
     * so it stays null until the first request starts.
     */
    private TaskRunner tokenQuery;
    /**
     * Flags sent with the first request; null is allowed. A value of 4 keys the first request by
     * UUID, and a value of 3 enables the UUID retry on result 17.
     */
    private Integer category = null;
    /**
     * Drives the retry chain. It starts at RETRY_NONE, and every change goes through
     * setRetryStatus.
     */
    private RetryStatus retryStatus = RetryStatus.RETRY_NONE;
    /**
     * Null until a response is converted. If a later conversion throws, the list from an earlier
     * attempt is kept.
     */
    private List<ServerBean> serverList;
    /**
     * Captured only from requests sent with flags 3.
     */
    private FulongServiceTokenJson.SessionControl sessionControl;
    /**
     * Reset to false before each request, then OR-ed with the gateway-relay command of the
     * response in handleTokenResult.
     */
    private boolean gatewayRelay = false;

    public ConnStateShareToken(ConnStateListener listener) {
        super(listener);
    }

    /**
     * Returns this so the setters can be chained.
     */
    public ConnStateShareToken setCategory(Integer category) {
        logger.info("ConnStateShareToken category:({})", category);
        this.category = category;
        return this;
    }

    /**
     * Stores the flag in sosMode and returns this for chaining.
     */
    public ConnStateShareToken setResult(boolean sos_mode) {
        this.sosMode = sos_mode;
        return this;
    }

    public List<ServerBean> getServerList() {
        return serverList;
    }

    public FulongServiceTokenJson.SessionControl getSessionControl() {
        return sessionControl;
    }

    /**
     * Adds this state's duration to the delay already held in the record. For example, a stored
     * 120 plus a duration of 80 is written back as "200". Server OS, region and version come from
     * the first server only, and nothing beyond the delay and times is written while serverList is
     * null or empty.
     */
    @Override
    protected void trackInfo(ConnectRecord tracking, ServerBean from) {
        logger.trace("");
        long startTime, lastDuration;

        lastDuration = tracking.getDelay1();
        logger.trace("duration:{}, lastDur:{}", getConnectDuration(), lastDuration);

        startTime = getConnectDuration();
        tracking.setDelay1(String.valueOf(lastDuration + startTime));
        tracking.setStartTime(Long.toString(getStartTime()));
        tracking.setEndTime(Long.toString(getEndTime()));

        if (serverList != null && serverList.size() > 0) {
            tracking.setServerOs(
                    String.valueOf(
                            Platform.fromPlatformCode(
                                    serverList.get(0).getMacServerType()).family
                    )
            );

            tracking.setRegion(serverList.get(0).getUuid());
            tracking.setServerVersion(serverList.get(0).getVersion());

            if (sosMode) {
                tracking.setSrsType(TrackingContext.SrsType.SRS_TYPE_SOS);
            } else {
                tracking.setSrsType(TrackingContext.SrsType.SRS_TYPE_GENERIC);
            }

            String macAddress = null;
            String localIP = null;
            String publicIP = null;
            // Later beans overwrite earlier ones, so the last match wins. Only beans with work
            // type 2 that are not relay category give a MAC or local IP, and the local IP is taken
            // only from a bean without a MAC. Any bean can supply the public IP.
            for (ServerBean sbean : serverList) {
                if (sbean.getMacWorkType() == 2 && !sbean.isRelayCategory()) {
                    if (!TextUtils.isEmpty(sbean.getMacHWAddrString())) {
                        macAddress = sbean.getMacHWAddrString();
                    } else if (!TextUtils.isEmpty(sbean.getMacIP())) {
                        localIP = sbean.getMacIP();
                    }
                }
                if (!TextUtils.isEmpty(sbean.getPublicIp())) {
                    publicIP = sbean.getPublicIp();
                }
            }
            // A hashed MAC is preferred over the plain local IP. When neither was found, the
            // session id is left untouched.
            if (!TextUtils.isEmpty(macAddress)) {
                tracking.setSessionId(HashUtils.hash(macAddress));
            } else if (!TextUtils.isEmpty(localIP)) {
                tracking.setSessionId(localIP);
            }
            tracking.setServerIp(publicIP);
        }
    }

    /**
     * Nothing is tracked for a null error, a cancel, ERROR_NONE, or an error without a resultCode.
     * Otherwise the record gets the type and the last task error code, and it is sent through a
     * new Tracker. The Tracker uses the TrackingContext of the session.tracking package, not the
     * imported one.
     */
    @Override
    protected void trackError(ConnectRecord tracking, SessionBuilder.SessionBuilderError error) {
        logger.trace("");
        ConnectRecord.ResultCode code;
        if (null != error) {
            if (SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL == error ||
                    SessionBuilder.SessionBuilderError.ERROR_NONE == error) {
                logger.trace("ConnStateShareToken skip tracking, no match error type:{}", error);
                return;
            }
        } else {
            logger.trace("ConnStateShareToken skip tracking, no match error type:{}", error);
            return;
        }
        code = error.resultCode;
        if (code != null) {
            tracking.setType(code);
        } else {
            logger.warn("ConnStateShareToken tracking exception: can't get tracking code from {}", error);
            return;
        }

        // tokenQuery, its task or the record may be missing; any exception here just leaves the
        // result unset, and a null record stores "".
        try {
            ApiResult task = tokenQuery.getTask().getTaskRecord();
            tracking.setResult(task != null ? String.valueOf(task.getErrorCode()) : "");
        } catch (Exception ignore) {
        }

        Tracker tracker = new Tracker();
        tracker.track(com.galsario.remote.session.tracking.TrackingContext.getInstance(), tracking);
    }

    @Override
    protected void trackSuccess(ConnectRecord tracking, ServerBean from) {
        logger.trace("");
        // No success should be tracked on this stage
    }

    /**
     * Multi-session mode is on only when the user has the team feature and either the bean has
     * fulong flag 22 or the request is SOS. It is stored before requestToken, which reads it back,
     * and it is recomputed each time a retry re-enters connect.
     */
    @Override
    public void connect(SessionBuildContext ctx) {
        logger.trace("");

        ServerBean bean = ctx.getServerBean();

        boolean hasTeam = hasTeamFeature();
        boolean hasVgo = bean.hasFulongFlag(22) || ctx.getSessionRequest().sos;

        boolean clickDevicePippLink = hasTeam && hasVgo;

        // update multi session mode
        ctx.getSessionOption().setEnableMultiSession(clickDevicePippLink);

        requestToken(ctx, bean);
    }

    private void requestToken(SessionBuildContext ctx, ServerBean bean) {
        logger.trace("+");
        start(ctx);
        int error = 0;
        int resultCode = 0;
        boolean keepGoing = false;

        boolean clickDevicePippLink = ctx.getSessionOption().getEnableMultiSession();
        logger.info("ConnStateShareToken MultiSession:{}", clickDevicePippLink);
        SessionConfig request = ctx.getSessionRequest();
        // The name defaults to "remote" when there is no request, but it is sent only in
        // multi-session mode; otherwise the task gets a null name.
        String sessionName = "remote";
        if (request != null) {
            sessionName = request.sessionType.getTypeString();
        }
        ServiceTokenTask task = null;

        if (!clickDevicePippLink) {
            sessionName = null;
        }

        // Holds the flags actually sent. The retries override it with 4 or 3, so the
        // sessionControl capture below follows this request rather than the field.
        Integer currentCategory = category;
        switch (retryStatus) {
            case RETRY_NONE:
                // original token flow
                if (category != null && category == 4) {
                    task = new ServiceTokenTask.Builder(ctx.getSettings().getClient(), bean.getUuid())
                            .setFlags(category)
                            .setName(sessionName)
                            .build();
                } else {
                    String sharedToken = bean.getSharedToken();
                    task = new ServiceTokenTask.Builder(ctx.getSettings().getClient(), sharedToken)
                            .setFlags(category)
                            .setName(sessionName)
                            .build();
                }
                break;
            case RETRY_UUID_NEED:
                currentCategory = 4;
                task = new ServiceTokenTask.Builder(ctx.getSettings().getClient(), bean.getUuid())
                        .setFlags(currentCategory)
                        .setName(sessionName)
                        .build();
                // Marking DONE before the request lets handleTokenResult tell a retry from the
                // first attempt. After TOKEN_DONE no further retry is scheduled, so one connect
                // sends at most three requests: the first, the UUID retry and the token retry.
                setRetryStatus(RetryStatus.RETRY_UUID_DONE);
                break;
            case RETRY_TOKEN_NEED:
                currentCategory = 3;
                task = new ServiceTokenTask.Builder(ctx.getSettings().getClient(), bean.getSharedToken())
                        .setFlags(currentCategory)
                        .setName(sessionName)
                        .build();
                setRetryStatus(RetryStatus.RETRY_TOKEN_DONE);
                break;
            // Reached for the DONE states, so calling connect again after a finished retry chain
            // records an exception error without sending a request.
            default:
                logger.warn("ConnStateShareToken Invalid RETRY_STATUS:{}", retryStatus);
                ctx.setError(SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
        }
        if (null != task) {
            gatewayRelay = false;
            // The interrupt check and the runner start happen while holding the ctx monitor. An
            // already interrupted thread sends no request and takes the cancel path below.
            synchronized (ctx) {
                if (!Thread.currentThread().isInterrupted()) {
                    tokenQuery = new TaskRunner(task);
                    tokenQuery.start();
                } else {
                    logger.error("ConnStateShareToken had already interrupted");
                    error = 1;
                }
            }

            if (tokenQuery != null) {
                try {
                    resultCode = tokenQuery.await();
                } catch (InterruptedException e) {
                    logger.error("ConnStateShareToken doQueryServiceToken InterruptedException:\n", e);
                    // Restores the interrupt flag that the caught exception cleared, so callers
                    // still see the interrupt.
                    Thread.currentThread().interrupt();
                    error = 1;
                }
            }

            if (0 == error) {
                keepGoing = handleTokenResult(ctx, bean, task, resultCode, true);
            } else {
                // Stops the runner, sets TOKEN_DONE so the retry switch below ends in stop(false),
                // and records CANCEL, which trackError does not track.
                cancel();
                setRetryStatus(RetryStatus.RETRY_TOKEN_DONE);
                ctx.setError(SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_CANCEL, null);
            }
        }
        // sessionControl is taken whenever a token came back for a flags-3 request, even if
        // handleTokenResult returned false.
        if (task != null && currentCategory != null && currentCategory == 3) {
            FulongServiceTokenJson tokenJson = task.getToken();
            if (tokenJson != null) {
                sessionControl = tokenJson.getSessionControl();
            }
        }
        // On failure with a NEED status, this resets idle and re-enters connect, which recurses
        // into requestToken. The nested call does its own start and stop, so this frame ends
        // without calling stop.
        if (keepGoing) {
            stop(ctx, true);
        } else {
            switch (retryStatus) {
                case RETRY_UUID_NEED:
                case RETRY_TOKEN_NEED:
                    setIdle(true);
                    connect(ctx);
                    break;
                default:
                    stop(ctx, false);
            }
        }
        logger.trace("-");
    }

    /**
     * Returns true only for result code 2 with a non-empty server list, no pending retry, no error
     * from the retry checks and no camera refusal. When fetchedServerList is false, it returns
     * false without touching the queue or the context.
     */
    private boolean handleTokenResult(SessionBuildContext ctx, ServerBean bean,
                                      FulongTask task, int resultCode, boolean fetchedServerList) {
        boolean ret = false;
        ApiResponse response = task.getLastResponse();
        FulongCommandJson commands = (response != null) ? response.getCommands() : null;
        // OR-ed so the flag is never cleared inside this call; requestToken resets it before each
        // request.
        gatewayRelay = gatewayRelay || (commands != null && commands.isGatewayRelay());

        if (fetchedServerList) {
            CommandQueue queue = CommandQueue.getInstance();
            ApiResult tokenResp = task.getTaskRecord();
            // Message of the task record, or "" when there is none. It goes with every setError
            // below and into the command queue.
            String error = tokenResp == null ? "" : tokenResp.getMessage();
            String accountId = "";

            resultSwitch:
            switch (resultCode) {
                case 1:
                    break;
                case 2:
                    ServiceTokenTask tokenTask = (ServiceTokenTask) task;
                    FulongServiceTokenJson tokenJson = tokenTask.getToken();
                    if (tokenJson != null) {
                        FulongServiceTokenJson.FulongTokenInfoJson info = tokenJson.getInfo();
                        Integer category = tokenJson.getCategory();
                        logger.trace("token:{}, category:{}, credential:{}, name:{}",
                                TextUtils.isEmpty(tokenJson.getToken()) ? "" : "***",
                                tokenJson.getCategory(),
                                (info != null && !TextUtils.isEmpty(info.getCredential())) ? "***" : "",
                                (info != null) ? info.getName() : "");

                        try {
                            // A failed conversion is only logged, so serverList keeps its earlier
                            // value, which may be null.
                            serverList = convertToServerList(tokenJson, ctx.getSettings().getClient(), bean);
                        } catch (Exception e) {
                            logger.error("ServiceResponse convertToServerList exception:\n", e);
                        }

                        // With gateway relay on and a relay interface present, every work type 2
                        // server is pointed at the host and port of the client server URL. Port -1
                        // means the URL has no explicit port, so the protocol default is used; an
                        // https URL without a port gives 443.
                        FulongRelayInfoJson.FulongRelayJson commandRelay = tokenJson.getServer().getRelayInterface();
                        if (gatewayRelay && commandRelay != null && serverList != null) {
                            for (ServerBean sbean : serverList) {
                                if (sbean.getMacWorkType() == 2) {
                                    URL url = ctx.getSettings().getClient().getServerUrl();
                                    logger.trace("commandRelay URL:{}", url);
                                    if (url != null) {
                                        try {
                                            // An IllegalArgumentException from setMacIP is only
                                            // logged, and the address and port below are still
                                            // updated.
                                            sbean.setMacIP(null);
                                            sbean.setMacIP(url.getHost());
                                        } catch (IllegalArgumentException e) {
                                            logger.error("Exception:\n", e);
                                        }
                                        sbean.setMacAddr(url.getHost());
                                        sbean.setMacPort((-1 == url.getPort()) ? url.getDefaultPort() : url.getPort());
                                    } else {
                                        logger.warn("Url NullPointerException");
                                    }
                                }
                            }
                        }

                        // store gateway relay flag into session option
                        ctx.getSessionOption().setEnableGatewayRelay(gatewayRelay);

                        // accountId is the shared token of the first converted server; the retry
                        // rules below compare it with the bean's token.
                        if (serverList != null && serverList.size() > 0) {
                            accountId = serverList.get(0).getSharedToken();
                        }

                        // On the first attempt, a token in the response for a bean without one is
                        // stored and triggers a token retry. After a UUID retry, only a changed
                        // token triggers the token retry, and an unchanged or missing token is an
                        // exception error. Every retry branch here skips the updates below and
                        // returns false.
                        switch (retryStatus) {
                            case RETRY_NONE:
                                if (!TextUtils.isEmpty(accountId) && TextUtils.isEmpty(bean.getSharedToken())) {
                                    bean.setSharedToken(accountId);
                                    setRetryStatus(RetryStatus.RETRY_TOKEN_NEED);
                                    break resultSwitch;
                                }
                                break;
                            case RETRY_UUID_DONE:
                                if (!TextUtils.isEmpty(bean.getSharedToken())) {
                                    if (!TextUtils.isEmpty(accountId) && !bean.getSharedToken().equals(accountId)) {
                                        bean.setSharedToken(accountId);
                                        setRetryStatus(RetryStatus.RETRY_TOKEN_NEED);
                                        break resultSwitch;
                                    } else {
                                        logger.warn("ConnStateShare:onTaskResult, shared token not change, stop retry");
                                        ctx.setError(SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_EXCEPTION, error);
                                        break resultSwitch;
                                    }
                                } else {
                                    logger.warn("ConnStateShare:onTaskResult, org bean has null shared token");
                                    ctx.setError(SessionBuilder.SessionBuilderError.ERROR_CONNECT_BUILDER_EXCEPTION, error);
                                    break resultSwitch;
                                }
                            // RETRY_TOKEN_DONE and the remaining statuses fall through to apply
                            // the response.
                            default:
                        }

                        // Credential and category from the response are written onto the request
                        // bean. A category different from the requested one is only logged.
                        if (info != null) bean.setSharedCredential(info.getCredential());
                        if (category != null) {
                            bean.setCategory(category);
                            if (!ObjectUtils.equalsCompat(category, this.category)) {
                                logger.trace("ConnStateShareToken inconsistent category {} expect {}", category, this.category);
                            }
                        }
                        if (serverList != null && serverList.size() > 0) {
                            boolean sosModePipp;
                            // In SOS mode, multi-session mode is recomputed from flag 22 of the
                            // first returned server instead of the request bean.
                            if (sosMode) {
                                boolean hasTeam = hasTeamFeature();
                                boolean hasVgo = serverList.get(0).hasFulongFlag(22);
                                sosModePipp = hasTeam && hasVgo;
                                ctx.getSessionOption().setEnableMultiSession(sosModePipp);
                            }

                            SessionBuilder2.applyServerConfig(serverList, bean);
                            SessionConfig request = ctx.getSessionRequest();
                            if (request != null) request.setHandshakeRequired(true);
                            ret = true;
                            // check camera device allow sharing
                            if (Session.SESSION_TYPE.CAMERA == request.sessionType &&
                                    serverList.get(0).isSharedWithOther(ctx.getCredentials().first)) {
                                ctx.setError(SessionBuilder.SessionBuilderError.ERROR_FEAT_STREAMER_NOT_ALLOW, error);
                                ret = false;
                            }
                        } else {
                            ctx.setError(SessionBuilder.SessionBuilderError.ERROR_FULONG_UNKNOWN, error);
                            break;
                        }
                    }
                    break;
                case 6:
                    ctx.setError(SessionBuilder.SessionBuilderError.ERROR_PROXY_NEED_AUTH, error);
                    break;
                case 3:
                    ctx.setError(SessionBuilder.SessionBuilderError.ERROR_FULONG_AUTH_FAILED, error);
                    break;
                case 17:
                    // Uses the category field. Result 17 with requested flags 3 on the first
                    // attempt schedules the UUID retry with no error set. On later attempts, or
                    // with null flags, it records unknown JSON; any other flags record an invalid
                    // token.
                    if (category != null) {
                        switch (category) {
                            case 3:
                                if (RetryStatus.RETRY_NONE == retryStatus) {
                                    // only check the first time
                                    setRetryStatus(RetryStatus.RETRY_UUID_NEED);
                                } else {
                                    ctx.setError(SessionBuilder.SessionBuilderError.ERROR_FULONG_UNKNOWN_JSON, error);
                                }
                                break;
                            default:
                                ctx.setError(SessionBuilder.SessionBuilderError.ERROR_FULONG_INVALID_TOKEN, error);
                        }
                    } else {
                        ctx.setError(SessionBuilder.SessionBuilderError.ERROR_FULONG_UNKNOWN_JSON, error);
                    }
                    break;
                case 18:
                    ctx.setError(SessionBuilder.SessionBuilderError.ERROR_FULONG_UNKNOWN_JSON, error);
                    break;
                case 7:
                    ctx.setError(SessionBuilder.SessionBuilderError.ERROR_FULONG_TIMEOUT, error);
                    break;
                case 14:
                    ctx.setError(SessionBuilder.SessionBuilderError.ERROR_FULONG_NEED_REFRESH, error);
                    break;
                default:
                    ctx.setError(SessionBuilder.SessionBuilderError.ERROR_FULONG_UNKNOWN, error);
                    break;
            }
            // The message and task result reach the command queue for every result code.
            queue.setError(error);
            queue.setState(task.getTaskResult());
            return ret;
        }
        return ret;
    }

    /**
     * The runner is stopped only while the state is busy and a runner exists; retryStatus is left
     * unchanged.
     */
    @Override
    public void cancel() {
        logger.trace("+, isIdle:{}", isIdle());
        if (!isIdle() && tokenQuery != null) {
            tokenQuery.stop();
        }
        logger.trace("-");
    }

    /**
     * With the RMM product, the multi-session flag of "rmm_team" decides. Otherwise, outside SOS
     * mode, the multi-session flag of "business_team" decides; in SOS mode, "business_team" or
     * "support_team" with the SOS multi-session flag is enough. A missing team or feature set
     * counts as false, and an exception is logged and returns the value found so far.
     */
    private boolean hasTeamFeature() {
        boolean permittedFeature = false;
        try {
            com.galsario.remote.login2.FulongContext fulongContext =
                    com.galsario.remote.login2.FulongContext.getInstance(null);

            if (ProductTypes.ProductCode.RMM == fulongContext.getProtocolType()) {
                Team rmmTeam = FeatureViewModel.getInstance()
                        .getCurrentFeatures()
                        .getTeam("rmm_team");
                FeatureSet featureSet = (rmmTeam != null) ? rmmTeam.getFeatureSet() : null;
                if (featureSet != null) {
                    permittedFeature = featureSet.isMultiSession();
                }

                return permittedFeature;
            } else {
                if (!sosMode) {
                    Team businessTeam = FeatureViewModel.getInstance()
                            .getCurrentFeatures()
                            .getTeam("business_team");
                    FeatureSet featureSet = (businessTeam != null) ? businessTeam.getFeatureSet() : null;
                    if (featureSet != null) {
                        permittedFeature = featureSet.isMultiSession();
                    }
                    return permittedFeature;
                }

                // return permit feature if user has one of these teams
                String[] features = new String[]{"business_team", "support_team"};
                for (String feature : features) {
                    Team teamInfo = FeatureViewModel.getInstance().getCurrentFeatures().getTeam(feature);
                    FeatureSet info = null;
                    if (teamInfo != null) {
                        info = teamInfo.getFeatureSet();
                    }
                    // The assignment takes each checked team's flag, and the loop stops at the
                    // first true, so a later team can only turn false into true.
                    if (info != null && (permittedFeature = info.isSosMultiSession())) {
                        break;
                    }
                }
                return permittedFeature;
            }
        } catch (Exception er) {
            logger.warn("ConnStateShareToken get user feature set exception:\n", er);
        }
        return permittedFeature;
    }

    /**
     * Copies token details onto a clone of the bean, so this method does not modify the bean it is
     * given, and builds the list from the clone through ServerBeanConverter. A null json returns
     * null, and a null bean passes a null clone on.
     */
    private static List<ServerBean> convertToServerList(FulongServiceTokenJson json,
                                                        FulongContext fulongContext, ServerBean bean) {
        if (json == null) {
            return null;
        }

        FulongServiceTokenJson.FulongTokenInfoJson jsonInfo = json.getInfo();
        FulongServerJson jsonServer = json.getServer();
        ServerBean nBean = null;
        if (bean != null) {
            nBean = (ServerBean) bean.clone();
        }

        if (jsonInfo != null && nBean != null) {
            // Categories 8, 9 and 10 copy the host name, then fall into the shared credential and
            // token copy, where the token is replaced unless the response category is 4. Category
            // 0 becomes 3 only when the response category is 4 and both the share token and the
            // spid are present. Other categories are left as they are.
            switch (nBean.getCategory()) {
                case 8:
                case 9:
                case 10:
                    if (!TextUtils.isEmpty(jsonInfo.getHostName()))
                        nBean.setHostName(jsonInfo.getHostName());
                    // fall through
                case 3:
                case 32:
                case 20:
                case 21:
                case 22:
                case 23:
                    if (!TextUtils.isEmpty(jsonInfo.getCredential())) {
                        nBean.setSharedCredential(jsonInfo.getCredential());
                    }
                    if (json.getCategory() != Integer.valueOf(4)) {
                        if (!TextUtils.isEmpty(json.getToken())) {
                            nBean.setSharedToken(json.getToken());
                        }
                    }
                    break;
                case 0:
                    if (json.getCategory() == Integer.valueOf(4)) {
                        String vgoId = jsonServer.getShareToken();
                        String spId = jsonServer.getSpid();
                        if (!TextUtils.isEmpty(vgoId) && !TextUtils.isEmpty(spId)) {
                            nBean.setCategory(3);
                            if (!TextUtils.isEmpty(jsonInfo.getCredential())) {
                                nBean.setSharedCredential(jsonInfo.getCredential());
                            }
                        }
                    }
                    break;
            }
        }
        return ServerBeanConverter.convertToServerList(jsonServer, fulongContext, nBean);
    }

    /**
     * Every transition goes through here, so each change is logged.
     */
    private void setRetryStatus(RetryStatus status) {
        logger.info("set ConnStateShareToken retry --> <{}>", status);
        retryStatus = status;
    }

    @Override
    public String getStateName() {
        return "ConnStateShareToken";
    }

    /**
     * Transitions are NONE to UUID_NEED on result 17 with flags 3, then UUID_DONE when the retry
     * is sent, then TOKEN_NEED and TOKEN_DONE. NONE can also go straight to TOKEN_NEED when the
     * first response carries a token that the bean lacked.
     */
    private enum RetryStatus {
        RETRY_NONE,
        RETRY_UUID_NEED,
        RETRY_UUID_DONE,
        RETRY_TOKEN_NEED,
        RETRY_TOKEN_DONE,
    }
}
