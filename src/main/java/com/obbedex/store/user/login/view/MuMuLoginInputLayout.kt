/*
 * Builds a login form whose layout comes from a binding, whose children are sized through UiScale,
 * and which switches between password, SMS-code and bind-phone modes by setting loginCodeType.
 * Text watchers on both inputs clear any error tip and enable the confirm button only when both
 * fields hold text. A confirm click dispatches on loginCodeType to a submit method that validates
 * the input, may route through a privacy dialog, shows loading and hands off to the page's
 * presenter. Every presenter call goes through loginPageView, so without bindLoginPage or
 * setLoginPageView a submit shows loading but reaches no presenter. Results come back through
 * showLoginError, showCaptchaError and setLoading.
 */
package com.obbedex.store.user.login.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.LoginFormBinding
import util.setOnThrottledClickListener
import com.obbedex.store.R
import com.obbedex.store.user.login.BaseLoginPage
import com.obbedex.store.user.login.ConfirmDialog
import com.obbedex.store.user.login.UiScale
import com.obbedex.store.user.login.CaptchaTimer
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.SimpleTextWatcher
import com.obbedex.store.view.ToastUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import app.install.track.InstallTracker

class MuMuLoginInputLayout(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {

    private fun getAccountEditText(): EditText? {
        return getAccountLayout()?.findViewById(R.id.account_edit)
    }

    private fun getPasswordEditText(): EditText? {
        // Both inputs use the account_edit id, so each lookup is scoped to its own layout to tell
        // the two fields apart.
        return getPasswordLayout()?.findViewById(R.id.account_edit)
    }

    private fun getAccountLayout(): MuMuEditTextLayout? {
        return binding?.accountInput
    }

    private fun getPasswordLayout(): MuMuEditTextLayout? {
        return binding?.passwordInput
    }

    private fun getConfirmBtn(): MuMuLoadingButton? {
        return inputButtonLayout?.findViewById(R.id.mumu_loading_button)
    }

    private fun getErrorTip(): TextView? {
        return binding?.titleText
    }

    private fun getForgetPsw(): TextView? {
        return binding?.subtitleText
    }

    private fun getSmsBtn(): MuMuCaptchaButton? {
        // The code button sits inside the password layout, because that field holds the code in
        // the SMS and bind-phone modes.
        return getPasswordLayout()?.findViewById(R.id.send_code_action)
    }

    private fun getLoginOption(): MuMuSdkLoginOptionTv? {
        return binding?.loginOption
    }

    /**
     * Picks the submit path, the error-length threshold and the forgot-password behaviour; the
     * mode setters assign one of three literal values, and SMS mode applies until one of them
     * runs.
     */
    private var loginCodeType: String = "login_code_type_sms"
    private var loginPageView: BaseLoginPage? = null
    /**
     * Gates Enter and Done handling in handleImeKey and dispatchKeyEvent; bindLoginPage sets it
     * true and disableImeAction sets it false.
     */
    private var imeActionEnabled = false
    /**
     * Stays null if inflation fails or the context is null, and then every getter returns null so
     * later calls do nothing.
     */
    private var binding: LoginFormBinding? = null

    // 登录失败次数：密码登录失败两次及以上才显示"忘记密码？"
    private var failCount = 0

    /**
     * Failures while building the views are printed and swallowed, so the view can still be
     * constructed with no content.
     */
    init {
        try {
            initViews(getContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns design pixel values into device pixels through UiScale.scaleInt. A top margin is
     * applied only when the child's params are ConstraintLayout params; otherwise the size still
     * applies and the margin is skipped. Views that don't go through applyLayoutSize keep their
     * own size and only get a margin, a minimum height and a scaled text size.
     */
    private fun applyMargins() {
        val scaled4 = UiScale.scaleInt(4)
        val scaled11 = UiScale.scaleInt(11)
        val scaled16 = UiScale.scaleInt(16)
        val scaled20 = UiScale.scaleInt(20)
        val scaled22 = UiScale.scaleInt(22)
        val scaled24 = UiScale.scaleInt(24)
        val scaled34 = UiScale.scaleInt(34)
        val scaled36 = UiScale.scaleInt(36)
        val scaled37 = UiScale.scaleInt(37)
        val scaled46 = UiScale.scaleInt(46)
        // One shared width for the inputs, the protocol box and the button keeps their edges
        // aligned.
        val formWidth = UiScale.scaleInt(340)

        var params: ViewGroup.LayoutParams?

        // 账号输入框：340 × 36，上边距46
        getAccountLayout()?.let { view ->
            params = applyLayoutSize(view, formWidth, scaled36)
            params.let { p ->
                if (p is ConstraintLayout.LayoutParams) {
                    p.topMargin = scaled46
                    view.layoutParams = p
                }
            }
        }
        // 密码输入框：340 × 36，上边距20
        getPasswordLayout()?.let { view ->
            params = applyLayoutSize(view, formWidth, scaled36)
            params.let { p ->
                if (p is ConstraintLayout.LayoutParams) {
                    p.topMargin = scaled20
                    view.layoutParams = p
                }
            }
        }
        // 错误提示：上边距4，最小高22
        getErrorTip()?.let { view ->
            params = view.layoutParams
            params.let { p ->
                if (p is ConstraintLayout.LayoutParams) {
                    p.topMargin = scaled4
                    view.layoutParams = p
                }
            }
            view.minHeight = scaled22
            UiScale.setScaledTextSize(
                view,
                14
            )
        }
        // "忘记密码？"按钮：上边距4，最小高24
        getForgetPsw()?.let { view ->
            params = view.layoutParams
            params.let { p ->
                if (p is ConstraintLayout.LayoutParams) {
                    p.topMargin = scaled4
                    view.layoutParams = p
                }
            }
            view.minHeight = scaled24
            UiScale.setScaledTextSize(
                view,
                16
            )
        }
        // 协议复选框：340 × 34，上边距37
        loginProtocolView?.let { view ->
            params = applyLayoutSize(view, formWidth, scaled34)
            params.let { p ->
                if (p is ConstraintLayout.LayoutParams) {
                    p.topMargin = scaled37
                    view.layoutParams = p
                }
            }
        }
        // 登录按钮：340 × 36，上边距11
        inputButtonLayout?.let { view ->
            params = applyLayoutSize(view, formWidth, scaled36)
            params.let { p ->
                if (p is ConstraintLayout.LayoutParams) {
                    p.topMargin = scaled11
                    view.layoutParams = p
                }
            }
        }
        // 次要登录方式链接：上边距16，最小高24
        getLoginOption()?.let { view ->
            params = view.layoutParams
            params.let { p ->
                if (p is ConstraintLayout.LayoutParams) {
                    p.topMargin = scaled16
                    view.layoutParams = p
                }
            }
            view.minHeight = scaled24
            UiScale.setScaledTextSize(
                view,
                16
            )
        }
    }

    /**
     * Changes the existing params in place and reassigns them so the view lays out again. If the
     * view has no params yet, nothing changes and null comes back, so the caller's margin step is
     * skipped as well.
     */
    private fun applyLayoutSize(
        view: View,
        widthPx: Int,
        heightPx: Int
    ): ViewGroup.LayoutParams? {
        view.layoutParams?.let { params ->
            params.width = widthPx
            params.height = heightPx
            view.layoutParams = params
        }
        return view.layoutParams
    }

    /**
     * The binding attaches its root to this layout, and applyMargins must run after inflation
     * because every getter reads binding.
     */
    private fun initViews(mContext: Context?) {
        if (mContext == null) {
            return
        }
        binding = LoginFormBinding.inflate(
            LayoutInflater.from(mContext),
            this,
            true
        )
        applyMargins()
        // 输入框文字变化监听
        getAccountEditText()?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each keystroke refreshes the field's own status and then recomputes whether the
                // button is enabled, which also clears a visible error.
                getAccountLayout()?.checkTextStatus()
                updateConfirmState()
            }
        })
        getPasswordEditText()?.let { view ->
            view.imeOptions = EditorInfo.IME_ACTION_DONE
            view.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    refreshCaptchaState()
                    getPasswordLayout()?.checkTextStatus()
                    updateConfirmState()
                }
            })
        }
        // "忘记密码？"按钮
        getForgetPsw()?.setOnThrottledClickListener {
            // Passes the current account text to the callback, which stays null until
            // setPswCodeType, so earlier clicks do nothing.
            onForgetPswClick?.invoke(getAccountEditText()?.text?.toString())
        }
        // 验证码按钮关联手机号输入框
        getSmsBtn()?.bindInput(getAccountEditText())
        // 主登录按钮
        getConfirmBtn()?.let { view ->
            view.setText(R.string.mumu_sdk_login_confirm)
            view.setOnThrottledClickListener {
                InstallTracker.trackEventWithAppVersion(
                    "login_button_click"
                )
                // The click is tracked before the dispatch; a code type outside these three values
                // tracks the click and submits nothing.
                when (loginCodeType) {
                    "login_code_type_psw" -> submitPswFromButton()
                    "login_code_type_sms" -> submitSmsFromButton()
                    "login_code_type_wechat_bind_phone" -> submitWechatBindPhone()
                }
            }
        }
    }

    private var onForgetPswClick: ((String?) -> Unit)? = null

    /**
     * Read from binding on every access, so it is null whenever binding is.
     */
    private val inputButtonLayout
        get() = binding?.loadingButton

    private fun getStringRes(resId: Int): String? {
        return binding?.root?.resources?.getString(resId)
    }

    private fun getLoginProtocolView(): ProtocolCheckBoxView? {
        return loginProtocolView
    }

    /**
     * The property's default getter would have the same JVM signature as getLoginProtocolView(),
     * so it gets a different JVM name.
     */
    @get:JvmName("loginProtocolCheckBox") private val loginProtocolView
        get() = binding?.protocolCheckBox

    private fun getVerifyLoginProtocolView(): CheckBox? {
        return getLoginProtocolView()?.findViewById(R.id.protocol_check_box)
    }

    // 勾选协议时同步状态并上报点击
    private fun protocolCheckedChange(loginPageView: BaseLoginPage) {
        // Registering a listener replaces any earlier one, so after repeated setLoginPageView
        // calls only the latest page receives changes.
        val cb = getVerifyLoginProtocolView() ?: return
        cb.setOnCheckedChangeListener { buttonView, checked ->
            loginPageView.dialogConfig?.setProtocolChecked(checked)
            if (checked) {
                loginPageView.trackClick("勾选隐私协议")
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }
    }

    // 勾选协议复选框
    private fun checkProtocolBox() {
        // When the state actually changes, setting it fires the listener from
        // protocolCheckedChange, so the page config is updated too.
        getVerifyLoginProtocolView()?.let { it.isChecked = true }
    }

    private fun isProtocolChecked(): Boolean {
        return getVerifyLoginProtocolView()?.isChecked == true
    }

    // 两个输入框都有内容时登录按钮才可点击
    private fun updateConfirmState() {
        // Any edit hides an error shown earlier.
        clearErrorTip()
        getConfirmBtn()?.let { view ->
            val accountText = getAccountEditText()?.text
            val hasAccount = !TextUtils.isEmpty(accountText)
            val passwordText = getPasswordEditText()?.text
            val hasPassword = !TextUtils.isEmpty(passwordText)
            // For example, account "abc" with an empty password leaves the button disabled; it is
            // enabled only once both have text.
            view.isEnabled = hasAccount && hasPassword
        }
    }

    // 只管密码框状态（验证码场景）
    private fun refreshCaptchaState() {
        // This runs in every mode, so the config hears about any text in the second field, whether
        // code or password.
        val hasPassword = !TextUtils.isEmpty(getPasswordEditText()?.text)
        loginPageView?.dialogConfig?.setSmsInputted(hasPassword)
    }

    /**
     * Resets per-page state: the IME gate, the failure count, the password text, loading and the
     * error tip. setLoginPageView has to run before applyCodeTypeState, which reads the page's
     * config. The focus request is posted so that it runs on the view's message queue rather than
     * during this call.
     */
    fun bindLoginPage(baseLoginPageView: BaseLoginPage) {
        imeActionEnabled = true
        failCount = 0
        setLoginPageView(baseLoginPageView)
        getAccountEditText()?.let { view ->
            view.post { getAccountEditText()?.requestFocus() }
        }
        // Clearing the text fires the password watcher, which disables the confirm button.
        getPasswordEditText()?.setText(null)
        getPasswordEditText()?.setOnEditorActionListener { _, actionId, event ->
            handleImeKey(actionId, event)
        }
        setLoading(false)
        getAccountLayout()?.checkTextStatus()
        getPasswordLayout()?.setupPwdStatus(false)
        getPasswordLayout()?.checkTextStatus()
        updateConfirmState()
        showCaptchaError(null)
        applyCodeTypeState()
    }

    fun disableImeAction() {
        imeActionEnabled = false
        // Removing the listener stops keyboard Done from submitting, and the flag also stops
        // dispatchKeyEvent from sending codes or clicking.
        getPasswordEditText()?.setOnEditorActionListener(null)
    }

    fun setLoginOption(optionTipRes: Int, onOptionClick: (() -> Unit)?) {
        // -1 means "keep the current text". For example, (-1, click) shows the link with its
        // existing text, and (-1, null) hides it.
        val show = optionTipRes != -1 || onOptionClick != null
        ViewHelper.setVisibilitySafe(getLoginOption(), if (show) View.VISIBLE else View.GONE)
        if (optionTipRes != -1) {
            getLoginOption()?.setText(optionTipRes)
        }
        getLoginOption()?.setOnClick(onOptionClick)
    }

    /**
     * A null or empty value leaves whatever the field already holds.
     */
    fun setPreloadContent(preloadContent: String?) {
        val accountView = getAccountEditText() ?: return
        if (!preloadContent.isNullOrEmpty()) {
            accountView.setText(preloadContent)
        }
    }

    fun showCaptchaError(captchaMsg: String?) {
        // The code button is reset on every call, even when the message is null and only clearing
        // takes place.
        getSmsBtn()?.reset()
        if (captchaMsg.isNullOrEmpty()) {
            clearErrorTip()
        } else {
            ViewHelper.setVisibilitySafe(getErrorTip(), View.VISIBLE)
            getErrorTip()?.text = captchaMsg
            getPasswordEditText()?.setBackgroundResource(R.drawable.mumu_v2_error_input)
        }
    }

    /**
     * Returns true only when it clicked the confirm button. Done from the soft keyboard and Enter
     * or numpad Enter from a hardware key all count, and a button that is already loading is not
     * clicked again, which stops a second submit.
     */
    private fun handleImeKey(actionId: Int, event: KeyEvent?): Boolean {
        val confirmBtn = getConfirmBtn() ?: return super.dispatchKeyEvent(event)
        if (!imeActionEnabled) {
            return false
        }
        try {
            val isDoneAction = actionId == EditorInfo.IME_ACTION_DONE
            val isEnterAction = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
            val isNumpadEnter = event != null && event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
            return if ((isDoneAction || isEnterAction || isNumpadEnter)
                && !confirmBtn.isLoading()) {
                confirmBtn.performClick()
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Steps in only for Enter, numpad Enter and Tab; other keys and a missing field go straight to
     * the default dispatch. Key down in the account field asks for a code when the code button is
     * enabled. Key up clicks confirm only when neither input has focus.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        event ?: return super.dispatchKeyEvent(event)
        val accountView = getAccountEditText()
        if (accountView == null) {
            return super.dispatchKeyEvent(event)
        }
        val passwordView = getPasswordEditText()
        if (passwordView == null) {
            return super.dispatchKeyEvent(event)
        }
        val confirmBtn = getConfirmBtn() ?: return super.dispatchKeyEvent(event)
        val isDown = event.action == KeyEvent.ACTION_DOWN
        val keyCode = event.keyCode
        return if (keyCode != KeyEvent.KEYCODE_ENTER
            && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER
            && keyCode != KeyEvent.KEYCODE_TAB
        ) {
            super.dispatchKeyEvent(event)
        } else {
            if (isDown) {
                // For example, pressing Enter while typing the phone number requests a code rather
                // than submitting.
                if (imeActionEnabled && accountView.isFocused && !passwordView.isFocused) {
                    if (getSmsBtn()?.isEnabled == true) {
                        getSmsBtn()?.requestCaptcha()
                    }
                }
            }
            if (event.action == KeyEvent.ACTION_UP) {
                // While either input has focus, key up is left to default dispatch, so Enter
                // clicks confirm here only when focus is elsewhere.
                if (!imeActionEnabled || accountView.isFocused || passwordView.isFocused) {
                    return super.dispatchKeyEvent(event)
                }
                if (!confirmBtn.isEnabled) {
                    return super.dispatchKeyEvent(event)
                }
                try {
                    val isEnterAction = keyCode == KeyEvent.KEYCODE_ENTER
                    val isNumpadEnter = keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                    if ((isEnterAction || isNumpadEnter)
                        && !confirmBtn.isLoading()
                        && confirmBtn.isEnabled) {
                        confirmBtn.performClick()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The event still goes to the default dispatch after any click.
            super.dispatchKeyEvent(event)
        }
    }

    // 清除错误提示及输入框的错误背景
    private fun clearErrorTip() {
        val errorTip = getErrorTip() ?: return
        // Backgrounds are reset only together with hiding a visible tip, so typing with no tip
        // shown leaves them as they are.
        if (errorTip.getVisibility() != View.VISIBLE) {
            return
        }
        ViewHelper.setVisibilitySafe(errorTip, View.GONE)
        errorTip.setText(null)
        getAccountEditText()?.setBackgroundResource(R.drawable.mumu_v2_input_bg)
        getPasswordEditText()?.setBackgroundResource(R.drawable.mumu_v2_input_bg)
    }

    // 仅短信和密码登录方式需要
    private fun applyCodeTypeState() {
        // Bind-phone mode gets no setInfo or setupArrow call.
        when (loginCodeType) {
            "login_code_type_sms",
            "login_code_type_psw" -> {
                getAccountLayout()?.setInfo(loginPageView?.dialogConfig, loginCodeType)
                getAccountLayout()?.setupArrow(false)
            }
        }
    }

    fun prepareForInput() {
        // Stores the typed account with the page, then moves focus to the password on a posted
        // task; checking the protocol box also updates the page config through its listener.
        loginPageView?.rememberAccount(getAccountEditText()?.text?.toString())
        getPasswordEditText()?.post {
            try {
                getPasswordEditText()?.requestFocus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        checkProtocolBox()
    }

    fun setLoading(isLoading: Boolean) {
        // Failures from the button are printed and swallowed, so a caller's flow goes on.
        try {
            if (isLoading) {
                getConfirmBtn()?.showLoading()
            } else {
                getConfirmBtn()?.hideLoading()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setLoginPageView(loginPageView: BaseLoginPage) {
        this.loginPageView = loginPageView
        // The box is seeded from the config before this page's listener is attached, so the
        // initial sync does not report a click for this page.
        val protocolCheckBox = getVerifyLoginProtocolView()
        protocolCheckBox?.setChecked(loginPageView.dialogConfig?.isProtocolChecked() ?: false)
        protocolCheckedChange(loginPageView)
    }

    fun setPswCodeType(onForgetPswClick: (String?) -> Unit) {
        // Clearing both fields fires the watchers, which leaves the confirm button disabled until
        // the user types again.
        loginCodeType = "login_code_type_psw"
        getAccountLayout()?.showIDEditTextType()
        getAccountLayout()?.setLoginCodeType(loginCodeType)
        getPasswordLayout()?.showPwdEditTextType()
        getAccountEditText()?.setHint(R.string.mumu_v2_login_placehold_account)
        getPasswordEditText()?.setHint(R.string.mumu_v2_login_placehold_password)
        getAccountEditText()?.setText(null)
        getPasswordEditText()?.setText(null)
        this.onForgetPswClick = onForgetPswClick
    }

    fun setSmsCodeType(callback: CaptchaTimer.TimeoutCallback) {
        loginCodeType = "login_code_type_sms"
        getAccountLayout()?.showPhoneEditTextType()
        getAccountLayout()?.setLoginCodeType(loginCodeType)
        getPasswordLayout()?.showCaptchaEditTextType()
        getAccountEditText()?.setHint(R.string.mumu_v2_login_placehold_phone)
        getPasswordEditText()?.setHint(R.string.mumu_v2_login_placehold_code)
        getAccountEditText()?.setText(null)
        getPasswordEditText()?.setText(null)
        // The code button receives the page's config, so a page should be bound before this call
        // or the button gets null.
        getSmsBtn()?.bind(
            this,
            loginPageView?.dialogConfig,
            callback
        )
    }

    fun setWechatBindPhoneCodeType(callback: CaptchaTimer.TimeoutCallback?) {
        loginCodeType = "login_code_type_wechat_bind_phone"
        getAccountLayout()?.showPhoneEditTextType()
        getAccountLayout()?.setLoginCodeType(loginCodeType)
        getPasswordLayout()?.showCaptchaEditTextType()
        getAccountEditText()?.setHint(R.string.mumu_v2_login_placehold_phone)
        getPasswordEditText()?.setHint(R.string.mumu_v2_login_placehold_code)
        getAccountEditText()?.setText(null)
        getPasswordEditText()?.setText(null)
        // INVISIBLE hides the protocol box but keeps its space, so the layout does not shift; this
        // submit path never checks the box.
        ViewHelper.setVisibilitySafe(getLoginProtocolView(), View.INVISIBLE)
        getSmsBtn()?.bind(
            this,
            loginPageView?.dialogConfig,
            callback
        )
        // Gives the confirm button the bind label in place of the login label.
        getConfirmBtn()?.setText(R.string.mumu_v2_login_confirm_bind)
    }

    // 短信验证码登录：校验输入，未勾选协议时先弹出隐私协议确认
    private fun submitSmsFromButton() {
        val accountView = getAccountEditText() ?: return
        val codeView = getPasswordEditText() ?: return
        val account = accountView.text?.toString()
        val code = codeView.text?.toString()
        // Checks the account before the code, so only the first empty field gets a toast.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showTips(context, getStringRes(R.string.mumu_sdk_gb_tips_please_input_account))
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showTips(context, getStringRes(R.string.mumu_sdk_gb_tips_please_input_code))
            return
        }
        loginPageView?.trackClick("登录按钮")
        // When the box is unchecked, the login waits for the dialog's confirm callback, which
        // checks the box and submits with true.
        if (!isProtocolChecked()) {
            ConfirmDialog.builder.createPrivacyDialog(
                context,
                loginPageView?.dialogConfig,
                {
                    checkProtocolBox()
                    submitSmsLogin(account, code, true)
                }
            )
        } else {
            submitSmsLogin(account, code, false)
        }
    }

    // 密码登录：校验输入，未勾选协议时先弹出隐私协议确认
    private fun submitPswFromButton() {
        val accountView = getAccountEditText() ?: return
        val passwordView = getPasswordEditText() ?: return
        val account = accountView.text?.toString()
        val password = passwordView.text?.toString()
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showTips(context, getStringRes(R.string.mumu_sdk_gb_tips_please_input_account))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showTips(context, getStringRes(R.string.mumu_sdk_gb_tips_please_input_pwd))
            return
        }
        loginPageView?.trackClick("登录按钮")
        if (!isProtocolChecked()) {
            ConfirmDialog.builder.createPrivacyDialog(
                context,
                loginPageView?.dialogConfig,
                {
                    // The box is checked inside submitPswLogin, so this callback does not check it
                    // itself.
                    submitPswLogin(account, password, true)
                }
            )
        } else {
            submitPswLogin(account, password, false)
        }
    }

    private fun submitSmsLogin(account: String?, code: String?, protocolChecked: Boolean) {
        // protocolChecked is true only when the submit came through the privacy dialog; either way
        // the box ends up checked before loading is shown.
        checkProtocolBox()
        setLoading(true)
        val trackInfo = loginPageView?.logEntryProvider
        loginPageView?.presenter?.loginBySms(account, code, protocolChecked, trackInfo)
    }

    private fun submitPswLogin(account: String?, password: String?, protocolChecked: Boolean) {
        checkProtocolBox()
        setLoading(true)
        val trackInfo = loginPageView?.logEntryProvider
        loginPageView?.presenter?.loginByPassword(account, password, protocolChecked, trackInfo)
    }

    // 微信登录后绑定手机号，需要页面参数中的票据
    private fun submitWechatBindPhone() {
        // With no ticket in the page bundle, the method returns before validation, with no toast
        // and no loading.
        val ticket = loginPageView?.bundle?.getString("param_wechat_sms_ticket")
            ?: return
        val account = getAccountEditText()?.getText()?.toString()
        val code = getPasswordEditText()?.getText()?.toString()
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showTips(context, getStringRes(R.string.mumu_sdk_gb_tips_please_input_account))
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showTips(context, getStringRes(R.string.mumu_sdk_gb_tips_please_input_code))
            return
        }
        setLoading(true)
        val trackInfo = loginPageView?.logEntryProvider
        // No protocol check or privacy dialog on this path.
        loginPageView?.presenter?.bindPhone(account, code, ticket, trackInfo)
    }

    /**
     * Each call counts as a failure and stops loading. A message longer than the mode's threshold
     * goes to a dialog and the inline tip is left empty but visible. For example, 20 characters
     * exceed 17 in password mode and go to a dialog, but fit within 22 in SMS mode and show
     * inline.
     */
    fun showLoginError(failMsg: String?) {
        failCount++
        setLoading(false)
        val threshold = if (loginCodeType == "login_code_type_psw") {
            17
        } else {
            22
        }
        // 错误信息过长时改用弹窗展示
        if (!failMsg.isNullOrEmpty() && failMsg.length > threshold) {
            getErrorTip()?.text = null
            ConfirmDialog.builder.create(
                context,
                344,
                loginPageView?.dialogConfig,
                failMsg,
                {},
                null,
                null
            )
        } else {
            getErrorTip()?.text = failMsg
        }
        ViewHelper.setVisibilitySafe(getErrorTip(), View.VISIBLE)
        getPasswordEditText()?.setBackgroundResource(R.drawable.mumu_v2_error_input)
        // Only password mode marks the account field and offers the forgot-password link; the link
        // appears from the second failure on, and only bindLoginPage resets the count.
        if (loginCodeType == "login_code_type_psw") {
            getAccountEditText()?.setBackgroundResource(R.drawable.mumu_v2_error_input)
            if (failCount > 1) {
                ViewHelper.setVisibilitySafe(getForgetPsw(), View.VISIBLE)
            }
        }
    }

    companion object
}
