package com.obbedex.store.user.login

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.install.track.SensorTrackHelper
import com.obbedex.store.user.LoginPresenter
import event.LoginError

/**
 * Base of the pages that LoginAdapter shows in the login dialog's pager. A page gets the
 * presenter, the dialog's shared arguments bundle and the dialog itself (DialogConfig); the
 * adapter drives it through onPageShown/onPageHidden and the result hooks below.
 */
abstract class BaseLoginPage(
    view: View,
    val presenter: LoginPresenter?,
    val bundle: Bundle?,
    val dialogConfig: DialogConfig?
) : RecyclerView.ViewHolder(view) {

    /** Logging context of the hosting dialog, null without one. */
    val logEntryProvider: LogInfo?
        get() = dialogConfig?.getLoginView()

    /** 1 SMS, 2 password, 3 WeChat, 4 existing accounts; 0 for pages that log no page view. */
    open fun getPageType(): Int {
        return 0
    }

    private fun getPageName(): String {
        return when (getPageType()) {
            1 -> "手机(短信)登录页面"
            2 -> "密码登录页面"
            3 -> "微信登录页面"
            4 -> "已有账号(快速登录)页面"
            else -> ""
        }
    }

    /** The adapter binds the selected page with this: arguments are read, then it shows. */
    open fun onPageShown() {
        loadArguments()
        onPageVisible(true)
    }

    /** The adapter binds every page that is not selected with this. */
    open fun onPageHidden() {
        onPageVisible(false)
    }

    open fun onPageVisible(visible: Boolean) {}

    /** Reads what other pages left in the shared bundle. */
    open fun loadArguments() {}

    /** A login request of this page failed. */
    open fun showLoginError(error: LoginError?) {}

    /** A captcha request failed with the message. */
    open fun showCaptcha(message: String?) {}

    /** A login request of this page started. */
    open fun showLoading() {}

    /** The input layout asks for an SMS code to the mobile. */
    open fun sendSmsCode(mobile: String?) {}

    /** Key events of the dialog, forwarded by the adapter to pages with text input. */
    open fun dispatchKeyEvent(event: KeyEvent?) {}

    /** The captcha button started its countdown for the typed mobile: the page sends the code. */
    fun rememberAccount(account: String?) {
        sendSmsCode(account)
    }

    fun trackClick(buttonName: String?) {
        SensorTrackHelper.trackLoginButtonClick(buttonName, getPageName(), logEntryProvider)
    }

    fun trackPageView() {
        SensorTrackHelper.trackLoginPageView(getPageType(), getPageName(), logEntryProvider)
    }
}
