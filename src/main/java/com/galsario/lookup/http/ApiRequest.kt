/*
 * Base for API calls. Subclasses supply the path, the parameters, the method and the response
 * type, and buildRequest turns these into an OkHttp Request against baseUrl. Headers carry the
 * default locale, the content type and an HTTP date. Parameters with null or empty values are
 * dropped. POST sends the parameters as a form body; every other method sends them as query
 * parameters on a GET.
 */
package com.galsario.lookup.http

import com.google.gson.JsonElement
import com.galsario.lookup.utils.StringUtils
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Request
import okhttp3.RequestBody

abstract class ApiRequest {
    private var userAgent: String? = null
    /**
     * Accessing this before it is assigned throws, so callers such as FailoverClient set it before
     * each buildRequest.
     */
    lateinit var baseUrl: String

    abstract fun getPath(): String

    open fun getParams(): Map<String, String?>? = null

    open fun getMethod(): HttpMethod = HttpMethod.GET

    open fun getContentType(): String = "application/x-www-form-urlencoded"

    open fun getResponseType(): Type = JsonElement::class.java

    private fun getLocaleTag(): String {
        // Example: the en_US locale gives "en-US", and a locale without a country gives "en-".
        return "${Locale.getDefault().language}-${Locale.getDefault().country}"
    }

    private fun buildHeaders(): Headers {
        val builder = Headers.Builder().apply {
            set("Accept", "*/*")
            set("Accept-Language", getLocaleTag())
            set("Content-Type", getContentType())
            set("Date", synchronized(dateFormat) { dateFormat.format(Date()) })
            userAgent?.let { set("User-Agent", it) }
        }
        return builder.build()
    }

    fun buildRequest(): Request {
        val requestBuilder = Request.Builder()
            .url(StringUtils.joinPath(baseUrl, getPath()))
            .headers(buildHeaders())

        return when (getMethod()) {
            HttpMethod.POST -> {
                val formBuilder = FormBody.Builder()
                getParams()?.let { params ->
                    for ((key, value) in params) {
                        if (!value.isNullOrEmpty()) formBuilder.add(key, value)
                    }
                }
                val body: RequestBody = formBuilder.build()
                requestBuilder.post(body).build()
            }

            // PUT and DELETE are sent as GET with the parameters in the query
            HttpMethod.GET, HttpMethod.PUT, HttpMethod.DELETE -> {
                // The request is built once only to take its parsed, joined URL as the base for
                // adding query parameters.
                val urlBuilder = requestBuilder
                    .build()
                    .url()
                    .newBuilder()

                getParams()?.let { params ->
                    for ((key, value) in params) {
                        if (!value.isNullOrEmpty()) urlBuilder.addQueryParameter(key, value)
                    }
                }

                val url = urlBuilder.build()
                requestBuilder.get().url(url).build()
            }
        }
    }

    companion object {
        /**
         * Uses English day and month names and GMT whatever the device locale is, as the Date
         * header expects.
         */
        private val dateFormat = SimpleDateFormat(
            "EEE, d MMM yyyy HH:mm:ss 'GMT'",
            Locale.US
        ).apply { timeZone = TimeZone.getTimeZone("GMT") }
    }
}
