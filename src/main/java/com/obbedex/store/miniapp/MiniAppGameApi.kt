/*
 * Wraps the remote API for a mini-app session: a repeating play-time check, a one-shot auth-token
 * fetch and a WeChat QR-code login. Public methods launch coroutines on one shared scope, and
 * callbacks run on the main thread. The QR request stores the returned state in qrCodeUrl, and the
 * token poll then sends that state until the reply stops being pending. Starting a detect or auth
 * run replaces the previous job, and clearWhenStop cancels both.
 */
package com.obbedex.store.miniapp

import com.obbedex.store.data.MiniAppAuthToken
import com.obbedex.store.data.WechatAccessToken
import com.obbedex.store.data.WechatAuthQrCode
import com.obbedex.store.data.WechatAuthResult
import com.obbedex.store.data.remote.Api
import com.obbedex.store.data.remote.ApiClient
import com.obbedex.store.data.remote.ApiError
import com.obbedex.store.data.remote.JsonResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.apk.AppLog
import kotlin.random.Random

object MiniAppGameApi {
    /**
     * With a SupervisorJob, a failed child coroutine does not cancel the scope or its sibling
     * jobs.
     */
    private val supervisorJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + supervisorJob)

    private var detectJob: Job? = null

    private var authJob: Job? = null

    /**
     * Holds the state from the last successful QR request, not the image URL, and cancelWechatAuth
     * clears it.
     */
    private var qrCodeUrl: String? = null

    /**
     * The API client is not created until first use.
     */
    private val apiLazy = lazy { ApiClient.moshiApi }

    private val api: Api
        get() = apiLazy.value

    /**
     * Status 0 means success with the token in data, 1 means failure, and 2 is the pending case
     * that requestWechatAuth keeps polling.
     */
    internal suspend fun requestWechatAccessToken(): WechatAuthResult {
        return try {
            val result: JsonResponse<WechatAccessToken> =
                api.getWechatAccessToken(qrCodeUrl ?: "").await()
            WechatAuthResult(
                0,
                result.data
            )
        } catch (e: Exception) {
            // Error 3033 counts as pending only while a QR state exists, so the poll cannot loop
            // once the state has been cleared.
            if (qrCodeUrl != null && e is ApiError && e.code == 3033) {
                WechatAuthResult(2)
            } else {
                WechatAuthResult(1)
            }
        }
    }

    internal suspend fun requestWechatAuthQrCode(): WechatAuthQrCode? {
        return try {
            val result: JsonResponse<WechatAuthQrCode> =
                api.getWechatAuthQrCode().await()
            // The state is saved only on success, so a failed request leaves any earlier value in
            // place.
            qrCodeUrl = result.data?.state
            result.data
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Example: remainTime 0 or missing data gives status 2, remainTime 5 gives 1, and ApiError
     * 3024 gives 0. Any other failure leaves the DetectResult defaults.
     */
    private suspend fun detectMiniPlayTime(): DetectResult {
        val detectResult = DetectResult()
        try {
            val result: JsonResponse<DetectMiniPlayTime> =
                api.detectMiniPlay().await()
            result.run {
                val remainTime = data?.remainTime ?: 0L
                detectResult.errorNotice = data?.notice ?: ""
                detectResult.noticeType = data?.noticeType ?: 0
                detectResult.status =
                    if (remainTime <= 0) 2 else 1
            }
        } catch (e: Exception) {
            if (e is ApiError) {
                if (e.code == 3024) {
                    detectResult.status = 0
                }
            }
        }
        return detectResult
    }

    private suspend fun fetchMiniAppAuthToken(): MiniAppAuthToken? {
        return try {
            val result: JsonResponse<MiniAppAuthToken> = api.getMiniAppAuthToken().await()
            result.data
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun clearWhenStop() {
        AppLog.logDebug("MuMuMiniApp MiniAppGameApi clearWhenStop")
        // Clears the dialog reference before cancelling, so no auth callback can reach a dialog
        // that is gone.
        MiniAppDialogHelper.clearWechatAuthRef()
        cancelWechatAuth()
        cancelDetectWhilePlay()
    }

    // Polls the remaining play time at a random 60-90 s interval until the result reports it is finished.
    fun detectWhilePlay(handleDetectResult: (DetectResult) -> Unit) {
        AppLog.logDebug("MuMuMiniApp MiniAppGameApi detectWhilePlay start")
        // Cancels any earlier poll so that only one loop runs at a time.
        detectJob?.cancel()
        detectJob = scope.launch(Dispatchers.Default) {
            var keepDetecting = true
            while (keepDetecting) {
                val detectResult = detectMiniPlayTime()
                AppLog.logDebug("MuMuMiniApp MiniAppGameApi detectWhilePlay result $detectResult")
                // The flag is set here, but the check still runs in full this pass, so a warning
                // result is delivered before the loop ends.
                if (detectResult.requiresAttention) {
                    keepDetecting = false
                }
                if (detectResult.isWarning) {
                    withContext(Dispatchers.Main) {
                        handleDetectResult(detectResult)
                    }
                }
                if (!detectResult.requiresAttention) {
                    // nextLong(30000) gives 0 to 29999, so the wait is 60000 to 89999 ms.
                    val randomDelay = Random.nextLong(30000L) + 60000L
                    AppLog.logDebug("MuMuMiniApp MiniAppGameApi detectWhilePlay delay $${randomDelay / 1000} s")
                    delay(randomDelay)
                }
            }
            AppLog.logDebug("MuMuMiniApp MiniAppGameApi detectWhilePlay end")
        }
    }

    /**
     * Launched on the scope's Main dispatcher, so the callback gets null on any failure and runs
     * on the main thread.
     */
    fun getMiniAppAuthToken(
        callback: (MiniAppAuthToken?) -> Unit
    ){
        scope.launch {
            val authToken = fetchMiniAppAuthToken()
            callback(authToken)
        }
    }

    fun requestWechatAuth(
        qrCodeCallback: (String) -> Unit,
        authResultCallback: (WechatAuthResult) -> Unit
    ){
        // An active auth run is cancelled first, which also clears the stored state.
        if (authJob?.isActive == true) {
            AppLog.logDebug("MuMuMiniApp MiniAppGameApi requestWechatAccessToken job is already running")
            cancelWechatAuth()
        }
        authJob = scope.launch(Dispatchers.IO) {
            val qrCode = requestWechatAuthQrCode()
            val qrCodeUrl = MiniAppGameApi.qrCodeUrl
            // The QR callback fires only when both the state and the URL are present, but the
            // token poll below starts in either case.
            if (qrCodeUrl != null) {
                withContext(Dispatchers.Main) {
                    qrCode?.url?.let(qrCodeCallback)
                }
            }
            // State 2 means the authorization is still pending, so keep polling.
            var newToken = requestWechatAccessToken()
            // Polls once a second with no upper limit, until the status is 0 or 1 or the job is
            // cancelled.
            while (newToken.status == 2) {
                delay(1000L)
                newToken = requestWechatAccessToken()
            }
            withContext(Dispatchers.Main) {
                authResultCallback(newToken)
            }
        }
    }

    fun cancelDetectWhilePlay() {
        detectJob?.cancel()
        detectJob = null
    }

    fun cancelWechatAuth() {
        authJob?.cancel()
        authJob = null
        // Clearing the state makes any later 3033 error count as a failure instead of pending.
        qrCodeUrl = null
    }
}
