/*
 * Collects the fields of a region request and returns them as a map for ApiRequest. version and
 * the device id are read from AppIdentity at construction, which throws if either is null.
 * updateVersion swaps in a version string formatted from the app's info. regionCode must be set
 * before toMap is called. A null oemCode is dropped when the request is built.
 */
package com.galsario.lookup.http

import com.galsario.lookup.Lookup
import com.galsario.lookup.identity.AppIdentity
import com.galsario.lookup.utils.StringUtils

class RegionParams {
    lateinit var regionCode: String
    private var version: String = AppIdentity.identity!!
    private val devUuid: String = AppIdentity.appKey!!
    private val buildMode: String = "official"
    private val oemCode: String? = null //optional

    fun updateVersion(version: String) {
        val appSupport: Lookup = Lookup.getInstance()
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
            "region_code" to regionCode,
            "dev_uuid" to devUuid,
            "version" to version,
            "build_mode" to buildMode,
            "oem_code" to oemCode
        )
    }
}
