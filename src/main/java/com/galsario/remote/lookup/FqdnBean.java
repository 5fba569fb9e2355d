/*
 * Holds one region's code, name and endpoint host strings, together with the account and version
 * they were resolved for. Instances are filled through FqdnBeanBuilder, either from a RegionFqdn,
 * from a RegionInfoJson's nested fqdn, or in bulk from an AllRegionJson with no account. Callers
 * compare the stored version to tell whether a bean is stale. apply copies the endpoints into an
 * AccountItem, the SDK context and the tracking singletons.
 */
package com.galsario.remote.lookup;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.tracking.ApiTracker;
import com.galsario.fulong.util.UrlUtils;
import com.galsario.lookup.json.AllRegionJson;
import com.galsario.lookup.json.RegionFqdn;
import com.galsario.lookup.json.RegionInfoJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.session.tracking.TrackingContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It's a container for [RegionFqdn] and [RegionInfoJson]
 */

public class FqdnBean implements Serializable {
    private static final Logger sLogger = LoggerFactory.getLogger("ST-Lookup");

    /**
     * Both are fixed at construction, and the version is what isOutdated and isValid compare
     * against.
     */
    public final String account;
    public final String version;

    /**
     * These stay null until a builder setter assigns them, and the setters accept null.
     */
    private String regionCode,
            regionName,
            api,
            apiRelay,
            apiWebSocket,
            apiPremium,
            web,
            webSos,
            trackingApi,
            trackingCas;

