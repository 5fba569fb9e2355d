/*
 * Sends one API request to a list of candidate servers in order, moving on to the next server when
 * the reply is not HTTP 200 or the call throws. The last server's outcome is returned as it is.
 * execute points the ApiRequest at the current server and runs it on the shared HttpClient from
 * LookupConfigHolder. It wraps the reply or the classified failure in a Result tagged with the
 * index of the server that answered. serverIndex only ever grows, so a second execute on the same
 * instance starts from where the first one stopped.
 */
package com.galsario.lookup

import com.galsario.http.HttpClient
import com.galsario.http.fromResponse
import com.galsario.lookup.http.ApiRequest
import com.galsario.lookup.http.NetworkErrorMapper
import com.galsario.lookup.json.BaseResponse
import java.net.HttpURLConnection
import java.security.cert.X509Certificate

open class FailoverClient(
    private val api: ApiRequest,
    servers: List<String>
) {
    private val serverList: ArrayList<String> by lazy { ArrayList() }
    private var client: HttpClient? = null
    private var serverIndex: Int = 0
    private var overrideUrl: String? = null

    init {
        serverList.addAll(servers)
    }
    
    fun getCertificates(): Array<X509Certificate>? = getClient().certificates

    fun execute(): Result {
        validateServers()

        val currentUrl = currentServer()
        // baseUrl is lateinit, so it must be set here before buildRequest on every attempt,
        // including retries.
        api.baseUrl = currentUrl

        return try {
            val rawResult = getClient().execute(api.buildRequest())
            val httpCode = rawResult.httpCode

            // Retrying works by recursion; the last server never retries, so the call depth stays
            // below the number of servers.
            if (shouldRetry(httpCode)) retryWithNextServer()
            else {
                val response = BaseResponse(rawResult, api.getResponseType())
                response.certificate = getCertificates()
                // 2 for an error response, 1 otherwise
                val result = if (response.isError) 2 else 1
                // Example: with three servers where the first two answer 503, this runs at index 2
                // and returns that server's response with serverIndex 2.
                Result(serverIndex, result, response)
            }

        } catch (e: Exception) {
            val networkResult = NetworkErrorMapper.classify(e)

            // -1: a thrown failure carries no HTTP status
            if (shouldRetry(-1)) retryWithNextServer()
            else {
                val response = BaseResponse(
                    fromResponse(null, e),
                    api.getResponseType()
                )
                response.certificate = getCertificates()
                Result(serverIndex, networkResult, response)
            }
        }
    }

    private fun retryWithNextServer(): Result {
        serverIndex++
        return execute()
    }

    private fun shouldRetry(httpCode: Int): Boolean {
        // A thrown failure passes -1, which never equals 200, so exceptions move on to the next
        // server on every server but the last.
        if (serverIndex == serverList.size - 1) return false  // 最後一個
        return httpCode != HttpURLConnection.HTTP_OK
    }

    private fun validateServers() {
        if (serverList.isEmpty()) throw IllegalStateException("server candidate is empty")
    }

    private fun currentServer(): String {
        return if (overrideUrl.isNullOrEmpty()) serverList[serverIndex] else overrideUrl!!
    }

    private fun getClient(): HttpClient = client ?: LookupConfigHolder.getConfig()
}
