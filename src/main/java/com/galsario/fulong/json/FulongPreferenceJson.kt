/*
 * Preference record mapped by Gson: email, an optional favored computer list under the
 * favor_computers key, and a version.
 */
package com.galsario.fulong.json

import com.google.gson.annotations.SerializedName

data class FulongPreferenceJson(
    val email: String,
    @SerializedName("favor_computers") val favorComputers: List<String>?,
    val version: Int
)
