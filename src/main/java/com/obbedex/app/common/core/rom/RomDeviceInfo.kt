/*
 * Holds the fourteen values read from the `nemud.player_*` system properties, one field per
 * property, as filled in by RomApiHostImpl.getDeviceInfo.
 */
package com.obbedex.app.common.core.rom

/**
 * The token and mpid fields are private, so callers cannot read them. They still appear in copy,
 * equals and toString, which is why the token is nulled through copy before logging.
 */
data class RomDeviceInfo(
    /**
     * nemud.player_uuid
     */
     val deviceUuid: String?,
    /**
     * nemud.player_channel
     */
     val deviceChannel: String?,
    /**
     * nemud.player_fchannel
     */
     val deviceFChannel: String?,
    /**
     * nemud.player_engine
     */
     val deviceEngine: String?,
    /**
     * nemud.player_package
     */
     val devicePackage: String?,
    /**
     * nemud.player_version
     */
     val deviceVersion: String?,
    /**
     * nemud.player_usage
     */
     val deviceUsage: String?,
    /**
     * nemud.player_architecture
     */
     val deviceArch: String?,
    /**
     * nemud.player_language
     */
     val deviceLanguage: String?,
    /**
     * nemud.player_country
     */
     val deviceCountry: String?,
    /**
     * nemud.player_product
     */
     val deviceProduct: String?,
    /**
     * nemud.player_product_version
     */
     val deviceProductVersion: String?,

    /**
     * nemud.player_token
     */
    private val deviceToken: String?,

    /**
     * nemud.player_mpid
     */
    private val deviceMpid: String?
)
