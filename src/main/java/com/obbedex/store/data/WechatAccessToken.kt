/*
 * Holds an access token and an open id, each optional and null when absent.
 */
package com.obbedex.store.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WechatAccessToken(
    @Json(name = "access_token")
    val accessToken: String? = null,
    @Json(name = "openid")
    val openId: String? = null,
)
