/*
 * Finds the main APK inside an XAPK-style archive and returns its parsed info, with filePath set
 * back to the archive path. findApk unpacks with XapkExtractor, keeps the .apk files and picks the
 * one named after the package in the archive's JSON, or base.apk. findApkFromXapk tries
 * XApkExtractor first and, on any exception, falls back to ApkPureXapkExtractor using the same
 * name match. Extractors are cleaned up or closed in finally blocks, and caught IOExceptions are
 * printed, so a failed lookup returns null instead of throwing.
 */
package com.obbedex.store.util

import android.content.Context
import com.obbedex.store.install.InstallLocalApkService
import com.obbedex.store.install.XApkExtractor
import com.obbedex.vending.installing.ApkInstaller
import com.obbedex.vending.installing.ApkPureXapkExtractor
import com.obbedex.vending.installing.ApkPureXapkJsonData
import com.obbedex.vending.installing.XapkExtractor
import java.io.File
import java.io.IOException
import java.util.Locale

object ApkLocator {

    /**
     * Upper-cases the name before the suffix check, so both app.APK and base.apk are accepted.
     */
    private fun isApkFile(file: File, name: String): Boolean {
        return name.uppercase(Locale.getDefault()).endsWith(".APK")
    }

    /**
     * Returns null when extraction gives no folder, the folder has no APKs, or no listed APK
     * matches the expected names.
     */
    fun findApk(context: Context, apkPath: String, multiUserId: Int): FileUtils.ApkInfo? {
        // 根据路径过滤出所有的apk文件
        var extractor: XapkExtractor? = null
        var apkInfo: FileUtils.ApkInfo? = null
        try {
            extractor =
                XapkExtractor(File(apkPath), context)
            val folder = extractor.extractApks()
            if (folder != null) {
                val listFiles =
                    folder.listFiles { file, name -> isApkFile(file, name) }
                if (listFiles != null && listFiles.size >= 1) {
                    // In debug mode extractJson is called without checking hasJsonEntry; if it
                    // returns null, packageName stays empty, so only base.apk can match.
                    val processUseDebugApkInstall = InstallLocalApkService.isDebug
                    if (processUseDebugApkInstall) {
                        val jsonFile = extractor.extractJson()
                        var packageName = ""
                        if (jsonFile != null) {
                            packageName =
                                ApkInstaller.parseXapkJsonData(jsonFile).packageName + ".apk"
                        }
                        // Stops at the first file matching either name, so when both
                        // com.example.app.apk and base.apk exist, listing order decides which one
                        // is taken; i equal to the size means no match.
                        var i = 0
                        while (i < listFiles.size) {
                            if (listFiles[i].name == packageName || listFiles[i].name == "base.apk") {
                                break
                            }
                            i++
                        }
                        if (i < listFiles.size) {
                            apkInfo = FileUtils.getApkFileInfo(
                                listFiles[i].absolutePath,
                                multiUserId
                            )
                        }
                    } else {
                        // With a JSON entry a name match is required; without one, the first
                        // listed APK is used.
                        if (extractor.hasJsonEntry()) {
                            val jsonFile = extractor.extractJson()
                            // Returning here still runs the finally block, so the extractor is
                            // cleaned up.
                            if (jsonFile == null) return apkInfo
                            val packageName =
                                ApkInstaller.parseXapkJsonData(jsonFile).packageName + ".apk"
                            // 获取与包名同名或名为 base.apk 的apk文件，都没有则不返回结果
                            var i = 0
                            while (i < listFiles.size) {
                                if (listFiles[i].name == packageName || listFiles[i].name == "base.apk") {
                                    break
                                }
                                i++
                            }
                            if (i < listFiles.size) {
                                apkInfo = FileUtils.getApkFileInfo(
                                    listFiles[i].absolutePath,
                                    multiUserId
                                )
                            }
                        } else {
                            apkInfo = FileUtils.getApkFileInfo(
                                listFiles[0].absolutePath,
                                multiUserId
                            )
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // getApkFileInfo has already run by this point, so the APK is read before cleanup
            // touches the extracted folder.
            try {
                extractor?.cleanup()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // The result points at the original archive rather than at the extracted file it was read
        // from.
        if (apkInfo != null) {
            apkInfo.filePath = apkPath
        }
        return apkInfo
    }

    /**
     * Returns null if both the standard and the ApkPure parsing fail.
     */
    fun findApkFromXapk(context: Context, apkPath: String, multiUserId: Int): FileUtils.ApkInfo? {
        var apkInfo: FileUtils.ApkInfo? = null
        var xApkExtractor: XApkExtractor? = null
        try {
            xApkExtractor = XApkExtractor(apkPath)
            apkInfo = FileUtils.getApkFileInfo(xApkExtractor.extractApk().absolutePath, multiUserId)
        } catch (e: Exception) {
            e.printStackTrace()
            // 按普通 xapk 解析失败时，再按 ApkPure 的 xapk 格式解析
            var extractor: ApkPureXapkExtractor? = null
            try {
                extractor =
                    ApkPureXapkExtractor(File(apkPath), context)
                val folder = extractor.extractApks()
                val jsonFile = extractor.extractJson()
                // Both the extracted folder and the JSON file are needed; if either is missing the
                // result stays null.
                if (folder != null && jsonFile != null) {
                    val listFiles = folder.listFiles { dir, name ->
                        name.uppercase(Locale.getDefault())
                            .endsWith(".APK")
                    }
                    if (listFiles != null && listFiles.size >= 1) {
                        val jsonData: ApkPureXapkJsonData? = ApkInstaller.parseXapkJsonData(jsonFile)
                        // 获取与包名同名或名为 base.apk 的apk文件，都没有则不返回结果
                        val packageName: String
                        // A null parse result leaves an empty name, so only base.apk can match;
                        // for package com.example.app the loop looks for com.example.app.apk.
                        packageName = if (jsonData != null) {
                            jsonData.packageName + ".apk"
                        } else {
                            ""
                        }
                        var i = 0
                        while (i < listFiles.size) {
                            if (listFiles[i].name == packageName || listFiles[i].name == "base.apk") {
                                break
                            }
                            i++
                        }
                        if (i < listFiles.size) {
                            apkInfo = FileUtils.getApkFileInfo(
                                listFiles[i].absolutePath,
                                multiUserId
                            )
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    extractor?.cleanup()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } finally {
            // Runs whether the first parser succeeded or the fallback ran, so the XApkExtractor is
            // closed in every case where it was created.
            try {
                xApkExtractor?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (apkInfo != null) {
            apkInfo.filePath = apkPath
        }
        return apkInfo
    }

}
