/*
 * Groups the base URLs for the API, web, tracking and relay services with an Endpoints object of
 * individual endpoint strings. The base URLs are final and set only in the constructor. Endpoints
 * is filled either by its chained setters or by Gson, whose SerializedName annotations tie each
 * field to a JSON key of the same name.
 */
package com.galsario.remote.database;

import com.google.gson.annotations.SerializedName;

public class ServerConfig {
    public final String apiBase;
    /**
     * Stored as given, null included.
     */
    public final Endpoints endpoints;
    public final String relayBase;
    public final String trackingBase;
    public final String webBase;

    public ServerConfig(String apiBase, String webBase, String trackingBase, String relayBase, Endpoints endpoints) {
        this.apiBase = apiBase;
        this.webBase = webBase;
        this.trackingBase = trackingBase;
        this.relayBase = relayBase;
        this.endpoints = endpoints;
    }

    /**
     * Static, so it can be created on its own without an enclosing ServerConfig instance; any
     * field left absent from the JSON or never set reads back as null.
     */
    public static class Endpoints {
        /**
         * The JSON keys match the field names, so renaming a field keeps the wire format only as
         * long as these annotations stay unchanged.
         */
        @SerializedName("api")
        private String api;
        @SerializedName("apiRelay")
        private String apiRelay;
        @SerializedName("apiWebSocket")
        private String apiWebSocket;
        @SerializedName("apiPremium")
        private String apiPremium;
        @SerializedName("web")
        private String web;
        @SerializedName("webSos")
        private String webSos;
        @SerializedName("trackingApi")
        private String trackingApi;
        @SerializedName("trackingCas")
        private String trackingCas;

        /**
         * Each setter returns this, so a whole set of endpoints can be built in one expression.
         */
        public Endpoints setApi(String api) {
            this.api = api;
            return this;
        }

        public Endpoints setApiRelay(String apiRelay) {
            this.apiRelay = apiRelay;
            return this;
        }

        public Endpoints setApiWebSocket(String apiWebSocket) {
            this.apiWebSocket = apiWebSocket;
            return this;
        }

        public Endpoints setApiPremium(String apiPremium) {
            this.apiPremium = apiPremium;
            return this;
        }

        public Endpoints setWeb(String web) {
            this.web = web;
            return this;
        }

        public Endpoints setWebSos(String webSos) {
            this.webSos = webSos;
            return this;
        }

        public Endpoints setTrackingApi(String trackingApi) {
            this.trackingApi = trackingApi;
            return this;
        }

        public Endpoints setTrackingCas(String trackingCas) {
            this.trackingCas = trackingCas;
            return this;
        }

        public String getApi() {
            return this.api;
        }

        public String getApiRelay() {
            return this.apiRelay;
        }

        public String getApiWebSocket() {
            return this.apiWebSocket;
        }

        public String getApiPremium() {
            return this.apiPremium;
        }

        public String getWeb() {
            return this.web;
        }

        public String getWebSos() {
            return this.webSos;
        }

        public String getTrackingApi() {
            return this.trackingApi;
        }

        public String getTrackingCas() {
            return this.trackingCas;
        }
    }
}
