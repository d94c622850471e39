/*
 * A styled text view used as a clickable login option: at construction it sets scaled padding,
 * minimum height, muted text colour and a right-hand arrow icon, and it forwards throttled clicks
 * to a replaceable callback.
 */
package com.obbedex.store.user.login.view

import util.setOnThrottledClickListener
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.obbedex.store.R
import com.obbedex.store.user.login.UiScale

/**
 * 登录选项文本控件。
 *
 * 控件自带间距、文字颜色和右侧箭头图标，只向外暴露点击回调。
 */
class MuMuSdkLoginOptionTv constructor(
    context: Context,
    attrs: AttributeSet?
) : AppCompatTextView(context, attrs) {

    private var onClickListener: (() -> Unit)? = null

    init {
        try {
            setupStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupStyle() {
        val padding = UiScale.scaleInt(3)
        val drawableWidth = UiScale.scaleInt(4)
        val drawablePadding = UiScale.scaleInt(6)
        val drawableHeight = UiScale.scaleInt(10)
        val minHeight = UiScale.scaleInt(27)

        setMinHeight(minHeight)
        setCompoundDrawablePadding(drawablePadding)

        resources?.let { res ->
            val drawable = ResourcesCompat.getDrawable(
                res, R.drawable.muxh_sdk_ic_arrow_blue_right, null
            )
            // setCompoundDrawables draws with the bounds already on the drawable, so the 4 by 10
            // scaled size must be applied first.
            drawable?.setBounds(0, 0, drawableWidth, drawableHeight)
            setCompoundDrawables(null, null, drawable, null)
            setTextColor(
                ResourcesCompat.getColorStateList(
                    res, R.color.colorMuted, null
                )
            )
        }

        setPadding(padding, padding, padding, padding)

        // One throttled listener is registered here; setOnClick only swaps the lambda it calls,
        // and a null lambda makes clicks do nothing.
        this.setOnThrottledClickListener {
            onClickListener?.invoke()
        }
        UiScale.setScaledTextSize(this, 16)
    }

    fun setOnClick(onClick: (() -> Unit)?) {
        this.onClickListener = onClick
    }
}
