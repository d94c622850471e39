/*
 * Reports the default display's numeric ID as text, or "-1" when no WindowManager or display is
 * available.
 */
package app.apk

import android.content.Context
import android.view.Display
import android.view.WindowManager

object DisplayUtil {

    fun getDisplayId(context: Context): String {
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        windowManager?.let {
            val display = it.defaultDisplay
            return display?.displayId?.toString() ?: "-1"
        }
        return "-1"
    }
}
