/*
 * Resolves an FQDN bean for a context through a LookupApi from one process-wide instance,
 * preferring stored data over requests. query tries, in order, the public cachedResult, the API's
 * cached FQDN, then a request: a recommended-region lookup when the context has no region code,
 * otherwise a region query. A cached bean that fails its check is refreshed by querying its own
 * region.
 */
package com.galsario.remote.lookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LookupRepo {
    private final Logger logger = LoggerFactory.getLogger("ST-LookupRepo");
    private static LookupRepo instance;
    public LookupApi.LookupResult<FqdnBean> cachedResult;

    private LookupRepo() {
    }

    /**
     * Creates the single instance lazily, checking again inside a lock on the class.
     */
    public static final LookupRepo getInstance() {
        if (instance == null) {
            synchronized (LookupRepo.class) {
                if (instance == null) {
                    instance = new LookupRepo();
                }
            }
        }
        return instance;
    }

    /**
     * 1. checking lookup result cache
     * 2. checking cached FQDN
     * 3. request lookup api to fetch the FQDN
     *
     */
    public LookupApi.LookupResult<FqdnBean> query(LookupApi lookupApi, LookupContext2 context) {
        if (lookupApi == null || context == null) {
            throw new IllegalArgumentException("Bad arguments");
        }
        if (cachedResult != null) {
            return cachedResult;
        }

        FqdnBean result = lookupApi.getCachedFqdn(context);
        if (result == null) {
            if (context.regionCode == null) {
                LookupApi.LookupResult<LookupBean> recommendResult = lookupApi.queryLookup(context);
                if (recommendResult.code == 1) {
                    // Success turns the lookup bean into its recommended FQDN bean; failure keeps
                    // only the code and error.
                    result = LookupBean.getRecommend(recommendResult.data);
                    return new LookupApi.LookupResult<>(1, result);

                } else {
                    return new LookupApi.LookupResult<>(recommendResult.code, recommendResult.error);
                }
            } else {
                return queryWithApi(lookupApi, context);
            }

        } else if (!FqdnBean.isValid(result, context.version)) {
            // cached FQDN is not valid: query again for its region
            LookupContext2 newContext = context.toBuilder().setRegionCode(result.getRegionCode()).build();
            return queryWithApi(lookupApi, newContext);

        }
        return new LookupApi.LookupResult<>(1, result);
    }

    /**
     * Rewraps the region result so a success carries only data and a failure only the code and
     * error.
     */
    private LookupApi.LookupResult<FqdnBean> queryWithApi(LookupApi lookupApi, LookupContext2 context) {
        LookupApi.LookupResult<FqdnBean> result = lookupApi.queryFqdn(context);
        if (result.code == 1) {
            return new LookupApi.LookupResult<>(1, result.data);

        } else {
            return new LookupApi.LookupResult<>(result.code, result.error);
        }
    }
}
