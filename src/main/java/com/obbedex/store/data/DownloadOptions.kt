/*
 * Moshi model for a download-options response. data holds a list of configs, each pairing a
 * pattern string with request headers kept as a JSONObject. getReqHeadersJson turns the headers
 * back into a JSON string, and returns null when the headers are absent or toString throws.
 */
package com.obbedex.store.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import org.json.JSONObject

@JsonClass(generateAdapter = true)
data class DownloadOptions(
    @Json(name = "data") val downloadConfigs: List<DownloadConfig>? = null,
) {
    @JsonClass(generateAdapter = true)
    data class DownloadConfig(
        @Json(name = "pattern") val pattern: String? = null,
        @Json(name = "req_headers") val reqHeadersObj: JSONObject? = null,
    ) {

        fun getReqHeadersJson(): String? {
            return try {
                reqHeadersObj?.toString()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    }
}
