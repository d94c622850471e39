package com.obbedex.store.install

import com.obbedex.store.util.FileUtils.ApkInfo

/**
 * The replacement lookup failed: the local APK is installed as it is. A ROM request is handed to
 * the ROM install dialog, which asks the user first.
 */
class InstallFailedCallback(
    private val ifFromRom: Boolean,
    private val service: InstallLocalApkService,
    private val fileInfo: ApkInfo,
    private val ifFromLocalInstall: Boolean
) : () -> Unit {

    override fun invoke() {
        if (ifFromRom) {
            service.sendAskInstall(fileInfo)
        } else {
            service.handleInstalledPackage(fileInfo, "直接安装", ifFromLocalInstall)
        }
        service.installNext(ifFromLocalInstall)
    }
}
