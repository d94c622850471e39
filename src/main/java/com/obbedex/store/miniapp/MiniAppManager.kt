/*
 * Runs the network side of mini app launching on a shared main-thread coroutine scope: it fetches
 * app details, checks whether mini play is allowed, and requests an auth token, returning each
 * result through a callback. openMiniApp loads the play status first; if it passes, the caller's
 * callback runs, otherwise the notice type chooses between a toast that stops all mini apps and a
 * kick-out dialog whose callback stops them. Every callback runs on Dispatchers.Main. The
 * SupervisorJob keeps one failed child coroutine from cancelling the others.
 */
package com.obbedex.store.miniapp

import android.content.Context
import com.obbedex.store.StoreManager
import com.obbedex.store.data.AppDetail
import com.obbedex.store.data.MiniAppAuthToken
import com.obbedex.store.data.remote.ApiClient
import com.obbedex.store.data.remote.ApiError
import com.obbedex.store.view.ToastHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.install.track.SensorTrackHelper

/**
 * 小程序管理器
 */


object MiniAppManager {

    private var job = SupervisorJob()
    private var scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * The API client is resolved once, on first use, not when the object is initialized.
     */
    private val apiLazy by lazy {
        ApiClient.moshiApi
    }

    private fun getApi() = apiLazy

    /**
     * 查询小程序权限/风控状态，并映射为 DetectResult。
     */
    private suspend fun loadMiniPlayStatus(): DetectResult {
        val result = DetectResult()
        try {
            val response = getApi().detectMiniPlay().await()
            val detectResp = response.data
            // Missing data counts as zero remaining time: status becomes 2 when remain is zero or
            // negative and 1 when positive, e.g. remainTime 300 gives 1.
            val remain = detectResp?.remainTime ?: 0L
            result.errorNotice = detectResp?.notice ?: ""
            result.noticeType = detectResp?.noticeType ?: 0
            result.status = if (remain <= 0L) 2 else 1
        } catch (e: Exception) {
            // Only the DETECT_PLAY_GRANT error sets status 0; any other failure keeps the
            // DetectResult defaults.
            if (e is ApiError && e.code == ApiError.DETECT_PLAY_GRANT) {
                result.status = 0
            }
        }
        return result
    }

    /**
     * 根据 noticeType 直接对 UI 做处理。
     */
    private fun handleMiniPlayStatus(
        context: Context,
        detectResult: DetectResult,
        data: MiniAppData
    ) {
        // Any noticeType other than 1 or 2 shows nothing, so a result that is not passed can end
        // without visible feedback.
        when (detectResult.noticeType) {
            1 -> {
                // 禁止游玩
                ToastHelper.showMessage(StoreManager.getApplication(), detectResult.errorNotice)
                MiniAppManager2.stopAll()
            }
            2 -> {
                // 被踢
                SensorTrackHelper.trackAntiAddictionWindow(data, "MuMu");
                MiniAppDialogHelper.showKickOut(context, detectResult.errorNotice ?: "") {
                    MiniAppManager2.stopAll()
                }
            }
        }
    }

    /**
     * 获取小程序 Token
     */
    private suspend fun fetchMiniAppAuthToken(): MiniAppAuthToken? {
        return try {
            getApi().getMiniAppAuthToken().await().data
        } catch (e: Exception) {
            // Any failure, network or parsing, reaches the caller as null.
            null
        }
    }

    fun fetchAppDetail(appId: Int, successCallback: (AppDetail) -> Unit, failedCallback: (Exception) -> Unit) {
        scope.launch {
            try {
                val response = getApi().getAppDetailKt(appId).await()
                // A null data field throws here and is reported through failedCallback like any
                // other exception.
                successCallback.invoke(response.data!!)
            } catch (e: Exception) {
                e.printStackTrace()
                failedCallback.invoke(e)
            }
        }
    }

    fun openMiniApp(context: Context, appData: MiniAppData, callback: () -> Unit) {
        scope.launch {
            val detectResult = loadMiniPlayStatus();
            // The caller's callback runs only when isPassed holds; otherwise the UI handling below
            // takes over.
            if (detectResult.isPassed) {
                callback.invoke()
            } else {
                handleMiniPlayStatus(context, detectResult, appData)
            }
        }

    }

    /**
     * 获取小程序 Token
     */
    fun requestMiniAppAuthToken(callback: (MiniAppAuthToken?) -> Unit) {
        scope.launch {
            val authToken = fetchMiniAppAuthToken()
            // The callback receives null when the token request failed.
            callback.invoke(authToken)
        }
    }
}
