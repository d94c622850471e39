/*
 * Shows a modal prompt with an optional title, HTML content, a confirm button and optional cancel
 * and close buttons. showDialog packs its parameters into the args Bundle and stores the two
 * callbacks before calling show(). initViews reads the Bundle back to fill and hide views, and
 * wires each button to run its callback and then dismiss. When the dynamic-dimension flag is set,
 * applyLayoutSizes also resizes the container and controls and gives both buttons state-dependent
 * rounded backgrounds built by the drawable helpers.
 */
package com.obbedex.store.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import com.obbedex.store.R
import com.obbedex.store.base.BaseViewBindingDialog
import com.obbedex.store.databinding.DialogCommonAppBinding
import com.obbedex.store.util.DisplayUtils
import util.setOnThrottledClickListener
import util.setVisibleOrGone

open class ConfirmDialog(context: Context) : BaseViewBindingDialog(context, DialogCommonAppBinding::inflate) {

    /**
     * Run by the confirm button before dismissing; when null the button only dismisses.
     */
    private var onConfirm: (() -> Unit)? = null
    /**
     * Shared by the cancel and close buttons.
     */
    private var onCancel: (() -> Unit)? = null

    /**
     * Normal and pressed states use the same confirm gradient, so only hovering changes the look;
     * every state has the same corner radius.
     */
    private fun createConfirmBackground(context: Context): StateListDrawable {
        return createStateDrawable(
            normal = createGradientDrawable(
                resources = context.resources,
                startColor = context.resources.getColor(R.color.confirmStartColor),
                endColor = context.resources.getColor(R.color.confirmEndColor),
                radius = DisplayUtils.scaleDimension(context, 4).toFloat()
            ),
            hovered = createGradientDrawable(
                resources = context.resources,
                startColor = context.resources.getColor(R.color.btnHoverColor),
                endColor = context.resources.getColor(R.color.btnHoverColor),
                radius = DisplayUtils.scaleDimension(context, 4).toFloat()
            ),
            pressed = createGradientDrawable(
                resources = context.resources,
                startColor = context.resources.getColor(R.color.confirmStartColor),
                endColor = context.resources.getColor(R.color.confirmEndColor),
                radius = DisplayUtils.scaleDimension(context, 4).toFloat()
            )
        )
    }

    /**
     * Same structure as the confirm background but with equal start and end colours, so each
     * gradient is a uniform fill.
     */
    private fun createCancelBackground(context: Context): StateListDrawable {
        return createStateDrawable(
            normal = createGradientDrawable(
                resources = context.resources,
                startColor = context.resources.getColor(R.color.black),
                endColor = context.resources.getColor(R.color.black),
                radius = DisplayUtils.scaleDimension(context, 4).toFloat()
            ),
            hovered = createGradientDrawable(
                resources = context.resources,
                startColor = context.resources.getColor(R.color.rgb_151515),
                endColor = context.resources.getColor(R.color.rgb_151515),
                radius = DisplayUtils.scaleDimension(context, 4).toFloat()
            ),
            pressed = createGradientDrawable(
                resources = context.resources,
                startColor = context.resources.getColor(R.color.black),
                endColor = context.resources.getColor(R.color.black),
                radius = DisplayUtils.scaleDimension(context, 4).toFloat()
            )
        )
    }

