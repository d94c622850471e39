/*
 * Receives broadcasts sent by a mini game and turns each command into a call on MiniAppGameApi,
 * MiniAppManager2, QQMiniGameHandler or the toast helper. onReceive filters by action,
 * handleMiniGameCommand reads the command type extra and dispatches on it, and the request
 * handlers hand callbacks to MiniAppGameApi that forward its results to QQMiniGameHandler with the
 * application context. No state is kept between broadcasts, so each command is handled on its own.
 */
package com.obbedex.store.miniapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obbedex.store.StoreManager
import com.obbedex.store.data.MiniAppAuthToken
import com.obbedex.store.data.WechatAccessToken
import com.obbedex.store.view.ToastHelper
import io.sentry.android.core.SentryLogcatAdapter
import app.apk.AppLog

class MiniGameCommandReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "MiniGameCommandReceiver"

        /**
         * Only broadcasts with this action are processed; any other action is logged and dropped.
         */
        private const val ACTION_MINI_GAME_COMMAND_FROM = "com.obbedex.minigame.action.command_form_minigame"

        /**
         * Key of the string extra holding the command type, not an intent action.
         */
        private const val ACTION_MINI_GAME_COMMAND_TYPE = "com.obbedex.minigame.action.minigame_command_type"
        /**
         * Despite its action-style name, this is matched against the command type extra, not
         * against intent.action.
         */
        private const val ACTION_MINI_GAME_STASH_CHANGED = "com.obbedex.minigame.action.stash_minigame_changed"

        // 启动检测
        private const val COMMAND_TYPE_START_DETECT = "com.obbedex.minigame.start_detect"

        // 停止检测
        private const val COMMAND_TYPE_STOP_DETECT = "com.obbedex.minigame.stop_detect"

        // 请求授权登录
        private const val COMMAND_TYPE_REQUEST_LOGIN_AUTH_TOKEN = "com.obbedex.minigame.request_login_auth_token"

        // 显示Toast
        private const val COMMAND_TYPE_TOAST = "com.obbedex.minigame.toast"

        // 微信扫码登录
        private const val COMMAND_TYPE_REQUEST_WECHAT_AUTH_TOKEN = "com.obbedex.minigame.request_wechat_auth_token"

        // 停止微信扫码登录
        private const val COMMAND_TYPE_STOP_WECHAT_AUTH_TOKEN = "com.obbedex.minigame.stop_wechat_auth"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null context or intent nothing happens, not even logging.
        if (context != null && intent != null) {
            val action: String? = intent.action
            SentryLogcatAdapter.d(TAG, "onReceive: $action")

            when (action) {
                // 来自小程序的命令
                ACTION_MINI_GAME_COMMAND_FROM -> {
                    handleMiniGameCommand(intent)
                }
            }
        }
    }

    private fun handleMiniGameCommand(intent: Intent) {
        val commandType: String? = intent.getStringExtra(ACTION_MINI_GAME_COMMAND_TYPE)
        SentryLogcatAdapter.d(TAG, "handleMiniGameCommand: $commandType")

        // A missing command type extra, or any value not listed below, is ignored without logging
        // beyond the line above.
        commandType?.let {
            when (it) {
                COMMAND_TYPE_START_DETECT -> {
                    // 开启检测
                    startDetect()
                }
                COMMAND_TYPE_STOP_DETECT -> {
                    MiniAppGameApi.cancelDetectWhilePlay()
                }

                COMMAND_TYPE_REQUEST_LOGIN_AUTH_TOKEN -> {
                    requestLoginAuthToken()
                }
                ACTION_MINI_GAME_STASH_CHANGED -> {
                    handleStashChanged(intent)
                }
                COMMAND_TYPE_REQUEST_WECHAT_AUTH_TOKEN -> {
                    requestWechatAuthToken(intent)
                }
                COMMAND_TYPE_TOAST -> {
                    showToast(intent)
                }
                COMMAND_TYPE_STOP_WECHAT_AUTH_TOKEN -> {
                    MiniAppGameApi.cancelWechatAuth()
                }
            }
        }
    }

    private fun requestLoginAuthToken() {
        // A null token returns early, so nothing is forwarded to QQMiniGameHandler for that
        // request.
        val callback: (MiniAppAuthToken?) -> Unit = callback@{ authToken ->
            if (authToken == null) {
                return@callback
            }

            AppLog.logDebug("MuMuMiniApp QQMiniGameProxyImpl requestLoginAuthToken account")
            QQMiniGameHandler.INSTANCE.requestLoginAuthToken(StoreManager.getApplication(), authToken)
        }
        MiniAppGameApi.getMiniAppAuthToken(callback)
    }

    private fun startDetect() {
        // Every result is forwarded unchanged; deciding pass, warning or attention is left to
        // DetectResult's properties.
        val callback: (DetectResult) -> Unit = { result ->
            AppLog.logDebug("MuMuMiniApp QQMiniGameCustomizedProxyImpl detectWhilePlay result")
            QQMiniGameHandler.INSTANCE.startDetect(StoreManager.getApplication(), result)
        }
        MiniAppGameApi.detectWhilePlay(callback)
    }

    private fun requestWechatAuthToken(intent: Intent) {
        val type: String? = intent.getStringExtra("minigame_type")

        // Only the qq type starts authorization; any other or missing minigame_type does nothing.
        if (type == "qq") {
            // The url may be null and is passed on as it is.
            val qrCodeCallback: (String?) -> Unit = { url ->
                SentryLogcatAdapter.d(TAG, "onRequestWechatAuthToken: qrCodeCallback")
                QQMiniGameHandler.INSTANCE.requestWechatQrAuth(StoreManager.getApplication(), url)
            }

            val authResultCallback: (WechatAccessToken?) -> Unit = { token ->
                SentryLogcatAdapter.d(TAG, "onRequestWechatAuthToken: authResultCallback")
                QQMiniGameHandler.INSTANCE.requestWechatAuthToken(StoreManager.getApplication(), token)
            }
            // The second lambda passes only result.accessToken on to authResultCallback.
            MiniAppGameApi.requestWechatAuth(qrCodeCallback) { result -> authResultCallback(result.accessToken) }
        }
    }



    private fun handleStashChanged(intent: Intent) {
        // A missing minigame_count extra sets the running count to 0.
        MiniAppManager2.setRunningCount(intent.getIntExtra("minigame_count", 0))
    }

    private fun showToast(intent: Intent) {
        // A missing toast_content extra shows no toast.
        intent.getStringExtra("toast_content")?.let {
            ToastHelper.showMessage(StoreManager.getApplication(), it)
        }
    }
}
