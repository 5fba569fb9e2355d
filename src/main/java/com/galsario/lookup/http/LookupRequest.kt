package com.galsario.lookup.http

import com.galsario.lookup.json.LookupJson
import java.lang.reflect.Type

class LookupRequest(private val params: LookupParams) : ApiRequest() {
    /*
     * Override
     * Get API url path
     *
     * Return variable format is "/api/v1/lookup"
     */
    override fun getPath(): String = "/api/v1/lookup"

    /**
     * Read from params each time a request is built, so later changes are sent.
     */
    override fun getParams(): Map<String, String?> = params.toMap()

    override fun getResponseType(): Type = LookupJson::class.java
}