    private fun createGradientDrawable(resources: Resources, startColor: Int, endColor: Int, radius: Float): GradientDrawable {
        return try {
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE

                // If either colour equals -1, the drawable gets a single solid fill of startColor
                // instead of a two-stop left-to-right gradient.
                if (startColor != -1 && endColor != -1) {
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT
                    colors = intArrayOf(startColor, endColor)
                } else {
                    setColor(startColor)
                }

                // Eight values, an x and a y radius for each of the four corners, all equal here.
                cornerRadii = floatArrayOf(
                    radius, radius,
                    radius, radius,
                    radius, radius,
                    radius, radius
                )
            }
        } catch (e: Exception) {
            // Any failure while configuring yields an unstyled drawable rather than aborting the
            // dialog setup.
            GradientDrawable()
        }
    }

    /**
     * StateListDrawable uses the first entry whose states match the view, so order decides
     * overlaps. A view that is both hovered and pressed shows the hovered drawable. The empty
     * state set matches anything, so it must stay last or it would hide the others.
     */
    private fun createStateDrawable(normal: GradientDrawable, hovered: GradientDrawable?, pressed: GradientDrawable?): StateListDrawable {
        return StateListDrawable().apply {
            hovered?.apply {
                addState(intArrayOf(android.R.attr.state_hovered), hovered)
            }
            pressed?.apply {
                addState(intArrayOf(android.R.attr.state_pressed), pressed)
            }
            addState(intArrayOf(), normal)
        }
    }

    private fun applyLayoutSizes() {
        // The constructor passes DialogCommonAppBinding::inflate to the base class, which is what
        // this cast relies on.
        val binding = mBinding as DialogCommonAppBinding
        binding.container.apply {
            background = GradientDrawable().apply {
                setColor(context.resources.getColor(R.color.white))
                setCornerRadius(DisplayUtils.scaleDimension(context, 8).toFloat())
            }
            // 弹框宽度
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                // 480
                width = DisplayUtils.scaleDimension(context, 480)
            }.let {
                // Reassigning the mutated params, rather than only editing them in place, makes
                // the view request a new layout with the new size.
                layoutParams = it
            }
        }

        binding.close.apply {
            DisplayUtils.scaleDimension(context, 12).let {
                // 上下左右内边距
                setPadding(it, it, it, it)
            }

            (layoutParams as ConstraintLayout.LayoutParams).apply {
                // 40
                width = DisplayUtils.scaleDimension(context, 40)
                // 40
                height = DisplayUtils.scaleDimension(context, 40)
            }.let {
                layoutParams = it
            }
        }

        binding.dialogTitle.apply {
            typeface = Typeface.DEFAULT_BOLD
            // 字体大小 24
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 24f)

            (layoutParams as ConstraintLayout.LayoutParams).apply {
                // 上边距 16
                topMargin = DisplayUtils.scaleDimension(context, 16)
            }.let {
                layoutParams = it
            }
        }

        binding.dialogContent.apply {
            // 字体大小 20
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f)
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                // 上边距 20
                topMargin = DisplayUtils.scaleDimension(context, 20)
                // 下边距 24
                bottomMargin = DisplayUtils.scaleDimension(context, 24)
                // 开始边距 40
                marginStart = DisplayUtils.scaleDimension(context, 40)
                // 结束边距 40
                marginEnd = DisplayUtils.scaleDimension(context, 40)
            }.let {
                layoutParams = it
            }
        }

        binding.confirm.apply {
            // Button backgrounds are set only here, so the state-dependent button backgrounds
            // appear only when dynamic dimensions are requested.
            styleConfirmButton(this)
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                // 宽度 148
                width = DisplayUtils.scaleDimension(context, 148)
                // 高度 40
                height = DisplayUtils.scaleDimension(context, 40)
            }.let {
                layoutParams = it
            }
        }

        binding.cancel.apply {
            styleCancelButton(this)
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                // 宽度 148
                width = DisplayUtils.scaleDimension(context, 148)
                // 高度 40
                height = DisplayUtils.scaleDimension(context, 40)
                // 开始边距 20
                marginStart = DisplayUtils.scaleDimension(context, 20)
            }.let {
                layoutParams = it
            }
        }
    }

    private fun styleConfirmButton(view: TextView) {
        view.apply {
            typeface = Typeface.DEFAULT_BOLD
            // 字体大小 18
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f)
            background = createConfirmBackground(context)
        }
    }

    private fun styleCancelButton(view: TextView) {
        view.apply {
            typeface = Typeface.DEFAULT_BOLD
            // 字体大小 18
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f)
            background = createCancelBackground(context)
        }
    }

    /**
     * The window spans the full width and is only as tall as its content.
     */
    override fun getWidth() = WindowManager.LayoutParams.MATCH_PARENT

    override fun getHeight() = WindowManager.LayoutParams.WRAP_CONTENT

    /**
     * Defaults to cancelable when there are no args or the key is absent.
     */
    override fun isCancelableDialog() = args?.getBoolean("arg_cancelable", true) ?: true

    override fun initViews() {
        val binding = mBinding as DialogCommonAppBinding
        binding.dialogTitle.text = args?.getString("arg_title")
        // A null or empty title hides the title view entirely.
        binding.dialogTitle.setVisibleOrGone(!binding.dialogTitle.text.isNullOrEmpty())

        // The content is parsed as HTML with flags 0. A null content becomes an empty string,
        // which the next line hides.
        binding.dialogContent.text = HtmlCompat.fromHtml(args?.getString("arg_content") ?: "", 0)
        binding.dialogContent.setVisibleOrGone(!binding.dialogContent.text.isNullOrEmpty())
        binding.confirm.text = args?.getString("arg_confirm_text")
        binding.cancel.text = args?.getString("arg_cancel_text")
        // getBoolean defaults to false, so the cancel button is hidden unless the flag was
        // explicitly set to true.
        binding.cancel.setVisibleOrGone(args?.getBoolean("arg_cancel_visible") == true)

        // Callbacks are read at click time, so they need only be set before the user clicks; each
        // button runs its callback before dismiss.
        binding.confirm.setOnThrottledClickListener {
            onConfirm?.invoke()
            dismiss()
        }

        binding.cancel.setOnThrottledClickListener {
            onCancel?.invoke()
            dismiss()
        }

        // The close button acts as cancel and fires onCancel even when the cancel button itself is
        // hidden.
        binding.close.setOnThrottledClickListener {
            onCancel?.invoke()
            dismiss()
        }

        if (args?.getBoolean("arg_dynamic_dimen") == true) {
            applyLayoutSizes()
        }
    }

    companion object ConfirmDialogBuilder {

        /**
         * Default texts come from string resources of the given context. The returned dialog is
         * already showing, so callers can keep it to dismiss it later.
         */
        fun showDialog(
            context: Context,
            title: String? = null,
            content: String? = null,
            confirmText: String = context.getString(R.string.confirm),
            cancelText: String = context.getString(R.string.dialogCancel),
            cancelVisible: Boolean = true,
            cancelable: Boolean = true,
            dynamicDimen: Boolean = false,
            onConfirm: (() -> Unit)? = null,
            onCancel: (() -> Unit)? = null
        ): ConfirmDialog {
            // The keys below must match those read in initViews and isCancelableDialog. A typo
            // would silently fall back to the defaults there.
            val dialog = ConfirmDialog(context)
            dialog.args =
                bundleOf(
                    "arg_title" to title,
                    "arg_content" to content,
                    "arg_confirm_text" to confirmText,
                    "arg_cancel_text" to cancelText,
                    "arg_cancel_visible" to cancelVisible,
                    "arg_cancelable" to cancelable,
                    "arg_dynamic_dimen" to dynamicDimen
                )
            // Callbacks are stored on the instance, not in the Bundle, and initViews never reads
            // them; only the click handlers do.
            dialog.onConfirm = onConfirm
            dialog.onCancel = onCancel
            dialog.show()
            return dialog
        }
    }
}
