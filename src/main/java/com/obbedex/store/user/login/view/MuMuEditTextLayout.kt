/*
 * Drives one input row of the login dialog by switching a single EditText between account ID,
 * phone, password and captcha modes, changing its input type, filters and padding and the
 * visibility of three icons and a captcha button. The row is inflated and sized in the
 * constructor. A caller then picks a mode with one of the show*EditTextType methods and may call
 * setInfo, which reads saved accounts on the callback's worker handler and applies them on its
 * main handler. shareLoginAccountList backs the arrow icon, the popup built in setupArrow and the
 * pick and remove callbacks, and removals are written back to AccountPrefs.
 */
package com.obbedex.store.user.login.view

import util.setOnThrottledClickListener
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.obbedex.store.R
import com.obbedex.store.user.login.DialogConfig
import com.obbedex.store.user.login.UiScale
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.util.AccountPrefs
import app.binding.CaptchaInputBinding

/**
 * 登录/验证码输入行控制器。
 *
 * 统一管理账号、手机号、密码和验证码四种输入形态：图标可见性、输入过滤、账号候选面板、密码显隐和验证码按钮呈现都在此处维护。
 */
class MuMuEditTextLayout constructor(context: Context, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {

    private var root: View? = null
    private var captchaButton: MuMuCaptchaButton? = null
    private var etCaptcha: EditText? = null
    private var firstImage: ImageView? = null
    private var thirdImage: ImageView? = null
    private var secondImage: ImageView? = null

    /**
     * Set by setupArrow(true) and dropped by dismissPopupWindow.
     */
    private var extrasPopupWindow: ShareLoginPopup? = null
    private var loginPageCallback: DialogConfig? = null

    /**
     * Key for the saved-account list in AccountPrefs; removeShareLoginAccount captures it when it
     * schedules a write.
     */
    private var loginCodeType: String? = null

    /**
     * Changed only by setupShareLoginAccount and removeShareLoginAccount; the worker handler is
     * given a copy, never this list itself.
     */
    private val shareLoginAccountList: MutableList<String> = ArrayList()

    /**
     * A failure in initViews is only printed, which leaves every view field null, so later calls
     * fall through their null checks and do nothing.
     */
    init {
        try {
            initViews()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissPopupWindow() {
        try {
            if (extrasPopupWindow != null && extrasPopupWindow!!.isShowing) {
                extrasPopupWindow!!.dismiss()
            }
            // The reference is dropped even when the popup was already hidden.
            extrasPopupWindow = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupChineseFilter(et: EditText?) {
        if (et == null) return
        // Assigning a new array replaces every earlier filter, including a LengthFilter set by the
        // ID or phone modes.
        et.filters = arrayOf(
            InputFilter { source, start, end, _, _, _ -> filterChinese(source, start, end) }
        )
    }

    // 含下划线样式（输入法组字中）的输入直接丢弃，其余去掉汉字和制表符
    private fun filterChinese(source: CharSequence, start: Int, end: Int): CharSequence? {
        val sp = SpannableString(source)
        val spans = sp.getSpans(0, sp.length, Any::class.java)
        for (one in spans) {
            if (one is UnderlineSpan) return ""
        }
        // Returning null tells the framework to keep the source unchanged; an empty source is a
        // deletion.
        if (source.isEmpty()) return null
        // The range covers characters U+4E00 to U+9FA5; for example, pasting ab中c followed by a
        // tab yields abc.
        val regex = Regex("[\\u4e00-\\u9fa5]|\t")
        return regex.replace(source.toString(), "")
    }

    private fun applyScaledLayout() {
        // Sizes are design units passed through UiScale.scaleInt; the 104 right padding is only
        // the default, since showPwdEditTextType and showCaptchaEditTextType reset it to 68 and
        // 128.
        val gap = UiScale.scaleInt(12)
        val adjustDrawable = UiScale.scaleInt(16)
        val thirdBtn = UiScale.scaleInt(32)
        val layoutHeight = UiScale.scaleInt(36)
        val rightInset = UiScale.scaleInt(104)
        val layoutWidth = UiScale.scaleInt(340)

        root?.let { rootView ->
            val lp = layoutParams ?: LayoutParams(layoutWidth, layoutHeight)
            lp.width = layoutWidth
            lp.height = layoutHeight
            rootView.layoutParams = lp
        }

        etCaptcha?.let { et ->
            et.layoutParams?.let { lp ->
                lp.height = layoutHeight
                et.layoutParams = lp
            }
            UiScale.setScaledTextSize(et, 16)
            et.setPadding(gap, 0, rightInset, 0)
        }
        // Each icon gets the same 16-unit square and 12-unit end margin; an icon whose params are
        // not margin params is left unsized.
        firstImage?.let { iv ->
            (iv.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.width = adjustDrawable
                lp.height = adjustDrawable
                lp.marginEnd = gap
                iv.layoutParams = lp
            }
        }
        secondImage?.let { iv ->
            (iv.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.width = adjustDrawable
                lp.height = adjustDrawable
                lp.marginEnd = gap
                iv.layoutParams = lp
            }
        }
        thirdImage?.let { iv ->
            (iv.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.width = adjustDrawable
                lp.height = adjustDrawable
                lp.marginEnd = gap
                iv.layoutParams = lp
            }
        }
        captchaButton?.let { btn ->
            (btn.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.marginEnd = gap
                btn.layoutParams = lp
            }
            // thirdBtn is used only as the captcha button's minimum width.
            btn.minWidth = thirdBtn
            UiScale.setScaledTextSize(btn, 16)
        }
    }

    private fun initViews() {
        // Inflating into this layout must come before applyScaledLayout, which reads the bound
        // view fields.
        val binding = CaptchaInputBinding.inflate(LayoutInflater.from(context), this)
        root = binding.root
        captchaButton = binding.captchaButton
        etCaptcha = binding.codeInput
        firstImage = binding.firstImage
        thirdImage = binding.thirdImage
        secondImage = binding.secondImage
        applyScaledLayout()
        // The clear icon empties the field, but its visibility changes only through
        // checkTextStatus, which the caller has to invoke.
        firstImage?.let { iv ->
            iv.setOnThrottledClickListener {
                etCaptcha?.setText(null)
            }
        }
    }

    private fun toggleArrow() {
        try {
            // The arrow's selected state is the open flag: a closed arrow opens the popup, and an
            // open one is reset to closed.
            secondImage?.let { iv -> setupArrow(!iv.isSelected) }
            ViewHelper.focusInput(etCaptcha)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun togglePasswordVisibility() {
        try {
            thirdImage?.let { iv -> setupPwdStatus(!iv.isSelected) }
            etCaptcha?.let { et ->
                val text = et.text
                // Puts the caret at the end of the text after the transformation change; null text
                // gives position 0.
                et.setSelection(text?.length ?: 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * HideReturnsTransformationMethod shows the characters in plain text, while
     * PasswordTransformationMethod masks them.
     */
    private fun setPasswordShown(show: Boolean) {
        etCaptcha?.let { et ->
            et.transformationMethod =
                if (show) HideReturnsTransformationMethod.getInstance()
                else PasswordTransformationMethod.getInstance()
        }
    }

    private fun setupShareLoginAccount(historyAccounts: List<String>?) {
        // The list is replaced, not merged; a null history behaves like an empty one and hides the
        // arrow.
        shareLoginAccountList.clear()
        historyAccounts?.let { shareLoginAccountList.addAll(it) }
        val hasAccount = shareLoginAccountList.isNotEmpty()
        secondImage?.let { iv ->
            ViewHelper.setVisibilitySafe(iv, if (hasAccount) VISIBLE else GONE)
            iv.setOnThrottledClickListener {
                toggleArrow()
            }
        }
    }

    private fun pickShareLoginAccount(account: String) {
        try {
            // An empty account leaves the text untouched but still closes the popup.
            if (account.isNotEmpty()) {
                etCaptcha?.let { et ->
                    et.setText(account)
                    et.setSelection(et.text?.length ?: 0)
                    // Focus is requested in a posted task, so it runs after dismissPopupWindow
                    // below has closed the popup.
                    et.post {
                        et.requestFocus()
                    }
                }
            }
            dismissPopupWindow()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeShareLoginAccount(account: String) {
        try {
            shareLoginAccountList.remove(account)
            loginPageCallback?.let { cb ->
                val snapshot = shareLoginAccountList.toList()
                val type = loginCodeType
                cb.getWorkerHandler()?.post { AccountPrefs.saveLoginAccounts(context, type, snapshot) }
            }
            // Removing the last account closes the popup and hides the arrow; removing an absent
            // account changes nothing in memory but still schedules a save.
            if (shareLoginAccountList.isEmpty()) {
                dismissPopupWindow()
                ViewHelper.setVisibilitySafe(secondImage, GONE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadHistoryAccounts(
        context: Context,
        loginCodeType: String,
        callback: DialogConfig,
        mySelf: MuMuEditTextLayout
    ) {
        // This read runs on the worker handler, and the list is then applied on the main handler.
        val accounts = AccountPrefs.getLoginAccounts(context, loginCodeType)
        // mySelf is this same instance; the list is applied on the main handler and is dropped if
        // that handler is null.
        callback.getMainHandler()?.post { mySelf.setupShareLoginAccount(accounts) }
    }

    /** 账号输入：ID 模式关闭候选/密码/验证码。 */
    fun showIDEditTextType() {
        etCaptcha?.let { et ->
            et.inputType = InputType.TYPE_CLASS_NUMBER
            // Digits only, at most 20, and this replaces any Chinese filter installed by password
            // mode.
            et.filters = arrayOf(InputFilter.LengthFilter(20))
        }
        ViewHelper.setVisibilitySafe(secondImage, GONE)
        ViewHelper.setVisibilitySafe(thirdImage, GONE)
        ViewHelper.setVisibilitySafe(captchaButton, GONE)
    }

    /** 手机号输入。 */
    fun showPhoneEditTextType() {
        etCaptcha?.let { et ->
            et.inputType = InputType.TYPE_CLASS_NUMBER
            // Same as ID mode, but capped at 11 digits.
            et.filters = arrayOf(InputFilter.LengthFilter(11))
        }
        ViewHelper.setVisibilitySafe(secondImage, GONE)
        ViewHelper.setVisibilitySafe(thirdImage, GONE)
        ViewHelper.setVisibilitySafe(captchaButton, GONE)
    }

    /** 密码输入：右侧露出眼睛切换明文，默认遮罩。 */
    fun showPwdEditTextType() {
        val leftPadding = UiScale.scaleInt(12)
        val rightPadding = UiScale.scaleInt(68)

        etCaptcha?.let { et ->
            et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // The listener stays attached after a switch to captcha mode, where the visible
            // captcha button forces plain text; in password mode, losing focus masks the field
            // again.
            et.setOnFocusChangeListener { _, hasFocus ->
                if (captchaButton?.visibility == VISIBLE) {
                    setPasswordShown(true)
                } else if (!hasFocus) {
                    setupPwdStatus(false)
                }
            }
            et.setPadding(leftPadding, 0, rightPadding, 0)
            setupChineseFilter(et)
        }

        ViewHelper.setVisibilitySafe(secondImage, GONE)
        // The eye icon is made visible before setupPwdStatus(false) because setupPwdStatus ignores
        // a hidden icon, so the field starts masked.
        thirdImage?.let { iv ->
            ViewHelper.setVisibilitySafe(iv, VISIBLE)
            setupPwdStatus(false)
            iv.setOnThrottledClickListener {
                togglePasswordVisibility()
            }
        }

        ViewHelper.setVisibilitySafe(captchaButton, GONE)
    }

    /** 验证码输入：隐藏密码与箭头，让出右侧给获取验证码按钮。 */
    fun showCaptchaEditTextType() {
        val rightPadding = UiScale.scaleInt(128)
        val leftPadding = UiScale.scaleInt(12)

        etCaptcha?.let { et ->
            et.inputType = InputType.TYPE_CLASS_NUMBER
            // Input type and padding change here, but filters and the focus listener from an
            // earlier mode are kept.
            et.setPadding(leftPadding, 0, rightPadding, 0)
        }

        ViewHelper.setVisibilitySafe(thirdImage, GONE)
        ViewHelper.setVisibilitySafe(secondImage, GONE)
        ViewHelper.setVisibilitySafe(captchaButton, VISIBLE)
        // Called directly rather than through setupPwdStatus, which would do nothing because the
        // eye icon has just been hidden.
        setPasswordShown(true)
    }

    /** 账号候选面板开/合。 */
    fun setupArrow(isSelected: Boolean) {
        secondImage?.let { iv ->
            iv.isSelected = isSelected
            iv.rotation = if (isSelected) 180f else 0f
            if (isSelected) {
                // Each opening builds a new popup from the shared list with three callbacks: pick,
                // remove, and one that resets the arrow through setupArrow(false); deselecting
                // only resets the arrow's state and rotation.
                extrasPopupWindow = ShareLoginPopup.create(
                    context,
                    shareLoginAccountList,
                    { pickShareLoginAccount(it) },
                    { removeShareLoginAccount(it) },
                    { setupArrow(false) }
                )
                extrasPopupWindow?.showBelow(etCaptcha)
            }
        }
    }

    /** 密码明文/遮罩切换。 */
    fun setupPwdStatus(isSelected: Boolean) {
        thirdImage?.let { iv ->
            if (iv.visibility == VISIBLE) {
                iv.isSelected = isSelected
                iv.setImageResource(
                    if (isSelected) R.drawable.muxh_sdk_ic_eye_open
                    else R.drawable.muxh_sdk_ic_eye_close
                )
                setPasswordShown(isSelected)
            }
        }
    }

    /** 同步清除按钮显隐（仅输入框非空时显示）。 */
    fun checkTextStatus() {
        val length = etCaptcha?.text?.length ?: 0
        // Example: null or empty text gives length 0 and hides the clear icon, while one character
        // shows it.
        ViewHelper.setVisibilitySafe(firstImage, if (length <= 0) GONE else VISIBLE)
    }

    fun setLoginCodeType(loginCodeType: String) {
        this.loginCodeType = loginCodeType
    }

    /** 保存页面回调和登录类型，并通过回调的 Handler 加载历史账号后刷新候选。 */
    fun setInfo(config: DialogConfig?, loginCodeType: String) {
        this.loginPageCallback = config
        setLoginCodeType(loginCodeType)
        // Config and type are stored before the early returns; with no context, config or worker
        // handler, the history is never loaded and the arrow keeps its current state.
        val ctx = context ?: return
        val callback = config ?: return
        val handler = callback.getWorkerHandler() ?: return
        val mySelf = this
        // Only the read runs on the worker handler, and loadHistoryAccounts hands the result back
        // to the main handler.
        handler.post { loadHistoryAccounts(ctx, loginCodeType, callback, mySelf) }
    }

    companion object
}
