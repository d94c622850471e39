/*
 * Runs one login page that holds both an account-password form and a WeChat login panel, switching
 * between them with a horizontal slide. pageType records the current panel (0 none, 2 password, 3
 * WeChat) and is reported through getPageType. A page-view event is logged only when the panel
 * actually changes. The title-bar tabs drive the switching, and the second tab may first raise a
 * confirm dialog. WeChat results from outside go to the WeChat layout, and login errors are shown
 * on the form and reported to the install tracker according to the current panel.
 */
package com.obbedex.store.user.login

import android.os.Bundle
import android.view.View
import app.binding.WechatLoginBinding
import com.google.common.collect.ImmutableMap
import com.obbedex.store.R
import com.obbedex.store.data.WechatLoginResult
import com.obbedex.store.data.WechatQrcodeResult
import com.obbedex.store.user.LoginPresenter
import com.obbedex.store.user.login.view.MuMuLoginInputLayout
import com.obbedex.store.user.login.view.MuMuWechatLoginLayout
import com.obbedex.store.user.login.view.TitleBarView
import event.LoginError
import app.install.track.InstallTracker
import app.install.track.SensorTrackHelper
import util.setOnThrottledClickListener

/**
 * Construction calls initView at once. Any exception is printed and swallowed, so a failure leaves
 * the page only partly wired.
 */
