package com.galsario.lookup.json

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.galsario.http.logger
import com.galsario.http.ResultInfo
import com.galsario.lookup.utils.GsonHolder
import java.lang.reflect.Type
import java.security.cert.X509Certificate

/**
 * Parse base data
 */
class BaseResponse(val httpRes: ResultInfo, private val dataType: Type) {
    /**
     * Get result code
     *
     * @return result code
     */
    var result = 0
    /**
     * Get message list
     *
     * @return message list
     */
    /**
     * Set message string array list
     *
     * @param msg message string array list
     */
    var msg: List<String>? = null
    /**
     * Get get other data information
     *
     * @return other data information
     */
    /**
     * Set other data information
     *
     * @param data other data
     */
    var data: Any? = null
    /**
     * Get certificates
     *
     * @return certificates
     */
    /**
     * Set certificates
     *
     * @param certificate certificates
     */
    var certificate: Array<X509Certificate>? = null
    /**
     * get error status
     *
     * @return true : error, else
     * false:normal
     */
    var isError = false
    /**
     * get error information
     *
     * @return error information
     */
    var error: Throwable? = null

    /**
     * Parsing runs during construction. isError is set on transport failure, a non-200 code, an
     * empty body or a parse exception, but error is only filled for the first two.
     */
    init {
        logger.trace("httpInfo:{}", httpRes.toString())
        // Any status except exactly 200 is treated as an error, including other 2xx codes.
        if (httpRes.success && httpRes.httpCode == 200) {
            try {
                initData(httpRes.httpContent)
            } catch (e: Exception) {
                // Fields parsed before the exception keep their values, so result or msg may be
                // partly set.
                logger.error("Parse data<{}> error!!!", httpRes.httpContent, e)
                isError = true
            }

        } else {
            isError = true
            error = httpRes.error
        }
    }

    /**
     * initialize the data information
     *
     * @param content lookup json data
     */
    private fun initData(content: String?) {
        // Null or empty content is an error with error left null.
        if (content.isNullOrEmpty()) {
            isError = true
            return
        }
        // A body that is not a JSON object makes fromJson throw, and init catches it.
        val mJsonObject = GsonHolder.getGson().fromJson(content, JsonObject::class.java)
        val resultElement = mJsonObject.get("result")
        // When "result" is missing or null, result stays 0.
        if (resultElement != null && resultElement !is JsonNull) {
            result = resultElement.asInt
        }
        val messagesElement = mJsonObject.get("messages")
        if (messagesElement != null && messagesElement !is JsonNull) {
            // "messages" must be an array of strings; any other shape throws and is caught in
            // init.
            val stringData = GsonHolder.getGson()
                .fromJson<Any>(
                    messagesElement, object : TypeToken<List<String>>() {
                    }.type
                ) as List<String>
            msg = stringData
        }
        val dataElement = mJsonObject.get("data")
        if (dataElement != null && dataElement !is JsonNull) {
            // The data is parsed into the type the caller passed, and callers cast data back to
            // that type.
            val jsonData = GsonHolder.getGson().fromJson<Any>(mJsonObject.get("data"), dataType)
            data = jsonData
        }
    }

}
