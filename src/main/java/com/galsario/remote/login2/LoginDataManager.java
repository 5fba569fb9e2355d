/*
 * Holds the process-wide login session and the lookup settings that the login flow reads and
 * writes. setLoginInfo records the argument and marks the session OFFLINE. setSessionInfo installs
 * the server context, verification data, policy and features from a finished login and marks it
 * LOGGED. logout and connect wipe it again. getClient lazily builds the shared API context, and an
 * observer on the injected settings source pushes later setting changes into it. Proxy-auth and
 * server-index events go to registered callbacks, or are held until the first one arrives.
 */
package com.galsario.remote.login2;

import android.content.Context;

import androidx.core.util.Pair;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.util.UrlUtils;
import com.galsario.remote.AccountItem;
import com.galsario.remote.ApiClientProvider;
import com.galsario.remote.NotificationHelper;
import com.galsario.remote.command.CommandQueue;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.lookup.LookupEnvironment;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.LookupServer;
import com.galsario.remote.lookup.NoOpLookupPersist;
import com.galsario.remote.lookup.ServerAddressFactory;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.utils.HashKeyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginDataManager implements LookupEnvironment, SessionManager, ApiClientProvider {
    private final static Logger LOG = LoggerFactory.getLogger("ST-LoginDataManager");

    private LoginArgument loginArgument;
    private SessionState loginState;

    private RecordPersister loginListener;
    /**
     * Latest server-index value reported before any ServerIndexCallback list existed. It is handed
     * to the first callback added and then cleared.
     */
    private Integer pendingInfraGen;
    /**
     * Holds the latest proxy-auth event, in the same way pendingInfraGen holds server-index
     * values, until the first ProxyCallback is added.
     */
    private Pair<String, Boolean> pendingTwoSv = null;

    /**
     * In-memory fallback store, used when there is no persistent lookup store or special mode is
     * on.
     */
    private final InfraGenLookup infraGenHolder;
    /**
     * Infra-gen forced for one account by setServerIndex. parseInfraGen prefers it only when the
     * account matches.
     */
    private Pair<String, Integer> infraGenPair;
    // get lookup default infra gen.
    private int defaultInfraGen;
    private LookupPersist lookupServerSource;
    private ServerAddressFactory.ServerAddressConfig lookupSettings;
    private final com.galsario.remote.login2.FulongContext loginAgentSource;
    private List<ProxyCallback> loginCallbacks;
    private List<ServerIndexCallback> infraGenCallbacks;

    private FulongContext fulongContext;
    private FulongVerifyJson verifyJson;

    public LoginDataManager(Context context, com.galsario.remote.login2.FulongContext loginAgentSource) {
        this.infraGenHolder = new InfraGenLookup();
        this.loginAgentSource = loginAgentSource;
        // Registers the observer, so later setting changes reach the current context.
        this.loginAgentSource.addObserver(observer);

        loginState = SessionState.INIT;
    }

    public void setLookupPersist(LookupPersist lookupServerSource) {
        this.lookupServerSource = lookupServerSource;
    }

    public void setDefaultInfraGen(int defaultInfraGen) {
        this.defaultInfraGen = defaultInfraGen;
    }

    public void setRecordPersister(RecordPersister listener) {
        this.loginListener = listener;
    }

    public void setLookupConfig(ServerAddressFactory.ServerAddressConfig lookupSettings) {
        this.lookupSettings = lookupSettings;
    }

    /**
     * Binds the value to the account in the current login argument. With no argument set, it is
     * logged and dropped.
     */
    @Override
    public void setServerIndex(int infraGen) {
        if (getRecord() != null) {
            infraGenPair = new Pair<>(getRecord().account, infraGen);
        } else {
            // unexpected case.
            LOG.error("unexpected case, not login but receive infra-gen");
        }
    }

    /**
     * Clears cached notification data and all session data, but unlike logout it leaves loginState
     * unchanged.
     */
    @Override
    public void connect() {
        NotificationHelper.clearCache();
        clearLoginState();

    }

    @Override
    public AccountItem getRecord() {
        if (loginArgument != null) {
            return loginArgument.getAccount();
        }
        return null;
    }

    /**
     * Returns the stored account name string, not a value issued by the server.
     */
    @Override
    public String getSessionId() {
        if (loginArgument != null && loginArgument.getAccount() != null) {
            return loginArgument.getAccount().account;
        }
        return null;
    }

    @Override
    public FulongVerifyJson.FulongUserJson getUser() {
        if (verifyJson != null) {
            return verifyJson.getUser();
        }
        return null;
    }

    @Override
    public boolean isOffline() {
        return loginState == SessionState.OFFLINE;
    }

    /**
     * Marks the session OFFLINE and stores the argument. It also resets the feature model to a key
     * built from the account's remember flag, account name and email, so features are observed per
     * account before any server login.
     */
    @Override
    public void setLoginInfo(LoginArgument loginArgument) {
        loginState = SessionState.OFFLINE;

        if (loginArgument == null) {
            throw new IllegalArgumentException("argument is null!");
        }
        this.loginArgument = loginArgument;

        String uid = HashKeyUtils.buildHexKey(loginArgument.getAccount().remember,
                loginArgument.getAccount().account, loginArgument.getAccount().email);
        FeatureViewModel.getInstance()
                .clear()
                .setUserId(uid)
                .observeUserFeatures();
    }


    /**
     * The result's target argument replaces the stored one. Policy is then applied, features are
     * saved under the same derived key as in setLoginInfo, the account goes to the
     * RecordPersister, and notification data is published.
     */
    @Override
    public void setSessionInfo(LoginResult result) {
        LOG.trace("result:{}, FLContext:{}", result.kind, result.getSession());

        loginState = SessionState.LOGGED;

        fulongContext = result.getSession();
        loginArgument = result.getTarget();
        verifyJson = result.getVerifyJson();
        PolicyManager.getInstance().applyPolicy(result.getPolicyJson());
        saveFeatures(loginArgument, result.getFeaturesJson());
        notifyLoginListener(loginArgument);
        NotificationHelper.setVerifyJson(verifyJson);
        NotificationHelper.setNotificationJson(result.getNotificationJson());
    }

    @Override
    public void logout() {
        LOG.trace("");

        loginState = SessionState.INIT;

        clearLoginState();
    }

    /**
     * Synchronized so concurrent callers share one context. After clearLoginState drops it, a new
     * one is built from the settings source.
     */
    @Override
    public synchronized FulongContext getClient() {

        if (fulongContext == null) {
            FulongContext.ContextBuilder contextBuilder = loginAgentSource.buildConfig();
            fulongContext = contextBuilder.build();
        }

        LOG.trace("FLContext:{}", fulongContext);
        return fulongContext;
    }

    /**
     * The event goes to every registered callback. If none was ever added, only the latest value
     * is kept in pendingTwoSv. Once the list exists, even if removals have emptied it, nothing is
     * held.
     */
    @Override
    public void updateProxyAuth(String account, boolean enabled) {
        LOG.trace("msg:{}, clearPwd:{}", account, enabled);

        if (loginCallbacks != null) {
            for (ProxyCallback callback : loginCallbacks) {
                callback.onProxyAuthChanged(account, enabled);
            }
        } else {
            pendingTwoSv = new Pair<>(account, enabled);
        }
    }

    /**
     * Follows the same fan-out-or-hold rule as updateProxyAuth, but for server-index values.
     */
    @Override
    public void setRetryCount(int infraGen) {
        LOG.trace("infra-gen:{}", infraGen);
        if (infraGenCallbacks != null) {
            for (ServerIndexCallback callback : infraGenCallbacks) {
                callback.onServerIndexChanged(infraGen);
            }
        } else {
            pendingInfraGen = infraGen;
        }
    }

    @Override
    public void setSpecialMode(boolean specialMode) {
        // Needs setLookupConfig to have run first, because it reads lookupSettings. It replaces
        // the config with a copy that differs only in special mode.
        lookupSettings = lookupSettings.toBuilder().setSpecialMode(specialMode).build();
    }

    /**
     * Duplicates are ignored. A callback added while a proxy-auth event is held receives it at
     * once; the held event is then discarded, so later callbacks do not get it.
     */
    @Override
    public void addProxyCallback(ProxyCallback callback) {
        if (loginCallbacks == null) {
            loginCallbacks = new ArrayList<>();
        }
        if (loginCallbacks.contains(callback)) {
            return;
        }
        loginCallbacks.add(callback);

        if (pendingTwoSv != null) {
            callback.onProxyAuthChanged(pendingTwoSv.first, pendingTwoSv.second);
            pendingTwoSv = null;
        }
    }

    @Override
    public void removeProxyCallback(ProxyCallback callback) {
        if (loginCallbacks != null) {
            loginCallbacks.remove(callback);
        }
    }

    /**
     * Works like addProxyCallback, but for held server-index values.
     */
    @Override
    public void addServerIndexCallback(ServerIndexCallback callback) {
        if (infraGenCallbacks == null) {
            infraGenCallbacks = new ArrayList<>();
        }
        if (infraGenCallbacks.contains(callback)) {
            return;
        }
        infraGenCallbacks.add(callback);

        if (pendingInfraGen != null) {
            callback.onServerIndexChanged(pendingInfraGen);
            pendingInfraGen = null;
        }
    }

    @Override
    public void removeServerIndexCallback(ServerIndexCallback callback) {
        if (infraGenCallbacks != null) {
            infraGenCallbacks.remove(callback);
        }
    }

    /**
     * Resolution order: a matching setServerIndex override first. Otherwise, with a persistent
     * store and special mode off, the stored server's value if above zero, else defaultInfraGen.
     * Otherwise the in-memory holder. Example: with override ("a", 3), "a" gives 3; "b" with a
     * stored value of 0 gives the default.
     */
    @Override
    public int parseInfraGen(String account) {
        if (infraGenPair != null && infraGenPair.first.equals(account)) {
            return infraGenPair.second;
        }

        // lookupSettings is read only when a persistent store is set, because the &&
        // short-circuits.
        if (lookupServerSource != null && !lookupSettings.specialMode) {
            LookupServer server = lookupServerSource.getServer(account);
            if (server != null && server.getInfraGen() > 0) {
                return server.getInfraGen();
            }

            return defaultInfraGen;
        } else {
            return infraGenHolder.getInfraGen();
        }
    }

    /**
     * Needs lookupSettings to be set. It splits on the same condition as parseInfraGen, so servers
     * saved during lookup land in the store that parseInfraGen later reads.
     */
    @Override
    public LookupPersist getPersist() {
        LookupPersist lookupPersist;
        if (lookupSettings.specialMode || lookupServerSource == null) {
            lookupPersist = infraGenHolder;
        } else {
            lookupPersist = lookupServerSource;
        }
        return lookupPersist;
    }

    @Override
    public ServerAddressFactory.ServerAddressConfig getConfig() {
        return lookupSettings;
    }

    /**
     * Clears the feature model, rebinds it to the derived per-account key and stores the features
     * returned by the login.
     */
    private void saveFeatures(LoginArgument argument, FulongFeaturesJson featuresJson) {
        LOG.trace("");
        String uid = HashKeyUtils.buildHexKey(argument.getAccount().remember,
                argument.getAccount().account, argument.getAccount().email);
        FeatureViewModel.getInstance()
                .clear().setUserId(uid)
                .updateFeatures(featuresJson);
    }

    /**
     * Does nothing without a RecordPersister. The account is saved with its password only when the
     * option has cloud enabled; otherwise a copy with a null password is saved.
     */
    private void notifyLoginListener(LoginArgument argument) {
        if (loginListener != null) {
            AccountItem accountItem = argument.getAccount();
            if (argument.getOption().isCloudEnabled()) {
                loginListener.save(accountItem);
            } else {
                accountItem = AccountItem.toBuilder(accountItem).setPassword(null).build();
                loginListener.save(accountItem);
            }
        }
    }

    /**
     * Drops the argument, verification data and held events. The context's auth manager is reset
     * before the context is released, so getClient builds a fresh one. The shared command queue is
     * also emptied.
     */
    private void clearLoginState() {
        loginArgument = null;
        verifyJson = null;
        pendingInfraGen = null;
        pendingTwoSv = null;
        if (fulongContext != null) {
            fulongContext.getAuthManager().reset();
            fulongContext = null;
        }

        CommandQueue.getInstance().reset();
    }

    /**
     * Keeps only the last saved server's infra-gen, tagged with the session id at save time.
     * getInfraGen ignores the tag and returns defaultInfraGen until something is saved.
     */
    private class InfraGenLookup extends NoOpLookupPersist {
        private Pair<String, Integer> pair;

        @Override
        public void saveServer(LookupServer server) {
            pair = new Pair<>(getSessionId(), server.getInfraGen());
        }

        public int getInfraGen() {
            return pair != null ? pair.second : defaultInfraGen;
        }
    }

    /**
     * Ignores null notifications and unknown keys. Each known key copies the matching values from
     * the settings source into the current context; with no context yet, nothing happens.
     */
    private Observer observer = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (arg == null) {
                return;
            }
            LOG.trace("fl-change:{}", arg);
            switch (((String) arg)) {
                case "ProxyAuth":
                    if (fulongContext != null) {
                        fulongContext.setCredentials(loginAgentSource.getProxyUser(),
                                loginAgentSource.getProxyPassword());
                        fulongContext.setSecure(loginAgentSource.isProxyEnabled());
                    }
                    break;
                case "backend":
                    if (fulongContext != null) {
                        fulongContext.setServerUrl(UrlUtils.parseUrl(
                                loginAgentSource.getUserAgent()));
                    }
                    break;
                case "uuid":
                    if (fulongContext != null) {
                        fulongContext.setUuid(loginAgentSource.getServerUrl());
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
