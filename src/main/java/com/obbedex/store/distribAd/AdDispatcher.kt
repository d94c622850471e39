/*
 * Keeps an in-memory cache of distrib ad entries keyed by package name, fills it from the ad
 * server, and sends tracking URLs for cached entries. Callers pass app lists to updateDistribAds
 * or its search variant. That pass picks app-type packages with channel type 3 and reuses recent
 * cached entries to set download URLs. It batches the remaining packages into one server request
 * built from device, network and screen data. It then stores each returned entry, sets its
 * download URL and calls the callback on the main thread. The track methods later read
 * distribAdMap by package name and fire each listed URL on the shared IO scope.
 */
package com.obbedex.store.distribAd

import device.ChannelInfo
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import com.obbedex.store.R
import com.obbedex.store.StoreManager
import com.obbedex.store.data.AppData
import com.obbedex.store.data.PkgData
import com.obbedex.store.data.remote.ApiClient
import com.obbedex.store.data.search.SearchMixInfo
import com.obbedex.store.util.DeviceUtils
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * A singleton, so every caller shares one cache, one coroutine scope and one parent job.
 */
object AdDispatcher {
    /**
     * Signals only that an update pass ended, whether or not the server was reached or any entry
     * changed; it carries no result.
     */
    interface DistribAdCallback {
        fun onFinished()
    }

    /**
     * Per-placement overrides for the request: width and height replace the screen size only when
     * above zero. When built through createParams, distribPosition already holds the id produced
     * by mapPosition.
     */
    data class DistribAdLocalParams(val distribWidth: Int, val distribHeight: Int, val distribPosition: String?)

    /**
     * Built on first use from Dispatchers.IO and the supervisor job, so one failing update or
     * tracking coroutine does not cancel its siblings; reading job here initialises jobHolder
     * first.
     */
    private val scopeHolder = lazy { CoroutineScope(Dispatchers.IO + job) }
    private val scope: CoroutineScope
        get() = scopeHolder.value

    /**
     * Parent of every coroutine launched on scope; cancelling it cancels them all, and later
     * launches on the same scope will not run.
     */
    private val jobHolder = lazy { SupervisorJob() }
    internal val job: Job
        get() = jobHolder.value


    @JvmStatic
    fun updateDistribAds(data: List<AppData>?, params: DistribAdLocalParams?, callback: DistribAdCallback?) {
        // Null or empty input finishes at once on the caller's thread; every other path reports
        // through notifyCallback on the main thread.
        if (data.isNullOrEmpty()) {
            callback?.onFinished()
            return
        }
        // The whole pass, including the network request, runs off the caller's thread; a failure
        // anywhere still reaches the callback through the catch below.
        scope.launch {
            try {
                filterAndUpdateDistribAds(data, params, callback)
            } catch (e: Exception) {
                e.printStackTrace()
                notifyCallback(callback)
            }
        }
    }

    /**
     * Splits the input into packages needing a server request and those served from cache, then
     * sends one batched request for the first group. Example: given three apps, one not of type
     * app, one with a recent cached entry and one with none, the first is skipped, the second gets
     * its URL at once and the third is requested.
     */
    private suspend fun filterAndUpdateDistribAds(
        data: List<AppData>,
        params: DistribAdLocalParams?,
        callback: DistribAdCallback?
    ) {
        val distribPkgList = mutableListOf<PkgData>()
        data.forEach { appData ->
            val pkgData = getPkgForDistrib(appData)
            if (pkgData != null) {
                val distribData = findDistribAd(pkgData)
                // Packages with no cached entry, or whose cached entry is no longer recent, are
                // requested from the server again. A recent cached entry has its download URL
                // applied without a request.
                if (distribData == null || !distribData.isRecent) {
                    distribPkgList.add(pkgData)
                } else {
                    applyDownloadUrl(pkgData, distribData)
                }
            }
        }
        if (distribPkgList.isNotEmpty()) {
            updateDistribAdByServer(distribPkgList, params)
        }
        // Runs only after the server update returns, because updateDistribAdByServer suspends
        // until the reply arrives; if that call throws, the catch in updateDistribAds notifies
        // instead.
        notifyCallback(callback)
    }

    @JvmStatic
    fun updateDistribAdsFromSearch(
        data: List<SearchMixInfo>?,
        params: DistribAdLocalParams?,
        callback: DistribAdCallback?
    ) {
        try {
            if (data.isNullOrEmpty()) {
                callback?.onFinished()
                return
            }

            // Search entries without nested app data are dropped; if none remain, updateDistribAds
            // sees an empty list and finishes at once.
            val appDataList = data.mapNotNull { it.data?.appData }
            updateDistribAds(appDataList, params, callback)
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.onFinished()
        }
    }


