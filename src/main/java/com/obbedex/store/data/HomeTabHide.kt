package com.obbedex.store.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Hide tab data
 */
@JsonClass(generateAdapter = true)
data class HomeTabHide(
    @Json(name = "tab") val tab: String,
    @Json(name = "hide") val hide: Int,
    @Json(name = "fchannel_list") val fchannelList: List<String>? = null
)
