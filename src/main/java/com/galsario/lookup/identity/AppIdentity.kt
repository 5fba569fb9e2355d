package com.galsario.lookup.identity

import com.galsario.lookup.Lookup
import com.galsario.lookup.utils.StringUtils

/**
 * Class to get identity to lookup server by User-Agent
 */
object AppIdentity {

    private var cachedIdentity: String? = null
    /**
     * While this is null, appKey reads the app language again on each access.
     */
    private var cachedAppKey: String? = null

    /**
     * Built once on first access, so later changes to the app's channel, version, id, platform or
     * secret are not picked up.
     */
    private val defaultIdentity by lazy {
        StringUtils.formatUserAgent(
            Lookup.getInstance().appInfo.channel,
            Lookup.getInstance().appInfo.version,
            Lookup.getInstance().appInfo.appId,
            Lookup.getInstance().appInfo.platform,
            Lookup.getInstance().appInfo.appSecret
        )
    }

    /**
     * get user agent value for lookup server
     *
     * @return user agent
     */
    val identity: String
        get() = cachedIdentity ?: defaultIdentity

    /**
     * get app key value for lookup server
     *
     * @return app key
     */
    val appKey: String
        get() = cachedAppKey ?: Lookup.getInstance().appInfo.language

}
