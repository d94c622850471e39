/*
 * Shows store dialogs for mini app events, currently the notice that the game account was signed
 * out by another login.
 */
package com.obbedex.store.miniapp

import android.content.Context
import com.obbedex.store.R
import com.obbedex.store.widget.CommonDialog
import java.lang.ref.WeakReference
import app.apk.AppLog

object MiniAppDialogHelper {

    private var wechatAuthRef: WeakReference<Any?> = WeakReference(null)

    fun clearWechatAuthRef() {
        AppLog.logDebug("MuMuMiniApp MiniAppDialogHelper clearWechatAuthRef")
    }

    /**
     * 游戏被顶号
     *
     * @param context 所需的 context 对象
     * @param notice 提示内容
     * @param callback 用户点击按钮之后的回调逻辑
     */
    fun showKickOut(context: Context, notice: String, callback: () -> Unit) {
        AppLog.logDebug("MuMuMiniApp MiniAppDialogHelper showKickOut notice: $notice")

        // The dialog cannot be dismissed and hides the cancel button, and both handlers call
        // callback, so the caller's follow-up runs whichever button ends the dialog.
        CommonDialog.create(
            context,
            context.getString(R.string.string_tip), // 提示
            notice,
            cancelable = false,
            cancelVisible = false,
            onConfirm = {
                callback() // 处理确认按钮的点击事件
            },
            onCancel = {
                callback() // 处理结束按钮的点击事件
            }
        )
    }
}
