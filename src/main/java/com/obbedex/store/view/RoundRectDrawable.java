/*
 * Draws a rounded rectangle in one of two modes: a solid paint with an optional inset border, or a
 * two-color GradientDrawable running left to right. A highlight outline is drawn over either mode
 * when setHighlighted(true) is on and a non-zero highlight color has been set. The color setters
 * treat 0 as "none", and setGradientColors falls back to solid mode when the end color is 0.
 * Paints and the gradient are created lazily on first use and recolored in place afterwards.
 */
package com.obbedex.store.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

class RoundRectDrawable extends Drawable {
    private final int cornerRadius;
    private final int strokeWidth;
    /**
     * Chooses the solid branch in draw and in getOpacity.
     */
    private boolean useSolidFill;
    private boolean highlighted;
    private Paint solidPaint;
    private Paint borderPaint;
    private GradientDrawable gradientDrawable;
    private RectF drawRect;
    private Paint highlightPaint;
    /**
     * Set by a border color of 0 and by every gradient setup, so a border only ever shows in solid
     * mode.
     */
    private boolean noBorder;

    public RoundRectDrawable(int cornerRadius, int strokeWidth) {
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
    }

    /**
     * A color of 0 returns early and leaves any existing highlight color in place rather than
     * clearing it.
     */
    public void setHighlightColor(int color) {
        if (color == 0) {
            return;
        }
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setAntiAlias(true);
            highlightPaint.setStrokeWidth(strokeWidth);
        }
        highlightPaint.setColor(color);
    }

    /**
     * A color of 0 turns the border off without discarding its paint, and any other color
     * re-enables it.
     */
    public void setBorderColor(int color) {
        if (color == 0) {
            noBorder = true;
            return;
        }
        noBorder = false;
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(strokeWidth);
        }
        borderPaint.setColor(color);
    }

    public void setSolidColor(int fillColor, int borderColor, int highlightColor) {
        // This flag stays set until setGradientColors is later called with a non-zero end color.
        useSolidFill = true;
        if (solidPaint == null) {
            solidPaint = new Paint();
        }
        solidPaint.setColor(fillColor);
        solidPaint.setAntiAlias(true);
        setBorderColor(borderColor);
        setHighlightColor(highlightColor);
        invalidateSelf();
    }

    public void setGradientColors(int startColor, int endColor, int highlightColor) {
        if (endColor == 0) {
            // The solid fallback passes a border color of 0, so a gradient without an end color
            // also ends up borderless.
            setSolidColor(startColor, 0, highlightColor);
            return;
        }
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        } else {
            gradientDrawable.setColors(new int[]{startColor, endColor});
        }
        useSolidFill = false;
        noBorder = true;
        setHighlightColor(highlightColor);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            Rect rect = getBounds();
            // Draw the main shape
            if (useSolidFill || gradientDrawable == null) {
                if (drawRect == null) {
                    drawRect = new RectF();
                }
                drawRect.set(0, 0, rect.width(), rect.height());
                canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, solidPaint);
                
                // Draw border if needed
                if (!noBorder && borderPaint != null) {
                    // The stroke is centered on its path, so insetting by half its width keeps it
                    // inside the bounds. A 4-pixel stroke on 100x40 uses the rectangle 2,2,98,38.
                    float strokeInset = borderPaint.getStrokeWidth() / 2f;
                    if (drawRect == null) {
                        drawRect = new RectF();
                    }
                    drawRect.set(strokeInset, strokeInset, rect.width() - strokeInset, rect.height() - strokeInset);
                    canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, borderPaint);
                }
            } else {
                // Bounds and radius are applied on every draw, so a resize or a new radius takes
                // effect immediately.
                gradientDrawable.setBounds(rect);
                gradientDrawable.setCornerRadius(cornerRadius);
                gradientDrawable.draw(canvas);
            }

            // Draw highlight border if highlighted
            if (highlighted && highlightPaint != null) {
                // Same half-stroke inset as the border, so the highlight sits exactly over the
                // border in solid mode.
                float highlightInset = highlightPaint.getStrokeWidth() / 2f;
                if (drawRect == null) {
                    drawRect = new RectF();
                }
                drawRect.set(highlightInset, highlightInset, rect.width() - highlightInset,
                        rect.height() - highlightInset);
                canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, highlightPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Only toggles drawing; nothing appears unless setHighlightColor or a color setter has already
     * supplied a non-zero highlight color.
     */
    public void setHighlighted(boolean highlight) {
        highlighted = highlight;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the gradient path reports its own opacity; the solid path always reports TRANSLUCENT.
        if (!useSolidFill && gradientDrawable != null) {
            return gradientDrawable.getOpacity();
        }
        return PixelFormat.TRANSLUCENT;
    }
}
