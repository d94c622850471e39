/*
 * Response wrapper with a code defaulting to 0, an optional DistribAdData list, and msg read into
 * feedbackType.
 */
package com.obbedex.store.distribAd

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DistribAdResp(
        @Json(name = "code") val code: Int = 0,
        @Json(name = "data") val data: List<DistribAdData>? = null,
        @Json(name = "msg") val feedbackType: String? = null
)
