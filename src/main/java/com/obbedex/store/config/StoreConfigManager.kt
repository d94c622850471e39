/*
 * Fetches remote store configuration and keeps two parts of it in preferences for later
 * synchronous reads. fetchHomeTabConfig starts two independent requests. The first is the app
 * component's store-config Observable: its emissions arrive on the main thread, save the
 * memorial-day flag, and then run the caller's callback. The second is a MainScope coroutine that
 * downloads the hidden-tab list, keeps the entries that apply to this device, and stores their tab
 * names as JSON. getCachedHomeTabConfig and isMournDay read back what was saved, and return
 * defaults until something has been stored.
 */
package com.obbedex.store.config

import com.obbedex.store.StoreManager
import com.obbedex.store.data.StoreConfig
import com.obbedex.store.data.remote.ApiClient
import com.obbedex.store.data.remote.ApiUrls
import com.obbedex.store.data.remote.DisposingObserver
import com.obbedex.store.util.AccountPrefs
import com.obbedex.store.util.DeviceInfoManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import app.install.track.SensorTrackHelper
import app.apk.AppLog
import app.apk.JsonUtil

object StoreConfigManager {

    @JvmStatic
    fun getConfigUrl(): String {
        // The path is appended with no separator, so the base from the system property must end
        // with '/', as the default does.
        return System.getProperty(ApiUrls.STORE_ADMIN_URL_PROPERTY, "https://store.example/api/") + "toolbox/item/config"
    }

    /**
     * This is computed once when the object is first initialised, so a later change to the system
     * property affects getConfigUrl but not this URL.
     */
    private val homeTabConfigUrl: String = "${getConfigUrl()}/home_tab_config"

    @JvmStatic
    fun getCachedHomeTabConfig(): List<String> {
        // If fromJsonList returns null, the caller gets an empty list.
        val tabConfigStr = AccountPrefs.getPreference("home_tab_config", "") as String?
        return JsonUtil.fromJsonList(tabConfigStr, String::class.java) ?: emptyList()
    }

    // 主线程回调
    @JvmStatic
    fun fetchHomeTabConfig(callback: ((StoreConfig) -> Unit)?) {
        // This runs through doOnNext, so the flag is saved before onNext passes the config to the
        // callback, and a null config is ignored.
        val mournDayConsumer: (StoreConfig?) -> Unit = { config ->
            config?.let {
                AppLog.logDebug("doOnNext: config.isMournDay = ${it.isMemorialDaySwitch}")
                saveMournDay(it.isMemorialDaySwitch)
            }
        }
        (StoreManager.getAppComponent().getStoreConfig() as Observable<StoreConfig>)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(mournDayConsumer).subscribe(object : DisposingObserver<StoreConfig>() {
                override fun onNext(config: StoreConfig) {
                    callback?.let { it(config) }
                    // Runs after the callback, on the main thread.
                    SensorTrackHelper.setServerExposureSampleId(config.exposureSampleThreshold)
                }
            })

        // This request does not depend on the Observable above, so the two can finish in either
        // order. await suspends the coroutine and does not block the main thread.
        MainScope().launch {
            try {
                val tabConfig = ApiClient.moshiApi.getHomeTabConfig(homeTabConfigUrl).await().data
                val deviceFChannel = DeviceInfoManager.deviceFChannel
                // Example: with entries {A, hide 1, no list}, {B, hide 1, list [x]} and {C, hide
                // 0} on a device whose channel is y, only A is kept.
                val tabs = (tabConfig?.hideTabs ?: emptyList())
                    .filter {
                        // 配置的过滤 tab，如果不存在该 fChannel 字段或该字段为空，则表示对所有设备生效；否则仅在与当前设备渠道匹配时生效
                        it.hide == 1 && (it.fchannelList.isNullOrEmpty() ||
                                it.fchannelList.contains(deviceFChannel))
                    }
                    .map { it.tab }
                // Replaces the whole cached list. If the request fails, the catch skips this step
                // and the previous list stays.
                AccountPrefs.putPreference(
                    "home_tab_config",
                    JsonUtil.toJsonList(tabs) ?: ""
                )
            } catch (e: Exception) {
                // The exception is only logged, so a failed fetch reaches neither callers nor the
                // Observable chain.
                e.printStackTrace()
                AppLog.logError("loadHomeTabConfig error: ${e.message}")
            }
        }
    }

    @JvmStatic
    fun isMournDay(): Boolean {
        val application = StoreManager.getApplication()
        // Returns false until saveMournDay has stored a value.
        return AccountPrefs.getSettingsPrefs(application).getBoolean("is_mourn_day", false)
    }

    private fun saveMournDay(mourn: Boolean) {
        try {
            val application = StoreManager.getApplication()
            AccountPrefs.getSettingsPrefs(application).edit()
                .putBoolean("is_mourn_day", mourn)
                .apply()
        } catch (e: Exception) {
            // A failure while saving is swallowed, so the doOnNext step never breaks the chain
            // before onNext runs.
            e.printStackTrace()
        }
    }

}
