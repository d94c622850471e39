package com.obbedex.store.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Home tab configuration
 */
@JsonClass(generateAdapter = true)
data class HomeTabConfig(
    @Json(name = "hide_tabs") val hideTabs: List<HomeTabHide>
)
