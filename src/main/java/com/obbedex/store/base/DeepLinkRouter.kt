/*
 * Routes incoming links and detail requests to the store's screens. handleUri sends market details
 * links to the id-based opener and every other link to the launcher, then records notification
 * clicks. openAppDetail fetches an app and starts it as a mini app when that is enabled, otherwise
 * it hands the app to the callback.
 */
package com.obbedex.store.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import app.detail.AppDetailPresenter
import app.apk.AppLog
import app.tracking.AppInstallTracker
import app.tracking.EventTracker

import com.google.common.collect.l1_2
import com.obbedex.store.MainActivity
import com.obbedex.store.StoreManager
import com.obbedex.store.data.AppData
import com.obbedex.store.miniapp.MiniAppIntentHelper
import com.obbedex.store.miniapp.MiniAppManager2

object DeepLinkRouter {

    @JvmStatic
    fun openAppDetail(
        context: Context, id: Int?, packageName: String?, from: String?, callback: ((AppData?) -> Unit)?
    ) {
        val appId = id ?: -1
        // Requires a positive id or a non-empty package name, and a MainActivity context. Because
        // && binds tighter than ||, a non-MainActivity context fails even with a valid id.
        // Example: a null id becomes -1, so a null packageName ends here with null passed to the
        // callback.
        if (appId <= 0 && packageName.isNullOrEmpty() || context !is MainActivity) {
            callback?.invoke(null)
            return
        }
        AppDetailPresenter(
            StoreManager.getAppComponent()
        ).fetchApp(context, appId, packageName) { app: AppData? ->
            if (app != null && MiniAppIntentHelper.isMiniAppEnabled(app)) {
                // For a mini app the callback is never invoked.
                MiniAppManager2.startFromStore(context, app, from ?: "")
            } else {
                callback?.invoke(app)
            }
        }
    }

    private fun openByIdParam(context: Context, intent: Intent) {
        intent.data?.let { uri ->
            uri.getQueryParameter("id")?.let { id ->
                AppLauncher.openDetailById(context, id)
            }
        }
    }

    @JvmStatic
    fun handleUri(context: Activity, intent: Intent) {
        val uri: Uri? = intent.data
        uri?.let {
            AppLog.logDebug("handleUri $uri")
            if (isMarketUri(intent)) {
                openByIdParam(context, intent)
                // Market links return before the tracking below, so they are never counted as
                // notification clicks.
                return
            } else {
                AppLauncher.openUri(context, it, null, null)
                if (MiniAppIntentHelper.isMiniAppUri(it)) {
                    // Clearing the data means a later handleUri call on this same intent finds no
                    // URI and does nothing.
                    intent.data = null
                }
            }
            // A click is only tracked when the from extra is 1 and ntfy_type is non-empty.
            if (intent.getIntExtra("from", 0) == 1) {
                val ntfyType = intent.getStringExtra("ntfy_type")
                if (!TextUtils.isEmpty(ntfyType)) {
                    AppInstallTracker.sendEvent(
                        "点击通知栏", l1_2.of(
                            "ntfy_type", ntfyType
                        )
                    )
                    EventTracker.trackLaunchSource(
                        EventTracker.buildParams(
                            "ntfy_type", ntfyType
                        ), "通知栏"
                    )
                }
            }
        }
    }

    /**
     * market://details?id=...
     */
    private fun isMarketUri(intent: Intent): Boolean {
        intent.data?.let {
            return it.scheme == "market" && it.host == "details"
        }
        return false
    }
}
