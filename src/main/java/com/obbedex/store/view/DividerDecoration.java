/*
 * Adds horizontal gaps around RecyclerView items and draws vertical divider lines at the right
 * edge of chosen items, with both decided by adapter view types 4 and 6. getItemOffsets works out
 * each item's left and right gap from its position, its type and the type before it. onDrawOver
 * hands off to drawHorizontal, which draws over the laid-out children. The paint and the bounds
 * rectangle are built on first use and reused on later frames.
 */
package com.obbedex.store.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.store.R;

class DividerDecoration
        extends RecyclerView.ItemDecoration {
    private final int     edgeSpacing;
    private final int     dividerHeight;
    private final boolean drawDivider;
    private final boolean skipGroupTop;
    private final int     dividerColor;
    private final int     itemSpacing;
    /**
     * Built lazily by getDividerPaint and kept for every later draw.
     */
    private       Paint                           dividerPaint;
    /**
     * Scratch rectangle reused for each child's decorated bounds, so it is allocated only once.
     */
    private Rect decorBounds;

    public DividerDecoration(
            int edgeSpacing,
            int itemSpacing, int dividerHeight, boolean drawDivider, int dividerColor, boolean skipGroupTop) {
        this.edgeSpacing = edgeSpacing;
        this.itemSpacing = itemSpacing;
        this.dividerHeight = dividerHeight;
        this.drawDivider = drawDivider;
        this.skipGroupTop = skipGroupTop;
        this.dividerColor = dividerColor;
    }

    /**
     * The color comes from dividerColor when it is non-zero, else from the grey_text resource,
     * else from a fixed literal, so a dividerColor of 0 cannot be chosen.
     */
    private Paint getDividerPaint(Resources res) {
        Paint paint = this.dividerPaint;
        if (paint != null) {
            return paint;
        }
        this.dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dividerPaint.setStyle(Paint.Style.FILL);
        if (this.dividerColor != 0) {
            this.dividerPaint.setColor(this.dividerColor);
        } else if (res != null) {
            this.dividerPaint
                    .setColor(ResourcesCompat
                            .getColor(res, R.color.grey_text, null));
        } else {
            this.dividerPaint.setColor(Color.parseColor("#E0E0E0"));
        }
        this.dividerPaint.setStrokeWidth(2.0f);
        return this.dividerPaint;
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        float top;
        float bottom;
        canvas.save();
        // With clipToPadding set, lines are clipped to the padded area and centered within it;
        // otherwise the full view height is used.
        if (parent.getClipToPadding()) {
            top = (float) parent.getPaddingTop();
            bottom = (float) (parent.getHeight() - parent.getPaddingBottom());
            canvas.clipRect((float) parent.getPaddingLeft(), top,
                    (float) (parent.getWidth() - parent.getPaddingRight()), bottom);
        } else {
            top = 0.0f;
            bottom = (float) parent.getHeight();
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (layoutManager == null) {
            canvas.restore();
            return;
        }
        // Stops before the last child, so the last child on screen gets no divider; with no
        // adapter or no bound position, the view-type filter is skipped and the child qualifies.
        for (int i = 0, count = parent.getChildCount(); i < count - 1; i++) {
            View child = parent.getChildAt(i);
            if (child != null) {
                int position;
                if (adapter != null && (position = parent.getChildAdapterPosition(child)) != RecyclerView.NO_POSITION) {
                    int viewType = adapter.getItemViewType(position);
                    // Only view type 4 gets a divider, and view type 6 when type 4 follows it
                    if (viewType != 4 && viewType != 6) {
                        continue;
                    }
                    if (viewType == 6) {
                        // A type 6 item at the end of the list has no next item to check, so it
                        // gets no line.
                        if (position >= adapter.getItemCount() - 1) {
                            continue;
                        }
                        ++position;
                        if (adapter.getItemViewType(position) != 4) {
                            continue;
                        }
                    }
                }
                if (this.decorBounds == null) {
                    this.decorBounds = new Rect();
                }
                layoutManager.getDecoratedBoundsWithMargins(child, decorBounds);
                // The line sits on the right edge of the bounds, including decorations and
                // margins, and moves with any translation animation.
                float dx = (float) decorBounds.right + child.getTranslationX();
                float h = bottom - top;
                int dividerHeight = this.dividerHeight;
                float startY;
                // Centers a line dividerHeight long between top and bottom: with top 0, bottom 100
                // and dividerHeight 40, startY is 30 and stopY is 70; when the space is no taller
                // than that, the line spans all of it.
                if (h > ((float) dividerHeight)) {
                    startY = ((h - ((float) dividerHeight)) * 0.5f) + top;
                } else {
                    startY = top;
                }
                float stopY = h > ((float) dividerHeight) ? startY + ((float) dividerHeight) : bottom;
                if (this.drawDivider) {
                    Paint paint = getDividerPaint(parent.getResources());
                    if (paint != null) {
                        canvas.drawLine(dx, startY, dx, stopY, paint);
                    }
                }
            }
        }
        canvas.restore();
    }

    /**
     * Only left and right are set; a view with no adapter or position gets left 0 and right
     * edgeSpacing. With types 6,4,4, itemSpacing 8, edgeSpacing 16 and skipGroupTop false,
     * position 0 gets right 16, position 1 gets left 8 and right 8, and position 2 gets left 8 and
     * right 0.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int paddingLeft = 0;
        int paddingRight = this.edgeSpacing;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            int position = parent.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION) {
                boolean isHeader = adapter.getItemViewType(position) == 4;
                if (itemCount == 1) {
                    paddingRight = 0;
                } else if (position == 0) {
                    paddingRight = isHeader ? this.itemSpacing : this.edgeSpacing;
                } else if (isHeader) {
                    int previousType = adapter.getItemViewType(position - 1);
                    // A type 4 item gets left spacing only when it follows a type 4 or 6 item and
                    // skipGroupTop is off.
                    if (this.skipGroupTop || (previousType != 4 && previousType != 6)) {
                        paddingLeft = 0;
                    } else {
                        paddingLeft = this.itemSpacing;
                    }
                    if (position == itemCount - 1) {
                        paddingRight = 0;
                    } else {
                        paddingRight = this.itemSpacing;
                    }
                } else if (position == itemCount - 1) {
                    paddingRight = 0;
                }
            }
        }
        outRect.left = paddingLeft;
        outRect.right = paddingRight;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
    }
}
