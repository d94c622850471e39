package com.obbedex.store.user.login

import android.content.Context
import android.net.Uri
import app.install.track.SensorTrackHelper
import com.obbedex.store.base.AppDetailNavigator

/**
 * Positive button of the privacy second confirmation: runs the pending login step, then ticks the
 * dialog's agreement box.
 */
internal class PrivacyConfirmAction(
    private val onConfirm: (() -> Unit)?,
    private val config: DialogConfig?
) : () -> Unit {
    override fun invoke() {
        onConfirm?.invoke()
        config?.setProtocolChecked(true)
    }
}

/**
 * Negative button of the privacy second confirmation: it only closes the dialog.
 */
internal object NegativeAction : () -> Unit {
    override fun invoke() {
    }
}

/**
 * Reports which way the privacy second confirmation was closed.
 */
internal class PrivacyDismissCallback(private val config: DialogConfig?) : (Boolean) -> Unit {
    override fun invoke(agreed: Boolean) {
        val eventName = if (agreed) "隐私协议二次确认弹窗-同意并继续" else "隐私协议二次确认弹窗-取消"
        SensorTrackHelper.trackLoginButtonClick(eventName, "隐私协议二次确认弹窗", config?.getLoginView())
    }
}

/**
 * Link of the privacy second confirmation: opens the privacy policy page.
 */
internal class ExtraAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        AppDetailNavigator.gotoUri(
            context,
            Uri.parse("https://privacy.example/news/update/20211102/25241_983334.html"),
            null,
            null
        )
    }
}
