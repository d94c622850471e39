/*
 * Keeps an in-memory whitelist of app/channel pairs and uses it to decide which report requests
 * are sent. loadWhiteList fetches the whitelist asynchronously and stores it through setWhiteList;
 * until a whitelist arrives, isInWhiteList is false and every report is dropped. reportClick,
 * reportDownload and reportActive pass type codes 1, 4 and 3 to doReport. doReport takes its
 * package data from the caller or looks it up in the JSON with findPkgData, fills in ids and
 * names, checks the whitelist, writes a req_id into the JSON and hands everything to sendReport.
 * Only the latest whitelist and report observers are kept in fields.
 */
package app.cpa

import app.config.AppStoreModel
import com.obbedex.store.StoreManager
import com.obbedex.store.data.PkgData
import com.obbedex.store.data.cpaReport.CpaReportWhiteListData
import com.obbedex.store.data.remote.DisposingObserver
import java.util.UUID
import org.json.JSONObject

object CpaReportManager {
    /**
     * Null until a whitelist is set; findChannel and isInWhiteList then find no match.
     */
    private var whiteList: CpaReportWhiteListData? = null
    /**
     * Each new load or send replaces the stored observer reference.
     */
    private var whiteListObserver: DisposingObserver<Any>? = null
    private var reportObserver: DisposingObserver<Any>? = null

    @JvmStatic
    fun setWhiteList(data: CpaReportWhiteListData?) {
        this.whiteList = data
    }

    /**
     * Example: for {app_id: 7} and a whitelist channel 12 listing app 7, no explicit channel is
     * given, so the app's primary-or-first package is returned only if its id is 12.
     */
    private fun findPkgData(info: JSONObject?): PkgData? {
        info ?: return null
        val appId = info.optInt("app_id", 0)
        if (appId <= 0) {
            return null
        }
        val chan = findChannel(appId) ?: return null
        val chanId = chan.channelId
        if (chanId <= 0) {
            return null
        }
        // A value of zero or less counts as "not given"; a given channel must equal the whitelist
        // channel found for the app.
        var channelId = info.optInt("app_channel_id", 0)
        if (channelId > 0 && channelId != chanId) {
            return null
        }
        val pkgName = info.optString("app_package", "")
        val appData = StoreManager.getConfigInfo()?.findAppData(appId, pkgName) ?: return null
        if (channelId > 0) {
            val pkgData = appData.findPkgById(channelId)
            if (isInWhiteList(appId, channelId)) {
                return pkgData
            }
        } else {
            val pkgData = appData.primaryOrFirstPkg
            if (pkgData?.id == chanId) {
                return pkgData
            }
        }
        return null
    }

    private fun findChannel(appId: Int): CpaReportWhiteListData.CpaReportWhiteChannel? {
        whiteList ?: return null
        if (appId <= 0) {
            return null
        }
        // Only the first channel entry whose appIdList contains the app is used.
        return this.whiteList?.whiteList?.find { it.appIdList.contains(appId) }
    }

