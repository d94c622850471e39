package com.obbedex.app.common.core.rom

import app.apk.SystemPropertyReader

object RomApiProvider {

  private val appCenterApi: RomApiHostImpl by lazy {
    RomApiHostImpl("nemu-app-center")
  }

  private val launcherApi: RomApiHostImpl by lazy {
    RomApiHostImpl("nemu-android-launcher")
  }

  /**
   * Only "nemu-android-launcher" selects the launcher instance. Any other string, including
   * unknown ones, gets the app-center instance.
   */
  @JvmStatic
  fun forSender(sender: String): RomListener {
    return if (sender == "nemu-android-launcher") launcherApi else appCenterApi
  }

  /**
   * Reads system property "persist.tab_manager.use_vaddress".
   * Returns true if the value equals "true". Default is false if not set.
   */
  @JvmStatic
  fun isVaddressEnabled(): Boolean {
    // The comparison is exact and case-sensitive, so "TRUE" or "1" yield false.
    return SystemPropertyReader
        .getProperty("persist.tab_manager.use_vaddress", "false") == "true"
  }
}
