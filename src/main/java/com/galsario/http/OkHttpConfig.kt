package com.galsario.http

import com.galsario.http.ssl.SslConfig
import java.io.File

class OkHttpConfig {
    /**
     * Default connect timeout for new connections, in seconds.
     */
    var connectTimeout: Long = 15
        /**
         * The setter is private, so this timeout stays at 15 seconds outside this class.
         */
        private set

    /**
     * Default write timeout for new connections, in seconds.
     */
    var writeTimeout: Long = 15
        private set

    /**
     * Default read timeout for new connections, in seconds.
     */
    var readTimeout: Long = 15
        private set

    /**
     * Log level of the [okhttp3.logging.HttpLoggingInterceptor] added to the client
     */
    var logLevel: LogLevel = LogLevel.BASIC
        private set

    /**
     * Max size of the response cache, used when [cacheFile] is set
     */
    var cacheSize: Long = 10 * 1024 * 1024
        /**
         * 10 * 1024 * 1024 = 10,485,760 bytes.
         */
        private set

    /**
     * Directory of the response cache; no cache is used when null
     */
    var cacheFile: File? = null
        private set

    /**
     * Whether to retry when connecting fails
     */
    var retryOnConnect: Boolean = false
        private set

    /**
     * Whether a proxy may be used; false forces a direct connection, null keeps the default
     */
    var enableProxy: Boolean? = null

    /**
     * Both must be non-empty for proxy authentication to be set up.
     */
    var proxyUsername: String? = null
    var proxyPassword: String? = null

    /**
     * Each config gets its own holder unless replaced, and HttpClient registers its listener on
     * this one.
     */
    var sslContext: SslConfig = SslConfig.create()

    override fun toString(): String {
        return "OkHttpConfig(connectTimeout=$connectTimeout, " +
                "writeTimeout=$writeTimeout, " +
                "readTimeout=$readTimeout, " +
                "logLevel=$logLevel, " +
                "cacheSize=$cacheSize, " +
                "cacheFile=$cacheFile, " +
                "retryOnConnect=$retryOnConnect, " +
                "enableProxy=$enableProxy, " +
                "proxyUsername=$proxyUsername, " +
                "proxyPassword=${if (proxyPassword != null) "******" else null}, " +
                "sslContext=$sslContext)"
    }

    /**
     * The named companion gives extension functions a receiver.
     */
    companion object ConfigCompanion
}
