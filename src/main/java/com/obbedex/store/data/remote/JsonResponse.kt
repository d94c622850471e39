/*
 * A Moshi-generated wrapper for server replies: a missing code becomes 0 and info and error may be
 * null, while a missing msg or data fails parsing.
 */
package com.obbedex.store.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JsonResponse<T>(
    @Json(name = "code") val code: Int = 0,
    @Json(name = "msg") val msg: String,
    @Json(name = "data") val data: T,
    @Json(name = "info") val info: String? = null,
    @Json(name = "error") val error: String? = null
)
