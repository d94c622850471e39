/*
 * Builds ClickableSpans that run a callback on tap, report the click to the analytics auto-track
 * helper and draw as link-coloured text with no underline, background or shadow.
 */
package com.obbedex.store.util

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorInt
import com.obbedex.store.R
import com.obbedex.store.StoreManager
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

object LinkSpans {

    @JvmStatic
    fun createClickableSpan(clickCallback: () -> Unit): ClickableSpan {
        return object : ClickableSpan() {
            /**
             * The colour is read once from the application's resources when the span is created,
             * so an existing span keeps that colour.
             */
            @ColorInt private val linkColor =
                StoreManager.getApplication().resources.getColor(R.color.biz_mumu_customer_link_color)

            override fun onClick(widget: View) {
                clickCallback()
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            }

            /**
             * super applies the default link colour and underline, which the lines below then
             * override.
             */
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = linkColor

                ds.bgColor = Color.TRANSPARENT
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }
    }
}
