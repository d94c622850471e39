package com.obbedex.store.user.login.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view whose text is drawn twice: first as an outline in the stroke colour, then filled in
 * the fill colour on top. Used for the "refresh QR code" label over the WeChat QR code.
 */
class MuMuSdkStrokeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val strokeColor: () -> Int = StrokeColorSupplier(this)
    private val fillColor: () -> Int = StrokeFallbackColorSupplier(this)
    private var drawingStroke = false

    override fun onDraw(canvas: Canvas) {
        val textPaint = paint
        val oldStyle = textPaint.style
        val oldWidth = textPaint.strokeWidth
        drawingStroke = true
        textPaint.style = Paint.Style.STROKE
        textPaint.strokeWidth = resources.displayMetrics.density * 2
        setTextColor(strokeColor())
        super.onDraw(canvas)
        textPaint.style = Paint.Style.FILL
        textPaint.strokeWidth = oldWidth
        setTextColor(fillColor())
        super.onDraw(canvas)
        textPaint.style = oldStyle
        drawingStroke = false
    }

    /** setTextColor inside onDraw asks for another frame; those requests are dropped. */
    override fun invalidate() {
        if (!drawingStroke) {
            super.invalidate()
        }
    }
}
