package com.obbedex.store.data

/**
 * Pairs an integer status with an optional access token; both properties are mutable.
 */
data class WechatAuthResult(
    var status: Int,
    var accessToken: WechatAccessToken? = null,
) {
    companion object
}
