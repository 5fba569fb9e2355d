/*
 * Builds an OkHttpClient from an OkHttpConfig. It applies timeouts in seconds and a logging
 * interceptor that writes through the ST-HTTP logger. It adds an optional disk cache, an optional
 * direct connection, and proxy basic auth when both credentials are set. Finally it installs the
 * SSL socket factory with its trust manager. The JvmName annotation lets Java callers reach
 * buildClient as a static method of OkHttpClientFactory.
 */
@file:JvmName("OkHttpClientFactory")

package com.galsario.http

import com.galsario.http.util.StringUtils
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Cache
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.logging.HttpLoggingInterceptor
import org.slf4j.Logger
import org.slf4j.LoggerFactory

val logger: Logger = LoggerFactory.getLogger("ST-HTTP")

private object HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        logger.info(message)
    }
}

/**
 * Logs the config first; OkHttpConfig.toString masks the proxy password, so the secret does not
 * reach the log.
 */
fun buildClient(config: OkHttpConfig): OkHttpClient {

    logger.info("{}", config)

    val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
            .writeTimeout(config.writeTimeout, TimeUnit.SECONDS)
            .readTimeout(config.readTimeout, TimeUnit.SECONDS)
            .retryOnConnectionFailure(config.retryOnConnect)

    // apply log level
    HttpLoggingInterceptor(HttpLogger).apply {
        setLevel(when(config.logLevel) {
            LogLevel.NONE -> HttpLoggingInterceptor.Level.NONE
            LogLevel.BASIC -> HttpLoggingInterceptor.Level.BASIC
            LogLevel.HEADERS -> HttpLoggingInterceptor.Level.HEADERS
            LogLevel.BODY -> HttpLoggingInterceptor.Level.BODY
        })
    }.also { clientBuilder.addInterceptor(it) }

    // apply cache
    config.cacheFile?.apply {
        // Cache takes a directory and a maximum size in bytes; cacheSize defaults to 10 MiB.
        val cache = Cache(this, config.cacheSize)
        clientBuilder.cache(cache)
    }

    // apply proxy
    config.enableProxy?.apply {
        // Only false changes anything; null and true leave OkHttp's default proxy selection in
        // place.
        if (!this) clientBuilder.proxy(Proxy.NO_PROXY)
    }

    // apply proxy username/password
    if (!StringUtils.isEmpty(config.proxyUsername) && !StringUtils.isEmpty(config.proxyPassword)) {
        clientBuilder.proxyAuthenticator(object: Authenticator {
            override fun authenticate(route: Route?, response: Response): Request? {
                val credential = Credentials.basic(config.proxyUsername!!, config.proxyPassword!!)
                // Returning null gives up: if the rejected request already carried these exact
                // credentials, sending them again would only repeat the 407 response.
                if (credential == response.request().header("Proxy-Authorization")) return null
                return response.request().newBuilder().header("Proxy-Authorization", credential).build()
            }
        })
    }

    // apply ssl
    clientBuilder.sslSocketFactory(config.sslContext.socketFactory, config.sslContext.trustManager)

    // build
    return clientBuilder.build()
}
