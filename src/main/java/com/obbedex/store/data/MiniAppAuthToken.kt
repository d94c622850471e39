package com.obbedex.store.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * MiniApp authentication token information
 */
@JsonClass(generateAdapter = true)
data class MiniAppAuthToken(
    @Json(name = "nickname") val nickName: String,
    @Json(name = "platform_user_id") val id: String,
    @Json(name = "token") val token: String
)
