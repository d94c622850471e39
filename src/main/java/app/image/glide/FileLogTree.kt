/*
 * Timber tree whose log calls are queued onto one background thread, so lines are appended in call
 * order without blocking the caller.
 */
package app.image.glide

import android.content.Context
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import timber.log.Timber

/**
 * Appends log lines to one file per day under the external cache's "log" folder,
 * in an "api" folder for tags containing "mumu_store_api" and a "debug" folder otherwise.
 */
class FileLogTree(context: Context) : Timber.Tree() {
    /**
     * Both formatters are used only on the single executor thread, so they are never accessed
     * concurrently.
     */
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private val timeFormat = SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA)
    private val logDir = context.externalCacheDir?.absolutePath + "/log/"
    private val executor = Executors.newSingleThreadExecutor()

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        executor.execute {
            try {
                // Example: tag "mumu_store_api_list" goes to the api folder; a null tag goes to
                // debug.
                val type = if (tag?.contains("mumu_store_api") == true) "api" else
                        "debug"
                val dir = File(logDir, type)
                if (!dir.exists()) dir.mkdirs()
                // A new file starts whenever dayFormat yields a new day, named like
                // "<day>.debug.log".
                val logFile = File(dir, "${dayFormat.format(Date())}.$type.log")
                // createNewFile leaves an existing file untouched, and the exists check skips
                // writing if creation failed.
                logFile.createNewFile()
                if (logFile.exists()) {
                    // The true flag opens the file in append mode, so earlier lines stay.
                    val out = SentryFileOutputStream.Factory.create(FileOutputStream(logFile, true), logFile, true)
                    // Only time, tag and message are written; priority and throwable are dropped.
                    out.write("${timeFormat.format(Date())}  $tag:  $message\n".toByteArray())
                    out.close()
                }


            } catch (e: Exception) {
                // Failures are printed and that line is lost, while the executor keeps running.
                e.printStackTrace()
            }
        }
    }

    companion object
}
