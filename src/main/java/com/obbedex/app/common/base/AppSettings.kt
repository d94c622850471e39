/*
 * Reads device system properties and turns them into typed settings: flags, a version string, port
 * numbers, a status bar height and a player engine. Each value is computed by `lazy` on first
 * access and then cached for the life of the process, so property changes made later are not seen.
 * The numeric settings never throw; they fall back to 22471 or 0 when parsing fails.
 */
package com.obbedex.app.common.base

import app.apk.SystemPropertyReader

object AppSettings {
    @JvmStatic
    val isNemux by lazy {
        val nemuxStr = SystemPropertyReader.getProperty("ro.build.version.nemux", "false")
        // The match is exact and case-sensitive, so "TRUE" gives false.
        nemuxStr == "true"
    }

    @JvmStatic
    val nebulaVersion by lazy {
        SystemPropertyReader.getProperty("ro.build.version.nebula", "") ?: ""
    }

    @JvmStatic
    val frontendSocketPort by lazy {
        try {
            val port = SystemPropertyReader.getProperty("nemud.frontend_socket_port", "")
            // An empty string is not null, so it reaches toInt, throws NumberFormatException and
            // falls into the catch, which also gives 22471.
            port?.toInt() ?: 22471
        } catch (e: Exception) {
            e.printStackTrace()
            22471
        }
    }

    @JvmStatic
    val frontendPort by lazy {
        try {
            val port = SystemPropertyReader.getProperty("nemud.frontend.port", "")
            // Null or blank values, such as " ", map to 22471 here without going through the
            // exception path.
            if (port.isNullOrBlank()) {
                22471
            } else {
                port.toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            22471
        }
    }

    @JvmStatic
    val isMacPro by lazy {
        val value = SystemPropertyReader.getProperty("nemud.player_engine", "")
        value == "MACPRO"
    }

    private val statusBarHeight by lazy {
        try {
            SystemPropertyReader.getProperty("nemud.statusbar_height", "")
                ?.toInt() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    @JvmStatic
    val playerEngine by lazy {
        val engine = SystemPropertyReader.getProperty("nemud.player_engine", "")
        // Every unlisted value, including the empty default, maps to NX, the same as "NEMUX".
        when (engine) {
            "WOAPRO" -> {
                NemuPlatform.WOA
            }
            "MACPRO" -> {
                NemuPlatform.MAC
            }
            "NEMUX" -> {
                NemuPlatform.NX
            }
            else -> {
                NemuPlatform.NX
            }
        }
    }

    /** The local-APK install tab (APKs found on storage) is offered on the NX player only. */
    @JvmStatic
    fun isLocalInstallSupported(): Boolean = playerEngine == NemuPlatform.NX

    private val keepAlive: Boolean by lazy {
        // toBoolean ignores case, so "True" gives true, unlike the exact checks above.
        SystemPropertyReader.getProperty("nemud.app_keep_alive", "false").toBoolean()
    }

    private val overseasEdition by lazy {
        val overseasStr = SystemPropertyReader.getProperty("ro.build.version.overseas", "false")
        if (overseasStr == "true") {
            ServerRegion.OVERSEA
        } else {
            ServerRegion.LOCAL
        }
    }
}
