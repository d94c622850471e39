package com.obbedex.store.install

import com.obbedex.store.data.PkgReplacement
import com.obbedex.store.util.FileUtils.ApkInfo

/**
 * Result of the replacement ("洗包") lookup for a local APK. When the store has its own build of
 * the package, the replacement prompt is shown; otherwise the APK itself is installed and the
 * queue moves on.
 */
class InstallSuccessCallback(
    private val fileInfo: ApkInfo,
    private val service: InstallLocalApkService,
    private val ifFromLocalInstall: Boolean
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        val replacement = result as? PkgReplacement
        val appData = replacement?.appData
        val pkgData = replacement?.pkgData
        if (appData != null && pkgData != null) {
            ReplaceInstaller.showInstallDialog(
                service, fileInfo, appData, pkgData, replacement.washImage ?: "", ifFromLocalInstall
            )
        } else {
            service.handleInstalledPackage(fileInfo, "直接安装", ifFromLocalInstall)
            service.installNext(ifFromLocalInstall)
        }
    }
}
