/*
 * Asks the server whether a store-hosted replacement exists for a local APK, and drives the
 * follow-up steps. fetchReplacement makes the request on the io scheduler, then maps the result on
 * the worker scheduler with ReplacementMapper. ReplacementSubscriber then passes it to the
 * caller's callbacks on the main thread. showInstallDialog raises ApkInstallDialog over other
 * windows for the service, and onReplacementReady starts downloading the chosen package and
 * reports tracking.
 */
package com.obbedex.store.install

import android.app.Dialog
import android.os.Build
import android.view.WindowManager
import app.config.AppStoreModel
import app.install.track.InstallTracker
import app.install.track.SensorTrackHelper
import app.apk.AppLog
import com.obbedex.store.StoreManager
import com.obbedex.store.data.PkgReplacement
import com.obbedex.store.data.remote.ApiErrorObserver
import com.obbedex.store.util.AppViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.obbedex.store.data.AppData
import com.obbedex.store.data.PkgData
import com.obbedex.store.data.remote.ApiClient
import com.obbedex.store.util.FileUtils.ApkInfo

object ReplaceInstaller {

    private fun callSuccessCallback(callback: (Any?) -> Unit, arg: Any?) {
        callback.invoke(arg)
    }

    fun fetchReplacement(
        fileInfo: ApkInfo,
        successCallback: (Any?) -> Unit,
        failedCallback: () -> Unit
    ) {
        // The query is keyed by package name and version code. If api returns no observable,
        // nothing is subscribed and neither callback ever runs.
        val replacementObservable = ApiClient.api.getReplacement(
            fileInfo.packageName,
            fileInfo.versionCode
        )
        // Order matters here. doOnNext follows observeOn(workerScheduler), so the mapper runs on
        // the worker before observeOn(mainThread) moves delivery to the UI thread. Moving it below
        // the second observeOn would do the mapping on the main thread.
        replacementObservable?.subscribeOn(Schedulers.io())
            ?.observeOn(AppStoreModel.workerScheduler)
            ?.doOnNext { replacement ->
                callSuccessCallback(
                    ReplacementMapper(fileInfo.packageName),
                    replacement
                )
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(ReplacementSubscriber(successCallback, failedCallback))
    }

    @JvmStatic
    fun onReplacementReady(apkInfo: ApkInfo?, appData: AppData?, replacingPkgData: PkgData?) {
        // Both the app data and the chosen package must be non-null; either null logs an error and
        // returns before any download starts.
        if (appData == null) {
            AppLog.logError("[replace] downloadPackage, the app data is null !!")
            return
        }
        if (replacingPkgData == null) {
            AppLog.logError("[replace] downloadPackage, the channel list is null !!")
            return
        }

        StoreManager.getConfigInfo().startDownloadAndInstall(replacingPkgData)

        // Tracking runs after the download has already started and is best effort. A null from
        // reportLocalInstall throws at the !!, and that or any other exception is only printed.
        try {
            val trackParams =
                InstallTracker.reportLocalInstall(
                    "同意",
                    replacingPkgData.filePathOrEmpty,
                    replacingPkgData.pkgName
                )!!
            trackParams.put("渠道名字", replacingPkgData.displayChannelName)
            trackParams.put("所在", "洗包")
            AppStoreModel.reportPkgStatus(
                replacingPkgData, trackParams,
                SensorTrackHelper.addPkgProperties(null, replacingPkgData, "洗包")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showInstallDialog(
        service: InstallLocalApkService,
        fileInfo: ApkInfo,
        appData: AppData,
        replacingPkgData: PkgData,
        imageUrl: String,
        ifFromLocal: Boolean,
    ) {
        val dlg: Dialog = ApkInstallDialog(
            service, fileInfo, appData, replacingPkgData, imageUrl, ifFromLocal
        )
        // A service has no activity window, so the dialog needs an overlay window type:
        // TYPE_APPLICATION_OVERLAY from Android O on, and TYPE_SYSTEM_ALERT on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dlg.getWindow()!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        } else {
            dlg.getWindow()!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }
        dlg.show()
    }

    /**
     * Runs on the worker thread: puts the store's own copy of the app and the channel the server
     * named into the replacement. The server finds the app by the local package name, so that
     * name picks the channel.
     */
    private class ReplacementMapper(private val channelCode: String?) : (Any?) -> Unit {
        override fun invoke(result: Any?) {
            val replacement = result as PkgReplacement
            // The server's app data is swapped for the instance the store config keeps, so later
            // steps share that instance.
            val appData = StoreManager.getConfigInfo().getOrRegisterAppData(replacement.appData)
            replacement.appData = appData
            replacement.pkgData = AppViewUtils.findPkgData(appData, channelCode)
        }
    }

    /**
     * Hands the mapped replacement to successCallback on the main thread; an error runs
     * failedCallback.
     */
    private class ReplacementSubscriber(
        private val successCallback: (Any?) -> Unit,
        private val failedCallback: () -> Unit
    ) : ApiErrorObserver<PkgReplacement>() {
        override fun onNext(data: PkgReplacement) {
            successCallback.invoke(data)
        }

        override fun onError(e: Throwable) {
            failedCallback.invoke()
        }

        /**
         * Completion does nothing; only onNext or onError leads to a callback.
         */
        override fun onComplete() {
        }
    }
}
