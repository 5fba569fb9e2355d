package com.galsario.lookup.json

import com.google.gson.annotations.SerializedName

/**
 * "region_name" and "region_code" are read from each entry's top level, separately from the same
 * keys inside fqdn. The fqdn key must be spelled exactly as the field, and absent keys stay null.
 */
class RegionInfoJson {
    /**
     * get source of service
     *
     * @return source of service
     */
    /**
     * set source string
     *
     * @param source source string
     */
    @SerializedName("service_source")
    var serviceSource: String? = null
    /**
     * get the region information
     *
     * @return the region information
     */
    /**
     * set the region information
     *
     * @param fqdn the region information
     */
    var fqdn: RegionFqdn? = null
    /**
     * get region name
     *
     * @return region name
     */
    /**
     * set region name
     *
     * @param regionName region name
     */
    @SerializedName("region_name")
    var regionName: String? = null
    /**
     * get region code
     *
     * @return region code
     */
    /**
     * set region code
     *
     * @param regionCode region code
     */
    @SerializedName("region_code")
    var regionCode: String? = null
}
