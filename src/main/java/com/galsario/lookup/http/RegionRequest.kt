package com.galsario.lookup.http

import com.galsario.lookup.json.RegionInfoJson
import java.lang.reflect.Type

class RegionRequest(private val params: RegionParams) : ApiRequest() {
    /*
     * Override
     * Get API url path
     *
     * Return variable format is "/api/v1/region"
     */
    override fun getPath(): String = "/api/v1/region"

    /**
     * Read from params each time a request is built, so later changes are sent.
     */
    override fun getParams(): Map<String, String?> = params.toMap()

    override fun getResponseType(): Type = RegionInfoJson::class.java
}
