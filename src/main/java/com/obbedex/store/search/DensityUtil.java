package com.obbedex.store.search;

import android.util.DisplayMetrics;

/**
 * dp to pixel conversion against given display metrics.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * Rounded to the nearest pixel: 48 dp at density 1.5 gives 72 px.
     */
    public static int dpToPx(float dp, DisplayMetrics displayMetrics) {
        return (int) (dp * displayMetrics.density + 0.5f);
    }
}
