/*
 * Holds a lookup result that Gson fills, mapping each snake_case key named in SerializedName to a
 * nullable property and parsing region_fqdns into RegionFqdn objects.
 */
package com.galsario.lookup.json

import com.google.gson.annotations.SerializedName

class LookupJson {
    @SerializedName("continent_code")
    var continentCode: String? = null
    @SerializedName("country_code")
    var countryCode: String? = null
    @SerializedName("region_fqdns")
    var regionFqdns: List<RegionFqdn>? = null
    @SerializedName("associated_regions")
    var associatedRegions: List<String>? = null
    @SerializedName("public_ip")
    var ip: String? = null
    /**
     * Without SerializedName, Gson reads the key port as written, and the value stays 0 when the
     * key is absent.
     */
    var port = 0
    @SerializedName("recommended_region")
    var recommendedRegion: String? = null
    @SerializedName("service_source")
    var serviceSource: String? = null
    }
