/*
 * Pairs a function name with a start time in epoch milliseconds, taken at construction by default.
 */
package app.apk

data class TimerTick(val funcName: String, val start: Long = System.currentTimeMillis())
