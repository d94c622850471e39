/*
 * Draws a count badge into its bounds. Normally this is a circle filled with the background paint
 * with the count centred in white; in dot mode it is a small dot in the top-right corner. Every
 * setter stores its value and calls invalidateSelf so the host redraws. size only feeds the
 * intrinsic width and height, while drawing always follows the bounds.
 */
package com.obbedex.store.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The top bar's badge: a red dot, or a red circle holding the count ("99+" above the max count). Nothing is drawn for a
 * count of 0 or less.
 */
public class BadgeDrawable extends Drawable {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private int count;
    private int maxCount = 99;
    private int size;
    private int innerPadding;
    private boolean showDot;

    public BadgeDrawable() {
        backgroundPaint.setColor(Color.parseColor("#FF4D4F"));
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(int count) {
        this.count = count;
        invalidateSelf();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        invalidateSelf();
    }

    public void setSize(int size) {
        this.size = size;
        invalidateSelf();
    }

    public void setInnerPadding(int innerPadding) {
        this.innerPadding = innerPadding;
        invalidateSelf();
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // The circle fits the shorter side, so bounds of 40x30 give a radius of 15.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        if (showDot) {
            // The dot takes the top-right quarter.
            float dotRadius = radius / 3f;
            // The dot's radius is a third of the circle's, and it touches the right and top edges.
            // With a radius of 15, that is a 5px dot centred 5px in from the top-right corner.
            canvas.drawCircle(bounds.right - dotRadius, bounds.top + dotRadius, dotRadius, backgroundPaint);
            return;
        }
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        // With the default max of 99, a count of 150 shows "99+" and a count of 42 shows "42".
        String text = count > maxCount ? maxCount + "+" : String.valueOf(count);
        // Texts of three or more characters get the smaller factor. With a radius of 15 and no
        // padding, "42" gets size 18 and "99+" gets 13.5. The size is never below 1, even when the
        // padding exceeds the radius.
        textPaint.setTextSize(Math.max(1f, (radius - innerPadding) * (text.length() > 2 ? 0.9f : 1.2f)));
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Adding half the measured text height to the centre places the baseline so the glyphs sit
        // roughly centred vertically.
        canvas.drawText(text, cx, cy + textBounds.height() / 2f, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Returning -1 means no intrinsic size, so the drawable takes whatever bounds it is given.
        return size > 0 ? size : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return size > 0 ? size : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because pixels outside the circle or dot are left untouched.
        return PixelFormat.TRANSLUCENT;
    }
}
