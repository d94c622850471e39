/*
 * Styles TextViews from resource ids: applyStyle reads a corner radius from a dimension resource
 * and passes it with the colors to createBackground, which builds a solid or left-to-right
 * two-color GradientDrawable rounded on the right side only.
 */
package com.obbedex.store.util;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obbedex.store.R;

/**
 * View 样式设置器
 * 统一处理 TextView 的背景（纯色或渐变，右侧圆角）与文字颜色
 */
public final class ViewStyler {

    /**
     * Single shared instance that holds no fields; the private constructor keeps it the only one.
     */
    public static final ViewStyler instance = new ViewStyler();

    private ViewStyler() {
    }

    /**
     * Treats -1 in bgColorEnd as the signal for a solid color. The radius is in pixels, as
     * Resources.getDimension returns it.
     */
    private final GradientDrawable createBackground(final Resources resources, final int bgColor, final int bgColorEnd, final float radius) {
        GradientDrawable drawable;
        try {
            drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            if (bgColorEnd == -1) {
                drawable.setColor(ResourcesCompat.getColor(resources, bgColor, null));
            } else {
                drawable.setColors(new int[]{ResourcesCompat.getColor(resources, bgColor, null), ResourcesCompat.getColor(resources, bgColorEnd, null)});
                //双色渐变从左到右
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            }
            // Each corner takes an x and a y radius, so these eight values give square left
            // corners and rounded right ones.
            drawable.setCornerRadii(new float[]{
                    0.0f, 0.0f, // TopLeft
                    radius, radius, // TopRight
                    radius, radius, // BottomRight
                    0.0f, 0.0f // BottomLeft
            });
        } catch (Exception e) {
            // 颜色资源不可用时退回空背景
            drawable = new GradientDrawable();
        }
        // On an exception, the fallback drawable has no color and square corners.
        return drawable;
    }

    /**
     * 设置 TextView 的背景与文字颜色
     *
     * @param view       目标 TextView，为 null 时不处理
     * @param bgColor    背景颜色资源，传 -1 则不设置背景
     * @param bgColorEnd 渐变背景终点颜色资源，传 -1 则使用纯色背景
     * @param fgColor    文字颜色资源，传 -1 则不设置文字颜色
     */
    public final void applyStyle(final TextView view, final int bgColor, final int bgColorEnd, final int fgColor) {
        if (view == null) {
            return;
        }
        final Resources resources = view.getResources();
        if (resources == null) {
            return;
        }
        if (bgColor != -1) {
            // bgColorEnd is read only when bgColor is set; a -1 bgColor leaves the current
            // background in place and ignores bgColorEnd.
            view.setBackground(createBackground(resources, bgColor, bgColorEnd, resources.getDimension(R.dimen.radius_tr6_br6)));
        }
        if (fgColor != -1) {
            view.setTextColor(ResourcesCompat.getColor(resources, fgColor, null));
        }
    }
}
