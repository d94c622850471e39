/*
 * Moshi-decoded feedback type and URL; each stays null when absent from the JSON.
 */
package com.obbedex.store.data.feedback

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeedbackUrlResp(
    @Json(name = "type")
    val feedbackType: String? = null,
    @Json(name = "url")
    val feedbackUrl: String? = null
)
