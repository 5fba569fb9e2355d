/*
 * Holds one region's strings as Gson fills them, used as each entry of LookupJson.regionFqdns and
 * as RegionInfoJson.fqdn.
 */
package com.galsario.lookup.json

import com.google.gson.annotations.SerializedName

class RegionFqdn {
    @SerializedName("region_code")
    var regionCode: String? = null
    @SerializedName("region_name")
    var regionName: String? = null
    /**
     * web and api have no SerializedName, so Gson matches those keys by name, and any key left out
     * stays null.
     */
    var web: String? = null
    var api: String? = null
    @SerializedName("web_sos")
    var webSos: String? = null
    @SerializedName("api_websocket")
    var apiWebSocket: String? = null
    @SerializedName("api_relay")
    var apiRelay: String? = null
    @SerializedName("api_premium")
    var apiPremium: String? = null
    @SerializedName("tracking_api")
    var trackingApi: String? = null
    @SerializedName("tracking_cas")
    var trackingCas: String? = null
}
