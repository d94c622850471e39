/*
 * Drives the SMS login page. Setup styles the title bar and connects the input layout, which calls
 * back into this holder, for example through onSmsCodeRequested; closing and page switches go
 * through the page callback. onBind decides whether a back button is shown, fills in a mobile
 * number passed in the arguments once, and records a page view under page type 1.
 */
package com.obbedex.store.user.login

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.tracking.InstallStats
import com.obbedex.store.R
import com.obbedex.store.user.LoginPresenter
import com.obbedex.store.user.login.view.MuMuLoginInputLayout
import com.obbedex.store.user.login.view.TitleBarView
import databinding.LoginPageBinding2
import ext.setDebouncedClick
import model.LoginError

class LoginPageViewHolder(
    private val binding: LoginPageBinding2,
    loginHost: LoginPresenter?,
    arguments: Bundle?,
    listener: LoginPageCallback?
) : BaseLoginViewHolder(binding.root, loginHost, arguments, listener) {
    private val sdkTitleBarView: TitleBarView
        get() = binding.mumuSdkTitleBarView

    private val sdkLoginInputLayout: MuMuLoginInputLayout
        get() = binding.mumuSdkLoginInputLayout

    init {
        try {
            initView(binding.root)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    private fun initView(view: View?) {
        if (view == null) {
            return
        }
        // A tap anywhere on the root hides the keyboard when the focused view is a TextView.
        view.setDebouncedClick { v ->
            val currentFocus = v.findFocus()
            if (currentFocus is TextView) {
                ViewHelper.hideKeyboard(currentFocus)
            }
        }
        sdkTitleBarView.applyTitleStyle(
            R.string.mumu_sdk_login_with_mobile,
            R.drawable.mumu_sdk_bg_close
        )
        sdkTitleBarView.setCloseClickListener {
            pageListener?.onDismiss()
            trackClick("关闭按钮")
        }
        sdkLoginInputLayout.setLoginPageView(this)
        sdkLoginInputLayout.setSmsCodeType {
            logSmsTimeout()
        }
        sdkLoginInputLayout.setOtherLoginAction(R.string.mumu_sdk_other_login_method) {
            pageListener?.switchPage(2, 3)
            trackClick("其他登录方式")
        }
    }

    /**
     * Returns before reporting or tracking when there is no number or no presenter, so the click
     * is tracked only after a code request was sent.
     */
    override fun onSmsCodeRequested(str: String?) {
        if (str == null) {
            return
        }
        val loginHost = getLoginHost()
        if (loginHost == null) {
            return
        } else {
            InstallStats.reportEventWithVersion("login_sms_send_by_login")
            loginHost.requestCaptcha(str)
        }
        trackClick("获取验证码")
    }


    override fun onLoginStarted() {
        sdkLoginInputLayout.resetInput()
    }

    override fun onLoginFailed(loginError: LoginError?) {
        sdkLoginInputLayout.showLoginError(loginError?.getErrorMessage())

        InstallStats.reportEventWithVersion("login_fail_sms")
    }

    override fun onBind() {
        val accounts: List<*>? = pageListener?.getAccounts()
        // A back button that switches pages appears only when the callback returns at least one
        // account; a null or empty list removes it.
        if ((accounts?.size ?: 0 > 0)) {
            sdkTitleBarView.setBackClickListener {
                this.pageListener?.switchPage(2, 1)
            }
        } else {
            sdkTitleBarView.setBackClickListener(null)
        }
        // The number is removed from the arguments after filling, so later binds leave the field
        // as it is.
        getArguments()?.getString("extra_mobile")?.let {
            if (it.isNotEmpty()) {
                sdkLoginInputLayout.fillMobile(it)
                getArguments()?.remove("extra_mobile")
            }
        }
        sdkLoginInputLayout.bindLoginPageView(this)
        trackPageView()
    }


    override fun onErrorMessage(str: String?) {
        sdkLoginInputLayout.showErrorMessage(str)
    }

    override fun getPageType(): Int {
        return 1
    }

    fun resetTitleBar() {
        sdkTitleBarView.setBackClickListener(null)
    }

    companion object {
        /**
         * Called by the SMS code callback that initView sets on the input layout.
         */
        private fun logSmsTimeout() {
            InstallStats.reportEventWithVersion("login_timeout_by_sms")
        }
    }
}
