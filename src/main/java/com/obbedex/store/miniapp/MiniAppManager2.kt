/*
 * Runs a mini game through a chain of checks before handing it to an implementation kept for each
 * type string. start logs a click and checks that the app exists remotely with fetchAppDetail. It
 * then checks login and real-name verification, showing dialogs where either is missing, and opens
 * the app with MiniAppManager.openMiniApp, whose callback starts the cached implementation.
 * runningCount is written only through setRunningCount and decides hasRunningGame. stopAll stops
 * the games when they are running, sets the count back to zero and calls clear on every cached
 * implementation.
 */
package com.obbedex.store.miniapp

import android.app.Activity
import android.content.Context
import android.util.ArrayMap
import app.apk.AppLog
import app.install.track.SensorTrackHelper
import com.obbedex.store.R
import com.obbedex.store.StoreManager
import com.obbedex.store.data.AppData
import com.obbedex.store.data.UserProfile
import com.obbedex.store.data.remote.ApiError
import com.obbedex.store.miniapp.qqminigame.QQMiniGameData
import com.obbedex.store.miniapp.qqminigame.QQMiniGameImpl
import com.obbedex.store.util.DialogUtils
import com.obbedex.store.util.ProcessUtils
import com.obbedex.store.view.ToastHelper

object MiniAppManager2 : MiniAppActions {

    private val TYPE_MINI_GAME_QQ = "qq"

    /**
     * Cache of implementations keyed by type string; getOrCreateGame adds entries and nothing here
     * removes them, so clear() reaches every implementation created so far.
     */
    private val games by lazy {
        ArrayMap<String, MiniAppActions>()
    }

    /**
     * Set only by setRunningCount and never counted up or down in this object, so it holds
     * whatever number the caller last reported.
     */
    private var runningCount = 0

    /**
     * Synchronized so that two threads asking for the same type share one instance. An unknown
     * type returns null and caches nothing, so calls such as getOrCreateGame(type)?.start do
     * nothing for it.
     */
    @Synchronized
    private fun getOrCreateGame(gameType: String): MiniAppActions? {
        val game = games[gameType]
        return game ?: when (gameType) {
            TYPE_MINI_GAME_QQ -> QQMiniGameImpl()
            else -> null
        }?.also {
            games[gameType] = it
        }
    }

    @JvmStatic
    fun hasRunningGame(): Boolean {
        AppLog.logDebug("MuMuMiniApp MiniAppManager hasRunningGame apps size: $runningCount")
        // A count of zero or less gives false without checking the process. A positive count asks
        // whether the process is running, so a count of 2 with that process gone gives false. If
        // getApplication() returns null, the result is true.
        return runningCount.takeIf { it > 0 }?.let {
            StoreManager.getApplication()?.let {
                ProcessUtils.isProcessRunning(it, "com.obbedex.minigame", false)
            } ?: true
        } ?: false
    }


    /**
     * Skips the existence and login checks and goes straight to the real-name dialog; a null user
     * shows nothing.
     */
    fun launchWithProfile(activity: Activity, data: MiniAppData, user: UserProfile?) {
        showLaunchDialog(activity, data, user)
    }

    // 启动小游戏
    private fun launchGame(activity: Activity, data: MiniAppData) {
        AppLog.logDebug("MuMuMiniApp MiniAppManager launchGameDetect app:$data")
        MiniAppManager.openMiniApp(activity, data) {
            getOrCreateGame(data.type)?.start(activity, data)
        }
    }

    // 判断游戏是否存在
    private fun launchExistingGame(activity: Activity, data: MiniAppData) {
        AppLog.logDebug("MuMuMiniApp MiniAppManager launchGameExist app:$data")
        // The app must exist remotely before the login check. APP_NOT_EXIST gets its own no-data
        // message, and any other failure shows the general error.
        MiniAppManager.fetchAppDetail(
            appId = data.id,
            successCallback = { checkLoginAndLaunch(activity, data) },
            failedCallback = { exception ->
                if (exception is ApiError && exception.code == ApiError.APP_NOT_EXIST) {
                    ToastHelper.showError(StoreManager.getApplication(), StoreManager.getApplication().getString(R.string.general_no_data))
                } else {
                    ToastHelper.showError(StoreManager.getApplication(), StoreManager.getApplication().getString(R.string.mini_app_error_general))
                }
            }
        )
    }

