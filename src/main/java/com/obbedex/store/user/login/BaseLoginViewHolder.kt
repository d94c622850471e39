/*
 * Base RecyclerView holder for login pages that keeps the presenter, the argument bundle and the
 * page callback, and gives subclasses empty hooks for binding, key events, SMS code requests,
 * errors and login start or failure. The page type a subclass returns drives tracking: trackClick
 * and trackPageView turn it into a page name through getPageName and send it with the callback's
 * log info.
 */
package com.obbedex.store.user.login

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.tracking.EventTracker
import com.obbedex.store.user.LoginPresenter
import model.LoginError

abstract class BaseLoginViewHolder(
    view: View,
    private val loginHost: LoginPresenter?,
    private val savedArguments: Bundle?,
    val pageListener: LoginPageCallback?
) : RecyclerView.ViewHolder(view) {

    open fun getPageType(): Int {
        return 0
    }

    fun getLoginHost(): LoginPresenter? {
        return loginHost
    }

    fun getArguments(): Bundle? {
        return savedArguments
    }

    fun getReporter(): LogInfo? {
        return pageListener?.getLogInfo()
    }

    open fun setLoading2(z: Boolean) {
        pageListener?.setLoading(z)
    }

    protected open fun onLoginStarted() {}

    protected open fun onLoginFailed(fail: LoginError?) {}

    open fun onKeyEvent(keyEvent: KeyEvent?) {}

    protected open fun onBind() {}

    open fun onSmsCodeRequested(str: String?) {}

    open fun onErrorMessage(str: String?) {}

    /**
     * Maps page types 1 to 4 to a fixed display name; any other type, including the default 0,
     * yields an empty name.
     */
    private fun getPageName(): String? {
        val pt: Int = getPageType()
        when (pt) {
            1 -> {
                return "手机(短信)登录页面"
            }

            2 -> {
                return "密码登录页面"
            }

            3 -> {
                return "微信登录页面"
            }

            4 -> {
                return "已有账号(快速登录)页面"
            }
        }
        return ""
    }

    fun trackClick(str: String?) {
        EventTracker.reportClick(str, getPageName(), getReporter())
    }

    fun trackPageView() {
        EventTracker.reportPageView(getPageType(), getPageName(), getReporter())
    }
}
