/*
 * Caches download options fetched from the admin API and picks the download config whose pattern
 * occurs in a given URL. fetchConfig answers at once from the cache when both a cache and a
 * callback exist. Otherwise it launches a fetch on an IO coroutine scope, which stores the result
 * and reports the match to the callback on that IO thread, or null on failure. prefetch warms the
 * cache without a callback. Two helpers copy a package's remark into a map or a JSON object under
 * one key.
 */
package com.obbedex.store

import com.obbedex.store.data.DownloadOptions
import com.obbedex.store.data.DownloadOptions.DownloadConfig
import com.obbedex.store.data.PkgData
import com.obbedex.store.data.remote.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

object DownloadConfigs {

    /**
     * Replaced by setDownloadOptions and by each successful fetch.
     */
    private var downloadOptions: DownloadOptions? = null
    /**
     * The SupervisorJob keeps one failed fetch from cancelling the shared scope for later fetches.
     */
    private val job by lazy { SupervisorJob() }
    private val scope by lazy { CoroutineScope(Dispatchers.IO.plus(job)) }

    fun interface DownloadCallback {
        fun onConfig(config: DownloadConfig?)
    }

    @JvmStatic
    fun setDownloadOptions(options: DownloadOptions?) {
        downloadOptions = options
    }

    @JvmStatic
    fun findConfig(downloadUrl: String?, options: DownloadOptions?): DownloadConfig? {
        // Returns the first config, in list order, whose non-null pattern is a case-sensitive
        // substring of the URL; for example, pattern "abc" matches "xabcy". A null URL, a null
        // list or no match gives null.
        if (downloadUrl == null) return null
        val configs = options?.downloadConfigs
        if (configs != null) {
            for (config in configs) {
                val pattern = config.pattern ?: continue
                if (downloadUrl.contains(pattern, false)) {
                    return config
                }
            }
        }
        return null
    }

    @JvmStatic
    fun prefetch() {
        fetchConfig(null, null)
    }

    @JvmStatic
    fun fetchConfig(downloadUrl: String?, callback: DownloadCallback?) {
        val options = downloadOptions
        if (options != null) {
            val config = findConfig(downloadUrl, options)
            // Without a callback the options are fetched again
            if (callback != null) {
                callback.onConfig(config)
                return
            }
        }
        // Catches only failures to start the coroutine; errors inside it are handled in
        // launchFetch.
        try {
            launchFetch(downloadUrl, callback)
        } catch (e: Exception) {
            callback?.onConfig(null)
        }
    }

    private fun launchFetch(downloadUrl: String?, callback: DownloadCallback?) {
        scope.launch {
            try {
                // Suspends on the API call inside the IO scope; any failure leads to a null config
                // for the callback.
                val options = ApiClient.adminApi.getDownloadOptions().await()
                setDownloadOptions(options)
                val config = findConfig(downloadUrl, options)
                callback?.onConfig(config)
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onConfig(null)
            }
        }
    }

    @JvmStatic
    fun putExtraPatternMap(pkgData: PkgData?, map: HashMap<String?, Any?>?) {
        // A null map or package makes this do nothing; the key is added only when remark is
        // non-null.
        if (map == null || pkgData == null) return
        try {
            val pattern = pkgData.remark
            if (pattern != null) {
                map.put("download_extra_pattern", pattern)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun putExtraPatternJson(pkgData: PkgData?, json: JSONObject?) {
        if (json == null || pkgData == null) return
        try {
            val pattern = pkgData.remark
            if (pattern != null) {
                json.put("download_extra_pattern", pattern)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
