/*
 * Passes requests from this side to a host process over a binder service looked up once when the
 * object is built, and reads device details from `nemud.player_*` system properties. Outgoing
 * calls are stamped with the instance's sender, wrapped in a request, turned into JSON and sent on
 * "rom_to_shell". Work runs in coroutines on the main dispatcher under a SupervisorJob, so one
 * failed call does not cancel the others. Failures are logged and swallowed, so callers never see
 * an exception.
 */
package com.obbedex.app.common.core.rom

import android.os.ServiceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import service.NemuService
import app.apk.AppLog
import app.apk.JsonUtil
import app.apk.SystemPropertyReader

/**
 * `sender` is copied into every RomRequestParam this instance sends.
 */
class RomApiHostImpl(private val sender: String):RomListener {

    companion object {
        private const val TAG = "RomApiHostImpl"
    }

    private val job = SupervisorJob()

    /**
     * Because the scope uses Dispatchers.Main, the property reads in getDeviceInfo and its
     * resultCallback both run on the main thread.
     */
    private val scope: CoroutineScope = CoroutineScope(job + Dispatchers.Main)

    /**
     * Stays null if the lookup finds no binder or throws; sendToHost's safe call then skips the
     * send without raising an error.
     */
    private var nemuService: NemuService? = null

    init {
        try {
            // A null binder leaves nemuService unset, and an exception from the lookup is logged
            // instead of propagated, so the constructor does not fail on a missing service.
            val binder = ServiceManager.getService("nemuinit")
            if (binder != null) {
                nemuService = NemuService.Stub.asInterface(binder)
            }
        } catch (err: Exception) {
            AppLog.logError("$TAG init error : ${err.message}")
        }
    }

    private fun sendToHost(type: String, body: Any) {
        try {
            // The message is nested: RomRequest with channel "player/channel" wraps
            // RomRequestParam(sender, type, body). A serialization or binder exception is caught
            // here and only logged.
            val params = RomRequestParam(sender, type, body)
            val request = RomRequest(params, "player/channel")
            AppLog.logDebug("$TAG sendToHost request $request")

            nemuService?.sendMessage("rom_to_shell", JsonUtil.toJson(request))
            AppLog.logDebug("$TAG sendToHost success")
        } catch (err: Exception) {
            err.printStackTrace()
            AppLog.logWarning("$TAG sendToHost error ${err.message}")
        }

    }

    /**
     * resultCallback runs only on success; if any read throws, the error is logged and the
     * callback is never called.
     */
    override fun getDeviceInfo(resultCallback: (RomDeviceInfo) -> Unit) {
        scope.launch {
            try {
                // nemud.player_uuid
                val deviceUuid = SystemPropertyReader.getProperty("nemud.player_uuid", "")

                // nemud.player_channel
                val deviceChannel = SystemPropertyReader.getProperty("nemud.player_channel", "")

                // nemud.player_fchannel
                val deviceFChannel = SystemPropertyReader.getProperty("nemud.player_fchannel", "")

                // nemud.player_engine
                val deviceEngine = SystemPropertyReader.getProperty("nemud.player_engine", "")

                // nemud.player_package
                val devicePackage = SystemPropertyReader.getProperty("nemud.player_package", "")

                // nemud.player_version
                val deviceVersion = SystemPropertyReader.getProperty("nemud.player_version", "")

                // nemud.player_usage
                val deviceUsage = SystemPropertyReader.getProperty("nemud.player_usage", "")

                // nemud.player_architecture
                val deviceArch = SystemPropertyReader.getProperty("nemud.player_architecture", "")

                // nemud.player_language
                val deviceLanguage = SystemPropertyReader.getProperty("nemud.player_language", "")

                // nemud.player_country
                val deviceCountry = SystemPropertyReader.getProperty("nemud.player_country", "")

                // nemud.player_product
                val deviceProduct = SystemPropertyReader.getProperty("nemud.player_product", "")

                // nemud.player_product_version
                val deviceProductVersion = SystemPropertyReader.getProperty("nemud.player_product_version", "")

                // nemud.player_token
                val deviceToken = SystemPropertyReader.getProperty("nemud.player_token", "")

                // nemud.player_mpid
                val deviceMpid = SystemPropertyReader.getProperty("nemud.player_mpid", "")

                // The arguments are fourteen positional String values that must follow
                // RomDeviceInfo's constructor order, because a swapped pair would still compile.
                val deviceInfo = RomDeviceInfo(deviceUuid, deviceChannel, deviceFChannel, deviceEngine, devicePackage, deviceVersion,
                    deviceUsage, deviceArch, deviceLanguage, deviceCountry, deviceProduct, deviceProductVersion, deviceToken, deviceMpid)

                // The token is left out of the log
                AppLog.logDebug("$TAG getDeviceInfo success : ${deviceInfo.copy(deviceToken = null)}")

                resultCallback.invoke(deviceInfo)
            } catch (err: Exception) {
                err.printStackTrace()
                AppLog.logError("$TAG getDeviceInfo error : ${err.message}")
            }
        }
    }

    /**
     * A null url is logged and dropped. Otherwise it becomes the body of an "open_url" message,
     * launched on the main dispatcher, so this call returns before the send happens.
     */
    override fun openPCBrowser(url: String?) {
        AppLog.logDebug("$TAG openPCBrowser url: $url")

        if (url == null) {
            return
        }

        scope.launch {
            try {
                sendToHost("open_url", url)
            } catch (err: Exception) {
                err.printStackTrace()
                AppLog.logError("$TAG openPCBrowser error : ${err.message}")
            }
        }
    }

}
