package com.obbedex.app.common.core.rom

import app.apk.SystemPropertyReader

object RomHelper {

    private var sender = ""
    /**
     * The manager is created once, on first access, with the sender current at that moment; later
     * withSender calls change sender but not the existing manager.
     */
    private val manager = lazy { RomApiHostImpl(getSender()) }

    @JvmStatic
    fun getSender() = sender

    @JvmStatic
    fun withSender(sender: String): RomListener {
        this.sender = sender
        return getManager()
    }

    private fun getManager() = manager.value

    @JvmStatic
    fun isVirtualAddressEnabled() = SystemPropertyReader.getProperty("persist.tab_manager.use_vaddress", "false") == "true"
}
