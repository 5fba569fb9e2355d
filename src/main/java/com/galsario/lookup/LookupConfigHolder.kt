/*
 * Holds the process-wide HttpClient that FailoverClient falls back to. Setting a config builds a
 * new HttpClient. applySslContext attaches a fresh SSL context to the current OkHttpConfig and
 * then rebuilds the client from it.
 */
package com.galsario.lookup

import com.galsario.http.HttpClient
import com.galsario.http.OkHttpConfig
import com.galsario.http.ssl.SslConfig

object LookupConfigHolder {
    private var config: HttpClient = HttpClient()

    fun getConfig(): HttpClient = config

    @Synchronized
    fun setConfig(okHttpConfig: OkHttpConfig) {
        config = HttpClient(okHttpConfig)
    }

    fun getOkHttpConfig(): OkHttpConfig = config.config

    fun applySslContext() {
        val okHttpConfig = config.config
        val sslContextHolder = SslConfig.create()
        okHttpConfig.sslContext = sslContextHolder
        setConfig(okHttpConfig)
    }
}
