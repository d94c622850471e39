package com.obbedex.store.recommend.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.res.ResourcesCompat;

public class GradientRadioButton extends AppCompatRadioButton {

    /**
     * A resolved color of -1 (opaque white) counts as unset, so neither end of the gradient can be
     * pure white.
     */
    private int startColor = -1;
    private int endColor = -1;
    private LinearGradient gradient;

    public GradientRadioButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientColors(@ColorRes int startColorResId, @ColorRes int endColorResId) {
        Resources resource = getResources();
        if (resource == null) {
            return;
        }

        startColor = ResourcesCompat.getColor(resource, startColorResId, null);
        endColor = ResourcesCompat.getColor(resource, endColorResId, null);
        // Clearing the gradient means it is rebuilt at the next onLayout, which requestLayout()
        // brings about; invalidate() alone does not apply the new colors.
        gradient = null;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The gradient depends on width and padding, so it is only rebuilt or reapplied when the
        // bounds actually changed, or when new colors have cleared it.
        if (!changed && gradient != null) {
            return;
        }

        try {
            Paint paint = getPaint();
            if (paint == null) {
                return;
            }
            final int startX = getPaddingStart();
            final int endX = getWidth() - getPaddingEnd();
            // Start and end share the same y, so the gradient is horizontal and the exact y value
            // does not change any color.
            final int centerY = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
            if (gradient == null && startColor != -1 && endColor != -1) {
                gradient = new LinearGradient(startX, centerY, endX, centerY, startColor, endColor,
                        Shader.TileMode.CLAMP);
            }
            if (gradient != null) {
                paint.setShader(gradient);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
