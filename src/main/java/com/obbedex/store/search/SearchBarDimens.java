/*
 * Derives pixel sizes for a grid of search items from resource dimensions, flags and the given
 * view and screen sizes. The constructor reads margins and icon sizes, fixes the divisors and then
 * runs computeLayout, which scales every icon, text and spacing value from the total width and
 * height. recalculate reruns that layout with new sizes, then uses getCellRect as horizontal
 * insets to count rows and columns. All results live in package-private fields that callers read
 * directly.
 */
package com.obbedex.store.search;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.obbedex.store.R;

class SearchBarDimens {

    int margin;

    int smallSize;

    int iconSize;

    int minSize;

    int doubleMargin;

    int totalSize;

    /** margins of widget */
    Rect padding;

    int labelHeight;

    int labelWidth;

    int rowTop;

    int boxSize;

    /**
     * Icon box size passed through DimensionUtils.pxToDp with the current display metrics.
     */
    float cellSize;

    float cellSizeCopy;

    int columnCount;

    int rowCount;

    int topOffset;

    float textSizeSp;

    int textSizePx;

    int textBoxWidth;

    int textHeight;

    int labelGap;

    int topSpacing;

    int maxItemHeight;

    float widthFactor;

    float heightFactor;

    float columnDivisor;

    float rowDivisor;

    float spacingDivisor;

    /** 是否横屏 */
    boolean landscape;

    boolean showLabel;

    boolean showIcon;

    boolean useLargeLayout;

    int viewHeight;

    int viewWidth;

    int totalHeight;

    int totalWidth;

    int textPadding;

    int selectedWidth;

    int selectedHeight;

    int iconBoxSize;

    int offsetX;

    /**
     * Icon box widened by the margin on each side.
     */
    int expandedSize;

    int centerX;

    SearchBarDimens(Context context, float widthFactor, float heightFactor,
                    int viewWidth, int viewHeight,
                    int totalWidth, int totalHeight,
                    Resources res) {
        this.useLargeLayout =  res.getBoolean(R.bool.workspace_search_large);
        this.widthFactor = widthFactor;
        this.heightFactor = heightFactor;
        // The widget padding lookup is keyed on this class's own name within the app package.
        ComponentName componentName = new ComponentName(context.getPackageName(),this.getClass().getName());
        this.padding = AppWidgetHostView.getDefaultPaddingForWidget(context, componentName, null);
        this.margin = res.getDimensionPixelSize(R.dimen.mumu_search_margin_caculate);
        this.doubleMargin = margin * 2;
        this.iconSize = res.getDimensionPixelSize(R.dimen.mumu_search_icon_width);
        this.smallSize = res.getDimensionPixelSize(R.dimen.mumu_search_icon_height);
        this.minSize = Math.min(iconSize, viewWidth);
        this.totalSize = smallSize + margin * 2;
        // These must be set before computeLayout runs, because it divides the usable height by
        // columnDivisor and the usable width by rowDivisor.
        this.columnDivisor = 3.0f;
        this.rowDivisor = 5.0f;
        this.spacingDivisor = 4.0f;
        computeLayout(res, viewWidth, viewHeight, totalWidth, totalHeight);
    }

