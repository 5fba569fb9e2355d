package com.galsario.remote.lookup;

import com.galsario.lookup.json.LookupJson;
import com.galsario.lookup.json.RegionFqdn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lookup result for one account and version: per-region endpoint beans plus the recommended
 * region.
 */
public class LookupBean implements Serializable {
    public final String account;
    public final String version;

    private List<FqdnBean> fqdnBeans;
    private String recommendedRegion;
    private List<String> associatedRegions;

    private LookupBean(String account, String version) {
        this.account = account;
        this.version = version;
    }

    public List<FqdnBean> getFqdnBeans() {
        return fqdnBeans;
    }

    public String getRecommendedRegion() {
        return recommendedRegion;
    }

    public List<String> getAssociatedRegions() {
        return associatedRegions;
    }

    /**
     * Returns null when the list or recommendation is missing, or when no region code matches. A
     * bean with a null region code is skipped rather than failing.
     */
    public FqdnBean getRecommendedFqdnBean() {
        if (fqdnBeans != null && recommendedRegion != null) {
            for (FqdnBean fqdnBean : fqdnBeans) {
                if (recommendedRegion.equals(fqdnBean.getRegionCode())) {
                    return fqdnBean;
                }
            }
        }
        return null;
    }


    /**
     * Check whether current [LookupBean] is outdated or not.
     * @param version current version
     */
    public boolean isOutdated(String version) {
        return !this.version.equals(version);
    }

    /**
     * Check whether the [LookupBean] outdated or not
     * @param lookupBean the bean to check
     * @param version the version for the bean expected to be
     * @return true: the lookupbean valid, otherwise invalid
     */
    public static boolean isValid(LookupBean lookupBean, String version) {
        if (lookupBean == null || version == null) {
            return false;
        }
        return version.equals(lookupBean.version);
    }

    /**
     * Create [LookupBean] using [LookupJson]
     * @param account the account related to the [LookupJson]
     * @param version the version info of the account
     * @param json the lookup data in [LookupJson] type
     */
    public static LookupBean create(String account, String version, LookupJson json) {
        // json must be non-null. Every FqdnBean created shares this account and version.
        return new LookupBeanBuilder(account, version)
                .setRecommendedRegion(json.getRecommendedRegion())
                .setAssociatedRegions(json.getAssociatedRegions())
                .setFqdnBeans(create(account, version, json.getRegionFqdns()))
                .build();
    }

    /**
     * Create [FqdnBean]
     * @param account the account related to
     * @param version the version info of the account
     * @param regionFqdns the lookup data in [RegionFqdn]'s raw format
     * @return the list of the [FqdnBean]
     */
    public static List<FqdnBean> create(String account, String version, List<RegionFqdn> regionFqdns) {
        List<FqdnBean> fqdnBeanList = new ArrayList<>();
        // A null or empty input gives an empty list, never null.
        if (regionFqdns != null && !regionFqdns.isEmpty()) {
            for(RegionFqdn regionFqdn: regionFqdns) {
                fqdnBeanList.add(FqdnBean.create(account, version, regionFqdn));
            }
        }
        return fqdnBeanList;
    }

    /**
     * Throws on a null bean. Unlike getRecommendedFqdnBean, this needs a non-null list and a
     * non-null region code on each bean scanned before the match.
     */
    public static FqdnBean getRecommend(LookupBean lookupBean) {
        if (lookupBean == null) {
            throw new IllegalArgumentException("lookup bean is null");
        }

        List<FqdnBean> fqdnBeanList = lookupBean.getFqdnBeans();
        for(FqdnBean fqdnBean: fqdnBeanList) {
            if (fqdnBean.getRegionCode().equals(lookupBean.recommendedRegion)) {
                return fqdnBean;
            }
        }
        return null;
    }

    /**
     * Setters mutate one LookupBean, and build() returns that same instance.
     */
    public static class LookupBeanBuilder {
        private LookupBean lookupBean;
        public LookupBeanBuilder(String account, String version) {
            lookupBean = new LookupBean(account, version);
        }

        public LookupBeanBuilder setFqdnBeans(List<FqdnBean> fqdnBeans) {
            lookupBean.fqdnBeans = fqdnBeans;
            return this;
        }

        public LookupBeanBuilder setRecommendedRegion(String recommendedRegion) {
            lookupBean.recommendedRegion = recommendedRegion;
            return this;
        }

        public LookupBeanBuilder setAssociatedRegions(List<String> associatedRegions) {
            lookupBean.associatedRegions = associatedRegions;
            return this;
        }

        public LookupBean build() {
            return lookupBean;
        }
    }
}
