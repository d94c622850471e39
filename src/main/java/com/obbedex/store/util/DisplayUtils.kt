/*
 * Converts dp to pixels with the display density, rounding half up: at density 2.0, 10 dp gives
 * 20.5, truncated to 20; scaleDimension then divides by 1.5 and rounds, giving 13.
 */
package com.obbedex.store.util

import android.content.Context
import kotlin.math.roundToInt

object DisplayUtils {

    @JvmStatic
    fun scaleDimension(context: Context, baseDpValue: Int, scaleFactor: Float = 1.5F): Int {
        val basePx = dpToPx(context, baseDpValue)
        return (basePx / scaleFactor).roundToInt()
    }

    @JvmStatic
    fun dpToPx(context: Context, dpValue: Int): Int {
        val density = getDensity(context)
        return (density * dpValue + 0.5).toInt()
    }

    @JvmStatic
    fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }
}
