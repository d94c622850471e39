/*
 * Request payload of sender, type and an untyped body, which Moshi reads as maps, lists, strings,
 * numbers or booleans.
 */
package com.obbedex.app.common.core.rom

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RomRequestParam(

    @Json(name = "sender")
    val sender: String,
    @Json(name = "type")
    val type: String,
    @Json(name = "body")
    val body: Any,
) {
    public companion object
}
