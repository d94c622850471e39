/*
 * Lets a GridView grow to the full height of its rows when its layout height is wrap_content, by
 * measuring it against a very large AT_MOST limit. Every other height setting passes through
 * unchanged.
 */
package com.obbedex.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在设置 layout_height="wrap_content"有效.
 */
public class WrappingGridView extends GridView {
    public WrappingGridView(Context context) {
        super(context);
    }

    public WrappingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrappingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //控制高度
        int controlHeight;
        // Layout params must already be set, because they are read here with no null check.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // A measure spec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest
            // size that still fits in the remaining bits.
            controlHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
        } else {
            controlHeight = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, controlHeight);
    }
}
