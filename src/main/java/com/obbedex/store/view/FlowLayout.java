/*
 * Lays out children left to right, wrapping to a new line when the next child would overflow the
 * width inside the padding. onMeasure gives every child a line number in lineIndexes and sizes the
 * view from one child height per line. onLayout then reads those numbers to place each child.
 * collapse and expand switch singleLine, which limits the measured height to a single line, and
 * each measure tells an optional AppListStateListener whether more than one line was needed.
 */
package com.obbedex.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.store.StyleableIds;
import com.obbedex.store.appList.AppListStateListener;

public class FlowLayout extends ViewGroup {
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Holds one line number per child, written by onMeasure and read by onLayout. It is null until
     * a measure with children, and it keeps its old contents when a later measure has none.
     */
    private int[] lineIndexes;
    private boolean singleLine = false;
    private AppListStateListener listener;
    /**
     * Full height from the last measure, stored even when singleLine reports only one line's
     * height.
     */
    private int totalHeight;
    private int childHeight;

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.flowLayoutAttrs);
        // Indexes 1, 4 and 0 are positions in StyleableIds.flowLayoutAttrs, so they must follow
        // that array's order.
        horizontalSpacing = a.getDimensionPixelSize(1, 0);
        verticalSpacing = a.getDimensionPixelSize(4, 0);
        singleLine = a.getBoolean(0, false);
        a.recycle();
    }

    /**
     * Exceptions from removeAllViews are printed and swallowed; lineIndexes stays until the next
     * measure with children.
     */
    public void clearViews() {
        try {
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets singleLine, so the height of one line is measured. Does nothing until a measure with
     * children has filled lineIndexes; animated is not read.
     */
    public void collapse(boolean animated) {
        if (lineIndexes == null || lineIndexes.length <= 0) {
            return;
        }
        singleLine = true;
        requestLayout();
    }

    /**
     * Clears singleLine, so the full height is measured.
     */
    public void expand(boolean animated) {
        if (lineIndexes == null || lineIndexes.length <= 0) {
            return;
        }
        singleLine = false;
        requestLayout();
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childrenCount = getChildCount();
        int lastLine = 0;
        View lastChild = null;
        int left = 0;
        int topBottom = 0;
        // Nothing is placed before a measure with children has filled lineIndexes.
        if (lineIndexes != null) {
            for (int i = 0; i < childrenCount; i++) {
                View child = getChildAt(i);
                int line = lineIndexes[i];
                if (line != lastLine) {
                    // A new line starts below the previous child, by that child's height plus
                    // verticalSpacing. Example: with spacings 10 and 5, children 40 by 20 on lines
                    // [0,0,1] are placed at (0,0), (50,0) and (0,25).
                    if (lastChild != null) topBottom += lastChild.getHeight();
                    topBottom += verticalSpacing;
                    left = 0;
                } else {
                    if (i > 0) left += horizontalSpacing;
                }
                child.layout(left, topBottom, left + child.getMeasuredWidth(), topBottom + child.getMeasuredHeight());
                // getWidth is valid here because layout was just called with the measured width.
                left += child.getWidth();
                lastChild = child;
                lastLine = line;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxWidth = width - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int childrenCount = getChildCount();
        int remain = maxWidth;
        if (childrenCount > 0) {
            lineIndexes = new int[childrenCount];
        }
        // Assign each visible child the index of the line it wraps onto
        int itemHeight = 0;
        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            // A GONE child shares the current line but uses no width or spacing.
            if (child.getVisibility() == View.GONE) {
                lineIndexes[i] = lines;
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            itemHeight = child.getMeasuredHeight();
            if (i > 0) {
                remain -= horizontalSpacing;
            }
            remain -= childWidth;
            // A child that overflows starts a new line. Example: maxWidth 100, spacing 10, four
            // children 40 wide give remain 60, 10, -40 (wrap, reset to 60), then 10, so
            // lineIndexes is [0,0,1,1].
            if (remain < 0) {
                lines++;
                remain = maxWidth - childWidth;
            }
            lineIndexes[i] = lines;
        }
        childHeight = itemHeight;
        int totalHeight = itemHeight;
        if (lines > 0) {
            totalHeight += (itemHeight + verticalSpacing) * lines;
        }
        this.totalHeight = totalHeight;
        if (!singleLine) {
            // The measured width is the width inside the padding, whatever the mode of the width
            // spec.
            setMeasuredDimension(maxWidth, totalHeight);
        } else {
            setMeasuredDimension(maxWidth, itemHeight);
        }
        if (listener != null) {
            // The first argument is true only when children wrapped onto a second line; the other
            // arguments are fixed.
            listener.onStateChanged(lines > 0, 0, 0, true);
        }
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        // No layout is requested here, so the new spacing applies from the next measure.
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setListener(AppListStateListener listener) {
        this.listener = listener;
    }
}
