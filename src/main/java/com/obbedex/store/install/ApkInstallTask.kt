/*
 * Turns a local package path into an ApkInfo and hands it to the install service. Paths containing
 * .XAPK or .APKS are resolved through ApkLocator, and any other path is read directly. A failed
 * lookup shows an error dialog on the main thread. While the service is busy the info is queued in
 * pendingFiles; otherwise the task sets the installing flag and starts the install on the main
 * thread.
 */
package com.obbedex.store.install

import com.obbedex.store.util.FileUtils
import com.obbedex.store.util.ApkLocator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApkInstallTask(
    private val apkPath: String,
    private val service: InstallLocalApkService,
    private val multiUserId: Int,
    private val apkFileName: String,
    private val ifFromRom: Boolean,
    private val ifFromLocalInstall: Boolean
) {
    suspend fun execute() {
        // Matching is case-insensitive and by substring, so a path like /sdcard/Game.XApk.tmp
        // still takes the XAPK branch.
        val upperPath = apkPath.uppercase(Locale.getDefault())
        val apkInfo = try {
            when {
                upperPath.contains(".XAPK") -> ApkLocator.findApkFromXapk(service, apkPath, multiUserId)
                upperPath.contains(".APKS") -> ApkLocator.findApk(service, apkPath, multiUserId)
                else -> FileUtils.getApkFileInfo(apkPath, multiUserId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (apkInfo == null) {
            withContext(Dispatchers.Main) {
                service.showErrorDialog(apkFileName, apkPath, ifFromRom, 3, -3)
            }
            return
        }

        if (InstallLocalApkService.isDebug) {
            service.putPendingPackage(apkPath, apkInfo.packageName)
        }

        // Another install is in progress: queue this one
        if (service.installing) {
            synchronized(service.pendingFiles) {
                service.pendingFiles.add(apkInfo)
            }
            return
        }

        service.installing = true
        withContext(Dispatchers.Main) {
            service.startInstall(apkInfo, ifFromRom, ifFromLocalInstall)
        }
    }
}
