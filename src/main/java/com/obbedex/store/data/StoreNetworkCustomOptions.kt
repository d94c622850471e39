/*
 * Models a JSON response whose "data" object carries two boolean network switches; a missing
 * "data" leaves the config null, and missing switches default to false.
 */
package com.obbedex.store.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StoreNetworkCustomOptions(
    @Json(name = "data")
    val storeCustomConfigs: StoreNetworkCustomConfig? = null,
) {
    @JsonClass(generateAdapter = true)
    data class StoreNetworkCustomConfig(
        @Json(name = "only_bind_not_vpn_network")
        val onlyBindNotVpnNetwork: Boolean = false,
        @Json(name = "take_uuid_header_when_download")
        val takeUuidHeaderWhenDownload: Boolean = false,
    )
}
