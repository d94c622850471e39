/*
 * Shows a confirmation dialog for logging out, styled one of two ways by isLargeLayout. onCreate
 * registers the dialog with DialogManager, builds a LoginPresenterImpl around it, sets up the
 * window and then builds the views; onStart sizes the window. The hint text is the confirm path:
 * it sets confirmed and passes the checkbox state to the callback before dismissing. The container
 * and action button lead to reportCancel instead. dismiss reads confirmed and the checkbox to
 * report which button closed the dialog, so confirmed must be set before dismiss runs.
 */
package com.obbedex.store.user

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import util.setOnThrottledClickListener
import com.obbedex.store.StoreManager
import com.obbedex.store.R
import com.obbedex.store.data.UserProfile
import com.obbedex.store.data.WechatLoginResult
import com.obbedex.store.data.WechatQrcodeResult
import com.obbedex.store.data.remote.ApiClient
import com.obbedex.store.miniapp.MiniAppManager2
import com.obbedex.store.user.login.BaseBundleDialog
import com.obbedex.store.user.login.DialogManager
import com.obbedex.store.user.login.LogInfo
import com.obbedex.store.user.login.UiScale
import com.obbedex.store.user.login.ViewHelper
import com.obbedex.store.user.login.view.ProtocolCheckBoxView
import com.obbedex.store.util.TextStrokeUtils
import org.json.JSONObject
import app.install.track.SensorTrackHelper
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable

/**
 * The cancelable argument does not make the dialog cancelable. configureWindow always calls
 * setCancelable(false), and the argument only changes the window type and outside-touch handling.
 */