class UserLoginPage(
    private val binding: WechatLoginBinding,
    presenter: LoginPresenter?,
    arguments: Bundle?,
    dialogConfig: DialogConfig?
) : BaseLoginPage(binding.root, presenter, arguments, dialogConfig) {

    // 0: nothing shown yet, 2: password page, 3: wechat page
    private var pageType = 0

    init {
        try {
            initView(binding.root)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Getters read from binding on each access, so the init block can reach these views even
     * though they are declared after it.
     */
    private val loginInputLayout: MuMuLoginInputLayout
        get() = binding.mumuSdkLoginInputLayout

    private val titleBarView: TitleBarView
        get() = binding.mumuSdkTitleBarView

    private val wechatLoginLayout: MuMuWechatLoginLayout
        get() = binding.mumuSdkWechatLayout

    /**
     * This is initialized after the init block runs, so initView must not depend on it.
     * loadArguments resets it.
     */
    private var isPasswordReacted: Boolean = false

    /**
     * 帐号密码登陆的框。
     */
    private fun showPasswordPage() {
        // The first display (pageType 0) just toggles visibility. Coming from the WeChat panel (3)
        // slides instead.
        if (pageType != 2) {
            if (pageType == 0) {
                ViewHelper.setVisibilitySafe(loginInputLayout, View.VISIBLE)
                ViewHelper.setVisibilitySafe(wechatLoginLayout, View.GONE)
            } else {
                // Slide the password page in from the left
                ViewHelper.setVisibilitySafe(loginInputLayout, View.VISIBLE)
                val width = itemView.width

                // When the root has not been laid out yet (width 0), the slide is skipped
                // entirely.
                if (width > 0) {
                    // For width 720, the form starts at -720 and moves by +720 to 0. The WeChat
                    // panel moves from 0 to 720, then resetWechatLayout hides it and puts it back
                    // at 0.
                    loginInputLayout.translationX = -width.toFloat()
                    loginInputLayout.animate().translationXBy(width.toFloat()).start()
                    wechatLoginLayout.animate().translationXBy(width.toFloat())
                        .withEndAction { resetWechatLayout() }.start()
                }
            }
            pageType = 2
            SensorTrackHelper.trackLoginPageView(
                2,
                "密码登录页面",
                logEntryProvider
            )
        } else {
            // Re-selecting the current panel snaps away any offset left by a slide that has not
            // finished.
            if (loginInputLayout.translationX != 0f) {
                loginInputLayout.translationX = 0f
            }
            ViewHelper.setVisibilitySafe(loginInputLayout, View.VISIBLE)
            ViewHelper.setVisibilitySafe(wechatLoginLayout, View.GONE)
        }
        // The form is rebound on every call, including repeated selections.
        loginInputLayout.bindLoginPage(this)
    }

    private fun resetWechatLayout() {
        ViewHelper.setVisibilitySafe(wechatLoginLayout, View.GONE)
        wechatLoginLayout.translationX = 0f
    }

    /**
     * 微信登陆的处理的界面。
     */
    private fun showWechatPage(isBackAction: Boolean) {
        // Unlike the password page, pageType 0 gets no special case here, so a first WeChat
        // display slides in whenever width is known.
        if (pageType != 3) {
            pageType = 3
            SensorTrackHelper.trackLoginPageView(3, "微信登录页面", logEntryProvider)
            ViewHelper.setVisibilitySafe(wechatLoginLayout, View.VISIBLE)

            // Slide the wechat page in from the right
            val width = itemView.width
            if (width > 0) {
                ViewHelper.setVisibilitySafe(wechatLoginLayout, View.VISIBLE)
                wechatLoginLayout.translationX = width.toFloat()
                wechatLoginLayout.animate().translationXBy(-width.toFloat()).start()
                // The form slides out to -width, and resetPasswordLayout then hides it and
                // restores translation 0.
                loginInputLayout.animate().translationXBy(-width.toFloat())
                    .withEndAction { resetPasswordLayout() }.start()
            }
        } else {
            if (wechatLoginLayout.translationX != 0f) {
                wechatLoginLayout.translationX = 0f
            }
            ViewHelper.setVisibilitySafe(loginInputLayout, View.GONE)
            ViewHelper.setVisibilitySafe(wechatLoginLayout, View.VISIBLE)
        }

        // isBackAction is passed through unchanged. It is true only when reached through the
        // confirm dialog's callback.
        wechatLoginLayout.activate(this, isBackAction)
    }

    private fun resetPasswordLayout() {
        ViewHelper.setVisibilitySafe(loginInputLayout, View.GONE)
        loginInputLayout.translationX = 0f
    }

    /**
     * This returns false when the confirm dialog is shown, and true when switching right away. If
     * the dialog's callback runs, it deselects the first title and then shows the WeChat panel.
     */
    private fun handleBackPress(): Boolean {
        val dialogConfig = dialogConfig
        return if (dialogConfig != null && !dialogConfig.isProtocolChecked()) {
            ConfirmDialog.showConfirmDialog(binding.root.context, dialogConfig) {
                titleBarView.setSelectedTitle(false)
                showWechatPage(true)
            }
            false
        } else {
            showWechatPage(false)
            true
        }
    }

    fun handleWechatLogin(result: WechatLoginResult?) {
        wechatLoginLayout.handleLoginResult(result)
    }

    fun handleWechatQrcode(result: WechatQrcodeResult?) {
        wechatLoginLayout.handleQrcodeResult(result)
    }

    /**
     * A null root is ignored, which leaves every listener unset.
     */
    fun initView(rootView: View?) {
        if (rootView == null) return

        // Empty click handler on the page root
        rootView.setOnThrottledClickListener { }

        titleBarView.setTitles(
            R.string.up_down,
            R.drawable.icon_dialog_account_down_div,
            R.string.down_up,
            R.drawable.icon_dialog_account_up_div
        )
        titleBarView.setCloseClickListener {
            dialogConfig?.onDismiss()
        }
        titleBarView.setBackClickListener {
            dialogConfig?.jumpPage(3, 2)
        }
        titleBarView.setTitleClickListeners(
            {
                showPasswordPage()
                true
            },
            { handleBackPress() }
        )

        loginInputLayout.setLoginPageView(this)
        // Failures from resetPassword are printed and swallowed, so the input layout never sees
        // them.
        loginInputLayout.setPswCodeType { value: String? ->
            try {
                dialogConfig?.resetPassword(value)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        wechatLoginLayout.setLoginPageView(this)
    }

    override fun getPageType(): Int {
        return pageType
    }

    override fun onPageVisible(visible: Boolean) {
        // The click event is tracked only on the first visible call after each loadArguments.
        if (visible && !isPasswordReacted) {
            trackClick("输入密码输入框")
            isPasswordReacted = true
        }
        super.onPageVisible(visible)
    }

    override fun onPageShown() {
        super.onPageShown()
        loginInputLayout.disableImeAction()
        wechatLoginLayout.deactivate()
    }

    override fun showLoginError(error: LoginError?) {
        // Error text appears on the form only while the first title is selected. Reporting depends
        // on pageType instead.
        if (titleBarView.firstTitleSelected) {
            loginInputLayout.showLoginError(error?.message)
        }
        if (pageType == 3) {
            InstallTracker.trackEventWithAppVersion("login_wechat_fail")
        } else {
            if (error != null) {
                // For an error with code 401, the map carries "code" → "401" plus its message.
                InstallTracker.sendEventWithAppVersion(
                    "login_fail_without_wechat",
                    ImmutableMap.of("code", "" + error.code, "msg", error.message)
                )
            } else {
                InstallTracker.trackEventWithAppVersion("login_fail_without_wechat")
            }
        }
    }

    override fun loadArguments() {
        isPasswordReacted = false
        val extraParams = bundle
        // getInt yields 0 for a missing key, so 0 counts as no user id. Removing the key keeps a
        // later loadArguments from preloading it again.
        val userId = extraParams?.getInt("extra_user_id")
        if (userId != null && userId != 0) {
            loginInputLayout.setPreloadContent(userId.toString())
            bundle?.remove("extra_user_id") // 获取完毕后从 bundle 中移除
        }
        val type = bundle?.getInt("param_from")
        // The first title is hidden only when param_from is 4 or 5. A null bundle leaves it
        // visible.
        titleBarView.setFirstTitleVisible(type != 4 && type != 5)
    }

    companion object {
    }


}
