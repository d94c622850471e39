package com.obbedex.store.user.login

import app.install.track.InstallTracker
import android.os.Bundle
import android.view.View
import com.obbedex.store.R
import com.obbedex.store.user.LoginPresenter
import com.obbedex.store.user.login.view.MuMuLoginInputLayout
import com.obbedex.store.user.login.view.TitleBarView
import app.binding.LoginInputBinding
import model.LoginError
import utils.ClickUtils

/**
 * Page that wires a login input layout and title bar to the presenter and dialog, and reports
 * tracking events for sending a code and for failures.
 */
class LoginPage(
    private val binding: LoginInputBinding,
    presenter: LoginPresenter?,
    bundle: Bundle?,
    dialog: DialogConfig?
) : BaseLoginPage(binding.root, presenter, bundle, dialog) {
    private val titleBarView: TitleBarView
        get() = binding.mumuSdkTitleBarView

    fun clearTitleBarAction() {
        this.titleBarView.setOnBackClickListener(null)
    }

    override val loginType: Int
        get() = 1

    /**
     * Runs on every show, so the back action is recomputed each time from the dialog's page
     * history.
     */
    override fun onPageShown() {
        val dialog = dialogConfig
        // A null dialog or null history counts as empty, which clears the back listener.
        if ((dialog?.pageHistory?.size ?: 0) > 0) {
            this.titleBarView.setOnBackClickListener {
                val dialog2 = dialogConfig
                dialog2?.switchPage(2, 1)
            }
        } else {
            this.titleBarView.setOnBackClickListener(null)
        }
        // A mobile number handed over by another page is filled in once
        val mobile = bundle?.getString("extra_mobile")
        // An empty string counts as absent and leaves the input as it is.
        if (!mobile.isNullOrEmpty()) {
            this.loginInputLayout.setMobile(mobile)
            bundle?.remove("extra_mobile")
        }
        // Bound after the mobile is set, so the layout sees the filled-in number when it attaches.
        this.loginInputLayout.bindLoginPage(this)
        loginLog()
    }

    private val loginInputLayout: MuMuLoginInputLayout
        get() = this.binding.mumuSdkLoginInputLayout

    private fun initView(view: View?) {
        if (view == null) {
            return
        }
        // Consume clicks on the page root
        ClickUtils.setOnDebounceClickListener(view) { }
        titleBarView.setTitle(R.string.title_sms, R.drawable.login_title_sms)
        titleBarView.setOnCloseClickListener {
            val dialog = dialogConfig
            dialog?.onDismiss()
            loginCloseLog("关闭按钮")
        }
        loginInputLayout.setLoginPageView(this)
        loginInputLayout.setSmsCodeType { InstallTracker.track("login_timeout_by_sms") }
        loginInputLayout.setLoginOption(R.string.login_default) {
            val dialog = dialogConfig
            dialog?.switchPage(2, 3)
            loginCloseLog("其他登录方式")
        }
    }

    override fun sendSmsCode(mobile: String?) {
        // A null mobile or a missing presenter returns without tracking, so the send event only
        // fires for real requests.
        if (mobile == null) return
        val loginPresenter = presenter
        if (loginPresenter == null) return
        InstallTracker.track("login_sms_send_by_login")
        loginPresenter.sendSmsCode(mobile)
        loginCloseLog("获取验证码")
    }

    override fun showLoading() {
        this.loginInputLayout.disableImeAction()
    }

    override fun showLoginError(error: LoginError?) {
        // A null error passes a null message through to the layout.
        loginInputLayout.showLoginError(if (error != null) error.message else null)
        InstallTracker.track("login_fail_sms")
    }

    override fun showError(message: String?) {
        this.loginInputLayout.showCaptchaError(message)
    }

    companion object {}

    /**
     * Construction never throws: any failure while wiring views is only printed.
     */
    init {
        try {
            initView(this.binding.root)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
