/*
 * Caches the screen width, height and density DPI in static fields. They stay 0 until
 * loadScreenMetrics runs with a context.
 */
package com.obbedex.store.util;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class ScreenMetrics {
    public static int screenDensityDpi;
    public static int screenHeight;
    public static int screenWidth;

    public static void loadScreenMetrics(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDensityDpi = displayMetrics.densityDpi;
    }
}