    // 检查登录
    private fun checkLoginAndLaunch(activity: Activity, data: MiniAppData) {
        val isLogin = resolveUserManager().isLoggedIn()
        val isRealNameVerified = resolveUserManager().isRealNameVerified()
        AppLog.logDebug("MuMuMiniApp MiniAppManager launchGameLogin isLogin:$isLogin isRealNameVerified:$isRealNameVerified")
        // The order matters: full access launches at once, a logged-in but unverified user gets
        // the real-name dialog, and everyone else gets the login dialog, whose listener holds the
        // activity and data to go on with.
        when {
            isLogin && isRealNameVerified -> launchGame(activity, data)
            isLogin -> DialogUtils.verifyRealName(activity, false, getTitle()) { isVerified ->
                launchOnLoginConfirm(activity, data, isVerified)
            }
            else -> DialogUtils.showLoginDialog(activity, MiniAppLoginListener(activity, data),
                MiniAppLogInfo()
            )
        }
    }

    private fun launchOnLoginConfirm(activity: Activity, app: MiniAppData, isVerified: Boolean) {
        if (isVerified) {
            launchGame(activity, app)
        }
    }

    private fun showLaunchDialog(activity: Activity, data: MiniAppData, user: UserProfile?) {
        user ?: return
        DialogUtils.verifyRealName(activity, false, getTitle()) { isVerified ->
            launchOnDialogConfirm(activity, data, isVerified)
        }
    }

    private fun launchOnDialogConfirm(activity: Activity, app: MiniAppData, isVerified: Boolean) {
        if (isVerified) {
            launchGame(activity, app)
        }
    }

    fun getTitle(): String {
        return "\u5c0f\u6e38\u620f"
    }


    @JvmStatic
    fun startFromStore(context: Context, app: AppData, atModule: String) {
        AppLog.logDebug("MuMuMiniApp MiniAppManager startFromStore app: $app")
        // Dialogs and launching need an Activity, so a plain Context ends the call here.
        if (context !is Activity) return
        // Only miniGameFrom == 1 is handled. The store app's appId fills the gameId slot,
        // miniGameId fills appId, and atModule is stored in at before the normal start path.
        if (app.miniGameFrom == 1) {
            val data: MiniAppData = QQMiniGameData(app.appId, app.miniGameId, TYPE_MINI_GAME_QQ)
            data.at = atModule
            start(context, data)
        }
    }

    @JvmStatic
    fun stopAll() {
        AppLog.logDebug("MuMuMiniApp MiniAppManager stopAllMiniApp call")
        // Stopping depends on the process check, but the count reset and the clear run every time,
        // so stopAll always ends in clearWhenStop.
        if (hasRunningGame()) {
            stop()
        }
        setRunningCount(0)
        clear()
    }

    @JvmStatic
    fun setRunningCount(counts: Int) {
        runningCount = counts
        // Reaching zero, whether from stopAll or an outside caller, triggers the game API cleanup.
        if (runningCount == 0) {
            MiniAppGameApi.clearWhenStop()
        }
    }

    override fun start(activity: Activity, app: MiniAppData) {
        AppLog.logDebug("MuMuMiniApp MiniAppManager start call-> app:$app")
        SensorTrackHelper.trackMiniAppClick(app)
        launchExistingGame(activity, app)
    }

    override fun stop() {
        // Always targets the "qq" implementation and creates it if it was not cached yet.
        getOrCreateGame(TYPE_MINI_GAME_QQ)?.stop()
    }

    override fun clear() {
        games.forEach { (_, app) -> app.clear() }
    }
}
