/*
 * Preference record pairing the previous and new version with an action and lists of updated and
 * failed computers.
 */
package com.galsario.fulong.json

data class FulongUPreferenceJson(
    val email: String,
    val previous_version: Int,
    val updated_computers: List<String>?,
    val version: Int,
    val action: String,
    val failed_computers: List<String>?
)
