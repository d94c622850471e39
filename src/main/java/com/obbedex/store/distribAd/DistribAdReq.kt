/*
 * Carries device identity and hardware details, app details with a list of package names, and a
 * position with width and height, as one JSON object. Each Kotlin property is bound to a
 * snake_case JSON key through @Json. Every Int property is non-nullable, and every other property
 * may be null.
 */
package com.obbedex.store.distribAd

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With this annotation Moshi loads DistribAdReqJsonAdapter from this package instead of reflecting
 * over the class. The constructor has no defaults, so every property must be passed explicitly.
 */
@JsonClass(generateAdapter = true)
data class DistribAdReq(
    @Json(name = "device_id") val deviceId: String?,

    @Json(name = "network") val network: Int,
    @Json(name = "device_type") val deviceType: Int,
    @Json(name = "imei") val imei: String?,
    @Json(name = "imei_md5") val imeiMd5: String?,
    @Json(name = "android_id") val androidId: String?,
    @Json(name = "android_id_md5") val androidIdMd5: String?,
    @Json(name = "oaid") val oAid: String?,
    @Json(name = "oaid_md5") val oAidMd5: String?,
    @Json(name = "brand") val brand: String?,
    @Json(name = "model") val model: String?,
    @Json(name = "os") val os: String?,
    @Json(name = "os_version") val osVersion: String?,
    @Json(name = "carrier") val carrier: Int,
    @Json(name = "mac") val mac: String?,
    @Json(name = "mac_md5") val macMd5: String?,
    @Json(name = "orientation") val orientation: Int,
    @Json(name = "screen_width") val screenWidth: Int,
    @Json(name = "screen_height") val screenHeight: Int,

    @Json(name = "pkg_name") val pkgName: String?,
    @Json(name = "app_name") val appName: String?,
    @Json(name = "version") val version: String?,
    @Json(name = "pkg_name_list") val pkgNameList: List<String>?,

    @Json(name = "position") val position: String?,
    @Json(name = "width") val width: Int,
    @Json(name = "height") val height: Int
)
