/*
 * Finds APK and XAPK archives on storage and turns each into an ApkFile. listApkFiles walks
 * directories recursively and collects matching files, skipping certain shared media folders.
 * loadLocalFile then picks a parser by file type. parseApkFile reads a plain APK through the
 * PackageManager, while parseXapkFile opens the archive as a zip and reads its JSON manifest and
 * icon entry. Both parsers return null instead of throwing on failure, and every result is marked
 * as not installed.
 */
package app.apk

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Environment
import android.text.TextUtils
import app.icon.IconData
import app.util.FileTypes
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.Enumeration
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import org.json.JSONObject

object ApkLoader {

    /**
     * This is a depth-first walk. A matching file is added as is, and any other directory is
     * descended into unless isSharedMediaDir rejects it. A missing root gives an empty list, and a
     * directory whose listFiles returns null adds nothing. Each subdirectory's matches are
     * inserted at the point where that directory was met.
     */
    fun listApkFiles(root: File = Environment.getExternalStorageDirectory()): List<File> {
        val list = ArrayList<File>()
        if (!root.exists()) {
            return list
        }
        val files = root.listFiles()
        files?.forEach { file ->
            if (FileTypes.isApk(file) || FileTypes.isXapk(file)) {
                list.add(file)
            } else {
                if (file.isDirectory && !isSharedMediaDir(file)) {
                    val subList = listApkFiles(file)
                    list.addAll(subList)
                }
            }
        }
        return list
    }

    /**
     * Returns true only for a directory that has one of the seven media names below and whose
     * direct parent has the fixed shared-folder name. For example, Pictures under any other parent
     * returns false, so it is still searched.
     */
    fun isSharedMediaDir(file: File?): Boolean {
        if (file == null) {
            return false
        }
        if (!file.isDirectory) {
            return false
        }
        val name = file.name
        if ("Camera" != name && "DCIM" != name
            && "Download" != name && "Movies" != name
            && "Music" != name && "Screenshots" != name
            && "Pictures" != name
        ) {
            return false
        }
        val parent = file.parentFile
        return parent != null && "\$MuMu12Shared" == parent.name
    }

