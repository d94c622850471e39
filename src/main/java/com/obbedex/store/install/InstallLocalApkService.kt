/*
 * Runs local APK installs as an Android service. Each start intent, and each bound getInstallInfo
 * call, goes through interceptBeforeInstall, which launches an ApkInstallTask on a coroutine scope
 * that lives from onCreate to onDestroy. When isDebug is set, start intents first claim their path
 * in the shared pendingApkPaths map, and a second request for a claimed path is cancelled. A
 * receiver registered only in that mode releases claims when an install fails or a package is
 * added. startInstall asks ReplaceInstaller for a replacement and routes the result into this
 * service's callbacks, while installNext drains pendingFiles one at a time.
 */
package com.obbedex.store.install

import android.app.ActivityManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import app.install.track.InstallTracker
import app.install.track.SensorTrackHelper
import app.config.AppStoreModel
import app.apk.AppLog
import common.BitmapUtil
import launcher.LauncherNavigator
import com.obbedex.store.StoreManager
import com.obbedex.store.R
import com.obbedex.store.util.AppViewUtils
import com.obbedex.store.util.FileUtils.ApkInfo
import com.obbedex.store.view.ThrowableDialog
import com.obbedex.store.view.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

class InstallLocalApkService : Service() {
    companion object {
        val isDebug = AppStoreModel.DEBUG
        /**
         * Shared by every instance of the service. It maps a claimed APK path to the package it
         * installs, or to null until putPendingPackage names it, and a present key means that path
         * is busy. Every access locks on this map.
         */
        private val pendingApkPaths = HashMap<String?, String?>(0)
    }

    private var binder: InstallBinder? = null
    /**
     * Queue that installNext drains from the front; lock on the list itself when changing it.
     */
    val pendingFiles = ArrayList<ApkInfo>(0)
    private var scope: CoroutineScope? = null
    private var serviceJob: Job? = null

    /**
     * installNext resets this to false once pendingFiles is empty; it is volatile so other threads
     * see the change without taking the lock.
     */
    @Volatile
    var installing = false

    /**
     * Registered only when isDebug is set (see onCreate). It feeds the failed-install and
     * package-added broadcasts into the pendingApkPaths bookkeeping and ignores a broadcast that
     * lacks its extra.
     */
    private val installReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "android.intent.action.MUMU_INSTALL_FAILED" -> {
                    val path = intent.getStringExtra("apk_path")
                    if (path != null) {
                        onInstallFailed(path)
                    }
                }

