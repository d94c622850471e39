package dispatch;

import android.os.Handler;

/**
 * Keeps the main-thread handler the tracker posts its UI work to (set once when the tracker
 * starts).
 */
public final class MainHandlerHolder {
    private static volatile Handler handler;

    private MainHandlerHolder() {
    }

    public static void setHandler(Handler mainHandler) {
        handler = mainHandler;
    }

    public static Handler getHandler() {
        return handler;
    }
}
