package com.obbedex.store.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.common.collect.ImmutableMap
import com.obbedex.store.AppContainer
import com.obbedex.store.MainActivity
import com.obbedex.store.data.AppData
import com.obbedex.store.miniapp.MiniAppIntentHelper
import com.obbedex.store.miniapp.MiniAppManager2
import app.detail.AppDetailPresenter
import app.apk.AppLog
import app.install.track.InstallTracker
import app.install.track.SensorTrackHelper

object AppLinkHandler {

    /**
     * @param from 区分来源
     * @param callback 获取到信息后的回调
     */
    @JvmStatic
    fun openApp(
        context: Context,
        appId: Int?,
        pkgName: String?,
        from: String?,
        callback: ((AppData?) -> Unit)?
    ) {
        // A null appId becomes -1, which fails the id > 0 test, so only a non-empty package name
        // can then start a lookup.
        val id = appId ?: -1

        // Outside a MainActivity, or with no usable key, the callback gets null at once; for
        // example appId 0 with pkgName "" gives callback(null).
        if ((id > 0 || !pkgName.isNullOrEmpty()) && context is MainActivity) {

            val presenter = AppDetailPresenter(AppContainer.getRepository())
            presenter.fetchApp(
                context,
                id, pkgName,
                object : (AppData?) -> Unit {
                    override fun invoke(data: AppData?) {
                        // Mini-app data is launched here and the caller's callback is not invoked;
                        // null or ordinary data goes to the callback.
                        if (data != null && MiniAppIntentHelper.isMiniAppEnabled(data)) {
                            MiniAppManager2.startFromStore(
                                context,
                                data,
                                from ?: ""
                            )
                        } else {
                            callback?.invoke(data)
                        }
                    }
                }
            )

        } else {
            callback?.invoke(null)
        }
    }

    private fun isMarketDetailsIntent(intent: Intent): Boolean {
        val uri = intent.data ?: return false
        return ("market" == uri.scheme) && ("details" == uri.host)
    }

    /**
     * 通过url形式打开游戏详情
     * market://details?id=<packageName>
     */
    private fun handleIdUri(context: Context, intent: Intent) {
        val uri = intent.data ?: return
        // A market link without an id query parameter is dropped silently.
        val pkg = uri.getQueryParameter("id") ?: return
        AppDetailNavigator.gotoAppDetailByPackage(context, pkg)
    }

    /**
     * 处理通过url形式打开的链接
     */
    @JvmStatic
    fun handleUri(context: Activity, intent: Intent) {
        val uri = intent.data ?: return
        AppLog.logDebug("handleUri $uri")

        if (isMarketDetailsIntent(intent)) {
            handleIdUri(context, intent)
            // Returning here keeps market links away from gotoUri and the notification tracking
            // below.
            return
        }

        AppDetailNavigator.gotoUri(context, uri, null, null)
        if (MiniAppIntentHelper.isMiniAppUri(uri)) {
            // With the data cleared, a later handleUri call on this same intent stops at its first
            // line.
            intent.data = null
        }

        val from = intent.getIntExtra("from", 0)
        // The extra defaults to 0 when absent, so only an explicit 1 reports a click, and only
        // with a non-empty ntfy_type, sent to both trackers.
        if (from == 1) {
            val ntfyType = intent.getStringExtra("ntfy_type")
            if (!TextUtils.isEmpty(ntfyType)) {
                InstallTracker.sendEvent(
                    "点击通知栏",
                    ImmutableMap.of("ntfy_type", ntfyType!!)
                )
                val data = SensorTrackHelper.buildSinglePropJson("ntfy_type", ntfyType)
                SensorTrackHelper.trackResourceClickWithProps(data, "通知栏")
            }
        }

    }

}
