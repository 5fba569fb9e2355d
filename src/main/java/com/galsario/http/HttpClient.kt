package com.galsario.http

import com.galsario.http.ssl.CompositeTrustManager
import java.security.cert.X509Certificate
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Registers a certificate listener on config.sslContext at construction; the OkHttp client itself
 * is built on first execute.
 */
class HttpClient(val config: OkHttpConfig = OkHttpConfig()) {

    // server certificates last reported to the certificate listener
    // they are only replaced when new certificates are reported, so they may be left over from an earlier call
    var certificates: Array<X509Certificate>? = null

    init {
        config.sslContext.setCertListener(object: CompositeTrustManager.CertListener {
            override fun onServerCertificate(certificates: Array<X509Certificate>?, authType: String?) {
                this@HttpClient.certificates = certificates
            }
        })
    }

    /**
     * Config is read on the first execute; later changes to its public properties do not reach the
     * built client.
     */
    private val client: OkHttpClient by lazy {
        buildClient(config)
    }

    /**
     * Executes the request synchronously and wraps the response
     */
    fun execute(request: Request): ResultInfo {
        // Network failures throw from here; any HTTP status, including 4xx and 5xx, still counts
        // as success.
        val response = client.newCall(request).execute()
        return ResultInfo().apply {
            success = true
            httpCode = response.code()
            httpMsg = response.message()
            with(response.body()) {
                // string() reads the whole body into memory; a missing body leaves httpContent
                // null.
                httpContent = this?.string()
            }
        }
    }

}