    /** 根据屏幕方向与尺寸计算图标、文字和间距 */
    private void computeLayout(Resources res, int viewWidth, int viewHeight, int totalWidth, int totalHeight) {
        this.landscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.showLabel = res.getBoolean(R.bool.show_workspace_label);
        this.showIcon = res.getBoolean(R.bool.show_workspace_icon);

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.totalWidth = totalWidth;
        this.totalHeight = totalHeight;
        // Every vertical and horizontal metric below is a fixed fraction of totalHeight or
        // totalWidth, so the layout scales with the screen.
        this.topOffset = (int) (totalHeight * 0.25f);
        this.topSpacing = (int) (totalHeight * 0.0512f);
        this.centerX = (int) (totalWidth * 0.475f);
        this.rowTop = (int) (totalHeight * (landscape ? 0.055f : 0.042f));
        int rowHeight = (int) (rowTop * 2.24f);
        DisplayMetrics displayMetrics = res.getDisplayMetrics();

        float cellByHeight = (this.totalHeight * 0.66880006f - rowHeight) / columnDivisor;
        float cellByWidth = (this.totalWidth - this.margin * 2) / rowDivisor;
        float shrink = landscape ? 0.43f : 0.5f;

        // The icon box takes the smaller of the two cell estimates, scaled down. For example,
        // portrait, 1000x2000 and margin 20: rowTop 84, rowHeight 188, cellByHeight 383.2,
        // cellByWidth 192, giving 192*0.5 = 96 px.
        this.iconBoxSize = (int) (Math.min(cellByHeight, cellByWidth) * shrink);
        this.cellSize = DimensionUtils.pxToDp(iconBoxSize, displayMetrics);

        // Large landscape icons get a smaller text ratio; at 96 px in portrait the text is
        // (int)(96*0.27) = 25 px.
        boolean isXLS = landscape && iconBoxSize > 58;
        float textRatio = isXLS ? 0.23f : 0.27f;
        this.textSizePx = (int) (iconBoxSize * textRatio);
        this.textSizeSp = textSizePx / displayMetrics.scaledDensity;

        // max item height
        int columns = landscape ? 5 : 3;
        // The width term uses integer division. With the numbers above, min(403.2, 960/3 = 320) *
        // 0.43 gives 137, so a portrait labelGap is 27.
        this.maxItemHeight = (int) (Math.min((this.totalHeight * 0.6988f - rowHeight) / 3.0f,
                (this.totalWidth - this.margin * 2) / columns) * 0.43f);

        this.labelGap = !isXLS && landscape ? this.textSizePx : (int) (maxItemHeight * 0.2f);
        this.textPadding = (int) (rowTop * (landscape ? 0.357f : 0.343f));

        this.cellSizeCopy = cellSize;
        this.boxSize = iconBoxSize;
        Paint paintHeight = new Paint();
        paintHeight.setTextSize(textSizePx);
        Paint.FontMetrics fm = paintHeight.getFontMetrics();
        this.textBoxWidth = iconBoxSize;
        // Icon box height plus one line of text, measured from the font's top-to-bottom extent at
        // textSizePx.
        this.textHeight = textBoxWidth + (int) Math.ceil(fm.bottom - fm.top);
        this.labelWidth = textBoxWidth;
        this.labelHeight = textHeight;

        // selected item
        this.selectedWidth = labelWidth + margin * 3;
        this.selectedHeight = textHeight + (int) (margin * 1.5f);
        // A negative offset of one margin, so expandedSize adds two margins to the icon box.
        this.offsetX = -margin;
        this.expandedSize = iconBoxSize + (-offsetX) * 2;
    }

    int divideBySize(int left, int right){
        // Integer division; a zero divisor throws ArithmeticException.
        return left / right;
    }

    int divideByCount(int left, int right){
        return left / right;
    }

    Rect getCellRect(int cellPos){
        Rect cellRect = new Rect();
        int cellTop = rowTop;
        int cellBottom = topOffset + topSpacing;

        int startX;
        // Position 0 measures against the longer view side, any other position against the shorter
        // one.
        int dispatchWidth = (cellPos == 0 ? Math.max(viewWidth, viewHeight) : Math.min(viewWidth, viewHeight));
        // Spreads the space left after five text boxes into twelve equal parts. For example, (1000
        // - 40 - 96*5) / 12 = 40, giving 60 for both left and right.
        startX = (int) ((dispatchWidth - margin * 2 - textBoxWidth * rowDivisor) / ((rowDivisor + 1.0f) * 2.0f));
        int cellLeft = margin + startX;

        int cellRight = margin + startX;
        cellRect.set(cellLeft, cellTop, cellRight, cellBottom);
        return cellRect;
    }

    /**
     * 重新计算布局及行列数
     */
    void recalculate(Resources res, int viewWidth, int viewHeight, int screenWidth, int screenHeight) {
        // Overwrites the layout fields with the screen sizes, which getCellRect then reads, so
        // this call must come first.
        computeLayout(res, viewWidth, viewHeight, screenWidth, screenHeight);

        Rect rect = getCellRect(landscape ? 0 : 1);

        int actionBarHeight = res.getDimensionPixelSize(R.dimen.search_action_bar_height);
        if (landscape) { //横屏
            int workspaceHeight = screenHeight - actionBarHeight -  margin * 4;
            int cellHeight = iconBoxSize + textSizePx + margin * 2;
            // For example, (1200 - actionBar - 80) / (iconBoxSize + textSizePx + 40), with the
            // result truncated.
            rowCount = workspaceHeight / cellHeight;
        } else {
            // Portrait always has four rows.
            rowCount = (int) columnDivisor + 1;
        }

        // The cell rect's left and right act as insets. For example, (1000 - 120 - 40) / (96 + 40)
        // gives 6 columns.
        int  containerWidth = screenWidth - rect.left - rect.right;
        columnCount = (containerWidth  - margin * 2) / (iconBoxSize + margin * 2);
    }
}
