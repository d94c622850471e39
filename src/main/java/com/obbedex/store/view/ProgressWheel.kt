/*
 * Draws a circular progress ring with centered percentage text and optional sub text, or a pause
 * or pending bitmap inside the ring, chosen by mCurrentStatus. Styled attributes are read once at
 * construction. Each onSizeChanged then sizes the bar from the smaller side, places the ring
 * rectangles in a centered square, configures the paints and computes the bitmap source and
 * destination rectangles. onDraw only uses those results, so until the first size change the ring
 * rectangles are empty. Subclasses drive it through setPercentage and setStepCountText and must
 * call invalidate themselves.
 */
package com.obbedex.store.view

import util.drawBitmapIfNotNull
import imaging.UnzippedUtil
import com.obbedex.store.R
import com.obbedex.store.StyleableIds

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet

abstract class ProgressWheel constructor(context: Context, attrs: AttributeSet, defStyle: Int) : AppButton(context, attrs, defStyle) {
    private var viewHeight = 0
    private var viewWidth = 0
    /**
     * 24 works as a marker: onSizeChanged replaces it with 6.5% of the smaller side, so an
     * attribute value of exactly 24 is replaced the same way.
     */
    private var barWidth = 24.0f
    private var stepTextSize = 12.0f
    private var subTextSize = 12.0f

    private var subTextGap = 18.0f

    /**
     * Each onSizeChanged overwrites these four values through updateLayout, so values set from
     * outside last only until the next size change.
     */
    @get:JvmName("getPaddingTop") @set:JvmName("setPaddingTop")
    var ringPaddingTop = 5.0f // in Pixels
    @get:JvmName("getPaddingBottom") @set:JvmName("setPaddingBottom")
    var ringPaddingBottom = 5.0f // in Pixels
    @get:JvmName("getPaddingLeft") @set:JvmName("setPaddingLeft")
    var ringPaddingLeft = 5.0f // in Pixels
    @get:JvmName("getPaddingRight") @set:JvmName("setPaddingRight")
    var ringPaddingRight = 5.0f // in Pixels

    /**
     * The smaller of width and height. It is set in onSizeChanged and read by the lazy bitmaps.
     */
    protected var size = 0

    private var stepTextWidth = 0f
    /**
     * 5 draws ring and text, 6 draws the pause bitmap and ring, and 4 draws the pending bitmap and
     * ring. Any other value adds nothing to the parent's drawing.
     */
    var mCurrentStatus = 5

    private var stepCountText: String? = "0%"

    private var progressColor = Color.parseColor("#5ACAFA")
    private var rimColor = Color.parseColor("#C9D5D9")
    private var stepTextColor = Color.parseColor("#80858F")

    private var subTextColor = Color.parseColor("#80858F")

    private var rimRect = RectF()
    private val rimPaint = Paint()
    private val barPaint = Paint()
    private var stepTextPaint = TextPaint()
    private val subTextPaint = TextPaint()

    var mDestRect: Rect? = null
    var mSrcRect: Rect? = null
    /**
     * Despite its name this is the sweep angle in degrees handed to drawArc, 0 to 360. For
     * example, RoundAppButton turns 50% into 180.
     */
    private var percentage = 0

    private var progressRect = RectF()

    private var stepTextBottom = 0f
    private var subTextBottom = 0f
    private var subTextWidth = 0f
    private var subText: String? = null

    private fun readAttributes(attrs: AttributeSet, defStyleAttr: Int) {
        // Indices 0 to 10 read below are positions within StyleableIds.progressWheelAttrs. A
        // missing attribute keeps the current field value.
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.progressWheelAttrs, defStyleAttr, 0)

        // Attribute indices within StyleableIds.progressWheelAttrs
        if (typedArray.hasValue(1)) {
            stepCountText = typedArray.getString(1)
        }
        if (typedArray.hasValue(6)) {
            subText = typedArray.getString(6)
        }

