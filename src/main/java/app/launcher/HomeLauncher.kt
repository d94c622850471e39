/*
 * Sends the user to the home screen by starting the HOME-category main activity in a new task,
 * with a keep-screen flag as an extra.
 */
package app.launcher

import android.content.Context
import android.content.Intent

object HomeLauncher {

    @JvmStatic
    fun launchHome(context: Context, keepScreen: Boolean = true) {
        val intent = Intent(Intent.ACTION_MAIN).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addCategory(Intent.CATEGORY_HOME)
            putExtra("is_keep_screen", keepScreen)
        }
        context.startActivity(intent)
    }
}
