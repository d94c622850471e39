/*
 * Draws a one-pixel horizontal line, taken from the theme's list divider drawable, under each
 * visible child of a RecyclerView. The constructor resolves the drawable once, and onDraw hands
 * the canvas to drawDividers. For each child, drawDividers first asks shouldSkipItem, using the
 * span count from getSpanCount, and otherwise places the drawable just below the child's bottom
 * margin. Grid layouts leave the trailing incomplete row undivided; horizontal staggered grids
 * skip every last item of a span group.
 */
package com.obbedex.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;

public class RecyclerDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable divider;

    public RecyclerDividerDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        // Index 0 matches the single attribute in ATTRS; the TypedArray is recycled only after the
        // drawable has been read.
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawDividers(c, parent);
    }

    /**
     * Returns -1 for layout managers that are neither grid kind; shouldSkipItem only uses the span
     * count inside those two branches, so -1 never reaches a modulo.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    public void drawDividers(Canvas c, RecyclerView parent) {
        final int spanCount = getSpanCount(parent);
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (shouldSkipItem(parent, i, spanCount, childCount)) {
                continue;
            }
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // The line spans the child plus its side margins and extends past the right by the
            // drawable's intrinsic width.
            final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            // The bottom is one pixel below the top, so the line is one pixel tall whatever the
            // drawable's own height.
            final int bottom = top + 1;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private boolean shouldSkipItem(RecyclerView parent, int i, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            // Skips the trailing incomplete row: with 7 children and 3 spans, 7 - 7 % 3 = 6, so
            // only index 6 is skipped; with 6 children nothing is.
            if (i >= childCount - childCount % spanCount) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            if (((StaggeredGridLayoutManager) layoutManager).getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                // 最后一行
                if (i >= childCount - childCount % spanCount) {
                    return true;
                }
            } else {
                // 最后一列
                if ((i + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
