/*
 * Obtains a WeChat access token by polling MiniAppGameApi, handing a QR code URL to the UI
 * whenever the server reports status 1, and delivering the token once it arrives. Both callbacks
 * are switched to Dispatchers.Main while the polling stays on the caller's dispatcher. The loop
 * has no retry limit and stops only on a token, on cancellation of the calling coroutine, or when
 * a call throws.
 */
package com.obbedex.store.miniapp

import com.obbedex.store.data.WechatAccessToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.apk.AppLog

/**
 * 微信授权请求流程：
 * 1. 先直接尝试获取 accessToken。
 * 2. 若后端要求扫码，则拉二维码并通过 qrCodeCallback 返回。
 * 3. 轮询直到拿到 token，最终通过 authResultCallback 返回 token。
 */
private class WechatAuthFlow(
    private val authResultCallback: (WechatAccessToken) -> Unit,
    private val qrCodeCallback: (String) -> Unit,
) {
    // 主流程：轮询直到拿到 accessToken，遇到需要扫码的情况优先回调二维码并继续轮询。
    suspend operator fun invoke() {
        // The first attempt is made without waiting, so an existing authorization returns at once.
        var result = MiniAppGameApi.requestWechatAccessToken()
        AppLog.logDebug("MuMuMiniApp MiniAppGameApi requestWechatAccessToken result: $result")
        val firstToken = result?.accessToken
        if (firstToken != null) {
            withContext(Dispatchers.Main) { authResultCallback.invoke(firstToken) }
            return
        }
        if (result != null && result.status == 1) {
            val qrCode = MiniAppGameApi.requestWechatAuthQrCode()
            // A null QR response still triggers the callback, with an empty string as the URL.
            val url = qrCode?.url ?: ""
            withContext(Dispatchers.Main) { qrCodeCallback.invoke(url) }
        }
        AppLog.logDebug("MuMuMiniApp MiniAppGameApi requestWechatAccessToken delay: 2000")
        // Polls are spaced 2000 ms apart: a token issued 5 s after the first call is picked up by
        // the poll at about 6 s.
        delay(2000)
        while (true) {
            result = MiniAppGameApi.requestWechatAccessToken()
            AppLog.logDebug("MuMuMiniApp MiniAppGameApi requestWechatAccessToken new result: $result")
            val token = result?.accessToken
            if (token != null) {
                withContext(Dispatchers.Main) { authResultCallback.invoke(token) }
                return
            }
            // A new QR code is fetched on every poll that still reports status 1, so the UI may
            // receive several URLs.
            if (result != null && result.status == 1) {
                val qrCode = MiniAppGameApi.requestWechatAuthQrCode()
                val url = qrCode?.url ?: ""
                withContext(Dispatchers.Main) { qrCodeCallback.invoke(url) }
            }
            AppLog.logDebug("MuMuMiniApp MiniAppGameApi requestWechatAccessToken delay: 2000")
            delay(2000)
        }
    }
}
