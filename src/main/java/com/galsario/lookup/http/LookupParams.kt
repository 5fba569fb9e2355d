/*
 * Collects the fields of a lookup request and returns them as a map for ApiRequest. version and
 * the device id are read from AppIdentity at construction, which throws if either is null.
 * updateVersion replaces version with a string formatted from the running app's info. purpose must
 * be set before toMap is called, or toMap throws. A null email or oem_code is dropped later, when
 * the request is built.
 */
package com.galsario.lookup.http

import com.galsario.lookup.Lookup
import com.galsario.lookup.identity.AppIdentity
import com.galsario.lookup.utils.StringUtils

class LookupParams {
    lateinit var purpose: String
    var email: String? = null
    private var version: String = AppIdentity.identity!!
    private val dev_uuid: String = AppIdentity.appKey!!
    private val build_mode = "official"
    private val oem_code: String? = null //optional

    fun updateVersion(version: String) {
        val appSupport = Lookup.getInstance()
        val appInfo = appSupport.getAppInfo()
        this.version = StringUtils.formatUserAgent(
            appInfo.getChannel(),
            version,
            appInfo.getAppId(),
            appInfo.getPlatform(),
            appInfo.getAppSecret()
        )
    }

    fun toMap(): Map<String, String?> {
        return hashMapOf(
            "purpose" to purpose,
            "email" to email,
            "dev_uuid" to dev_uuid,
            "version" to version,
            "build_mode" to build_mode,
            "oem_code" to oem_code
        )
    }
}
