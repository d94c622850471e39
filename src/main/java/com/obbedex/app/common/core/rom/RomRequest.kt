/*
 * Request with required params and uri plus a need_response flag defaulting to false, serialized
 * with Moshi.
 */
package com.obbedex.app.common.core.rom

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RomRequest(

    @Json(name = "params")
    val params: RomRequestParam,
    @Json(name = "uri")
    val uri: String,
    @Json(name = "need_response")
    val needResponse: Boolean = false,
)