    /**
     * Rechecks the channel type so only distrib packages get their download URL replaced.
     */
    private fun applyDownloadUrl(appPkg: PkgData?, distribData: DistribAdData?) {
        if (appPkg != null && distribData != null && isDistribPkg(appPkg)) {
            appPkg.setDownloadUrl(distribData.distribDownloadUrl)
        }
    }

    /**
     * Keyed by package name; updateDistribAdByServer adds or replaces entries and nothing here
     * removes them, so a package stays trackable after its first server reply. Every access goes
     * through synchronized(distribAdMap) because IO coroutines and caller threads use it together.
     */
    internal val distribAdMap = HashMap<String?, DistribAdData?>(0)

    private fun isDistribPkg(appPkg: PkgData?): Boolean {
        if (appPkg == null) {
            return false
        }
        // Only packages whose channel type is 3 take part in distrib ads.
        return appPkg.channelType == 3
    }


    @JvmStatic
    fun createParams(width: Int, height: Int, position: String?): DistribAdLocalParams {
        return DistribAdLocalParams(width, height, mapPosition(position))
    }

    @JvmStatic
    fun findDownloadUrl(appPkg: PkgData?): String? {
        if (appPkg == null || !isDistribPkg(appPkg)) {
            return null
        }
        val packageName = appPkg.pkgName ?: return null
        if (!synchronized(distribAdMap) { distribAdMap.containsKey(packageName) }) {
            return null
        }
        val distribData = synchronized(distribAdMap) { distribAdMap[packageName] } ?: return null
        return distribData.distribDownloadUrl
    }

    /**
     * Switches to the main dispatcher so onFinished runs on the main thread, and suspends until
     * the callback returns.
     */
    private suspend fun notifyCallback(callback: DistribAdCallback?) {
        withContext(Dispatchers.Main) {
            callback?.onFinished()
        }
    }

