/*
 * Holds a notice text, remaining time and notice type read from JSON, where only notice may be
 * absent.
 */
package com.obbedex.store.miniapp

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DetectMiniPlayTime(
    /** 公告内容 */
    @Json(name = "notice")
    val notice: String? = null,
    /** 剩余时长 */
    @Json(name = "remain_time")
    val remainTime: Long,
    /** 公告类型 */
    @Json(name = "notice_type")
    val noticeType: Int
)
