/*
 * Moshi model holding one required tab name, read from "tab".
 */
package com.obbedex.store.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeTabHideConfig(
    @Json(name = "tab") val tab: String
)
