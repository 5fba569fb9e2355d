/*
 * Turns an optional response into a ResultInfo: any non-null response counts as success whatever
 * its status code, otherwise the exception is stored.
 */
package com.galsario.http

import okhttp3.Response

fun fromResponse(response: Response?, exception: Exception?): ResultInfo {
    return ResultInfo().apply {
        if (response != null) { // success
            httpCode = response.code()
            httpMsg = response.message()
            with(response.body()) {
                httpContent = this?.string()
            }
            success = true
        } else {
            error = exception
            success = false
        }
    }
}
