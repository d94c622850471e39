package com.obbedex.store.install

import com.obbedex.store.util.ApkInfoFactory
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
        // The extension match ignores case and can fall anywhere in the path. ".XAPK" is checked
        // first, so a path containing both takes the XAPK branch.
        val upperPath = apkPath.uppercase(Locale.getDefault())
        val apkInfo = try {
            when {
                upperPath.contains(".XAPK") -> ApkLocator.findApkFromXapk(service, apkPath, multiUserId)
                upperPath.contains(".APKS") -> ApkLocator.findApk(service, apkPath, multiUserId)
                else -> ApkInfoFactory.getApkFileInfo(apkPath, multiUserId)
            }
        } catch (e: Exception) {
            // A parse failure is handled the same way as a missing APK.
            e.printStackTrace()
            null
        }

        // Nothing is queued and the installing flag is untouched, so a missing file never blocks
        // later installs.
        if (apkInfo == null) {
            withContext(Dispatchers.Main) {
                service.handleMissingApk(apkFileName, apkPath, ifFromRom)
            }
            return
        }

        if (InstallLocalApkService.isDebugMode()) {
            InstallLocalApkService.setInstallingPackage(service, apkPath, apkInfo.pkgName)
        }

        // Another install is in progress: queue this one
        if (InstallLocalApkService.isInstalling(service)) {
            // Lock the pending list itself, so tasks adding at the same time do not interleave.
            synchronized(InstallLocalApkService.getPendingInstalls(service)) {
                InstallLocalApkService.getPendingInstalls(service).add(apkInfo)
            }
            return
        }

        // The flag is set before switching to the main thread, so tasks arriving meanwhile are
        // queued instead.
        InstallLocalApkService.setInstalling(service, true)
        withContext(Dispatchers.Main) {
            service.installFromTask(apkInfo, ifFromRom, ifFromLocalInstall)
        }
    }
}