                "android.intent.action.MUMU_PACKAGE_ADDED" -> {
                    val pkg = intent.getStringExtra("package")
                    if (pkg != null) {
                        onPackageAdded(pkg)
                    }
                }
            }
        }
    }

    /**
     * Lets sendAskInstall put the icon bitmap into a Bundle through putBinder; the receiver reads
     * icon from the binder object.
     */
    inner class IconBinder(val icon: Bitmap?) : Binder()

    /**
     * Bound clients get no ROM flag, no local-install flag and user 0; the result is an error
     * message, or null once the task is launched.
     */
    private inner class InstallBinder : LocalInstallInterface.LocalInstallStub() {
        override fun getInstallInfo(apkPath: String): String? =
            interceptBeforeInstall(apkPath, false, false, 0)
    }

    /**
     * The check and the insert happen under one lock, so two starts for the same path cannot both
     * claim it. The first claim stores null as the package. A null path is a valid HashMap key, so
     * two null-path requests also collide.
     */
    private fun claimApkPath(apkPath: String?): Boolean {
        val map = pendingApkPaths
        synchronized(map) {
            if (!map.containsKey(apkPath)) {
                map.put(apkPath, null)
                return true
            }

            ToastUtil.showPlainToast(this, getResources().getString(R.string.pkg_installing))
            return false
        }
    }

    /**
     * The flow continues only through the callbacks: InstallSuccessCallback receives the mapped
     * replacement on the main thread, and InstallFailedCallback runs if the request errors.
     */
    fun startInstall(fileInfo: ApkInfo, ifFromRom: Boolean, ifFromLocalInstall: Boolean) {
        ReplaceInstaller.fetchReplacement(
            fileInfo,
            InstallSuccessCallback(fileInfo, this, ifFromLocalInstall),
            InstallFailedCallback(ifFromRom, this, fileInfo, ifFromLocalInstall)
        )
    }

    private fun createReceiverFilter(): IntentFilter {
        val f = IntentFilter()
        f.addAction("android.intent.action.MUMU_INSTALL_FAILED")
        f.addAction("android.intent.action.MUMU_PACKAGE_ADDED")
        return f
    }

    // Returns an error message, or null once the install has been started.
    private fun interceptBeforeInstall(
        apkPath: String?,
        ifFromRom: Boolean,
        ifFromLocalInstall: Boolean,
        multiUserId: Int
    ): String? {
        AppLog.logDebug(
            "interceptBeforeInstall, apkPath: " + apkPath + " ifFromRom: " + ifFromRom +
                    " multiUserId: " + multiUserId
        )
        if (apkPath == null) {
            return "invalid apk path !!"
        }

        // Takes the last path segment after trailing empty segments are dropped, so
        // "/sdcard/a/b.apk/" gives "b.apk". An empty path yields no segments, so the path itself
        // is used.
        val names: Array<String> = apkPath.split("/".toRegex()).dropLastWhile {
            it.isEmpty()
        }
            .toTypedArray()
        val fileName = if (names.isEmpty()) apkPath else names.get(names.size - 1)
        // Null has already returned above, so only "" reaches this branch; showErrorDialog does
        // nothing here unless isDebug is set.
        if (TextUtils.isEmpty(apkPath)) {
            logError("[" + "INSTALL_FAILED_INVALID_PATH" + "]")
            showErrorDialog(
                fileName,
                apkPath,
                ifFromRom,
                3,
                -3
            )
            return "invalid apk path !!"
        }

        // The task runs on Dispatchers.Default under the service's SupervisorJob, so a failing
        // task leaves the scope usable and onDestroy cancels any task still running.
        if (scope != null) {
            scope!!.launch {
                ApkInstallTask(
                    apkPath,
                    this@InstallLocalApkService,
                    multiUserId, fileName, ifFromRom, ifFromLocalInstall
                ).execute()
            }
        }

        return null
    }

    private fun logError(message: String) {
    }

    /**
     * apkPath must be non-null; onStartCommand checks this before calling. The launcher is told to
     * drop the entry keyed by the file name, not the full path.
     */
    fun cancelInstall(apkPath: String?) {
        val intent = Intent("android.intent.action.CANCEL_INSTALL")
        intent.putExtra("apk_path", apkPath)
        sendBroadcast(intent)
        val names: Array<String> = apkPath!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray<String>()
        val fileName = if (names.isEmpty()) apkPath else names[names.size - 1]
        sendRemoveInstallation(fileName)
    }

    /**
     * The target package is set explicitly so only the launcher receives this broadcast; the file
     * name travels in the "package" extra.
     */
    private fun sendRemoveInstallation(apkFileName: String) {
        val intent = Intent("com.obbedex.ACTION_REMOVE_INSTALLATION")
        intent.setPackage("com.obbedex.launcher")
        intent.putExtra("package", apkFileName)
        intent.putExtra("file_path", "Placeholder")
        sendBroadcast(intent)
    }

    /**
     * If decodeBitmap yields null, the IconBinder simply carries a null icon.
     */
    fun sendAskInstall(fileInfo: ApkInfo) {
        val intent = Intent("android.intent.action.MUMU_ASK_INSTALL")
        intent.putExtra("apkName", java.io.File(fileInfo.filePath).name)
        intent.putExtra("apkPath", fileInfo.filePath)
        intent.putExtra("pkgName", fileInfo.packageName)
        intent.putExtra("versionCode", fileInfo.versionCode)
        intent.putExtra("versionName", fileInfo.versionName)
        val bitmap = BitmapUtil.decodeBitmap(fileInfo.icon)
        val bundle = Bundle()
        bundle.putBinder("icon_bundle", IconBinder(bitmap))
        intent.putExtras(bundle)
        sendBroadcast(intent)
    }

    /**
     * Does nothing unless isDebug is set. The dialog shows here when the request came from the ROM
     * or the launcher is in front. Otherwise the same details go by explicit broadcast to
     * ThrowableReceiver, with error_type 3.
     */
    fun showErrorDialog(
        apkFileName: String?,
        apkPath: String?,
        ifFromRom: Boolean,
        errorType: Int,
        errorCode: Int
    ) {
        if (!isDebug) return
        val dlg = ThrowableDialog(this, apkFileName, null, apkPath, errorType, errorCode)
        if (dlg.getWindow() != null) {
            dlg.getWindow()!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }

        // getRunningTasks(1) returns at most the front task, and its top activity decides which
        // branch shows the dialog.
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val runningTasks = am.getRunningTasks(1)
        val topActivity = runningTasks.get(0).topActivity
        val isHomeFront = "com.obbedex.launcher" == topActivity!!.packageName

        if (ifFromRom || isHomeFront) {
            dlg.show()
        } else {
            val intent = Intent("android.intent.action.ADD_THROWABLE_DIALOG")
            intent.putExtra("file_name", apkFileName)
            intent.putExtra("pkg_name", null as String?)
            intent.putExtra("apk_path", apkPath)
            intent.putExtra("error_type", 3)
            intent.putExtra("error_code", errorCode)
            intent.setComponent(
                ComponentName(
                    "com.obbedex.store",
                    "com.obbedex.store.install.ThrowableReceiver"
                )
            )
            Log.d("InstallLocalApk", "sendBroadcast android.intent.action.ADD_THROWABLE_DIALOG")
            sendBroadcast(intent)
        }
    }

    /**
     * One InstallBinder is made on the first bind and returned for every later bind.
     */
    override fun onBind(intent: Intent): IBinder {
        if (binder == null) {
            binder = InstallBinder()
        }

        return binder!!
    }

    override fun onCreate() {
        super.onCreate()
        AppLog.logDebug("[install] InstallLocalApkService onCreate")
        // With SupervisorJob, one task's failure does not cancel its siblings; Dispatchers.Default
        // keeps installs off the main thread.
        serviceJob = SupervisorJob()
        scope = CoroutineScope(serviceJob!!.plus(Dispatchers.Default))
        if (isDebug) {
            registerReceiver(this.installReceiver, createReceiverFilter())
        }
    }

    /**
     * The receiver is unregistered under the same isDebug test that registered it, so the two
     * calls stay paired.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppLog.logDebug("[install] InstallLocalApkService onDestroy")
        if (serviceJob != null) {
            serviceJob!!.cancel()
            serviceJob = null
        }
        if (isDebug) {
            unregisterReceiver(this.installReceiver)
        }
    }

    /**
     * Every path returns START_NOT_STICKY, so after the process is killed the service is not
     * restarted with a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (intent == null) {
            return START_NOT_STICKY
        }

        val apkPath = intent.getStringExtra("apk_path")
        val userId = intent.getIntExtra("user_id", 0)
        if (isDebug) {
            AppLog.logDebug("install apk path : " + apkPath)
            // A path that is already claimed counts as a duplicate: it is cancelled, and the first
            // request keeps its claim.
            if (!claimApkPath(apkPath)) {
                if (apkPath != null) {
                    cancelInstall(apkPath)
                }
                return START_NOT_STICKY
            }

            val ifFromRom = intent.getBooleanExtra("from_rom", false)
            val ifFromLocal = intent.getBooleanExtra("from_local_install", false)
            AppLog.logDebug("install apk ifFromRom : " + ifFromRom)
            // ROM installs show RomInstallDialog. Other non-local starts bring the launcher to the
            // front when it is not already there, before the task launches.
            if (ifFromRom) {
                val fileName = intent.getStringExtra("apk_name")
                RomInstallDialog(this, fileName, apkPath, true, null).show()
            } else if (!ifFromLocal) {
                val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                val runningTasks = am.getRunningTasks(1)
                val topActivity = runningTasks.get(0).topActivity
                if ("com.obbedex.launcher" != topActivity!!.packageName) {
                    LauncherNavigator.showLauncher(this)
                }
            }

            interceptBeforeInstall(apkPath, ifFromRom, ifFromLocal, userId)
            return START_NOT_STICKY
        } else {
            // Without isDebug, no path is claimed and no dialog appears; the ROM flag is always
            // false here.
            interceptBeforeInstall(apkPath, false, intent.getBooleanExtra("from_local_install", false), userId)
            return START_NOT_STICKY
        }
    }

    /**
     * Local installs are handed back by a CLICK_INSTALLABLE broadcast that uses the file's source
     * as the user id. Otherwise the package data is built, its icon is rounded, the install starts
     * through the store config, and the tracking state is cached under the given action.
     */
    fun handleInstalledPackage(
        fileInfo: ApkInfo,
        action: String?,
        ifFromLocalInstall: Boolean
    ) {
        if (ifFromLocalInstall) {
            val intent = Intent("android.intent.action.CLICK_INSTALLABLE")
            val apkPath = fileInfo.filePath
            val multiUserId = fileInfo.source
            intent.putExtra("apk_path", apkPath)
            intent.putExtra("user_id", multiUserId)
            sendBroadcast(intent)
        } else {
            val data = AppViewUtils.pkgDataFromInfo(fileInfo)
            var replaceIcon: Drawable?
            if (data.localIcon != null) {
                // Only bitmap and vector icons are redrawn with corner radius 15; any other
                // drawable type is kept unchanged.
                if (data.localIcon is BitmapDrawable) {
                    replaceIcon = data.localIcon
                    val bitmap = (replaceIcon as BitmapDrawable).bitmap
                    val drawable: Drawable =
                        BitmapDrawable(BitmapUtil.roundCorners(bitmap, 15.0f))
                    data.localIcon = drawable
                } else if (data.localIcon is VectorDrawable) {
                    replaceIcon = data.localIcon
                    val bitmap = BitmapUtil.vectorToBitmap(replaceIcon as VectorDrawable?)
                    val drawable: Drawable =
                        BitmapDrawable(BitmapUtil.roundCorners(bitmap, 15.0f))
                    data.localIcon = drawable
                }
            }
            StoreManager.getConfigInfo().startInstallPkg(data)
            val fields =
                InstallTracker.reportLocalInstall(action, data.filePathOrEmpty, data.pkgName)
            val properties: JSONObject? = SensorTrackHelper.addPkgProperties(null, data, null)
            InstallTracker.cacheTrackState(StoreManager.getApplication(), data, fields, properties)
        }
    }

    /**
     * Starts the oldest pending file while holding the list lock. On an empty list it only clears
     * installing.
     */
    fun installNext(ifFromLocalInstall: Boolean) {
        synchronized(pendingFiles) {
            if (pendingFiles.size == 0) {
                installing = false
                return
            } else {
                val app = pendingFiles.removeAt(0)
                startInstall(app, false, ifFromLocalInstall)
            }
        }
    }

    /**
     * Claims for the launcher and store packages are released at once, because onPackageAdded
     * ignores those two names and would never release them.
     */
    fun putPendingPackage(apkPath: String, pkgName: String?) {
        synchronized(pendingApkPaths) {
            if ("com.obbedex.launcher" == pkgName || "com.obbedex.store" == pkgName) {
                pendingApkPaths.remove(apkPath)
            } else {
                pendingApkPaths.put(apkPath, pkgName)
            }
        }
    }

    fun onPackageAdded(pkgName: String) {
        if ("com.obbedex.launcher" == pkgName || "com.obbedex.store" == pkgName) {
            return
        } else {
            val map = pendingApkPaths
            synchronized(map) {
                // Collection.remove drops only the first entry whose value is pkgName. If two
                // paths wait on the same package, the second stays claimed until another add
                // arrives.
                map.values.remove(pkgName)
            }
        }
    }

    /**
     * Removing the claim lets a later start for the same path proceed.
     */
    fun onInstallFailed(apkPath: String?) {
        val map = pendingApkPaths
        synchronized(map) {
            pendingApkPaths.remove(apkPath)
        }
    }
}
