/*
 * Outcome of an HTTP call; httpCode stays -1 and success stays false until a response is recorded.
 */
package com.galsario.http

class ResultInfo {
    var success: Boolean = false
    var httpCode: Int = -1
    var httpMsg: String? = null
    var httpContent: String? = null
    var error: Exception? = null

    override fun toString(): String {
        return "ResultInfo(isSuccess=$success, httpCode=$httpCode, httpMsg=$httpMsg, httpContent=$httpContent, error=$error)"
    }

}
