/*
 * Result of a location lookup: public IP, port, continent and country codes, a recommended region,
 * associated region codes and per-region endpoint hosts in RegionFqdn. Gson maps snake_case keys
 * through @SerializedName, and the setters let the same object be built or adjusted in code. Lists
 * are stored and returned as the same references, with no copying and no validation.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FulongLookupJson
{

    /**
     * The public_ip key lands in a field named ip, exposed through getIp and setIp.
     */
    @SerializedName("public_ip")
    private String ip;
    /**
     * A primitive int with no annotation: it matches the key port, and a missing key leaves 0
     * rather than null.
     */
    private int port;
    @SerializedName("continent_code")
    private String continentCode;
    @SerializedName("country_code")
    private String countryCode;
    /**
     * Null when the key is absent; each entry holds the endpoints of one region, identified by its
     * regionCode.
     */
    @SerializedName("region_fqdns")
    private List<RegionFqdn> regionFqdns;
    /**
     * A plain string; nothing here checks that it matches a regionCode in regionFqdns or an entry
     * in associatedRegions.
     */
    @SerializedName("recommended_region")
    private String recommendedRegion;
    @SerializedName("associated_regions")
    private List<String> associatedRegions;

    /**
     * Maps service_source; stored and returned as sent, with a setter so code can overwrite it.
     */
    @SerializedName("service_source")
    private String serviceSource;

    public String getServiceSource() {
        return serviceSource;
    }

    public void setServiceSource(String serviceSource) {
        this.serviceSource = serviceSource;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getContinentCode() {
        return continentCode;
    }

    public void setContinentCode(String continentCode) {
        this.continentCode = continentCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this object.
     */
    public List<RegionFqdn> getRegionFqdns() {
        return regionFqdns;
    }

    public void setRegionFqdns(List<RegionFqdn> regionFqdns) {
        this.regionFqdns = regionFqdns;
    }

    public String getRecommendedRegion() {
        return recommendedRegion;
    }

    public void setRecommendedRegion(String recommendedRegion) {
        this.recommendedRegion = recommendedRegion;
    }

    public List<String> getAssociatedRegions() {
        return associatedRegions;
    }

    public void setAssociatedRegions(List<String> associatedRegions) {
        this.associatedRegions = associatedRegions;
    }

    /**
     * Static nested, so unlike the inner classes in the sibling json types, it can be created with
     * new RegionFqdn() without an outer instance. Every field is an endpoint string for one
     * region.
     */
    public static class RegionFqdn {
        @SerializedName("region_code")
        private String regionCode;
        @SerializedName("region_name")
        private String regionName;
        /**
         * api and web carry no annotation, so their keys are these exact names; every other
         * endpoint here comes from a snake_case key.
         */
        private String api;
        @SerializedName("api_relay")
        private String apiRelay;
        @SerializedName("api_websocket")
        private String apiWebSocket;
        @SerializedName("api_premium")
        private String apiPremium;

        private String web;
        @SerializedName("web_sos")
        private String webSos;
        @SerializedName("tracking_api")
        private String trackingApi;

        @SerializedName("tracking_cas")
        private String trackingCas;

        public String getRegionCode() {
            return regionCode;
        }

        public void setRegionCode(String regionCode) {
            this.regionCode = regionCode;
        }

        public String getRegionName() {
            return regionName;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }

        public String getApi() {
            return api;
        }

        public void setApi(String api) {
            this.api = api;
        }

        public String getApiRelay() {
            return apiRelay;
        }

        public void setApiRelay(String apiRelay) {
            this.apiRelay = apiRelay;
        }

        public String getApiWebSocket() {
            return apiWebSocket;
        }

        public void setApiWebSocket(String apiWebSocket) {
            this.apiWebSocket = apiWebSocket;
        }

        public String getApiPremium() {
            return apiPremium;
        }

        public void setApiPremium(String apiPremium) {
            this.apiPremium = apiPremium;
        }

        public String getWeb() {
            return web;
        }

        public void setWeb(String web) {
            this.web = web;
        }

        public String getWebSos() {
            return webSos;
        }

        public void setWebSos(String webSos) {
            this.webSos = webSos;
        }

        public String getTrackingApi() {
            return trackingApi;
        }

        public void setTrackingApi(String trackingApi) {
            this.trackingApi = trackingApi;
        }

        public String getTrackingCas() {
            return trackingCas;
        }

        public void setTrackingCas(String trackingCas) {
            this.trackingCas = trackingCas;
        }
    }

}
