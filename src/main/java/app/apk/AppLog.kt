package app.apk

import timber.log.Timber

/**
 * Timber-based wrapper so the rest of the app uses one small logging API.
 */
object AppLog {

    /** Prefix used by [callerTag] when [logDebug], [logWarning], etc. are invoked. */
    private var tag = "mumu_app_common_"

    /**
     * Builds a tag from the prefix and the simple class name of the caller of this logger.
     */
    @JvmStatic
    fun callerTag(): String {
        // Walks the stack for the first frame that follows an AppLog frame but is not one, so the
        // tag names the code that called the logger.
        val stackTrace = Thread.currentThread().stackTrace
        val tagBuilder = StringBuilder(tag)
        for (i in 1 until stackTrace.size) {
            // 获取上一级调用者的类名（避免重复添加自己）
            val previousClassName = stackTrace[i - 1].className
            if (previousClassName == javaClass.name && stackTrace[i].className != javaClass.name) {
                val callerClassName = stackTrace[i].className
                // The greedy regex drops everything up to the last dot: "a.b.Foo" becomes "Foo".
                // If no such frame is found, the tag is the prefix alone.
                tagBuilder.append(callerClassName.replace("^.*\\.".toRegex(), ""))
                break
            }
        }
        return tagBuilder.toString()
    }

    /**
     * Installs [tree]. If [isInDebugMode] is true, registers Timber.DebugTree first (console logs).
     */
    @JvmStatic
    fun installLogTree(tag: String, tree: Timber.Tree, isInDebugMode: Boolean) {
        // Set before any tree is planted so every later call uses the new prefix. The debug tree,
        // when enabled, goes in ahead of [tree].
        this.tag = tag
        if (isInDebugMode) {
            Timber.plant(Timber.DebugTree())
        }
        Timber.plant(tree)
    }

    @JvmStatic
    fun logDebug(message: String) {
        Timber.tag(callerTag()).d(message)
    }

    @JvmStatic
    fun logWarning(message: String?) {
        // A null message is logged as an empty string rather than dropped.
        Timber.tag(callerTag()).w(message ?: "")
    }

    @JvmStatic
    fun logError(message: String) {
        Timber.tag(callerTag()).e(message)
    }

    @JvmStatic
    fun logErrorTagged(tag: String?, message: String?) {
        // A null message logs nothing here. A null tag falls back to the caller tag.
        if (message == null) return
        Timber.tag(tag ?: callerTag()).e(message)
    }
}
