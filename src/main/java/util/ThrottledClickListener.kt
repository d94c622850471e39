/*
 * Click listener that forwards to onThrottledClick at most once per interval, while every click,
 * throttled or not, is still reported to SensorsDataAutoTrackHelper.
 */
package util

import android.os.SystemClock
import android.view.View

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * 防抖点击: intervalMillis 时间内最多只回调一次
 */
abstract class ThrottledClickListener(private val intervalMillis: Long) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View) {

        val currentTime = SystemClock.elapsedRealtime()
        val lastClickTime = lastClickTime

        // Strict comparison: with a 300 ms interval and a last click at 1000, a click at 1300 is
        // dropped and one at 1301 passes; lastClickTime starts at 0, so the first click passes
        // once uptime exceeds the interval.
        if (lastClickTime + intervalMillis < currentTime) {
            this.lastClickTime = currentTime
            onThrottledClick(v)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    abstract fun onThrottledClick(v: View)
}
