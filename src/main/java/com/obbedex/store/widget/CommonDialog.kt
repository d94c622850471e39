/*
 * Shows a confirm/cancel dialog whose title, body, button labels and flags travel in an args
 * bundle filled by create, while the two callbacks sit in private fields. initViews reads that
 * bundle back, hides an empty title or body, and wires the confirm, cancel and close buttons. When
 * the dynamic-dimension flag is set, it also calls applyDynamicLayout, which replaces the layout's
 * sizes with DisplayUtils-scaled ones and gives the buttons state-dependent rounded backgrounds.
 * The bundle keys written in create must match the strings read in initViews and
 * isCancelableDialog.
 */
package com.obbedex.store.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.ViewGroup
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

open class CommonDialog(context: Context) :
    BaseViewBindingDialog(context, DialogCommonAppBinding::inflate) {
    /**
     * onConfirm is run by confirm, and onCancel by both cancel and close, each just before
     * dismiss(); a null callback means the button only dismisses.
     */
    private var onConfirm: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    companion object {
        /**
         * Builds, configures and immediately shows a dialog, then returns the shown instance. By
         * default both buttons use localized strings, cancel is visible, the dialog is cancelable,
         * and the layout's fixed sizes are kept. A null title or content leaves the matching view
         * hidden.
         */
        fun create(
            context: Context,
            title: String? = null,
            content: String? = null,
            confirmText: String = context.getString(R.string.str_confirm),
            cancelText: String = context.getString(R.string.str_cancel),
            cancelVisible: Boolean = true,
            cancelable: Boolean = true,
            dynamicDimen: Boolean = false,
            onConfirm: (() -> Unit)? = null,
            onCancel: (() -> Unit)? = null
        ): CommonDialog {
            val dialog = CommonDialog(context).apply {
                // Every option goes into args under the keys that initViews and isCancelableDialog
                // read back; args and both callbacks are set before show() is called.
                args = bundleOf(
                    "arg_title" to title,
                    "arg_content" to content,
                    "arg_confirm_text" to confirmText,
                    "arg_cancel_text" to cancelText,
                    "arg_cancel_visible" to cancelVisible,
                    "arg_cancelable" to cancelable,
                    "arg_dynamic_dimen" to dynamicDimen
                )
                this.onConfirm = onConfirm
                this.onCancel = onCancel
            }
            dialog.show()
            return dialog
        }
    }

    /**
     * Each of the normal, hovered and pressed versions is a left-to-right two-color gradient with
     * corners of DisplayUtils.scaleDimension(context, 4), and makeStateListDrawable combines them.
     */
    private fun buildConfirmBackground(context: Context): StateListDrawable {
        val normal = createRoundedDrawable(
            context.resources,
            context.resources.getColor(R.color.color_5cd8a8), context.resources.getColor(R.color.color_5bd8a8), DisplayUtils.scaleDimension(context, 4).toFloat()
        )
        val hovered = createRoundedDrawable(
            context.resources,
            context.resources.getColor(R.color.color_12b76a), context.resources.getColor(R.color.color_12b76a), DisplayUtils.scaleDimension(context, 4).toFloat()
        )
        val pressed = createRoundedDrawable(
            context.resources,
            context.resources.getColor(R.color.color_5cd8a8), context.resources.getColor(R.color.color_5bd8a8), DisplayUtils.scaleDimension(context, 4).toFloat()
        )

        return makeStateListDrawable(normal, hovered, pressed)
    }

    /**
     * Built the same way as the confirm background, but each state uses one color for both
     * gradient ends, so it draws as a flat fill with the same scaled corners.
     */
    private fun buildCancelBackground(context: Context): StateListDrawable {
        val normal = createRoundedDrawable(
            context.resources,
            context.resources.getColor(R.color.color_f5f6f7), context.resources.getColor(R.color.color_f5f6f7), DisplayUtils.scaleDimension(context, 4).toFloat()
        )
        val hovered = createRoundedDrawable(
            context.resources,
            context.resources.getColor(R.color.color_eaebe9), context.resources.getColor(R.color.color_eaebe9), DisplayUtils.scaleDimension(context, 4).toFloat()
        )
        val pressed = createRoundedDrawable(
            context.resources,
            context.resources.getColor(R.color.color_f5f6f7), context.resources.getColor(R.color.color_f5f6f7), DisplayUtils.scaleDimension(context, 4).toFloat()
        )

        return makeStateListDrawable(normal, hovered, pressed)
    }

    // A color of -1 disables the gradient and uses startColor as a solid fill.
    private fun createRoundedDrawable(
        resources: Resources,
        startColor: Int,
        endColor: Int,
        cornerRadius: Float
    ) : GradientDrawable{
        // Any exception while configuring falls back to an unstyled GradientDrawable with no fill
        // or corners, so a drawable is returned either way.
        return try {
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                if (startColor != -1 && endColor != -1) {
                    orientation = GradientDrawable.Orientation.LEFT_RIGHT
                    colors = intArrayOf(startColor, endColor)
                } else {
                    setColor(startColor)
                }
                // The eight values are x/y radius pairs for the top-left, top-right, bottom-right
                // and bottom-left corners, all equal here; a radius of 8f rounds every corner by 8
                // px.
                cornerRadii = floatArrayOf(
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius
                )
            }
        } catch (e: Exception) {
            GradientDrawable()
        }
    }

    private fun makeStateListDrawable(
        normal: GradientDrawable,
        hovered: GradientDrawable?,
        pressed: GradientDrawable?
    ): StateListDrawable {
        // StateListDrawable uses the first entry whose states match the view, so order matters.
        // Hovered is checked before pressed, and the empty state set, which matches any state,
        // goes last as the fallback; added first, it would shadow both others. A null hovered or
        // pressed drawable just skips that state.
        return StateListDrawable().apply {
            hovered?.let { addState(intArrayOf(android.R.attr.state_hovered), it) }
            pressed?.let { addState(intArrayOf(android.R.attr.state_pressed), it) }
            addState(intArrayOf(), normal)
        }
    }

    // Overrides the layout's sizes and styles with scaled dimensions.
    private fun applyDynamicLayout() {
        (mBinding as DialogCommonAppBinding).apply {
            // Replaces the container's background with a white fill rounded by a scaled 8.
            container.background = GradientDrawable().apply {
                setColor(context.resources.getColor(R.color.color_ffffff))
                cornerRadius = DisplayUtils.scaleDimension(context, 8).toFloat()
            }
            (container.layoutParams as ConstraintLayout.LayoutParams).apply {
                // The container width becomes a scaled 480, and layoutParams is assigned back so
                // the change takes effect; the same pattern repeats for every view below.
                width = DisplayUtils.scaleDimension(context, 480)
                container.layoutParams = this
            }

            close.apply {
                // Sets a scaled 12 padding inside a close button sized to a scaled 40 x 40.
                val padding = DisplayUtils.scaleDimension(this@CommonDialog.context, 12)
                setPadding(padding, padding, padding, padding)
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = DisplayUtils.scaleDimension(this@CommonDialog.context, 40)
                    height = DisplayUtils.scaleDimension(this@CommonDialog.context, 40)
                    close.layoutParams = this
                }
            }

            (dialogTitle.apply {
                typeface = Typeface.DEFAULT_BOLD
                // Text sizes here and in the button styles are set directly in pixels (24, 20,
                // 18), while margins and sizes go through DisplayUtils.scaleDimension.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 24f)
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    topMargin = DisplayUtils.scaleDimension(this@CommonDialog.context, 16)
                    // Inside the LayoutParams apply block, layoutParams resolves to the TextView's
                    // own property, so this assigns the edited params back to dialogTitle.
                    layoutParams = this
                }
            })

            (dialogContent.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f)
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    topMargin = DisplayUtils.scaleDimension(this@CommonDialog.context, 20)
                    bottomMargin = DisplayUtils.scaleDimension(this@CommonDialog.context, 24)
                    marginStart = DisplayUtils.scaleDimension(this@CommonDialog.context, 40)
                    marginEnd = DisplayUtils.scaleDimension(this@CommonDialog.context, 40)
                    layoutParams = this
                }
            })

            confirm.apply {
                // The buttons get bold text and state-list backgrounds only on this dynamic path;
                // otherwise the layout's own styling stays.
                styleConfirmButton(this)
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = DisplayUtils.scaleDimension(this@CommonDialog.context, 148)
                    height = DisplayUtils.scaleDimension(this@CommonDialog.context, 40)
                    confirm.layoutParams = this
                }
            }

            cancel.apply {
                styleCancelButton(this)
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = DisplayUtils.scaleDimension(this@CommonDialog.context, 148)
                    height = DisplayUtils.scaleDimension(this@CommonDialog.context, 40)
                    // Cancel gets the same scaled 148 x 40 size as confirm, plus a scaled 20 start
                    // margin.
                    marginStart = DisplayUtils.scaleDimension(this@CommonDialog.context, 20)
                    cancel.layoutParams = this
                }
            }
        }
    }

    private fun styleConfirmButton(view: TextView) {
        with(view) {
            typeface = Typeface.DEFAULT_BOLD
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f)
            background = buildConfirmBackground(this@CommonDialog.context)
        }
    }

    private fun styleCancelButton(view: TextView) {
        with(view) {
            typeface = Typeface.DEFAULT_BOLD
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f)
            background = buildCancelBackground(this@CommonDialog.context)
        }
    }

    /**
     * The dialog asks for full width and content height; on the dynamic path the container inside
     * it is narrowed to a scaled 480.
     */
    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Defaults to cancelable when args is null or the key is absent; create always writes the key.
     */
    override fun isCancelableDialog(): Boolean  =
        args?.getBoolean("arg_cancelable", true) ?: true

    override fun initViews() {
        (mBinding as DialogCommonAppBinding).apply {
            // A null title leaves the view's text empty, so the title is hidden, just as with an
            // empty string.
            dialogTitle.text = args?.getString("arg_title")
            dialogTitle.setVisibleOrGone(dialogTitle.text?.isNotEmpty() ?: false)
            // Content is parsed as HTML in legacy mode. A missing value becomes an empty string,
            // which parses to empty text and hides the body; markup that renders to nothing hides
            // it too.
            val contentString = args?.getString("arg_content") ?: ""
            dialogContent.text = HtmlCompat.fromHtml(contentString, HtmlCompat.FROM_HTML_MODE_LEGACY)
            dialogContent.setVisibleOrGone(dialogContent.text?.isNotEmpty() ?: false)

            confirm.text = args?.getString("arg_confirm_text")
            cancel.text = args?.getString("arg_cancel_text")
            // getBoolean without a default gives false, so cancel is hidden when args is null or
            // the key is missing; create always stores the flag, true by default.
            cancel.setVisibleOrGone(args?.getBoolean("arg_cancel_visible") ?: false)

            // Each handler runs its callback before dismiss(). Close reuses onCancel, so closing
            // and cancelling look the same to the caller.
            confirm.setOnThrottledClickListener{
                onConfirm?.invoke()
                dismiss()
            }
            cancel.setOnThrottledClickListener {
                onCancel?.invoke()
                dismiss()
            }
            close.setOnThrottledClickListener {
                onCancel?.invoke()
                dismiss()
            }
            // Runs after the texts and listeners are set, and only when create was given
            // dynamicDimen = true.
            if (args?.getBoolean("arg_dynamic_dimen") == true) {
                applyDynamicLayout()
            }
        }
    }
}
