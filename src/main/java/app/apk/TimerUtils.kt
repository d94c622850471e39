package app.apk

object TimerUtils {

    /**
     * Starts a timing window. Pass the same [TimerTick] to [logElapsed] to measure duration.
     */
    @JvmStatic
    fun startTick(funcName: String): TimerTick = TimerTick(funcName)

    @JvmStatic
    fun logElapsed(tick: TimerTick) {
        val duration = System.currentTimeMillis() - tick.start
        val funcName = tick.funcName
        val message = "[TimerTick] $funcName took time: $duration ms in ${Thread.currentThread()}"
        // Under 16 ms logs at debug level, 16 ms or more at error level: 15 gives debug, 16 gives
        // error.
        if (duration < 16) {
            AppLog.logDebug(message)
        } else {
            AppLog.logError(message)
        }
    }
}
