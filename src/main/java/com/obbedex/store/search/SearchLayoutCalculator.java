package com.obbedex.store.search;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Size profile of the launcher search window: built once from the display's size range, it holds
 * the dimension table that SearchWindowHelper recalculates for the current real size.
 */
class SearchLayoutCalculator {
    private final SearchBarDimens dimens;

    /**
     * minWidth is the shortest side of the smallest display size and largeWidth the longest side
     * of the largest; the real and pixel sizes are those of the current display.
     */
    SearchLayoutCalculator(Activity activity, Resources res, int minWidth, int largeWidth,
                           int realWidth, int realHeight, int pixelWidth, int pixelHeight) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        // The two factors are those sides in dp.
        float widthFactor = DimensionUtils.pxToDp(minWidth, metrics);
        float heightFactor = DimensionUtils.pxToDp(largeWidth, metrics);
        this.dimens = new SearchBarDimens(activity, widthFactor, heightFactor,
                realWidth, realHeight, pixelWidth, pixelHeight, res);
    }

    SearchBarDimens getDimens() {
        return dimens;
    }
}
