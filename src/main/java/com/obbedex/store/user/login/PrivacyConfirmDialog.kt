/*
 * Shows a confirmation dialog with a message, an optional tappable link line, a close button and
 * positive and negative buttons, then tells a dismiss listener whether the positive button was
 * pressed. createPrivacyDialog builds the texts, records a page view and hands everything to
 * createAndShow, which constructs and shows the dialog. Showing runs onCreate, which sets up the
 * window before inflating and wiring the views, and then onStart, which sizes the window. The
 * agreed flag is shared between the positive button and dismiss, so it must be set before dismiss
 * runs.
 */
package com.obbedex.store.user.login

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.obbedex.store.R
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.util.TextStrokeUtils
import util.setOnThrottledClickListener
import app.install.track.SensorTrackHelper

/**
 * 隐私协议二次确认弹窗：说明文本 + 链接文本 + 左右按钮
 */
class PrivacyConfirmDialog(
    context: Context,
    private val dialogWidth: Int,
    private val loginCallback: DialogConfig?,
    private val message: CharSequence?,
    private val onPositiveAction: (() -> Unit)?,
    private val onNegativeAction: (() -> Unit)?,
    private var onDismissListener: ((Boolean) -> Unit)?,
    private val linkText: CharSequence?,
    private val onLinkAction: (() -> Unit)?,
    private val positiveTextRes: Int,
    private val negativeTextRes: Int
) : BaseBundleDialog(context) {
    
    /**
     * Only the positive button sets this to true, so the dismiss listener receives false for the
     * close button, the negative button or any other dismissal.
     */
    private var agreed = false
    
    /**
     * The scale is refreshed here, and again in applyLayoutParams, before any ScreenAdapter.toPx
     * call converts sizes.
     */
    init {
        // 更新缩放因子以确保屏幕适配
        ScreenAdapter.updateScaleFromContext(context)
    }
    
    /**
     * Each view lookup may return null, and a missing view simply skips its part. A button or link
     * is hidden with GONE when its callback is null, so passing null removes that control.
     */
    private fun setupViews() {
        // Must come first, because every getter below looks up views inside this layout.
        setContentView(R.layout.eu)
        
        applyLayoutParams()
        
        // 设置关闭按钮
        getCloseButton()?.let { button ->
            button.setOnThrottledClickListener {
                // Dismisses without touching agreed, so the listener gets false.
                try {
                    this.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        
        // 设置消息文本
        getMessageView()?.text = message
        
        // 设置链接文本
        getLinkView()?.let { textView ->
            ViewHelper.setVisibilitySafe(textView, if (onLinkAction != null) View.VISIBLE else View.GONE)
            // The text is assigned even when the view is hidden because onLinkAction is null.
            textView.text = linkText
            if (onLinkAction != null) {
                textView.setOnThrottledClickListener {
                    onLinkAction()
                }
            }
        }
        
        // 设置同意按钮
        getPositiveButton()?.let { button ->
            ViewHelper.setVisibilitySafe(button, if (onPositiveAction != null) View.VISIBLE else View.GONE)
            // A value of -1, which is the createAndShow default, keeps whatever text the layout
            // already gives the button.
            if (positiveTextRes != -1) {
                button.setText(positiveTextRes)
            }
            if (onPositiveAction != null) {
                button.setOnThrottledClickListener {
                    // This is set before the callback and dismiss, so the dismiss listener sees
                    // true.
                    agreed = true
                    onPositiveAction()
                    dismiss()
                }
            }
        }
        
        // 设置不同意按钮
        getNegativeButton()?.let { button ->
            ViewHelper.setVisibilitySafe(button, if (onNegativeAction != null) View.VISIBLE else View.GONE)
            if (negativeTextRes != -1) {
                button.setText(negativeTextRes)
            }
            if (onNegativeAction != null) {
                button.setOnThrottledClickListener {
                    // Leaves agreed unchanged, so the dismiss that follows reports false unless
                    // the positive button ran earlier.
                    onNegativeAction()
                    dismiss()
                }
            }
        }
    }
    
    private fun getCloseButton(): View? {
        return findViewById(R.id.blq)
    }
    
    private fun getPositiveButton(): TextView? {
        return findViewById(R.id.blf)
    }
    
    private fun getNegativeButton(): TextView? {
        return findViewById(R.id.ble)
    }
    
    private fun getMessageView(): TextView? {
        return findViewById(R.id.blp)
    }
    
    private fun getLinkView(): TextView? {
        return findViewById(R.id.blx)
    }
    
    // 设置宽高并返回视图当前的布局参数
    private fun View.resizeView(width: Int, height: Int): ViewGroup.LayoutParams? {
        // If the view has no layout params yet, nothing is resized and null is returned.
        val params = layoutParams
        if (params != null) {
            params.width = width
            params.height = height
            layoutParams = params
        }
        return layoutParams
    }
    
    /**
     * The listener runs after the base dismiss on every call and receives the current agreed
     * value.
     */
    override fun dismiss() {
        super.dismiss()
        onDismissListener?.let { listener ->
            listener(agreed)
        }
    }
    
    /**
     * An Enter or numpad Enter key event clicks the positive button, which can agree and dismiss.
     * The event is then still passed on to normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        try {
            if (event.keyCode == KeyEvent.KEYCODE_ENTER || event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                getPositiveButton()?.performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.dispatchKeyEvent(event)
    }
    
    /**
     * configureWindow must run before setupViews, because Android only accepts
     * requestWindowFeature before content is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureWindow()
        setupViews()
    }
    
    /**
     * The window is sized here rather than in onCreate, so the size is applied each time the
     * dialog starts.
     */
    override fun onStart() {
        super.onStart()
        applyWindowSize()
    }
    
    private fun applyWindowSize() {
        window?.let { window ->
            try {
                // For example, dialogWidth 0 falls back to 344 units, while createPrivacyDialog
                // passes 400. Both width and height then go through ScreenAdapter.toPx.
                val width = if (dialogWidth > 0) dialogWidth else 344
                val height = 160
                val scaledWidth = ScreenAdapter.toPx(width)
                val scaledHeight = ScreenAdapter.toPx(height)
                window.setLayout(scaledWidth, scaledHeight)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    // 无标题、透明背景；悬浮模式下使用悬浮窗类型
    private fun configureWindow() {
        // With this set, the back key does not close the dialog. Only the buttons, Enter or code
        // calling dismiss close it.
        setCancelable(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        
        window?.let { window ->
            try {
                // A persistent config also blocks outside touches and switches to an overlay
                // window type. That type is TYPE_APPLICATION_OVERLAY on Android O and later and
                // TYPE_SYSTEM_ALERT before that, and Android gates both behind the overlay
                // permission.
                if (loginCallback != null && loginCallback.isPersistent()) {
                    setCanceledOnTouchOutside(false)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                    } else {
                        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                    }
                }
                // The transparent window background leaves only the layout's own drawing visible.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    /**
     * Converts the fixed sizes to pixels. Margins are applied only when a view's params are
     * ConstraintLayout params, and other params are left untouched.
     */
    private fun applyLayoutParams() {
        // The context is read again here, so the scaling follows the context at the moment the
        // dialog is created.
        ScreenAdapter.updateScaleFromContext(context)
        
        // 按屏幕缩放计算尺寸
        val padding8 = ScreenAdapter.toPx(8)
        val padding3 = ScreenAdapter.toPx(3)
        val size24 = ScreenAdapter.toPx(24)
        val size32 = ScreenAdapter.toPx(32)
        val size40 = ScreenAdapter.toPx(40)
        val size128 = ScreenAdapter.toPx(128)
        
        getCloseButton()?.let { view ->
            view.resizeView(size24, size24)
            (view.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                params.topMargin = padding8
                params.marginEnd = padding8
                view.layoutParams = params
            }
            // The padding shrinks the close icon inside its 24-unit square without changing the
            // tap area.
            view.setPadding(padding3, padding3, padding3, padding3)
        }
        
        getMessageView()?.let { view ->
            (view.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                params.topMargin = size40
                params.marginStart = padding8
                // goneEndMargin takes effect only when the view this text is end-constrained to is
                // GONE, for example the hidden link.
                params.goneEndMargin = padding8
                view.layoutParams = params
            }
            view.minHeight = size24
            ScreenAdapter.setScaledTextSize(view, 16)
        }
        
        getLinkView()?.let { view ->
            (view.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                params.marginEnd = padding8
                view.layoutParams = params
            }
            view.minHeight = size24
            ScreenAdapter.setScaledTextSize(view, 16)
        }
        
        getPositiveButton()?.let { view ->
            view.resizeView(size128, size32)
        }
        // This call takes the button lookup directly, so it also receives null when the button is
        // missing.
        TextStrokeUtils.setLightStroke(getPositiveButton())
        ScreenAdapter.setScaledTextSize(getPositiveButton(), 14)
        
        getNegativeButton()?.let { view ->
            view.resizeView(size128, size32)
            (view.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                params.marginStart = padding8
                view.layoutParams = params
            }
            ScreenAdapter.setScaledTextSize(view, 14)
        }
        TextStrokeUtils.setLightStroke(getNegativeButton())
    }
    
    companion object {
        /**
         * Same behavior as createPrivacyDialog, kept as a second entry point.
         */
        fun showPrivacyDialog(
            context: Context?,
            callback: DialogConfig?,
            afterOperation: (() -> Unit)?
        ): PrivacyConfirmDialog? {
            return createPrivacyDialog(context, callback, afterOperation)
        }
        
        fun createAndShow(
            context: Context?,
            width: Int,
            loginCallback: DialogConfig?,
            message: CharSequence?,
            onPositiveAction: (() -> Unit)?,
            onNegativeAction: (() -> Unit)?,
            onDismiss: ((Boolean) -> Unit)? = null,
            linkText: CharSequence? = null,
            onLinkAction: (() -> Unit)? = null,
            positiveTextRes: Int = -1,
            negativeTextRes: Int = -1
        ): PrivacyConfirmDialog? {
            // A null context returns null. An exception from construction or show also returns
            // null after the stack trace is printed.
            if (context == null) return null
            try {
                val dialog = PrivacyConfirmDialog(
                    context,
                    width,
                    loginCallback,
                    message,
                    onPositiveAction,
                    onNegativeAction,
                    onDismiss,
                    linkText,
                    onLinkAction,
                    positiveTextRes,
                    negativeTextRes
                )
                // show triggers onCreate and onStart, so the views are built and sized before this
                // returns.
                dialog.show()
                return dialog
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
        
        fun createPrivacyDialog(
            context: Context?,
            callback: DialogConfig?,
            afterOperation: (() -> Unit)?
        ): PrivacyConfirmDialog? {
            // Returns null for a null context or on any exception thrown while building.
            if (context == null) return null
            try {
                // The page view is recorded before the dialog is built, so it is logged even if
                // creation later fails.
                SensorTrackHelper.trackLoginPageView(
                    11,
                    "隐私协议二次确认弹窗",
                    callback?.getLoginView()
                )
                
                val message = context.getString(R.string.float_search_dialog_msg_exit_51d34424)
                // buildPrivacyText can return null. The link view still shows, because
                // onLinkAction is non-null, but it has no text.
                val linkText = buildPrivacyText(context)
                // The empty negative action is non-null, so the negative button stays visible and
                // simply dismisses. The dismiss listener maps agreed to one of two tracked event
                // names.
                return createAndShow(
                    context = context,
                    width = 400,
                    loginCallback = callback,
                    message = message,
                    onPositiveAction = {
                        afterOperation?.invoke()
                        callback?.setProtocolChecked(true)
                    },
                    onNegativeAction = { },
                    onDismiss = { agreed ->
                        val eventName = if (agreed) "隐私协议二次确认弹窗-同意并继续" else "隐私协议二次确认弹窗-取消"
                        SensorTrackHelper.trackLoginButtonClick(
                            eventName,
                            "隐私协议二次确认弹窗",
                            callback?.getLoginView()
                        )
                    },
                    linkText = linkText,
                    onLinkAction = {
                        AppDetailNavigator.gotoUri(
                            context,
                            Uri.parse("https://privacy.example/news/update/20211102/25241_983334.html"),
                            null,
                            null
                        )
                    },
                    positiveTextRes = R.string.float_search_dialog_cancel_3c16c9c8
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
        
        /**
         * Appends a question mark colored white to a string resource and returns the styled text,
         * or null on a null context or on failure.
         */
        private fun buildPrivacyText(context: Context?): SpannableStringBuilder? {
            if (context == null) return null
            try {
                val baseText = context.getString(R.string.float_search_dialog_msg_exit_two_option_07792f35)
                val spannable = SpannableStringBuilder(baseText)
                val colorSpan = ForegroundColorSpan(Color.parseColor("#FFFFFF"))
                val questionMark = SpannableString("?")
                // EXCLUSIVE_EXCLUSIVE stops the color from spreading to text inserted at either
                // edge of the mark.
                questionMark.setSpan(colorSpan, 0, questionMark.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.append(questionMark)
                return spannable
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }
}
