/*
 * Hosts the mobile-binding step that follows a WeChat login: the user enters a phone number and
 * code, or retries the WeChat login with a stored ticket. initView runs once from the constructor.
 * onPageShown records an event and binds the input layout to this page. onWechatBindResult
 * receives the outcome, stops loading, and either moves the dialog on or records failure events.
 */
package com.obbedex.store.user.login

import app.install.track.InstallTracker
import android.os.Bundle
import android.view.View
import com.obbedex.store.R
import com.obbedex.store.data.UserProfile
import com.obbedex.store.user.LoginPresenter
import com.obbedex.store.user.login.view.MuMuLoginInputLayout
import com.obbedex.store.user.login.view.TitleBarView
import app.binding.LoginActivityBinding
import event.LoginError
import util.setOnThrottledClickListener

class WechatBindPage(
    private val binding: LoginActivityBinding,
    presenter: LoginPresenter?,
    bundle: Bundle?,
    dialog: DialogConfig?
) : BaseLoginPage(binding.root, presenter, bundle, dialog) {
    private val titleBarView: TitleBarView
        get() = this.binding.loginTopbar

    private val loginInputLayout: MuMuLoginInputLayout
        get() = this.binding.loginContainer

    private fun initView(view: View?) {
        if (view == null) {
            return
        }
        // Consume clicks on the page root
        view.setOnThrottledClickListener { }
        titleBarView.setTitles(R.string.find_password_title, R.drawable.login_title_key)
        titleBarView.setCloseClickListener {
            val dialog = dialogConfig
            dialog?.onDismiss()
        }
        titleBarView.setBackClickListener {
            val dialog = dialogConfig
            dialog?.jumpPage(4, 3)
        }
        loginInputLayout.setLoginOption(R.string.wechat_retry_login) {
            retryWechatLogin()
        }
        loginInputLayout.setLoginPageView(this)
        loginInputLayout.setWechatBindPhoneCodeType(null)
    }

    /**
     * Needs both the ticket string in the bundle and a presenter. If either is missing, the retry
     * does nothing.
     */
    private fun retryWechatLogin() {
        val ticket = bundle?.getString("param_wechat_sms_ticket") ?: return
        val loginPresenter = presenter ?: return
        loginPresenter.loginWechat(ticket, false, logEntryProvider)
    }

    /**
     * Unlike the SMS login page, this page records no tracking event when it requests a code.
     */
    override fun sendSmsCode(mobile: String?) {
        if (mobile == null) return
        val loginPresenter = presenter ?: return
        loginPresenter.requestCaptcha(mobile)
    }

    override fun showLoading() {
        this.loginInputLayout.disableImeAction()
    }

    override fun showLoginError(error: LoginError?) {
        loginInputLayout.showLoginError(if (error != null) error.message else null)
    }

    fun onWechatBindResult(userProfile: UserProfile?) {
        // Loading is cleared first, so it stops on success and on failure alike.
        loginInputLayout.setLoading(false)
        val dialog = dialogConfig
        // Success needs both a profile and a dialog. A profile with a null dialog falls through
        // and is recorded as a bind failure.
        if (userProfile != null && dialog != null) {
            InstallTracker.trackEventWithAppVersion("login_wechat_bind_success")
            InstallTracker.trackEventWithAppVersion("login_wechat_success")
            dialog.jumpPage(4, 5)
            return
        }
        InstallTracker.trackEventWithAppVersion("login_wechat_bind_fail")
        InstallTracker.trackEventWithAppVersion("login_wechat_fail")
        InstallTracker.trackEventWithAppVersion("login_fail")
    }

    override fun onPageShown() {
        InstallTracker.trackEventWithAppVersion("login_wechat_to_bind_mobile")
        loginInputLayout.bindLoginPage(this)
    }

    init {
        try {
            initView(this.binding.root)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showCaptcha(message: String?) {
        this.loginInputLayout.showCaptchaError(message)
    }
}
