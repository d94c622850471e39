/*
 * Wraps an AppButton and a channel-switch view inflated from view_app_channel_button.
 * setChannelVisible slides the switch in or out while animating the button's right padding to make
 * or release room for it. Width and translation each run through one stored animator. Starting a
 * new animation of either kind cancels the running one, and cancelAnimations stops both. Each
 * animation starts from the current padding or translation, so reversing midway continues from
 * where the view is.
 */
package com.obbedex.store.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.obbedex.store.R

class AppChannelButton(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * Both views are required: the !! in init throws if the inflated layout lacks either id.
     */
    private val appButton: AppButton
    /**
     * This is a public val, while appButton is reached only through getAppBtn.
     */
    val channelSwitch: View

    private var widthAnimator: ValueAnimator? = null
    private var translationAnimator: ObjectAnimator? = null

    init {
        View.inflate(context, R.layout.view_app_channel_button, this)
        appButton = findViewById<AppButton>(R.id.appButton)!!
        channelSwitch = findViewById<View>(R.id.channelSwitch)!!
    }

    fun getAppBtn(): AppButton {
        return appButton
    }

    private fun animateWidth(
        duration: Long,
        startWidth: Float,
        targetWidth: Float,
        onUpdate: ((Float) -> Unit)? = null,
        onEnd: (() -> Unit)? = null
    ) {
        // The old animator is cancelled before it is replaced, so two animators never drive the
        // padding at the same time.
        widthAnimator?.cancel()
        widthAnimator = ValueAnimator.ofFloat(startWidth, targetWidth).apply {
            this.duration = duration
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                dispatchAnimationUpdate(onUpdate, it)
            }
            addListener(WidthListener(onEnd))
            start()
        }
    }

    private fun animateTranslationIn(
        view: View,
        duration: Long,
        startX: Float,
        onEnd: (() -> Unit)? = null
    ) {
        // The switch is made visible before the slide-in, and the hide path leaves visibility
        // unchanged.
        view.visibility = View.VISIBLE
        translationAnimator?.cancel()
        translationAnimator = ObjectAnimator.ofFloat(
            view, "translationX",
            startX, 0f
        ).apply {
            addListener(TranslationInListener(onEnd))
            this.duration = duration
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    private fun animateTranslation(
        view: View,
        duration: Long,
        targetX: Float,
        onEnd: (() -> Unit)? = null
    ) {
        translationAnimator?.cancel()
        translationAnimator = ObjectAnimator.ofFloat(
            view, "translationX",
            view.translationX, targetX
        ).apply {
            this.duration = duration
            interpolator = AccelerateDecelerateInterpolator()
            addListener(TranslationListener(view, onEnd))
            start()
        }
    }

    /**
     * animatedValue is a Float because the animator was built with ofFloat.
     */
    private fun dispatchAnimationUpdate(onUpdate: ((Float) -> Unit)?, valueAnimator: ValueAnimator) {
        val value = valueAnimator.animatedValue as Float
        onUpdate?.invoke(value)
    }

    fun cancelAnimations() {
        widthAnimator?.cancel()
        translationAnimator?.cancel()
    }

    fun setChannelVisible(isVisible: Boolean) {
        // Example: with a switch width of 48 px and a current right padding of 12 px during a
        // hide, showing animates the padding from 12 to 48 and the switch's translationX from its
        // current value to 0 over 200 ms. Hiding animates the padding from 12 to 0 and the
        // translationX toward 48, pushing the switch right by its own width.
        val channelSwitchWidth = context.resources.getDimensionPixelSize(R.dimen.channel_switch_width)
        val startPadding = appButton.paddingRight
        if (isVisible) {
            animateWidth(
                200,
                startWidth = startPadding.toFloat(),
                targetWidth = channelSwitchWidth.toFloat(),
                onUpdate = {
                    appButton.setPadding(
                        0,
                        0,
                        it.toInt(),
                        0
                    )
                }
            )
            // startX is the current translation, so an interrupted hide slides back in from where
            // it stopped.
            animateTranslationIn(
                channelSwitch,
                200,
                startX = channelSwitch.translationX
            )
        } else {
            animateWidth(
                200,
                startWidth = startPadding.toFloat(),
                targetWidth = 0f,
                onUpdate = {
                    appButton.setPadding(
                        0,
                        0,
                        it.toInt(),
                        0
                    )
                }
            )
            // This shares translationAnimator with the slide-in, so hiding cancels a running show
            // and animates from the switch's present translationX.
            animateTranslation(
                channelSwitch,
                200,
                targetX = channelSwitchWidth.toFloat()
            )
        }
    }
}