    @JvmStatic
    fun fromMap(data: MutableMap<String, Any?>?): DistribAdData? {
        if (data == null) {
            return null
        }
        try {
            if (!data.containsKey("包名")) {
                return null
            }
            val packageName = data["包名"] as String? ?: return null
            return findByPackage(packageName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Pure cache read: a null or unknown name gives null.
     */
    private fun findByPackage(packageName: String?): DistribAdData? {
        if (packageName == null) {
            return null
        }
        if (synchronized(distribAdMap) { distribAdMap.containsKey(packageName) }) {
            return synchronized(distribAdMap) { distribAdMap[packageName] }
        } else {
            return null
        }
    }

    // Maps the MCC/MNC operator code to the carrier id expected by the ad server (9 = unknown).
    private fun carrierType(ctx: Context?): Int {
        if (ctx == null) {
            return 9
        }
        try {
            val operator = DeviceUtils.getNetworkOperator(ctx)
            if (operator == null) {
                return 9
            }
            // Codes not listed fall through to the default 9, as do a null context, a null
            // operator and any exception.
            when (operator) {
                "46000", "46002", "46007" -> return 1
                "46001", "46006" -> return 2
                "46003", "46005", "46011" -> return 3
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 9
    }

    /**
     * Translates the store's fixed position labels into placement ids for the request. Null
     * returns null, while any other unlisted label returns an empty string, which
     * updateDistribAdByServer sends as is.
     */
    private fun mapPosition(position: String?): String? {
        val safePosition = position ?: return null
        when (safePosition) {
            "热门应用" -> return "homepage_hot_app"
            "搜索关联" -> return "search_dialog_result"
            "搜索结果" -> return "search_page_result"
            "全部应用" -> return "app_tab_list"
            "桌面搜索结果" -> return "launcher_search_result"
        }
        return ""
    }

    /**
     * Picks the first non-empty value; here it prefers oaidMd5 over imeiMd5 as the device id and
     * returns null when both are empty.
     */
    private fun firstNotEmpty(a: String?, b: String?): String? {
        if (a != null && !a.isEmpty()) return a
        if (b != null && !b.isEmpty()) return b
        return null
    }

    // Network kind for the ad request: 1 unknown, 2 2G, 3 3G, 4 4G, 5 5G, 6 Wi-Fi.
    private fun networkType(ctx: Context?): Int {
        if (ctx == null) {
            return 1
        }
        try {
            // Uses activeNetworkInfo; no active network, a missing service or any exception
            // reports 1.
            val manager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return 1
            val info = manager.activeNetworkInfo
            if (info != null) {
                when (info.type) {
                    ConnectivityManager.TYPE_MOBILE -> {
                        val telephonyManager = ctx.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                        if (telephonyManager == null) {
                            return 1
                        }
                        // Mobile radio types collapse onto the request's scale, so LTE gives 4 and
                        // HSPAP gives 3; any radio not listed counts as 1.
                        when (telephonyManager.networkType) {
                            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE -> return 2
                            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA -> return 3
                            TelephonyManager.NETWORK_TYPE_LTE -> return 4
                            TelephonyManager.NETWORK_TYPE_NR -> return 5
                            TelephonyManager.NETWORK_TYPE_HSPAP -> return 3
                            TelephonyManager.NETWORK_TYPE_GSM -> return 2
                            else -> return 1
                        }
                    }

                    ConnectivityManager.TYPE_WIFI -> return 6
                    else -> return 1
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * Returns the cached entry whatever its age; filterAndUpdateDistribAds uses isRecent to decide
     * whether it is still usable.
     */
    private fun findDistribAd(appPkg: PkgData?): DistribAdData? {
        try {
            val packageName = appPkg?.pkgName ?: return null
            return synchronized(distribAdMap) { if (distribAdMap.containsKey(packageName)) distribAdMap[packageName] else null }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Only entries whose type name is app qualify, and of those only a primary or first package
     * with channel type 3; every other case returns null.
     */
    private fun getPkgForDistrib(appData: AppData?): PkgData? {
        if (appData == null) {
            return null
        }
        val type = AppData.typeName(appData.appType)
        when (type) {
            "app" -> {
                val appPkg: PkgData? = appData.primaryOrFirstPkg
                if (appPkg == null) {
                    return null
                }
                return if (isDistribPkg(appPkg)) appPkg else null
            }
        }
        return null
    }

    @JvmStatic
    fun trackClickDistribAd(packageName: String?) {
        if (packageName == null) {
            return
        }
        SentryLogcatAdapter.d("DistribAdManager", "trackClickDistribAd: packageName = $packageName")
        try {
            if (synchronized(distribAdMap) { distribAdMap.containsKey(packageName) }) {
                scope.launch {
                    try {
                        // The entry is read again inside the coroutine, so the URLs sent come from
                        // whatever entry is cached when it runs. A failing request skips the
                        // remaining URLs of this call.
                        val distribData = synchronized(distribAdMap) { distribAdMap[packageName] } ?: return@launch
                        val clickTrackUrls = distribData.clickTrackUrls
                        if (clickTrackUrls != null) {
                            for (url in clickTrackUrls) {
                                ApiClient.api.trackDistribAdUrl(url)
                            }
                        }
                        val downloadTrackUrls = distribData.downloadTrackUrls
                        if (downloadTrackUrls != null) {
                            for (url in downloadTrackUrls) {
                                ApiClient.api.trackDistribAdUrl(url)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun trackDownloadFinishAndInstallDistribAd(packageName: String?) {
        if (packageName == null) {
            return
        }
        SentryLogcatAdapter.d("DistribAdManager", "trackDownloadFinishAndInstallDistribAd: packageName = $packageName")
        try {
            if (synchronized(distribAdMap) { distribAdMap.containsKey(packageName) }) {
                scope.launch {
                    try {
                        val distribData = synchronized(distribAdMap) { distribAdMap[packageName] } ?: return@launch
                        val downloadFinishTrackUrls = distribData.downloadFinishTrackUrls
                        if (downloadFinishTrackUrls != null) {
                            for (url in downloadFinishTrackUrls) {
                                ApiClient.api.trackDistribAdUrl(url)
                            }
                        }
                        val installTrackUrls = distribData.installTrackUrls
                        if (installTrackUrls != null) {
                            for (url in installTrackUrls) {
                                ApiClient.api.trackDistribAdUrl(url)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logs only when an entry exists, whereas the public trackers log every call with a non-null
     * name.
     */
    private fun trackExposureDistribAd(packageName: String?) {
        if (packageName == null) {
            return
        }
        try {
            if (synchronized(distribAdMap) { distribAdMap.containsKey(packageName) }) {
                SentryLogcatAdapter.d("DistribAdManager", "trackExposureDistribAd: packageName = $packageName")
                scope.launch {
                    try {
                        val distribData = synchronized(distribAdMap) { distribAdMap[packageName] } ?: return@launch
                        val exposureTrackUrls = distribData.exposureTrackUrls
                        if (exposureTrackUrls != null) {
                            for (url in exposureTrackUrls) {
                                ApiClient.api.trackDistribAdUrl(url)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun trackExposureFromJson(app: JSONObject?) {
        if (app == null) {
            return
        }
        try {
            if (app.has("app_package")) {
                val packageName = app.optString("app_package")
                trackExposureDistribAd(packageName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun trackInstallFinishDistribAd(packageName: String?) {
        if (packageName == null) {
            return
        }
        SentryLogcatAdapter.d("DistribAdManager", "trackInstallFinishDistribAd: packageName = $packageName")
        try {
            if (synchronized(distribAdMap) { distribAdMap.containsKey(packageName) }) {
                scope.launch {
                    try {
                        val distribData = synchronized(distribAdMap) { distribAdMap[packageName] } ?: return@launch
                        val installFinishTrackUrls = distribData.installFinishTrackUrls
                        if (installFinishTrackUrls != null) {
                            for (url in installFinishTrackUrls) {
                                ApiClient.api.trackDistribAdUrl(url)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds one request for all given packages and waits for the reply; with no application
     * context or a null list it returns without a request. Each returned entry is cached under its
     * package name, and its download URL is applied to the matching input package.
     */
    private suspend fun updateDistribAdByServer(pkgList: List<PkgData>?, params: DistribAdLocalParams?) {
        val ctx = StoreManager.getApplication() ?: return
        if (pkgList == null) {
            return
        }
        val packageList: MutableList<String> = ArrayList<String>()
        for (appPkg in pkgList) {
            packageList.add(appPkg.pkgName)
        }
        SentryLogcatAdapter.d("DistribAdManager", "updateDistribAdByServer: distribPkgNameList = $packageList")

        val imei = ChannelInfo.getImei(ctx)
        val imeiMd5 = ChannelInfo.encodeString(imei)
        val androidId = DeviceUtils.getAndroidId(ctx)
        val androidIdMd5 = ChannelInfo.encodeString(androidId)
        val oaid = ChannelInfo.getOaid()
        val oaidMd5 = ChannelInfo.getHashedOaid()
        // The device id sent is oaidMd5 when non-empty, otherwise imeiMd5, otherwise null.
        val deviceId = firstNotEmpty(oaidMd5, imeiMd5)

        val netType = networkType(ctx)
        val carrier = carrierType(ctx)
        val mac = ChannelInfo.getMacAddress(ctx)
        val macMd5 = ChannelInfo.encodeString(mac)

        var width = DeviceUtils.getScreenWidth(ctx)
        var height = DeviceUtils.getScreenHeight(ctx)
        val appNameRes = R.string.app_name

        var position = ""
        if (params != null) {
            position = params.distribPosition ?: ""
        }
        var localWidth = width
        var localHeight = height
        // Overrides apply only when positive. With params width 0 and height 320 on a 1080x2340
        // screen, the local size sent is 1080 by 320, while the screen fields stay 1080 and 2340.
        if (params != null && params.distribWidth > 0) localWidth = params.distribWidth
        if (params != null && params.distribHeight > 0) localHeight = params.distribHeight

        // Arguments are positional, so their order must match the DistribAdReq constructor. The
        // size goes in twice, first as the screen reports it and then with per-placement
        // overrides, where a non-positive value falls back to the screen size.
        val req = DistribAdReq(
            deviceId,
            netType,
            9,
            imei,
            imeiMd5,
            androidId,
            androidIdMd5,
            oaid,
            oaidMd5,
            Build.BRAND,
            DeviceUtils.getModel(),
            "android",
            DeviceUtils.getOsVersion(),
            carrier,
            mac,
            macMd5,
            2,
            width,
            height,
            "com.obbedex.store",
            ctx.resources.getString(appNameRes),
            "9.1.8",
            packageList,
            position,
            if (localWidth > 0) localWidth else width,
            if (localHeight > 0) localHeight else height
        )

        // A null call or null data ends the update quietly; if await throws, the exception reaches
        // the catch in updateDistribAds, which still notifies the callback.
        val call = ApiClient.moshiApi.getDistribAdData(req) ?: return
        val resp = call.await()
        val dataList = resp?.data ?: return

        for (distribData in dataList) {
            if (distribData != null) {
                val packageName = distribData.pkgName
                if (packageName != null) {
                    // The entry is stored before matching, so it is cached even when no input
                    // package has its name.
                    synchronized(distribAdMap) { distribAdMap[packageName] = distribData }
                    var matchedPkg: PkgData? = null
                    // Linear search; if input names repeat, the first matching package wins.
                    for (appPkg in pkgList) {
                        if (packageName == appPkg.pkgName) {
                            matchedPkg = appPkg
                            break
                        }
                    }
                    if (matchedPkg != null && isDistribPkg(matchedPkg)) {
                        applyDownloadUrl(matchedPkg, distribData)
                    }
                }
            }
        }
    }

    /**
     * JSON counterpart of fromMap: returns the cached entry for app_package, or null when the key
     * or entry is absent or reading fails.
     */
    fun findDistribAdFromJson(app: JSONObject?): DistribAdData? {
        if (app == null) {
            return null
        }
        try {
            if (!app.has("app_package")) {
                return null
            }
            val packageName = app.optString("app_package") ?: return null
            return findByPackage(packageName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
