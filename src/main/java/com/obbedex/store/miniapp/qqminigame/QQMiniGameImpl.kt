/*
 * Starts QQ mini games by first asking MiniAppManager for an auth token and then passing the game
 * and token to QQMiniGameHandler. Stopping asks the handler to stop all its games at once.
 */
package com.obbedex.store.miniapp.qqminigame

import android.app.Activity
import app.apk.AppLog
import com.obbedex.store.R
import com.obbedex.store.StoreManager
import com.obbedex.store.miniapp.MiniAppActions
import com.obbedex.store.miniapp.MiniAppData
import com.obbedex.store.miniapp.MiniAppManager
import com.obbedex.store.miniapp.QQMiniGameHandler
import com.obbedex.store.view.ToastHelper

class QQMiniGameImpl : MiniAppActions {

    private fun launchQQGame(activity: Activity, data: QQMiniGameData) {
        AppLog.logDebug("MuMuMiniApp QQMiniGameImpl launchQQGame call app: $data")
        MiniAppManager.requestMiniAppAuthToken { tokenBean ->
            AppLog.logDebug("MuMuMiniApp QQMiniGameImpl launchQQGame token: $tokenBean")
            // With no token the game is not started and the user sees an error instead.
            if (tokenBean == null) {
                ToastHelper.showError(StoreManager.getApplication(), activity.getString(R.string.launch_game_error))
            } else {
                QQMiniGameHandler.INSTANCE.startMiniGame(activity, data, tokenBean)
            }
        }
    }

    /**
     * Only QQMiniGameData is launched; any other MiniAppData is dropped without a message.
     */
    override fun start(activity: Activity, app: MiniAppData) {
        AppLog.logDebug("MuMuMiniApp QQMiniGameImpl start call")
        (app as? QQMiniGameData)?.let { launchQQGame(activity, it) }
    }

    override fun stop() {
        AppLog.logDebug("MuMuMiniApp QQMiniGameImpl stopAll call")
        // Stops every QQ mini game the handler knows of, not one game, using the application
        // context.
        QQMiniGameHandler.INSTANCE.stopAllMiniGames(StoreManager.getApplication())
    }

    override fun clear() {

    }

}
