/*
 * Holds a required QR code URL and an optional state string.
 */
package com.obbedex.store.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WechatAuthQrCode(
    @Json(name = "qr_code_url")
    val url: String,
    @Json(name = "state")
    val state: String? = null,
)
