/*
 * Draws a horizontal progress bar as rounded rectangles: a full-size track, an optional outline,
 * and a fill whose width is the bounds width times progress. setSelected switches both paints
 * between the two color pairs given to the constructor. Both setSelected and setProgress
 * invalidate the drawable so its host redraws. One paint serves both the outline and the fill, and
 * its style is switched before each pass.
 */
package com.obbedex.store.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ProgressDrawable extends Drawable {
    private final Paint fillPaint;
    private final int borderWidth;
    private final RectF strokeRect;
    private final Paint trackPaint;
    private final RectF trackRect;
    private final int cornerRadius;
    private final int unselectedColor;
    private final int selectedColor;
    private final int unselectedTrackColor;
    private final int selectedTrackColor;
    private final RectF dividerRect;
    /**
     * Fraction of the width to fill. It is not clamped, so 0.5 fills half the width.
     */
    private float progress;

    public ProgressDrawable(int fillColor, int selectedFillColor, int trackColor, int selectedTrackColor, int border,
            int radius, int strokeWidth) {
        unselectedColor = fillColor;
        selectedColor = selectedFillColor;
        unselectedTrackColor = trackColor;
        this.selectedTrackColor = selectedTrackColor;
        borderWidth = border;
        fillPaint = new Paint();
        trackPaint = new Paint();

        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);

        strokeRect = new RectF();
        dividerRect = new RectF();
        trackRect = new RectF();
        cornerRadius = radius;

        // Stroke width matters only for the outline pass, because FILL style ignores it.
        fillPaint.setStrokeWidth(strokeWidth);
    }

    public void setSelected(boolean isSelected) {
        if (fillPaint != null) {
            fillPaint.setColor(isSelected ? selectedColor : unselectedColor);
        }

        if (trackPaint != null) {
            trackPaint.setColor(isSelected ? selectedTrackColor : unselectedTrackColor);
        }

        invalidateSelf();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();

        // The track is drawn first so the border and fill paint over it.
        trackRect.set(0, 0, rect.width(), rect.height());
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);

        // Draw border if needed
        if (borderWidth != 0) {
            fillPaint.setStyle(Paint.Style.STROKE);
            // The outline rectangle is shrunk by the stroke width on the right and bottom only.
            strokeRect.set(0, 0, rect.width() - fillPaint.getStrokeWidth(), rect.height() - fillPaint.getStrokeWidth());
            canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, fillPaint);
        }

        // Draw progress fill
        fillPaint.setStyle(Paint.Style.FILL);
        float fillWidth = rect.width() * progress;
        strokeRect.set(0, 0, fillWidth, rect.height());

        canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, fillPaint);

        // Draw divider if there's progress
        if (fillWidth > 0 && fillWidth < rect.width() - cornerRadius) {
            float dividerLeft = fillWidth > cornerRadius ? 
                    fillWidth - cornerRadius : fillWidth / 2f;
            dividerRect.set(dividerLeft, 0, fillWidth, rect.height());
            canvas.drawRect(dividerRect, fillPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter apply only to the fill paint, which also draws the outline;
        // the track paint is unaffected.
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
