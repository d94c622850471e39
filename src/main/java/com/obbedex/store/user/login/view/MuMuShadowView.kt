package com.obbedex.store.user.login.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Draws a blurred rounded frame that looks like a shadow around the view it sits behind (the user
 * ID box of the copy-user-id page).
 */
class MuMuShadowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val shadowPaint: Paint by lazy { ShadowPaintFactory(this).invoke() }
    private val cornerRadius: Float by lazy { ShadowDimensionSupplier(this).invoke() }
    private val shadowSize: Float by lazy { ShadowSizeSupplier.invoke() }
    private val frame = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The frame is inset by half the shadow size so the blur stays inside the view.
        val inset = shadowSize / 2
        frame.set(inset, inset, width - inset, height - inset)
        canvas.drawRoundRect(frame, cornerRadius, cornerRadius, shadowPaint)
    }
}