    /**
     * Any exception from either parser is logged with the path and becomes null, as does a file of
     * neither type.
     */
    fun loadLocalFile(context: Context, file: File): ApkFile? {
        try {
            return if (FileTypes.isApk(file)) {
                parseApkFile(context, file.absolutePath)
            } else if (FileTypes.isXapk(file)) {
                parseXapkFile(file)
            } else {
                null
            }
        } catch (e: Exception) {
            AppLog.logError("loadLocalApk ${file.absolutePath} error:${e.message}")
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns null for a null path, a missing PackageManager, an exception while reading the
     * archive, or an archive the PackageManager cannot parse.
     */
    fun parseApkFile(context: Context, apkPath: String?): ApkFile? {
        if (apkPath == null) {
            return null
        }
        val pm = context.packageManager ?: return null

        var packageInfo: PackageInfo? = null
        try {
            packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES)
        }catch (e:Exception){
            e.printStackTrace()
            return null
        }

        if (packageInfo != null) {
            // Pointing the source paths at the archive lets the label and icon lookups below load
            // resources from this not-installed file.
            packageInfo.applicationInfo?.sourceDir = apkPath
            packageInfo.applicationInfo?.publicSourceDir = apkPath
            var apkName: String? = null
            var icon: Drawable? = null

            // A failed label or icon lookup is not fatal: the icon stays null and the name falls
            // back to the package name.
            try {
                if (packageInfo.applicationInfo != null) {
                    apkName = pm.getApplicationLabel(packageInfo.applicationInfo!!).toString()
                    icon = pm.getApplicationIcon(packageInfo.applicationInfo!!)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            val pkgName = packageInfo.packageName
            if (apkName == null) {
                apkName = pkgName
            }
            val versionCode = packageInfo.versionCode.toLong()
            val versionName = packageInfo.versionName ?: ""
            val lastModified = File(apkPath).lastModified()
            return ApkFile(
                apkPath = apkPath,
                apkName = apkName,
                pkgName = pkgName,
                icon = icon,
                versionCode = versionCode,
                versionName = versionName,
                lastModified = lastModified,
                isInstalled = false
            )
        }
        return null
    }

    /**
     * Scans every zip entry and treats each name ending in .json, in any case, as a manifest. The
     * last manifest with a package name, a name and a decodable icon wins. A missing package_name,
     * name or version_name makes getString throw, which ends the scan through the outer catch and
     * returns any manifest accepted earlier.
     */
    fun parseXapkFile(file: File): ApkFile? {
        var xapkFileInfo: ApkFile? = null
        var zip: ZipFile? = null
        try {
            zip = ZipFile(file)
            val entries: Enumeration<*> = zip.entries()
            while (entries.hasMoreElements()) {
                val entry: ZipEntry =
                    entries.nextElement() as ZipEntry
                val name = entry.name
                if (TextUtils.isEmpty(name)) {
                    continue
                }
                if (name.lowercase(Locale.getDefault()).endsWith(".json")) {
                    AppLog.logDebug("parseXapkFile: name  = " + entry.getName())
                    val ins = zip.getInputStream(entry)
                    val inputStreamReader = InputStreamReader(ins)
                    val reader = BufferedReader(inputStreamReader)
                    val sb = StringBuilder()
                    // Lines are joined without separators, which keeps the JSON valid because line
                    // breaks between tokens are only whitespace.
                    var json: String?
                    do {
                        json = reader.readLine()
                        if (json != null) {
                            sb.append(json)
                        } else {
                            break
                        }
                    } while (true)
                    if (sb.isNotEmpty()) {
                        json = sb.toString()
                        val jsonObject = JSONObject(json)
                        val pkgName = jsonObject.getString("package_name")
                        val apkName = jsonObject.getString("name")
                        val versionName = jsonObject.getString("version_name")
                        // icon is optional and names another entry inside the same archive; an
                        // empty value skips icon loading.
                        val iconPath = jsonObject.optString("icon", "")
                        var iconDrawable: BitmapDrawable? = null
                        var icon: Bitmap? = null
                        if (!TextUtils.isEmpty(iconPath)) {
                            val iconBuffer = zip.readZipEntry(iconPath)
                            val iconData = IconData(iconPath, 0, iconBuffer)
                            val iconBytes = iconData.data
                            if (iconBytes != null) {
                                // decodeByteArray returns null for bytes it cannot decode, which
                                // leaves icon null and so rejects this manifest below.
                                icon = BitmapFactory.decodeByteArray(
                                    iconData.data,
                                    0,
                                    iconBytes.size,
                                    BitmapFactory.Options()
                                )
                                iconDrawable = BitmapDrawable(icon)
                                iconDrawable.setAntiAlias(true)
                                iconDrawable.setFilterBitmap(true)
                            }
                        }
                        // A manifest is accepted only with a non-empty package name and name and a
                        // decoded icon; versionCode is always set to 0 here.
                        if (!TextUtils.isEmpty(pkgName) && icon != null
                            && !TextUtils.isEmpty(apkName)
                        ) {
                            xapkFileInfo = ApkFile(
                                file.path,
                                apkName,
                                pkgName,
                                iconDrawable,
                                0L,
                                versionName,
                                file.lastModified(),
                                false
                            )
                        }
                    }
                    reader.close()
                }
            }
        } catch (exception: Exception) {
            AppLog.logWarning("parseXapkFileInfo: FAIL : file  = " + file.path + "cause = " + exception.message)
            exception.printStackTrace()
        } finally {
            // Close failures are ignored so they cannot replace the parsed result.
            try {
                zip?.close()
            } catch (exception: IOException) {
            }
        }
        return xapkFileInfo
    }

    /**
     * Reads the whole entry into memory, and returns null when the archive has no entry of that
     * name.
     */
    private fun ZipFile.readZipEntry(entryName: String): ByteArray? {
        val entry = getEntry(entryName) ?: return null
        val inputStream = this.getInputStream(entry)
        return inputStream.readBytes()
    }
}
