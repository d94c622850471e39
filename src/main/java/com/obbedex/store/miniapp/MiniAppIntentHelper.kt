/*
 * Routes an incoming link Uri either to a QQ mini game launch or to an app detail page, and offers
 * checks for whether a Uri or an AppData entry counts as a mini app. handleIntent needs an
 * Activity context and returns quietly when the Uri, mini_type or a required parameter is missing
 * or unparseable.
 */
package com.obbedex.store.miniapp

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.data.AppData
import com.obbedex.store.miniapp.qqminigame.QQMiniGameData
import app.apk.AppLog

object MiniAppIntentHelper {

    /**
     * 处理小游戏跳转Intent
     */
    @JvmStatic
    fun handleIntent(context: Context, uri: Uri?) {
        if (uri == null) {
            return
        }
        if (context !is Activity) {
            return
        }
        AppLog.logDebug("MuMuMiniApp Helper handleIntent uri: $uri")
        // Without mini_type the link is ignored; any value other than "qq" takes the detail-page
        // branch.
        val type = uri.getQueryParameter("mini_type") ?: return
        val isQQMini = type == "qq"
        if (isQQMini) {
            // id must parse as an Int and qq_app_id must be present; from and name fall back to
            // empty strings.
            val id = uri.getQueryParameter("id")?.toIntOrNull() ?: return
            val qqAppId = uri.getQueryParameter("qq_app_id") ?: return
            val from = uri.getQueryParameter("from") ?: ""
            val name = uri.getQueryParameter("name") ?: ""
            val data = QQMiniGameData(id, appId = qqAppId)
            data.name = name
            data.from = from
            MiniAppManager2.start(context, data)
        } else {
            // 其他小程序在此处理
            val id = uri.getQueryParameter("id")?.toIntOrNull() ?: return
            // Example: ?mini_type=h5&id=42 opens the detail page for app 42.
            AppDetailNavigator.gotoAppDetailById(context, id, "");
        }
    }

    /**
     * 检查URI是否是小程序链接
     */
    @JvmStatic
    fun isMiniAppUri(uri: Uri?): Boolean {
        // A Uri with no path segments fails because getOrNull(0) returns null.
        return uri != null && 
               uri.scheme == "mumu" && 
               uri.host == "store" && 
               uri.pathSegments?.getOrNull(0) == "miniapp"
    }

    @JvmStatic
    fun isMiniAppEnabled(app: AppData): Boolean {
        if (!app.isWankaTypeFour()) return false
        return app.miniGameFrom == 1
    }
}
