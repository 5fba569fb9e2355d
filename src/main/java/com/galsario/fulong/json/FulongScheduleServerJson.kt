/*
 * Schedule entry whose snake_case property names double as its JSON keys, with start and end times
 * kept as strings.
 */
package com.galsario.fulong.json

data class FulongScheduleServerJson(
    val end_time: String,
    val id: Int,
    val schedule_name: String,
    val start_time: String,
    val timeslot_id: Int,
    val timeslot_name: String,
    val conn_pool: Int
)
