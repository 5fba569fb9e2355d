/*
 * Answers lookup and region queries from persisted data while the stored server record is valid,
 * and otherwise calls LookupClient and persists what comes back. Each query checks its context,
 * calls isCacheValid (which may set cachedServer), tries the stored bean, then builds request
 * parameters for the servers chosen by getTargetServers. handleResult records a newly reached
 * server with its computed infra generation and saves the decoded bean. cachedServer is shared
 * across calls on one instance.
 */
package com.galsario.remote.lookup;

import android.text.TextUtils;

import com.galsario.lookup.http.LookupParams;
import com.galsario.lookup.http.RegionParams;
import com.galsario.lookup.json.AllRegionJson;
import com.galsario.lookup.json.LookupJson;
import com.galsario.lookup.json.RegionInfoJson;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LookupManager implements LookupApi {
    private final static Logger LOGGER = LoggerFactory.getLogger("ST-LookupManager");

    private LookupPersist persist;
    private List<String> servers;
    /**
     * Assigned by isCacheValid and handleResult and never cleared, so once known, later requests
     * go only to this server.
     */
    private String cachedServer;
    private LookupClient service = new LookupClientImpl();

    public LookupManager(LookupPersist persist, List<String> servers) {
        this.persist = persist;
        this.servers = servers;

        if (this.persist == null) {
            throw new IllegalArgumentException("persist is null, persist should implements writeLookupServer function at least");
        }

        if (this.servers == null || servers.isEmpty()) {
            throw new IllegalArgumentException("servers is empty");
        }
    }

    @Override
    public LookupResult<FqdnBean> queryFqdn(LookupContext2 context) {
        LOGGER.trace("");

        checkRequest(context);

        if (isCacheValid(context)) {
            FqdnBean persistFqdn = service.getFqdn(context.account, persist);
            // A valid server record is not enough; the stored bean must also pass its own check
            // for the context's platform.
            if (FqdnBean.isValid(persistFqdn, context.platform)) return new LookupResult<>(1, persistFqdn);
        }

        // passing regionCode as a param to get its detailed info
        RegionParams params = new RegionParams();
        params.updateVersion(context.version);
        params.setRegionCode(context.regionCode);

        // task 2: region info
        return handleResult(context, 2, service.requestFqdn(params, getTargetServers()));
    }

    @Override
    public LookupResult<LookupBean> queryLookup(LookupContext2 context) {
        LOGGER.trace("");

        checkRequest(context);

        if (isCacheValid(context)) {
            LookupBean persistLookupBean = service.getLookup(context.account, persist);
            if (LookupBean.isValid(persistLookupBean, context.platform))
                return new LookupResult<>(1, persistLookupBean);
        }

        LookupParams params = new LookupParams();
        params.updateVersion(context.version);
        params.setEmail(context.account);
        params.setPurpose(context.purpose);

        // task 1: lookup server
        return handleResult(context, 1, service.requestLookup(params, getTargetServers()));
    }

    /**
     * Returns the stored FQDN bean without validating it; if none is stored, falls back to the
     * stored lookup bean's list and returns the entry whose region code equals the recommended
     * region, or null when anything is missing.
     */
    @Override
    public FqdnBean getCachedFqdn(LookupContext2 context) {
        if (!isCacheValid(context)) return null;
        String email = context.account;

        FqdnBean fqdn = service.getFqdn(email, persist);
        if (fqdn != null) return fqdn;

        LookupBean locServer = service.getLookup(email, persist);
        if (locServer == null
                || locServer.getRecommendedRegion() == null
                || locServer.getFqdnBeans() == null)
            return null;

        for (FqdnBean bean : locServer.getFqdnBeans()) {
            if (locServer.getRecommendedRegion().equals(bean.getRegionCode())) {
                return bean;
            }
        }

        return null;
    }

    private void checkRequest(LookupContext2 context) {
        if (context == null) {
            throw new IllegalArgumentException("Bad argument !");
        }
    }

    private List<String> getTargetServers() {
        // A cached server replaces the whole list with a one-entry list, so a returned index of 0
        // refers to that server.
        if (TextUtils.isEmpty(cachedServer)) {
            return this.servers;
        } else {
            List<String> targetServers = new ArrayList<>();
            targetServers.add(cachedServer);
            return targetServers;
        }
    }

    public boolean isCacheValid(LookupContext2 context) {
        // Special mode never reads the cache and leaves cachedServer untouched.
        if (context.specialMode) return false;
        String email = context.account;

        String platform = context.platform;
        int infraGen = context.infraGen;

        LookupServer persistedServer = persist.getServer(email);
        boolean valid = LookupServer.isValid(persistedServer, platform, infraGen);

        if (valid) {
            // getTargetServers depends on this side effect, so both queries call this before
            // choosing servers.
            cachedServer = persistedServer.getServer();
        }
        LOGGER.info("lookup cache valid:{}", valid);
        return valid;
    }

    private LookupResult handleResult(LookupContext2 context, int task, LookupClient.LookupTaskResult rtn) {
        LOGGER.trace("task:{}, result:{}", task, rtn);

        // Only a server differing from the cached one is saved; a request sent to the cached
        // server alone reports that same server and skips this block.
        if (!TextUtils.isEmpty(rtn.server) && !rtn.server.equals(cachedServer)) {
            // cache the latest server
            cachedServer = rtn.server;

            // Example: with high 4, low 1, force 0, server index 1 gives current generation 3; an
            // index leaving a generation below the minimum throws IllegalArgumentException out of
            // the query.
            int newInfraGen = ServerAddressFactory.computeInfraGen(rtn.serverIndex, context.infraGen);

            LookupServer server = new LookupServer.LookupServerBuilder()
                    .setServer(cachedServer)
                    .setAccount(context.account)
                    .setInfraGen(newInfraGen)
                    .setVersion(context.platform)
                    .build();
            persist.saveServer(server);
        }

        // Code 1 is success: task 1 decodes a lookup bean, task 2 an FQDN bean, any other task a
        // list of FQDN beans saved per platform; each is persisted before returning.
        if (rtn.result == 1) {

            Object data;
            if (task == 1) {
                data = LookupBean.create(context.account, context.platform, (LookupJson) rtn.data);
                persist.saveLookup((LookupBean) data);

            } else if (task == 2) {
                data = FqdnBean.create(context.account, context.platform, (RegionInfoJson) rtn.data);
                persist.saveFqdn((FqdnBean) data);

            } else {
                List<FqdnBean> beans = FqdnBean.createList(context.platform, (AllRegionJson) rtn.data);
                persist.saveFqdnList(context.platform, beans);
                data = beans;
            }

            return new LookupResult<>(1, data);

        } else {
            // Failures pass the mapped task code and error info through unchanged.
            return new LookupResult<>(rtn.result, rtn.error);
        }
    }


}