class LogoutDialog(
    context: Context,
    private val cancelable: Boolean,
    private val isLargeLayout: Boolean,
    private val confirmCallback: ConfirmCallback?,
    private val loginCallback: LogInfo?
) : BaseBundleDialog(context), LoginView {

    /**
     * Assigned only through setPresenterTyped, which setPresenter forwards to.
     */
    private var presenter: LoginPresenter? = null

    /**
     * Set only by the hint text's click handler, just before it dismisses. It is never reset, so a
     * later dismiss of the same instance still reports a confirm.
     */
    private var confirmed: Boolean = false

    /**
     * Called only on the confirm path, with the checkbox state at that moment; cancelling never
     * calls it.
     */
    interface ConfirmCallback {
        fun onAgreementChanged(agreed: Boolean)
    }

    init {
        // Computes the scale before any scaled size is needed; initViews refreshes it again once
        // the content view is set.
        UiScale.updateScale(context)
    }

    /**
     * Each view comes from a getter that calls findViewById, so a view the layout lacks simply
     * skips its block. All sizes are design units passed through UiScale.scaleInt.
     */
    private fun initViews() {
        setContentView(R.layout.app_logout_dialog_layout)
        UiScale.updateScale(context)

        // Several of these sizes serve unrelated roles below. For example, checkboxSize (40) is
        // the container's width and height, the portrait description's top margin and the button
        // height in the large layout.
        val margin8 = UiScale.scaleInt(8)
        val padding11 = UiScale.scaleInt(11)
        val margin16 = UiScale.scaleInt(16)
        val btnMarginTopPortrait = UiScale.scaleInt(20)
        val btnMarginTop = UiScale.scaleInt(24)
        val btnMinHeightPortrait = UiScale.scaleInt(32)
        val checkboxSize = UiScale.scaleInt(40)
        val submitMarginTop = UiScale.scaleInt(56)
        val widthPortrait = UiScale.scaleInt(128)
        val widthLandscape = UiScale.scaleInt(148)

        val backgroundView = bg
        if (backgroundView != null) {
            val resId = if (isLargeLayout) {
                R.drawable.app_logout_landscape_bg_night
            } else {
                R.drawable.app_logout_portrait_bg
            }
            backgroundView.setBackgroundResource(resId)
        }
        val container = containerView
        if (container != null) {
            // Makes the container a 40 by 40 square with 11 units of padding on every side and no
            // top or end margin.
            applyLayoutParams(container, checkboxSize, checkboxSize)
            val layoutParams = container.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topMargin = 0
                layoutParams.marginEnd = 0
                container.layoutParams = layoutParams
            }
            container.setPadding(padding11, padding11, padding11, padding11)
            if (isLargeLayout) {
                container.setBackgroundResource(R.drawable.app_logout_checkbox_bg_night)
            }
            // Tapping the container counts as a cancel, so it never sets confirmed.
            container.setOnThrottledClickListener {
                reportCancel()
            }
        }

        val submitButton = submitButton
        if (submitButton != null) {
            val layoutParams = submitButton.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topMargin = submitMarginTop
                submitButton.layoutParams = layoutParams
            }
            submitButton.minHeight = btnMinHeightPortrait
            submitButton.setText(R.string.u_train_logout)
            UiScale.setScaledTextSize(submitButton, 24)
            TextStrokeUtils.setMediumStroke(submitButton)
            // The submit button appears only in the large layout.
            ViewHelper.setVisibilitySafe(submitButton, if (isLargeLayout) View.VISIBLE else View.GONE)
        }

        val descriptionText = descriptionText
        if (descriptionText != null) {
            val layoutParams = descriptionText.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                // The large layout places this text 20 units below its anchor, and the other
                // layout places it 40 units below.
                layoutParams.topMargin = if (isLargeLayout) btnMarginTopPortrait else checkboxSize
                descriptionText.layoutParams = layoutParams
            }
            descriptionText.minHeight = btnMarginTop
            val resId = if (isLargeLayout) {
                R.string.second_confirm_hint_title_nightmode
            } else {
                R.string.second_confirm_hint_title_portrait
            }
            descriptionText.setText(resId)
            val textSize = if (isLargeLayout) 20 else 16
            UiScale.setScaledTextSize(descriptionText, textSize)
            val color = if (isLargeLayout) {
                // A color is applied only when resources are available; otherwise the color from
                // the layout stays.
                descriptionText.resources?.let { resources ->
                    ResourcesCompat.getColor(resources, R.color.logout_dia_description_color, null)
                }
            } else {
                descriptionText.resources?.let { resources ->
                    ResourcesCompat.getColor(resources, R.color.logout_dia_description_portrait_color, null)
                }
            }
            if (color != null) {
                descriptionText.setTextColor(color)
            }
        }

        val protocolCheckBox = protocolCheckBox
        if (protocolCheckBox != null) {
            val layoutParams = protocolCheckBox.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topMargin = if (isLargeLayout) btnMarginTopPortrait else margin16
                protocolCheckBox.layoutParams = layoutParams
            }
            if (isLargeLayout) {
                val checkboxTextColor = R.color.logout_dia_protocol_checkbox_color
                protocolCheckBox.setTextColors(checkboxTextColor, -1)
                protocolCheckBox.setStyle(
                    UiScale.scaleInt(22),
                    UiScale.scaleInt(16),
                    UiScale.scaleInt(14),
                    R.drawable.app_logout_checkbox
                )
            } else {
                protocolCheckBox.setTextColors(R.color.logout_dia_description_portrait_color, -1)
            }
            val text = context.getString(R.string.iu_agree_protocol_hint)
            protocolCheckBox.setTexts(text, null)
            // The box starts checked, so a user who confirms without touching it reports agreed =
            // true.
            protocolCheckBox.check()
        }

        val hintText = hintText
        if (hintText != null) {
            // The large layout gives the hint 148 by 40, bold text at size 18, a night background
            // and its own label. The other layout uses 128 by 32 at size 14 and keeps the layout's
            // text.
            if (isLargeLayout) {
                applyLayoutParams(hintText, widthLandscape, checkboxSize)
                val hintTextSize = 18
                UiScale.setScaledTextSize(hintText, hintTextSize)
                val hintTextColor = hintText.resources?.let { resources ->
                    ResourcesCompat.getColor(resources, R.color.logout_dia_description_portrait_color, null)
                }
                if (hintTextColor != null) {
                    hintText.setTextColor(hintTextColor)
                }
                hintText.setBackgroundResource(R.drawable.app_logout_hint_bg_night)
                hintText.setTypeface(null, Typeface.BOLD)
                val hintLabel = R.string.return_to_lastpage_bottom_title_nightmode
                hintText.setText(hintLabel)
            } else {
                applyLayoutParams(hintText, widthPortrait, btnMinHeightPortrait)
                val hintTextSize = 14
                UiScale.setScaledTextSize(hintText, hintTextSize)
                hintText.setBackgroundResource(R.drawable.app_logout_hint_bg)
            }
            hintText.setOnThrottledClickListener {
                // This flag has to be set before dismiss(), because dismiss reads it to choose
                // which button label to track.
                confirmed = true
                val agreed = protocolCheckBox?.isChecked == true
                confirmCallback?.onAgreementChanged(agreed)
                dismiss()
            }
        }
        val actionButton = actionButton
        if (actionButton != null) {
            if (isLargeLayout) {
                // applyLayoutParams returns null when the view has no layout params, and then the
                // margin step is skipped.
                applyLayoutParams(actionButton, widthLandscape, checkboxSize)?.let { layoutParams ->
                    if (layoutParams is ConstraintLayout.LayoutParams) {
                        val hintButtonMarginStart = 20
                        layoutParams.marginStart = UiScale.scaleInt(hintButtonMarginStart)
                        actionButton.layoutParams = layoutParams
                    }
                }
                actionButton.setBackgroundResource(R.drawable.biz_hication_down_btn_selector)
                val hintButtonTextSize = 18
                UiScale.setScaledTextSize(actionButton, hintButtonTextSize)
                actionButton.setTypeface(null, Typeface.BOLD)
            } else {
                applyLayoutParams(actionButton, widthPortrait, btnMinHeightPortrait)?.let { layoutParams ->
                    if (layoutParams is ConstraintLayout.LayoutParams) {
                        layoutParams.marginStart = margin8
                        actionButton.layoutParams = layoutParams
                    }
                }
                UiScale.setScaledTextSize(actionButton, 14)
            }
            // The action button takes the same cancel path as the container.
            actionButton.setOnThrottledClickListener {
                reportCancel()
            }
        }
    }

    /**
     * Runs from onStart, so the size is applied again on each start. The large layout gets 480 by
     * 318 and the other 344 by 198, both in scaled units. An exception is printed and leaves the
     * window at its previous size.
     */
    private fun updateWindowSize() {
        val window = window
        if (window == null) {
            return
        }
        try {
            if (context.resources == null) {
                return
            }
            window.setLayout(
                UiScale.scaleInt(if (isLargeLayout) 480 else 344),
                UiScale.scaleInt(if (isLargeLayout) 318 else 198)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Must run before initViews, because requestWindowFeature only works before setContentView.
     * Back presses never cancel the dialog.
     */
    private fun configureWindow() {
        setCancelable(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = window
        if (window == null) {
            return
        }
        try {
            // When cancelable is true, outside touches are ignored and the window becomes an
            // overlay type: TYPE_APPLICATION_OVERLAY on API 26 and later, TYPE_PHONE on earlier
            // versions.
            if (cancelable) {
                setCanceledOnTouchOutside(false)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_PHONE)
                }
            }
            // A transparent window background leaves only the layout's own drawables visible.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Like the getters below, this calls findViewById on every access and returns null before
     * setContentView or when the id is missing.
     */
    private val bg: View?
        get() = findViewById(R.id.logout_background)

    private val containerView: View?
        get() = findViewById(R.id.logout_container)

    private val descriptionText: TextView?
        get() = findViewById(R.id.logout_description_text)

    private val submitButton: TextView?
        get() = findViewById(R.id.logout_submit_button)

    private val protocolCheckBox: ProtocolCheckBoxView?
        get() = findViewById(R.id.logout_protocol_checkbox)

    private val hintText: TextView?
        get() = findViewById(R.id.logout_hint_text)

    private val actionButton: TextView?
        get() = findViewById(R.id.logout_action_button)

    /**
     * Changes width and height in place only when the params exist, and assigns them back so the
     * view lays out again. It returns the view's current params, which are null if it had none.
     */
    private fun applyLayoutParams(view: View, width: Int, height: Int): ViewGroup.LayoutParams? {
        val layoutParams = view.layoutParams
        if (layoutParams != null) {
            layoutParams.width = width
            layoutParams.height = height
            view.layoutParams = layoutParams
        }
        return view.layoutParams
    }

    /**
     * Cancelling dismisses the dialog first, so the button event from dismiss (cancel, since
     * confirmed is still false) is tracked before the logout event. The logout event carries error
     * code -2, the reason "cancel" and whether MiniAppManager2 reports a running game.
     */
    private fun reportCancel() {
        try {
            dismiss()
            val miniLaunch = MiniAppManager2.hasRunningGame()
            logLogout(false, -2, "cancel", miniLaunch)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * After the dialog appears, a page view is tracked with page id 12 and the login info.
     */
    override fun show() {
        super.show()
        SensorTrackHelper.trackLoginPageView(12, "退出登录二次确认弹窗", loginCallback)
    }

    /**
     * Every close goes through here, including reportCancel and the confirm click. It unregisters
     * the dialog from DialogManager, then tracks one of two button labels chosen by confirmed,
     * along with the checkbox state.
     */
    override fun dismiss() {
        super.dismiss()
        DialogManager.getInstance().clearCommonDialog(this)
        val buttonType = if (confirmed) "确认按钮" else "取消按钮"
        val agreed = protocolCheckBox?.isChecked == true
        SensorTrackHelper.trackLoginButton(buttonType, "退出登录二次确认弹窗", agreed, loginCallback)
    }

    /**
     * error_code and error_reason are added only when isExitSuccess is false, so a success event
     * carries just the two flags. A null errorReason adds no error_reason key, because
     * JSONObject.put with null removes the name.
     */
    companion object LogoutReporter {
        @JvmStatic
        fun logLogout(
            isExitSuccess: Boolean,
            errorCode: Int,
            errorReason: String?,
            isLaunchMiniapp: Boolean
        ) {
            try {
                val props = JSONObject()
                props.put("is_launch_miniapp", isLaunchMiniapp)
                props.put("is_exit_success", isExitSuccess)

                if (!isExitSuccess) {
                    props.put("error_code", errorCode)
                    props.put("error_reason", errorReason)
                }

                SensorTrackHelper.trackEvent("LogoutWindowCheck", props)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        // A lifecycle that never emits: the upstream passes through unchanged.
        return RxLifecycle.bind(Observable.never<Any>())
    }

    /**
     * A dialog has no fragment lifecycle, so, like bindToLifecycle, nothing is cut off.
     */
    override fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> {
        return RxLifecycle.bind(Observable.never<Any>())
    }

    // The logout dialog shows no login result; the presenter's login callbacks have nothing to
    // update here.
    override fun showBindResult(profile: UserProfile?) {
    }

    override fun showCaptchaResult(success: Boolean, msg: String?) {
    }

    override fun showTokenLoginResult(result: UserProfile?) {
    }

    override fun showUserProfile(data: UserProfile?) {
    }

    override fun showWechatLoginResult(result: WechatLoginResult?) {
    }

    override fun showWechatQrcode(result: WechatQrcodeResult?) {
    }

    fun setPresenterTyped(presenter: LoginPresenter) {
        this.presenter = presenter
    }

    /**
     * The unchecked cast throws when given null or anything that is not a LoginPresenter.
     */
    override fun setPresenter(presenter: Any?) {
        setPresenterTyped(presenter as LoginPresenter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this dialog as the current common dialog; dismiss later clears it with
        // clearCommonDialog.
        DialogManager.getInstance().replaceCommonDialog(this)
        LoginPresenterImpl(
            this@LogoutDialog,
            StoreManager.getAppComponent(),
            ApiClient.api,
            StoreManager.getLoginInfo()
        )
        // configureWindow has to come before initViews, because initViews calls setContentView.
        configureWindow()
        initViews()
    }

    override fun onStart() {
        super.onStart()
        // The window is sized here rather than in onCreate, so each start applies the scaled size
        // again.
        updateWindowSize()
    }

}
