/*
 * Moshi-decoded whitelist: a list of channel entries, each pairing a channel ID with app IDs.
 */
package com.obbedex.store.data.cpaReport

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CpaReportWhiteListData(
    @Json(name = "cpa_event_report_white_list")
    val whiteList: List<CpaReportWhiteChannel> = emptyList()
) {
    /**
     * Absent fields fall back to an empty app list and channel -1.
     */
    @JsonClass(generateAdapter = true)
    data class CpaReportWhiteChannel(
        @Json(name = "app_id_list")
        val appIdList: List<Int> = emptyList(),
        @Json(name = "channel_id")
        val channelId: Int = -1
    )
}
