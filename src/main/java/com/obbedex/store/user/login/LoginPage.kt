/*
 * Hosts the SMS login form of the login dialog: it wires the title bar and the input layout, and
 * it turns the layout's callbacks into presenter calls and tracking events. initView runs once
 * from the constructor. onPageShown runs on each showing and resets the back button, fills in a
 * mobile number passed in the bundle, and binds the input layout to this page again. Errors and
 * captcha messages from the presenter are passed on to the input layout.
 */
package com.obbedex.store.user.login

import app.install.track.InstallTracker
import android.os.Bundle
import android.view.View
import com.obbedex.store.R
import com.obbedex.store.user.LoginPresenter
import com.obbedex.store.user.login.view.MuMuLoginInputLayout
import com.obbedex.store.user.login.view.TitleBarView
import app.binding.LoginInputBinding
import event.LoginError
import util.setOnThrottledClickListener

class LoginPage(
    private val binding: LoginInputBinding,
    presenter: LoginPresenter?,
    bundle: Bundle?,
    dialog: DialogConfig?
) : BaseLoginPage(binding.root, presenter, bundle, dialog) {
    private val titleBarView: TitleBarView
        get() = binding.mumuSdkTitleBarView

    /**
     * Removes the back handler that onPageShown may have set. A later onPageShown sets it again if
     * records exist.
     */
    fun clearTitleBarAction() {
        this.titleBarView.setBackClickListener(null)
    }

    override fun getPageType(): Int {
        return 1
    }

    override fun onPageShown() {
        val dialog = dialogConfig
        // The back button is given a handler only when the dialog has at least one record. A null
        // dialog or a null list counts as zero.
        if ((dialog?.getRecords()?.size ?: 0) > 0) {
            this.titleBarView.setBackClickListener {
                dialogConfig?.jumpPage(2, 1)
            }
        } else {
            this.titleBarView.setBackClickListener(null)
        }
        // A mobile number handed over by another page is filled in once
        val mobile = bundle?.getString("extra_mobile")
        if (!mobile.isNullOrEmpty()) {
            this.loginInputLayout.setPreloadContent(mobile)
            // Removing the extra stops later showings from overwriting what the user has typed
            // with the same number.
            bundle?.remove("extra_mobile")
        }
        this.loginInputLayout.bindLoginPage(this)
        trackPageView()
    }

    private val loginInputLayout: MuMuLoginInputLayout
        get() = this.binding.mumuSdkLoginInputLayout

    private fun initView(view: View?) {
        if (view == null) {
            return
        }
        // Consume clicks on the page root
        view.setOnThrottledClickListener { }
        titleBarView.setTitles(R.string.title_sms, R.drawable.login_title_sms)
        titleBarView.setCloseClickListener {
            val dialog = dialogConfig
            dialog?.onDismiss()
            trackClick("关闭按钮")
        }
        loginInputLayout.setLoginPageView(this)
        loginInputLayout.setSmsCodeType { InstallTracker.trackEventWithAppVersion("login_timeout_by_sms") }
        loginInputLayout.setLoginOption(R.string.login_default) {
            val dialog = dialogConfig
            dialog?.jumpPage(2, 3)
            trackClick("其他登录方式")
        }
    }

    /**
     * When the mobile number or the presenter is null, nothing is requested or tracked. Otherwise
     * the send event is recorded before the captcha request.
     */
    override fun sendSmsCode(mobile: String?) {
        if (mobile == null) return
        val loginPresenter = presenter
        if (loginPresenter == null) return
        InstallTracker.trackEventWithAppVersion("login_sms_send_by_login")
        loginPresenter.requestCaptcha(mobile)
        trackClick("获取验证码")
    }

    /**
     * Loading here only disables the keyboard action. No progress state is set.
     */
    override fun showLoading() {
        this.loginInputLayout.disableImeAction()
    }

    override fun showLoginError(error: LoginError?) {
        loginInputLayout.showLoginError(if (error != null) error.message else null)
        InstallTracker.trackEventWithAppVersion("login_fail_sms")
    }

    override fun showCaptcha(message: String?) {
        this.loginInputLayout.showCaptchaError(message)
    }

    companion object {}

    init {
        try {
            initView(this.binding.root)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
