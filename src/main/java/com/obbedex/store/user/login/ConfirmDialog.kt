/*
 * Builds a non-cancelable dialog with a message, a close button and up to three action buttons;
 * each action button is shown only when its callback is given. onCreate sets up the window first
 * and then inflates and scales the content through UiScale, and onStart sizes the window.
 * Dismissing through any path calls onDismiss with whether the positive button was pressed.
 * Builder.create constructs and shows the dialog in one step, returning null on failure.
 * createPrivacyDialog is a preset that records a page-view event and fills in fixed texts, width
 * and callbacks.
 */
package com.obbedex.store.user.login

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import util.setOnThrottledClickListener
import com.obbedex.store.R
import com.obbedex.store.util.TextStrokeUtils
import app.install.track.SensorTrackHelper

class ConfirmDialog(
    context: Context,
    private val windowWidth: Int,
    private val config: DialogConfig?,
    private val message: CharSequence?,
    private val onPositive: (() -> Unit)?,
    private val onNegative: (() -> Unit)?,
    private var onDismiss: ((Boolean) -> Unit)?,
    private val subMessage: CharSequence?,
    private val onExtra: (() -> Unit)?,
    private val positiveTextRes: Int,
    private val negativeTextRes: Int
) : BaseBundleDialog(context) {

    /**
     * Set only by the positive button, before its dismiss, so onDismiss receives true only in that
     * case.
     */
    private var confirmed = false

    init {
        UiScale.updateScale(context)
    }

    companion object {
        /**
         * A single shared Builder; it holds no state, so sharing it is harmless.
         */
        val builder = Builder()

        @JvmStatic
        fun showConfirmDialog(context: Context?, config: DialogConfig?, onConfirm: (() -> Unit)?): ConfirmDialog? {
            return builder.createPrivacyDialog(context, config, onConfirm)
        }
    }

    private fun getNegativeButton(): TextView? {
        return findViewById(R.id.ble)
    }

    private fun getMessageView(): TextView? {
        return findViewById(R.id.blp)
    }

    private fun getExtraButton(): TextView? {
        return findViewById(R.id.blx)
    }

    private fun getCloseButton(): View? {
        return findViewById(R.id.blq)
    }

    private fun getPositiveButton(): TextView? {
        return findViewById(R.id.blf)
    }

    /**
     * setContentView must run before layoutViews and the lookups below, or every getter returns
     * null and nothing is wired.
     */
    private fun initContent() {
        setContentView(R.layout.eu)
        layoutViews()

        getCloseButton()?.let { close ->
            close.setOnThrottledClickListener {
                try {
                    dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        getMessageView()?.text = message

        getExtraButton()?.let { extra ->
            ViewHelper.setVisibilitySafe(extra, if (onExtra != null) View.VISIBLE else View.GONE)
            extra.text = subMessage
            onExtra?.let { callback ->
                extra.setOnThrottledClickListener { callback.invoke() }
            }
        }

        getPositiveButton()?.let { positive ->
            ViewHelper.setVisibilitySafe(positive, if (onPositive != null) View.VISIBLE else View.GONE)
            // -1 means keep the text defined in the layout; create uses it as the default.
            if (positiveTextRes != -1) {
                positive.setText(positiveTextRes)
            }
            onPositive?.let { callback ->
                positive.setOnThrottledClickListener {
                    // The flag is set before the callback and dismiss, so the onDismiss that
                    // dismiss triggers already sees true.
                    confirmed = true
                    callback.invoke()
                    dismiss()
                }
            }
        }

        getNegativeButton()?.let { negative ->
            ViewHelper.setVisibilitySafe(negative, if (onNegative != null) View.VISIBLE else View.GONE)
            if (negativeTextRes != -1) {
                negative.setText(negativeTextRes)
            }
            onNegative?.let { callback ->
                negative.setOnThrottledClickListener {
                    // The negative path leaves confirmed false, as do the close button and any
                    // other dismiss.
                    callback.invoke()
                    dismiss()
                }
            }
        }
    }

    private fun adjustWindowSize() {
        window?.let { window ->
            try {
                // A width of zero or less falls back to 344; the height is always 160. Both values
                // go through UiScale.scaleInt, so the privacy preset's 400 becomes scaleInt(400).
                val width = if (windowWidth <= 0) 344 else windowWidth
                window.setLayout(UiScale.scaleInt(width), UiScale.scaleInt(160))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun configureWindow() {
        // Also blocks the back key. requestWindowFeature has to come before content is added,
        // which is why onCreate runs this before initContent.
        setCancelable(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window?.let { window ->
            try {
                // Only persistent configs become overlay windows: TYPE_APPLICATION_OVERLAY from
                // Android O onward, TYPE_PHONE below it.
                if (config?.isPersistent() == true) {
                    setCanceledOnTouchOutside(false)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                    } else {
                        window.setType(WindowManager.LayoutParams.TYPE_PHONE)
                    }
                }
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sizes are applied only when the view already has layout params; the returned params are null
     * otherwise.
     */
    private fun applySize(view: View, width: Int, height: Int): ViewGroup.LayoutParams? {
        view.layoutParams?.apply {
            this.width = width
            this.height = height
            view.layoutParams = this
        }
        return view.layoutParams
    }

    /**
     * Scaling is refreshed here as well as in init, so these fixed values are converted with the
     * scale at inflation time.
     */
    private fun layoutViews() {
        UiScale.updateScale(context)

        val offset8dp = UiScale.scaleInt(8)
        val padding3dp = UiScale.scaleInt(3)
        val size24dp = UiScale.scaleInt(24)
        val size32dp = UiScale.scaleInt(32)
        val marginTop = UiScale.scaleInt(40)
        val minWidth128dp = UiScale.scaleInt(128)

        getCloseButton()?.let { close ->
            val lp = applySize(close, size24dp, size24dp)
            // Margins are set only when the params are ConstraintLayout params; other parents keep
            // just the size.
            if (lp is ConstraintLayout.LayoutParams) {
                lp.topMargin = offset8dp
                lp.marginEnd = offset8dp
                close.layoutParams = lp
            }
            close.setPadding(padding3dp, padding3dp, padding3dp, padding3dp)
        }

        getMessageView()?.let { message ->
            val lp = message.layoutParams
            if (lp is ConstraintLayout.LayoutParams) {
                lp.topMargin = marginTop
                lp.marginStart = offset8dp
                lp.goneEndMargin = offset8dp
                message.layoutParams = lp
            }
            message.minHeight = size24dp
            UiScale.setScaledTextSize(message, 16)
        }

        getExtraButton()?.let { extra ->
            val lp = extra.layoutParams
            if (lp is ConstraintLayout.LayoutParams) {
                lp.marginEnd = offset8dp
                extra.layoutParams = lp
            }
            extra.minHeight = size24dp
            UiScale.setScaledTextSize(extra, 16)
        }

        getPositiveButton()?.let { positive ->
            applySize(positive, minWidth128dp, size32dp)
        }
        TextStrokeUtils.setMediumStroke(getPositiveButton())
        UiScale.setScaledTextSize(getPositiveButton(), 14)

        getNegativeButton()?.let { negative ->
            val lp = applySize(negative, minWidth128dp, size32dp)
            if (lp is ConstraintLayout.LayoutParams) {
                lp.marginStart = offset8dp
                negative.layoutParams = lp
            }
            UiScale.setScaledTextSize(negative, 14)
        }
        TextStrokeUtils.setMediumStroke(getNegativeButton())
    }

    /**
     * onDismiss runs after every dismiss call, including repeated ones, with the current confirmed
     * value.
     */
    override fun dismiss() {
        super.dismiss()
        onDismiss?.invoke(confirmed)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        try {
            // Enter and numpad Enter trigger the positive button's click listener; the event is
            // still passed on to super afterward.
            if (event.keyCode == KeyEvent.KEYCODE_ENTER || event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                getPositiveButton()?.performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureWindow()
        initContent()
    }

    /**
     * Window sizing happens here rather than in onCreate, so it is applied each time the dialog
     * starts.
     */
    override fun onStart() {
        super.onStart()
        adjustWindowSize()
    }

    class Builder {
        /**
         * Appends a single "?" in white to the fe string, using an exclusive-exclusive span over
         * just that character; returns null when there is no context or anything throws.
         */
        private fun buildPrivacyText(context: Context?): SpannableStringBuilder? {
            if (context == null) return null
            try {
                val text = context.getString(R.string.fe)
                val spannable = SpannableStringBuilder(text)

                val highlightSpan = ForegroundColorSpan(Color.parseColor("#FFFFFF"))
                val highlightText = SpannableString("?")
                highlightText.setSpan(highlightSpan, 0, highlightText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.append(highlightText)

                return spannable
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        fun createPrivacyDialog(context: Context?, config: DialogConfig?, onConfirm: (() -> Unit)?): ConfirmDialog? {
            if (context == null) return null
            try {
                // The page-view event is recorded before the dialog is built, so it is logged even
                // if creation then fails.
                SensorTrackHelper.trackLoginPageView(
                    11,
                    "隐私协议二次确认弹窗",
                    config?.getLoginView()
                )

                val message = context.getString(R.string.ff)
                val subMessage = buildPrivacyText(context)
                // Width 400, positive text ew, and callbacks for positive, negative, dismiss and
                // extra are passed in; the negative button keeps its layout text.
                return create(
                    context,
                    400,
                    config,
                    message,
                    PrivacyConfirmAction(onConfirm, config),
                    NegativeAction,
                    PrivacyDismissCallback(config),
                    subMessage,
                    ExtraAction(context),
                    R.string.ew
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * Shows the dialog before returning it. A null context returns null, and an exception
         * during construction or show is printed and also returns null.
         */
        fun create(
            context: Context?,
            windowWidth: Int,
            config: DialogConfig?,
            message: CharSequence?,
            onPositive: (() -> Unit)?,
            onNegative: (() -> Unit)?,
            onDismiss: ((Boolean) -> Unit)? = null,
            subMessage: CharSequence? = null,
            onExtra: (() -> Unit)? = null,
            positiveTextRes: Int = -1,
            negativeTextRes: Int = -1
        ): ConfirmDialog? {
            if (context == null) return null
            try {
                val dialog = ConfirmDialog(
                    context,
                    windowWidth,
                    config,
                    message,
                    onPositive,
                    onNegative,
                    onDismiss,
                    subMessage,
                    onExtra,
                    positiveTextRes,
                    negativeTextRes
                )
                dialog.show()
                return dialog
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