        // Dimensions
        barWidth = typedArray.getDimension(0, barWidth)
        // The orientation-dependent resource is only the default. Attribute 3 overrides it when
        // present.
        stepTextSize = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resources.getDimension(R.dimen.wankaDialogSmallTextSizeLand)
        } else {
            resources.getDimension(R.dimen.wankaDialogSmallTextSize)
        }
        stepTextSize = typedArray.getDimension(3, stepTextSize)
        subTextSize = typedArray.getDimension(5, subTextSize)
        subTextGap = typedArray.getDimension(7, subTextGap)
        // Color
        progressColor = typedArray.getColor(9, progressColor)
        rimColor = typedArray.getColor(10, rimColor)
        stepTextColor = typedArray.getColor(2, stepTextColor)
        subTextColor = typedArray.getColor(4, subTextColor)
        // Rest
        percentage = typedArray.getInt(8, percentage)
        typedArray.recycle()

        // The paint is left aligned because drawStepText centers the text itself by subtracting
        // half the measured width.
        stepTextPaint = TextPaint()
        stepTextPaint.flags = Paint.ANTI_ALIAS_FLAG
        stepTextPaint.textAlign = Paint.Align.LEFT
        invalidate()
    }

    /**
     * The bitmap is loaded at the first draw in status 6 using the size known then. Later size
     * changes do not reload it.
     */
    private val pauseBitmap by lazy {
        UnzippedUtil.loadBitmap(context, R.drawable.pause, size)
    }

    private val pendingBitmap by lazy {
        UnzippedUtil.loadBitmap(context, R.drawable.pending, size)
    }

    var mBitmapDownloadWaiting: Bitmap? = null
    /**
     * Runs on every size change and on setRimColor. The progress bar gets round caps, while the
     * rim is a full circle and needs none.
     */
    private fun updatePaints() {
        barPaint.color = progressColor
        barPaint.isAntiAlias = true
        barPaint.style = Paint.Style.STROKE
        barPaint.strokeWidth = barWidth
        barPaint.strokeCap = Paint.Cap.ROUND

        rimPaint.color = rimColor
        rimPaint.isAntiAlias = true
        rimPaint.style = Paint.Style.STROKE
        rimPaint.strokeWidth = barWidth

        stepTextPaint.color = stepTextColor
        stepTextPaint.flags = Paint.ANTI_ALIAS_FLAG

        subTextPaint.color = subTextColor
        subTextPaint.flags = Paint.ANTI_ALIAS_FLAG
    }

    private fun updateLayout() {
        // The ring is fitted into a square centered in the view. For example, with w=200 and
        // h=100, min=100 and xPadding=100, so 50 is added to the left and right paddings.
        val min = viewWidth.coerceAtMost(viewHeight)
        val xPadding: Int = viewWidth - min
        val yPadding: Int = viewHeight - min

        ringPaddingTop = (paddingTop + yPadding / 2).toFloat()
        ringPaddingBottom = (paddingBottom + yPadding / 2).toFloat()
        ringPaddingLeft = (paddingLeft + xPadding / 2).toFloat()
        ringPaddingRight = (paddingRight + xPadding / 2).toFloat()

        val barW = barWidth.toInt()
        // The stroke is centered on the rectangle edge, so insetting by the full bar width leaves
        // half a bar width between the ring and the padding.
        rimRect = RectF(ringPaddingLeft + barW, ringPaddingTop + barW, width.toFloat() - ringPaddingRight - barW, height.toFloat() - ringPaddingBottom - barW)
        // This rectangle is identical to rimRect, so the progress arc lies exactly over the rim.
        progressRect = RectF(ringPaddingLeft + barW, ringPaddingTop + barW, width.toFloat() - ringPaddingRight - barW, height.toFloat() - ringPaddingBottom - barW)

        stepTextPaint.textSize = stepTextSize
        stepTextBottom = stepTextPaint.fontMetrics.bottom
        // Empty text is measured as a single space so the width stays non-zero.
        stepTextWidth = stepTextPaint.measureText(if (stepCountText.isNullOrEmpty()) " " else stepCountText!!)
        if (subText !== null) {
            subTextPaint.textSize = subTextSize
            subTextBottom = subTextPaint.fontMetrics.bottom
            subTextWidth = subTextPaint.measureText(if (subText!!.isEmpty()) " " else subText!!)
        }
    }

    private fun drawBitmap(canvas: Canvas, bitmap: Bitmap?) {
        // With no bitmap loaded, nothing is drawn and the ring is drawn alone.
        if (null == bitmap) return;
        drawBitmapIfNotNull(canvas, bitmap, mSrcRect, mDestRect, mBitmapPaint)
    }

    private fun drawStepText(canvas: Canvas) {
        stepCountText?.let {
            // The baseline sits 2 px above the vertical center. Without sub text it drops by half
            // the text size so the single line looks centered. For example, with height 100 and
            // size 24 the baseline is 48+12=60.
            canvas.drawText(it, (width / 2) - (stepTextPaint.measureText(it) / 2), (height / 2 - 2 + if (subText !== null) 0f else (stepTextSize / 2)), stepTextPaint)
        }
    }

    private fun drawSubText(canvas: Canvas) {
        subText?.let {
            val textWidth = subTextPaint.measureText(it) / 2
            // The sub text baseline sits below the center by the step text's bottom metric plus
            // the configured gap.
            canvas.drawText(it, (width / 2) - textWidth, (height / 2 + stepTextBottom + subTextGap), subTextPaint)
        }
    }

    private fun drawRing(canvas: Canvas) {
        // The rim is drawn first so the bar covers it. The bar starts at -90°, which is 12
        // o'clock, and sweeps clockwise by percentage degrees.
        canvas.drawArc(rimRect, 0f, 360f, false, rimPaint)
        canvas.drawArc(progressRect, -90f, percentage.toFloat(), false, barPaint)
    }

    var mBitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * This block comes after every property initializer, so all paints and defaults exist before
     * readAttributes overwrites them from XML.
     */
    init {
        readAttributes(attrs, defStyle)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        when (mCurrentStatus) {
            5 -> {
                drawRing(canvas)
                drawStepText(canvas)
                drawSubText(canvas)
            }
            6 -> {
                // The bitmap goes under the ring, so the ring is drawn over the bitmap's edge.
                drawBitmap(canvas, pauseBitmap)
                drawRing(canvas)
            }
            4 -> {
                drawBitmap(canvas, pendingBitmap)
                drawRing(canvas)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        size = w.coerceAtMost(h)
        // Only the unchanged default is scaled. For example, size 200 gives a bar width of 13.
        if (barWidth == 24f) {
            barWidth = size * 0.065f
        }
        updateLayout()
        updatePaints()

        // The destination is the centered square inset by the bar width. For example, with w=200,
        // h=100 and bar 6, rectW=50 and the destination is (56,6,144,94). The source is always the
        // full size×size bitmap.
        val realBarWidth = barWidth.toInt()
        if (w == h) {
            mSrcRect = Rect(0, 0, size, size)
            mDestRect = Rect(realBarWidth, realBarWidth, w - realBarWidth, h - realBarWidth)
        } else if (w > h) {
            val rectW = (w - h) / 2
            mSrcRect = Rect(0, 0, size, size)
            mDestRect = Rect(rectW + realBarWidth, realBarWidth, w - rectW - realBarWidth, h - realBarWidth)
        } else {
            val rectH = (h - w) / 2
            mSrcRect = Rect(0, 0, size, size)
            mDestRect = Rect(realBarWidth, rectH + realBarWidth, w - realBarWidth, h - rectH - realBarWidth)
        }
        invalidate()
    }

    fun setPercentage(per: Int) {
        // This method does not redraw. Callers must invalidate for the new sweep to appear.
        if (per == percentage) return
        percentage = per
    }

    fun setRimColor(color: Int) {
        rimColor = color
        updatePaints()
        invalidate()
    }

    fun setStepCountText(countText: String) {
        // Neither a layout update nor a redraw happens here. The new text shows on the next draw,
        // centered by measuring at draw time.
        stepCountText = countText
    }

}