    /**
     * Private, so instances come only from the nested FqdnBeanBuilder.
     */
    private FqdnBean(String account, String version) {
        this.account = account;
        this.version = version;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getApi() {
        return api;
    }

    public String getApiRelay() {
        return apiRelay;
    }

    public String getApiWebSocket() {
        return apiWebSocket;
    }

    public String getApiPremium() {
        return apiPremium;
    }

    public String getWeb() {
        return web;
    }

    public String getWebSos() {
        return webSos;
    }

    public String getTrackingApi() {
        return trackingApi;
    }

    public String getTrackingCas() {
        return trackingCas;
    }

    /**
     * The stored version is the receiver of equals, so a bean built with a null version throws
     * NullPointerException here, while a null argument just returns true.
     */
    public boolean isOutdated(String version) {
        return !this.version.equals(version);
    }

    @Override
    public String toString() {
        // Every field is printed, null ones as the text null; apply logs this string.
        StringBuilder sb = new StringBuilder();
        sb.append("FqdnBean{");
        sb.append("account='").append(account).append('\'');
        sb.append(", version='").append(version).append('\'');
        sb.append(", regionCode='").append(regionCode).append('\'');
        sb.append(", regionName='").append(regionName).append('\'');
        sb.append(", api='").append(api).append('\'');
        sb.append(", apiRelay='").append(apiRelay).append('\'');
        sb.append(", apiWebSocket='").append(apiWebSocket).append('\'');
        sb.append(", apiPremium='").append(apiPremium).append('\'');
        sb.append(", web='").append(web).append('\'');
        sb.append(", webSos='").append(webSos).append('\'');
        sb.append(", trackingApi='").append(trackingApi).append('\'');
        sb.append(", trackingCas='").append(trackingCas).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * create [FqdnBean] based on [RegionFqdn]
     * @param account the account
     * @param version current version
     * @param regionFqdn the [RegionFqdn] info
     */
    public static FqdnBean create(String account, String version, RegionFqdn regionFqdn) {
        // The setters copy the RegionFqdn fields one to one, and a null regionFqdn throws
        // NullPointerException at the first getter.
        return new FqdnBeanBuilder(account, version)
                .setRegionCode(regionFqdn.getRegionCode())
                .setRegionName(regionFqdn.getRegionName())
                .setApi(regionFqdn.getApi())
                .setApiWebSocket(regionFqdn.getApiWebSocket())
                .setWeb(regionFqdn.getWeb())
                .setWebSos(regionFqdn.getWebSos())
                .setTrackingApi(regionFqdn.getTrackingApi())
                .setTrackingCas(regionFqdn.getTrackingCas())
                .setApiRelay(regionFqdn.getApiRelay())
                .setApiPremium(regionFqdn.getApiPremium())
                .build();
    }

    /**
     * create [FqdnBean] based on [RegionInfoJson]
     * @param account the account
     * @param version current version
     * @param regionInfoJson the [RegionInfoJson] info
     */
    public static FqdnBean create(String account, String version, RegionInfoJson regionInfoJson) {
        // Same mapping as the RegionFqdn overload, except that the endpoints come from the nested
        // getFqdn() object while code and name come from the outer one.
        return new FqdnBeanBuilder(account, version)
                .setRegionCode(regionInfoJson.getRegionCode())
                .setRegionName(regionInfoJson.getRegionName())
                .setApi(regionInfoJson.getFqdn().getApi())
                .setApiWebSocket(regionInfoJson.getFqdn().getApiWebSocket())
                .setWeb(regionInfoJson.getFqdn().getWeb())
                .setWebSos(regionInfoJson.getFqdn().getWebSos())
                .setTrackingApi(regionInfoJson.getFqdn().getTrackingApi())
                .setTrackingCas(regionInfoJson.getFqdn().getTrackingCas())
                .setApiRelay(regionInfoJson.getFqdn().getApiRelay())
                .setApiPremium(regionInfoJson.getFqdn().getApiPremium())
                .build();
    }


    /**
     * create a list of [FqdnBean] from [AllRegionJson]
     */
    public static List<FqdnBean> createList(String version, AllRegionJson allRegions) {
        // Beans are built with a null account, and the list follows the order of
        // allRegions.getRegions(); an empty region list gives an empty result.
        List<FqdnBean> fqdnBeanArrayList = new ArrayList<>();

        // A null region list would throw NullPointerException here.
        for(RegionInfoJson regionInfoJson: allRegions.getRegions()) {
            fqdnBeanArrayList.add(new FqdnBeanBuilder(null, version)
                    .setRegionCode(regionInfoJson.getRegionCode())
                    .setRegionName(regionInfoJson.getRegionName())
                    .setApi(regionInfoJson.getFqdn().getApi())
                    .setApiWebSocket(regionInfoJson.getFqdn().getApiWebSocket())
                    .setWeb(regionInfoJson.getFqdn().getWeb())
                    .setWebSos(regionInfoJson.getFqdn().getWebSos())
                    .setTrackingApi(regionInfoJson.getFqdn().getTrackingApi())
                    .setTrackingCas(regionInfoJson.getFqdn().getTrackingCas())
                    .setApiRelay(regionInfoJson.getFqdn().getApiRelay())
                    .setApiPremium(regionInfoJson.getFqdn().getApiPremium())
                    .build());
        }
        return fqdnBeanArrayList;
    }

    /**
     * Check whether the fqdn bean outdated or not
     * @param fqdnBean the bean to check
     * @param version the version for the bean expected to be
     * @return true: the fqdn bean valid, otherwise invalid
     */
    public static boolean isValid(FqdnBean fqdnBean, String version) {
        if (fqdnBean == null || version == null) {
            return false;
        }
        // Unlike isOutdated, this check tolerates null: a bean at version "5" checked against "5"
        // gives true, and against null gives false.
        return version.equals(fqdnBean.version);
    }

    /**
     * Apply the [FqdnBean] to the [AccountItem]
     */
    public static void apply(FqdnBean fqdnBean, AccountItem account, FulongContext fulongContext) {
        // All three arguments are required, and any null fails before the account is touched.
        if (fqdnBean == null) {
            throw new IllegalArgumentException("fqdn bean is null");
        }
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (fulongContext == null) {
            throw new IllegalArgumentException("fulong context is null");
        }

        // Logs the whole bean, so every endpoint appears under the ST-Lookup logger.
        sLogger.info("Using servers: {}", fqdnBean.toString());
        // The account gets the region code as its name and the api host string as its email,
        // before any URL parsing, so these two assignments hold even if parsing below fails.
        account.name = fqdnBean.getRegionCode();
        account.setEmail(fqdnBean.getApi());

        // Parsing runs in order: if the api URL fails to parse, the exception is logged and
        // swallowed, and the tracking URLs are not updated either. Empty tracking entries leave
        // the previous tracking addresses unchanged.
        try {
            fulongContext.setServerUrl(UrlUtils.parseUrl(fqdnBean.getApi()));
            if (!UrlUtils.isEmpty(fqdnBean.getTrackingApi())) {
                ApiTracker.getInstance().setBaseUrl(UrlUtils.parseUrl(fqdnBean.getTrackingApi()));
            }
            if (!UrlUtils.isEmpty(fqdnBean.getTrackingCas())) {
                // TrackingContext receives the address as a string, rebuilt from the parsed URL
                // rather than the raw value.
                TrackingContext.getInstance().setApiAddress(UrlUtils.parseUrl(fqdnBean.getTrackingCas()).toString());
            }
        } catch (Exception e) {
            sLogger.error("Apply fqdn bean error!", e);
        }
    }

    public static class FqdnBeanBuilder {
        /**
         * This is the single bean being filled, and build returns this same object, so setter
         * calls after build still change the returned bean.
         */
        private FqdnBean fqdnBean;

        public FqdnBeanBuilder(String account, String version) {
            this.fqdnBean = new FqdnBean(account, version);
        }

        public FqdnBeanBuilder setRegionCode(String regionCode) {
            fqdnBean.regionCode = regionCode;
            return this;
        }

        public FqdnBeanBuilder setRegionName(String regionName) {
            fqdnBean.regionName = regionName;
            return this;
        }

        public FqdnBeanBuilder setApi(String api) {
            fqdnBean.api = api;
            return this;
        }

        public FqdnBeanBuilder setApiRelay(String apiRelay) {
            fqdnBean.apiRelay = apiRelay;
            return this;
        }

        public FqdnBeanBuilder setApiWebSocket(String apiWebSocket) {
            fqdnBean.apiWebSocket = apiWebSocket;
            return this;
        }

        public FqdnBeanBuilder setApiPremium(String apiPremium) {
            fqdnBean.apiPremium = apiPremium;
            return this;
        }

        public FqdnBeanBuilder setWeb(String web) {
            fqdnBean.web = web;
            return this;
        }

        public FqdnBeanBuilder setWebSos(String webSos) {
            fqdnBean.webSos = webSos;
            return this;
        }

        public FqdnBeanBuilder setTrackingApi(String trackingApi) {
            fqdnBean.trackingApi = trackingApi;
            return this;
        }

        public FqdnBeanBuilder setTrackingCas(String trackingCas) {
            fqdnBean.trackingCas = trackingCas;
            return this;
        }

        public FqdnBean build() {
            return fqdnBean;
        }
    }
}
