package com.netease.mobidroid.floatwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Overlay (floating window) checks for the tracker's debug windows.
 */
public final class FloatWindowHelper {

    private FloatWindowHelper() {
    }

    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }
}
