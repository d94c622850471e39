/*
 * Holds the label, package, icon, version and file time read from one APK or XAPK archive.
 */
package app.apk

import android.graphics.drawable.Drawable

data class ApkFile(
    val apkPath: String,
    val apkName: String,
    val pkgName: String,
    val icon: Drawable?,
    val versionCode: Long,
    val versionName: String,
    val lastModified: Long,
    val isInstalled: Boolean
)
