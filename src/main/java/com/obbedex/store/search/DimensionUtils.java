package com.obbedex.store.search;

import android.util.DisplayMetrics;

/**
 * Pixel to dp conversion against given display metrics.
 */
final class DimensionUtils {

    private DimensionUtils() {
    }

    /**
     * Not rounded: 104 px at density 2 gives 52.0 dp.
     */
    static float pxToDp(int px, DisplayMetrics displayMetrics) {
        return px / displayMetrics.density;
    }
}