    @JvmStatic
    fun loadWhiteList() {
        val appComponent = StoreManager.getAppComponent() ?: return
        val api = appComponent.cpaReportWhiteList ?: return
            try {
            val obs = object : DisposingObserver<Any>() {
                fun onWhiteList(data: CpaReportWhiteListData) {
                    setWhiteList(data)
                }

                override fun onNext(response: Any) {
                    onWhiteList(response as CpaReportWhiteListData)
                }
            }
            // The whitelist is replaced when the response arrives on the worker scheduler, so
            // reports made before then are not sent.
            api.subscribeOn(AppStoreModel.workerScheduler).subscribe(obs)
            whiteListObserver = obs
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    @JvmStatic
    fun isInWhiteList(appId: Int, channelId: Int): Boolean {
        return when (this.whiteList == null) {
            true -> false
            else -> this.whiteList!!.whiteList?.find {
                it.channelId == channelId
            }?.appIdList?.contains(appId) ?: false
        }
    }

    /** Returns the request's "req_id", writing a new random one when it is missing or a new one is asked for. */
    @JvmStatic
    fun ensureReqId(info: JSONObject?, noCheckExists: Boolean): String? {
        val id = info ?: return null
        try {
            val reqIdExists = id.optString("req_id")
            // optString yields "" for a missing key; noCheckExists forces a fresh UUID that
            // overwrites any existing id.
            if (reqIdExists.isEmpty() || noCheckExists) {
                val uuid = UUID.randomUUID().toString()
                id.put("req_id", uuid)
                return uuid
            } else {
                return reqIdExists
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            return null
        }
    }

    @JvmStatic
    fun removeReqId(info: JSONObject?) {
        // Does nothing when the JSON is null or has no req_id.
        val request = info ?: return
        try {
            if (request.has("req_id")) {
                request.remove("req_id")
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    @JvmStatic
    fun reportActive(data: PkgData?, arguments: JSONObject?): String? {
        // Active reports always get a new req_id; any exception from doReport is printed and null
        // is returned.
        return try {
            doReport(data, arguments, 3, true)
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun reportDownload(data: PkgData?, parameters: JSONObject?): String? {
        return try {
            doReport(data, parameters, 4, true)
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun reportClick(data: PkgData?, parameters: JSONObject?): String? {
        return try {
            // Click reports keep an existing req_id and only create one when it is missing.
            doReport(data, parameters, 1, false)
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
    }

    private fun sendReport(
        reqId: String?,
        type: Int,
        appId: Int,
        appName: String?,
        channelId: Int,
        pkgName: String,
        channelName: String?,
        from: String?,
        code: String?
    ) {
        // The result is not returned to callers; nothing is sent if the component or observable is
        // unavailable.
        val appComponent = StoreManager.getAppComponent() ?: return
        val obs =
            appComponent.reportDownload(reqId, type, appId, appName, channelId, pkgName, channelName, from, code) ?: return
        val observer = ReportObserver()
        obs.subscribeOn(AppStoreModel.workerScheduler).subscribe(observer)
        reportObserver = observer
    }

    /**
     * Fills app id, package, channel and name from the package data or the JSON fallback,
     * and sends the report only for whitelisted app/channel pairs; returns the request id.
     */
    private fun doReport(data: PkgData?, arguments: JSONObject?, type: Int, noCheckExists: Boolean): String? {
        // JSON lookup happens only when the caller passes no PkgData.
        val pkgData = data ?: findPkgData(arguments)
        val appData = pkgData?.appData
        val appId = pkgData?.appId ?: 0

        // Precedence is pkgData.appId if positive, then appData.appId, then JSON "app_id"; e.g.
        // with no package data and app_id 7 the id is 7.
        var id: Int = if (appId > 0) appId else appData?.appId ?: arguments?.optInt("app_id", 0)?:0
        if(id<= 0){
            return null
        }
        var pkgName: String? =pkgData?.pkgName
        if(pkgName.isNullOrEmpty()){
            pkgName =arguments?.optString("app_package", "")
        }
        if(pkgName.orEmpty().isEmpty()){
            return null
        }
        // Channel comes from the package id, falling back to JSON "app_channel_id".
        var channelId = pkgData?.id ?: 0
        if (channelId <= 0) {
            channelId = arguments?.optInt("app_channel_id", 0) ?: 0
        }
        if (channelId <= 0) {
            return null
        }
        // Rejected pairs return null before ensureReqId, so the JSON is left unchanged.
        if(!isInWhiteList(id,channelId)) return null
        var appName = appData?.name
        // The name falls back to the package alias even when it is empty; store_app_name is used
        // only when the alias is null.
        if (appName.isNullOrEmpty()) {
            appName = pkgData?.alias
            if(appName == null)
            appName = arguments?.optString("store_app_name", "") ?: ""
        }
        var channelName = pkgData?.displayChannelName
        if(channelName.isNullOrEmpty()){
            channelName =arguments?.optString("app_channel", "")
        }
        // "resource" and "fromid" are sent as the from and code fields.
        val resource = arguments?.optString("resource")
        val fromId = arguments?.optString("fromid")
        // With null arguments reqId is null and the report is still sent with a null id.
        val reqId = ensureReqId(arguments, noCheckExists)
        sendReport(reqId, type, id, appName, channelId, pkgName!!, channelName, resource, fromId)
        return reqId
    }

    /**
     * Has no overrides, so report responses are not inspected.
     */
    internal class ReportObserver : DisposingObserver<Any>() {}
}
