package com.obbedex.store.install

import android.app.Dialog
import android.os.Build
import android.view.WindowManager
import app.config.AppStoreModel
import app.install.track.InstallTracker
import app.install.track.SensorTrackHelper
import app.json.AppLogger
import com.obbedex.store.AppContainer
import com.obbedex.store.data.AppData
import com.obbedex.store.data.PkgData
import com.obbedex.store.data.remote.ApiClient
import com.obbedex.store.util.ApkFileParser.AppInfo

object ReplaceInstaller {

    private fun callSuccessCallback(callback: (Any?) -> Unit, arg: Any?) {
        callback.invoke(arg)
    }

    /**
     * Asks for a replacement by package name and version code. If getReplacement returns null, the
     * safe-call chain stops and neither callback runs.
     */
    fun fetchReplacement(
        fileInfo: AppInfo,
        successCallback: (Any?) -> Unit,
        failedCallback: () -> Unit
    ) {
        val clientDisposable = ApiClient.get().getReplacement(
            fileInfo.pkgName,
            fileInfo.versionCode
        )
        clientDisposable?.F(L1.a_2.a())
            ?.u(AppStoreModel.workerScheduler)
            ?.m { t ->
                callSuccessCallback(
                    ReplacementMapper,
                    t
                )
            }
            ?.u(A1.a_2.b())
            ?.a(ReplacementSubscriber(successCallback, failedCallback))
    }

    /**
     * JvmStatic so Java callers reach it as a static method. A null appData or replacingPkgData
     * logs an error and returns before any download starts.
     */
    @JvmStatic
    fun onReplacementReady(packageInfo: AppInfo?, appData: AppData?, replacingPkgData: PkgData?) {
        if (appData == null) {
            AppLogger.error("[replace] downloadPackage, the app data is null !!")
            return
        }
        if (replacingPkgData == null) {
            AppLogger.error("[replace] downloadPackage, the channel list is null !!")
            return
        }

        AppContainer.getInstallManager().startDownloadAndInstall(replacingPkgData)

        // Tracking runs after the download has started. Any failure here, including the
        // NullPointerException from !! on a null report, is only printed and never stops the
        // download.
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
        fileInfo: AppInfo,
        appData: AppData,
        replacingPkgData: PkgData,
        imageUrl: String,
        ifFromLocal: Boolean,
    ) {
        val dlg: Dialog = ApkInstallDialog(
            service, fileInfo, appData, replacingPkgData, imageUrl, ifFromLocal
        )
        // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY. Older levels use
        // TYPE_SYSTEM_ALERT. Both branches assume the dialog has a window.
        if (Build.VERSION.SDK_INT >= 26) {
            dlg.getWindow()!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        } else {
            dlg.getWindow()!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }
        dlg.show()
    }
}
