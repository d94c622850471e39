package com.obbedex.store.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * End of AppChannelButton's padding animation: runs the caller's callback.
 */
class WidthListener(private val onEnd: (() -> Unit)?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        onEnd?.invoke()
    }
}

/**
 * End of the channel switch's slide-in: runs the caller's callback.
 */
class TranslationInListener(private val onEnd: (() -> Unit)?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        onEnd?.invoke()
    }
}

/**
 * End of the channel switch's slide-out: hides the switch, then runs the caller's callback.
 */
class TranslationListener(private val view: View, private val onEnd: (() -> Unit)?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
        onEnd?.invoke()
    }
}
