package com.obbedex.app.common.core.rom

import app.apk.SystemPropertyReader

object RomHelper {

    private var sender = ""
    /**
     * One manager per sender, created on the first withSender call with that sender.
     */
    private val managers = HashMap<String, RomListener>()

    @JvmStatic
    fun getSender() = sender

    @JvmStatic
    @Synchronized
    fun withSender(sender: String): RomListener {
        this.sender = sender
        return getManager()
    }

    private fun getManager() = managers.getOrPut(sender) { RomApiHostImpl(getSender()) }

    @JvmStatic
    fun isVirtualAddressEnabled() = SystemPropertyReader.getProperty("persist.tab_manager.use_vaddress", "false") == "true"
}
