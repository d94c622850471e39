/*
 * Holds one required integer, mumu_id, read from JSON.
 */
package com.obbedex.store.miniapp

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MiniAppCustomInfo(

    /** 子实例id */
    @Json(name = "mumu_id")
    val mumuId: Int,
)
