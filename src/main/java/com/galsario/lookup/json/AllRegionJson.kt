package com.galsario.lookup.json

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection, so keys missing from the JSON leave them null.
 */
internal class AllRegionJson {
    @SerializedName("service_source")
    var serviceSource: String? = null
    /**
     * get all region information list
     *
     * @return region information list
     */
    /**
     * set region information list
     *
     * @param regions region information list
     */
    var regions: List<RegionInfoJson>? = null

}
