/*
 * Remote-call request: a required uri, optional params (default null) and a need_response flag
 * defaulting to false, serialized with Moshi.
 */
package com.obbedex.app.common.core.rom

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RomRemoteCallRequest(

    @Json(name = "params")
    val params: RomRemoteCallParam? = null,
    @Json(name = "uri")
    val uri: String,
    @Json(name = "need_response")
    val needResponse: Boolean = false,
)
