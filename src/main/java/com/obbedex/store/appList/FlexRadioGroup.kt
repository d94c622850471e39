/*
 * A RadioGroup that lays its buttons out left to right, wrapping onto new lines, and that can
 * collapse to a single line. onMeasure sums the line heights, decides whether there is more than
 * one line, stores the collapsed and full heights, and reports them to mListener. It keeps the
 * full height only when a checked button sits past the first line. updateHeight later switches
 * between the stored heights, and onLayout records how many buttons fit on the first line.
 */
package com.obbedex.store.appList

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.obbedex.store.R
import kotlin.math.max

class FlexRadioGroup : RadioGroup {
    /**
     * The number of children placed on the first line, recomputed on every onLayout.
     */
    var firstLineCount: Int = 0
        private set
    var lineSpaceHeight: Int = 0
    /**
     * mMaxLineHeight and mTotalLineHeight are written only when onMeasure finds several lines, and
     * are read by updateHeight and the listener.
     */
    var mMaxLineHeight: Int = 0
    var mTotalLineHeight: Int = 0
    var mode: Int = 0
    var mIsMultiLine: Boolean = false
    var mListener: AppListStateListener? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context?, attrs: AttributeSet?) {
        // Attribute index 0 is the gap between lines in pixels and index 1 is the mode, and both
        // are 0 when unset. A null context throws here.
        val a = context!!.obtainStyledAttributes(attrs, R.styleable.FlexRadioGroup)
        lineSpaceHeight = a.getDimensionPixelOffset(0, 0)
        mode = a.getInt(1, 0)
        a.recycle()
    }

    fun updateHeight(isSingleLine: Boolean) {
        if (mIsMultiLine) {
            if (isSingleLine) {
                layoutParams.height = mMaxLineHeight
            } else {
                layoutParams.height = mTotalLineHeight
            }
            // Reassigning the same params makes the view request a new layout, which changing the
            // height field alone does not do.
            layoutParams = layoutParams
        }
    }

    /**
     * An exact match passes, and types 9 and 10 also pass when mode is 2. For example, with mode 2
     * matchesMode(10) is true, and with mode 1 it is false.
     */
    fun matchesMode(type: Int): Boolean {
        val m = mode
        if (type == m) {
            return true
        }
        return when (type) {
            9, 10 -> m == 2
            else -> false
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cCount = childCount
        var left = paddingLeft
        var top = paddingTop
        var lineHeight = 0
        firstLineCount = 0

        for (i in 0 until cCount) {
            val childView = getChildAt(i)
            val lp = childView.layoutParams as ViewGroup.MarginLayoutParams

            if (lp.leftMargin + left + childView.measuredWidth + lp.rightMargin + paddingRight > r - l) {
                // Only the first wrap sets the count: if the third child (i = 2) wraps, two
                // buttons sit on the first line. A first child wider than the row still counts as
                // 1.
                if (firstLineCount == 0) {
                    firstLineCount = if (i == 0) 1 else i
                }
                left = paddingLeft
                top += lineHeight + lineSpaceHeight
                // lineHeight restarts for a new line, so each later offset uses the tallest
                // child on the line above.
                lineHeight = childView.measuredHeight + lp.topMargin + lp.bottomMargin
            } else {
                lineHeight = max(lineHeight, childView.measuredHeight + lp.topMargin + lp.bottomMargin)
            }

            val cl = left + lp.leftMargin
            val ct = top + lp.topMargin
            childView.layout(cl, ct, cl + childView.measuredWidth, ct + childView.measuredHeight)
            left += lp.leftMargin + childView.measuredWidth + lp.rightMargin
        }

        // No child wrapped, so every child is on the first line; an empty group gives 0.
        if (firstLineCount == 0) {
            firstLineCount = cCount
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        measureChildren(widthMeasureSpec, heightMeasureSpec)

        val cCount = childCount
        var totalHeight = 0
        var lineHeight = 0
        var lineWidth = 0
        var maxContentWidth = 0
        var lineIndex = 0
        var hasCheckedOnLaterLine = false

        for (i in 0 until cCount) {
            val childView = getChildAt(i)
            val lp = childView.layoutParams as ViewGroup.MarginLayoutParams
            val childWidth = childView.measuredWidth + lp.leftMargin + lp.rightMargin

            if (lineWidth + childWidth + paddingLeft + paddingRight > widthSize) {
                maxContentWidth = max(lineWidth, maxContentWidth)
                totalHeight += lineHeight
                lineHeight = childView.measuredHeight + lp.topMargin + lp.bottomMargin
                lineWidth = childWidth
                lineIndex++
            } else {
                lineWidth += childWidth
                lineHeight = max(lineHeight, childView.measuredHeight + lp.topMargin + lp.bottomMargin)
            }

            // The last child closes its line and adds one lineSpaceHeight per gap between lines.
            // Three lines of 40 px with spacing 8 give 40 + 40 + 40 + 16 = 136 before padding.
            if (i == cCount - 1) {
                totalHeight += lineHeight + lineSpaceHeight * lineIndex
                maxContentWidth = max(lineWidth, maxContentWidth)
            }

            if (childView is RadioButton && childView.isChecked && lineIndex > 0) {
                hasCheckedOnLaterLine = true
            }
        }

        val finalWidth = if (widthMode == MeasureSpec.EXACTLY) widthSize else maxContentWidth + paddingLeft + paddingRight
        val finalHeight = if (heightMode == MeasureSpec.EXACTLY) {
            heightSize
        } else {
            // Without an exact height, every line is shown only if a checked button sits past the
            // first line. Otherwise the group measures to lineHeight, which is the height of the
            // line still open when the loop ended.
            if (hasCheckedOnLaterLine) totalHeight + paddingTop + paddingBottom else lineHeight
        }

        setMeasuredDimension(finalWidth, finalHeight)

        // Equal heights mean a single line with no vertical padding. Otherwise the collapsed and
        // full heights are stored for updateHeight.
        if (totalHeight + paddingTop + paddingBottom == lineHeight) {
            mIsMultiLine = false
        } else {
            mIsMultiLine = true
            mMaxLineHeight = lineHeight
            mTotalLineHeight = totalHeight + paddingTop + paddingBottom
        }

        // The last argument is true when the group was measured collapsed to one line.
        mListener?.onStateChanged(
            mIsMultiLine,
            mMaxLineHeight,
            mTotalLineHeight,
            !hasCheckedOnLaterLine
        )
    }
}
