/*
 * Extension checks on the absolute path, lower-cased first so ".APK" or ".Xapk" also match.
 */
package util

import java.io.File
import java.util.Locale

val File.isApkFile: Boolean get() = absolutePath.lowercase(Locale.getDefault()).endsWith(".apk")
val File.isSplitApkFile: Boolean get() = absolutePath.lowercase(Locale.getDefault()).let {
    it.endsWith(".xapk") || it.endsWith(".apks")
}
