/*
 * Holds one distributed ad as received over JSON: the app to install, its download link and the
 * tracking URL lists for click, impression, download and install events. Every wire field is
 * optional and defaults to null. `distribTimeMills` is excluded from JSON and is set when the
 * object is created.
 */
package com.obbedex.store.distribAd

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

//"app_name":"",
//"click_track_urls":[],
//"imp_track_urls":[],
//"link":"",
//"pkg_name":"",
//"ad_price":"",
//"version":"",
//"ds_urls":[],
//"df_urls":[],
//"ss_urls":[],
//"sf_urls":[],
//"request_id":""
@JsonClass(generateAdapter = true)
data class DistribAdData(
    @Json(name = "app_name") val appName: String? = null,
    @Json(name = "click_track_urls") val clickTrackUrls: List<String>? = null,
    @Json(name = "imp_track_urls") val exposureTrackUrls: List<String>? = null,
    @Json(name = "link") val distribDownloadUrl: String? = null,
    @Json(name = "pkg_name") val pkgName: String? = null,
    @Json(name = "ad_price") val adPrice: String? = null,
    @Json(name = "version") val version: String? = null,
    @Json(name = "ds_urls") val downloadTrackUrls: List<String>? = null,
    @Json(name = "df_urls") val downloadFinishTrackUrls: List<String>? = null,
    @Json(name = "ss_urls") val installTrackUrls: List<String>? = null,
    @Json(name = "sf_urls") val installFinishTrackUrls: List<String>? = null,
    @Json(name = "request_id") val requestId: String? = null,
    @Json(ignore = true) val distribTimeMills: Long = System.currentTimeMillis()
) {
    /**
     * DistribAD close to 1 minutes
     */
    val isRecent: Boolean
        get() {
            val current = System.currentTimeMillis()
            // The strict `>` makes an object created in the same millisecond not recent. For
            // example, created at t=1,000,000 it reads true at 1,059,999 and false from 1,060,000
            // (60,000 ms later).
            return current > distribTimeMills && (current - distribTimeMills) < (1000L * 60L)
        }
}
