/*
 * Remote-call parameters: action (default "remotecall"), command and optional extra JSON string,
 * mapped by Moshi to keys action, command, extra.
 */
package com.obbedex.app.common.core.rom

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RomRemoteCallParam(
    @Json(name = "action")
    val action: String? = "remotecall",
    @Json(name = "command")
    val command: String?,
    @Json(name = "extra")
    val extraJsonStr: String? = null
)
