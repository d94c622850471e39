/*
 * Moshi model for an app entry. app_id is required, and every other property is nullable and
 * defaults to null when absent. AppDetailJsonAdapter maps each JSON key to its property, and
 * toString lists all six values.
 */
package com.obbedex.store.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppDetail(
    @Json(name = "app_id") val id: Int,
    @Json(name = "wanka_type") val mWanKa: Int? = null,
    @Json(name = "mini_game_from") val miniappFrom: Int? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "icon") val icon: String? = null,
    @Json(name = "mini_game_id") val miniappId: String? = null,
) {
    override fun toString(): String {
        return "AppDetail(id=$id, mWanKa=$mWanKa, miniappFrom=$miniappFrom, name=$name, icon=$icon, miniappId=$miniappId)"
    }
}
