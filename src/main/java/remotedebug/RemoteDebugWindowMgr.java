package remotedebug;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the overlay windows of a remote-debug session (the floating debug button): init takes the
 * window manager, addView shows a view above all apps when overlays are allowed, reset removes
 * every view shown so far.
 */
public final class RemoteDebugWindowMgr {
    private static WindowManager windowManager;
    private static final List<View> views = new ArrayList<>();

    private RemoteDebugWindowMgr() {
    }

    public static synchronized void init(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * False when no window manager is set or the app may not draw overlays.
     */
    public static synchronized boolean addView(Context context, View view, int x, int y) {
        if (windowManager == null || (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context))) {
            return false;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        try {
            windowManager.addView(view, params);
            views.add(view);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static synchronized void reset() {
        if (windowManager != null) {
            for (View view : views) {
                try {
                    windowManager.removeView(view);
                } catch (RuntimeException ignored) {
                    // already gone
                }
            }
        }
        views.clear();
    }
}
