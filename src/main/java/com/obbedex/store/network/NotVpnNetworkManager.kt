/*
 * Reads a remote store config once and, when it asks for it, binds the whole process to a network
 * without VPN transport. init fetches the config on a background coroutine and passes the download
 * header flag to PushManager. On API 23 and later, init then binds at once and registers a
 * callback for internet-capable networks. The callback rebinds to each newly available non-VPN
 * network and searches again when the bound network is lost. Each Android call is wrapped in
 * try/catch, so failures are only printed.
 */
package com.obbedex.store.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import app.apk.AppLog

import com.obbedex.store.StoreManager
import com.obbedex.store.data.remote.ApiClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import push.PushManager

/**
 * 在无需界面的情况下，区分是否VPN网络
 */
object NotVpnNetworkManager {

    /**
     * Shared parent job for scope, created on first use; only init launches work into it.
     */
    private val job: Job by lazy { Job() }
    /**
     * The Default dispatcher keeps the config request and the binding calls off the main thread.
     */
    private val scope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Default + job) }

    @JvmStatic
    fun init(context: Context?) {
        (context ?: return)
        scope.launch {
            try {
                AppLog.logErrorTagged(TAG, "init: getStoreCustomOptions")
                val options = ApiClient.adminApi.getStoreNetworkCustomConfig()
                // A null call result skips all setup, so neither the push setting nor the network
                // binding changes.
                options ?: return@launch
                // Awaiting suspends this coroutine until the response arrives; a null body or
                // missing storeCustomConfigs also stops here.
                val config = options.await()?.storeCustomConfigs ?: return@launch
                val notVpnNetworkEnable = config.onlyBindNotVpnNetwork
                // The download header flag is applied whatever the VPN flag is, before the check
                // below.
                PushManager.setTakeUuidHeaderWhenDownload(config.takeUuidHeaderWhenDownload)
                AppLog.logErrorTagged(TAG, "init: onlyBindNotVpnNetwork = $notVpnNetworkEnable")
                // bindProcessToNetwork and boundNetworkForProcess exist only from API 23, so older
                // devices keep default routing even when the flag is on.
                if (notVpnNetworkEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Binding first moves traffic off the VPN at once; the callback registered
                    // next then tracks later network changes.
                    tryBindNotVpnNetwork(context)
                    registerCallback(context)
                }
            } catch (e: Exception) {
                // Any failure in the request or setup is only printed and the config is not
                // fetched again.
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the first entry of allNetworks that passes isNotVpnNetwork, or null when none does
     * or the lookup throws.
     */
    private fun findNotVpnNetwork(connectivityManager: ConnectivityManager): Network? {
        try {
            for (network in connectivityManager.allNetworks) {
                if (isNotVpnNetwork(connectivityManager, network)) {
                    return network
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun isNotVpnNetwork(connectivityManager: ConnectivityManager, network: Network): Boolean {
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
        // Null capabilities, such as for a network that has already gone, count as unusable, so
        // only networks with known capabilities and no VPN transport qualify.
        return networkCapabilities != null && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    private fun registerCallback(context: Context) {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            // The request matches any internet-capable network, VPN or not; the VPN filtering
            // happens in tryBindNotVpnNetworkOnAvailable.
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), NotVpnNetworkCallback()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 尝试绑定非VPN网络
     */
    private fun tryBindNotVpnNetwork(context: Context?) {
        try {
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            val notVpnNetwork = findNotVpnNetwork(connectivityManager)
            AppLog.logErrorTagged(TAG, "tryBindNotVpnNetworkOnAvailable: notVpnNetwork = $notVpnNetwork")
            // When no non-VPN network is found, null is passed, which per the Android API clears
            // the process binding so traffic follows the default network again.
            connectivityManager.bindProcessToNetwork(notVpnNetwork)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs for every internet-capable network that becomes available; a non-VPN one replaces the
     * current binding, so the latest one wins, while a VPN network leaves the binding unchanged.
     */
    private fun tryBindNotVpnNetworkOnAvailable(context: Context?, network: Network) {
        // 判断非VPN则绑定
        try {
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            val notVpnNetwork = isNotVpnNetwork(connectivityManager, network)
            AppLog.logErrorTagged(TAG, "tryBindNotVpnNetworkOnAvailable: availableNetwork = $network, isNotVpnNetwork = $notVpnNetwork")
            if (notVpnNetwork) {
                connectivityManager.bindProcessToNetwork(network)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun tryBindNotVpnNetworkOnLost(context: Context?, network: Network) {
        try {
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            // Rebind only when the lost network was the one the process is bound to, so the process
            // is not left bound to a network that is gone.
            if (connectivityManager.boundNetworkForProcess == network) {
                // 再次绑定下非VPN网络，防止无网状态
                tryBindNotVpnNetwork(StoreManager.getApplication())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Holds no state and uses the application from StoreManager rather than the context given to
     * init.
     */
    class NotVpnNetworkCallback : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            AppLog.logErrorTagged(TAG, "onAvailable: network = $network")
            tryBindNotVpnNetworkOnAvailable(StoreManager.getApplication(), network)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            AppLog.logErrorTagged(TAG, "onLost: network = $network")
            tryBindNotVpnNetworkOnLost(StoreManager.getApplication(), network)
        }
    }

}

/**
 * Shared log tag for every message in this file.
 */
private const val TAG = "NetworkCustomManager"
