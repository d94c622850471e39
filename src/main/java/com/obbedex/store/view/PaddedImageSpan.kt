/*
 * Draws an image span shifted right by a start padding and vertically centered on the text line.
 * It reports a width that adds both paddings to the image width, so surrounding text leaves room
 * on each side.
 */
package com.obbedex.store.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class PaddedImageSpan(drawable: Drawable, private val startPadding: Int, private val endPadding: Int) : ImageSpan(drawable) {
    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val fm = paint.fontMetricsInt
        val startX = x + startPadding

        // Centering the image vertically
        val transY = ((y + y + fm.descent + fm.ascent) / 2f - drawable.bounds.bottom / 2f)
        // Save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save()
        canvas.translate(startX, transY)
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return startPadding + super.getSize(paint, text, start, end, fm) + endPadding
    }

}
