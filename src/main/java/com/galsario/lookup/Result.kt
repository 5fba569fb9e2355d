/*
 * Outcome of a failover call: the answering server's index, a result code and the parsed response.
 */
package com.galsario.lookup

import com.galsario.lookup.json.BaseResponse

data class Result(val serverIndex: Int, val apiResult: Int, val response: BaseResponse?)
