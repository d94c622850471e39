/*
 * Describes a grid as row and column counts plus cell width and height, mapped to snake_case JSON
 * keys for Moshi.
 */
package com.obbedex.app.common.core.broadcast

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisplayProfile(
    /**
     * 行
     */
    @Json(name = "row")
    val row: Int,
    /**
     * 列
     */
    @Json(name = "col")
    val col: Int,
    /**
     * 单元格宽度
     */
    @Json(name = "cell_width")
    val cellWidth: Int,
    /**
     * 单元格高度
     */
    @Json(name = "cell_height")
    val cellHeight: Int
)
