/*
 * Keeps a small static pool of WebViewEx instances so a page can be shown without creating a
 * WebView at that moment. scheduleCreate posts a delayed task that registers a one-shot idle
 * handler. When the queue goes idle, that handler creates a pooled view and may ask for a blank
 * preload, which waits for another idle moment before loading. attachWebView moves a pooled or new
 * view into a ViewGroup, recycleWebView blanks a view and returns it to the pool, and releaseAll
 * destroys everything. All state is static, and idle handlers are added to and removed from the
 * calling thread's queue, so scheduling, preloading and releasing must run on the same looper
 * thread.
 */
package com.obbedex.store;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obbedex.store.util.DebugLog;
import com.obbedex.store.web.wrap.WebViewEx;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class WebViewHandler {
    /**
     * Posts carry integer tokens so each stage can be cancelled on its own: 11 for the delayed
     * precreate, 12 for the delayed preload and 13 for the create run queued from the idle
     * handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * returnToPool caps this pool at three views, and index 0 is the one handed out or peeked.
     */
    private static final ArrayList<WebViewEx> webViewPool = new ArrayList(0);
    /**
     * The currently registered idle handler is kept so a newer schedule or releaseAll can
     * unregister it; preloadHandler below does the same for loading.
     */
    private static PrecreateIdleHandler precreateHandler = null;
    private static PreloadIdleHandler preloadHandler = null;
    /**
     * Set by attachWebView and cleared only by releaseAll; while it is true, createIfIdle builds
     * no new pooled view.
     */
    private static boolean webViewAttached = false;
    /**
     * Milliseconds of the last attach or preload; preloadWebView skips work within 100000 ms of
     * it, and zero means never used.
     */
    private static long lastUsedTime = 0;
    /**
     * Set by release and never reset, so after release scheduleCreate no longer schedules
     * anything.
     */
    private static boolean released = false;

    /**
     * One-shot idle task that loads a URL, or a blank page when the URL is null or empty, into the
     * pool's head view without removing it.
     */
    public static class PreloadIdleHandler implements MessageQueue.IdleHandler {
        private final String url;
        /**
         * The reference is weak, so a pending idle handler does not hold the context; once it is
         * cleared, hasEnoughMemory returns false and the load is skipped.
         */
        private final WeakReference<Context> contextRef;

        public PreloadIdleHandler(Context context, String url) {
            contextRef = new WeakReference(context);
            this.url = url;
        }

        public boolean queueIdle() {
            try {
                Context ctx = contextRef.get();
                if (!WebViewHandler.hasEnoughMemory(ctx)) return false;
                // A null context means acquireWebView will not create a view, so this only peeks
                // at the existing head and stops if the pool has emptied since scheduling.
                WebViewEx wvEx = WebViewHandler.obtainWebView(null, false);
                if (wvEx == null) return false;
                DebugLog.logDebug("WebViewHandler", "invoke preload WebViewEx " + this.url + " " + ctx);
                String preloadUrl = this.url;
                if (preloadUrl == null || preloadUrl.isEmpty()) {
                    wvEx.setNeedReadJsContent(false);
                    // The blank preload loads an empty HTML document, and the same arguments are
                    // then passed to JSHookAop.
                    wvEx.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    JSHookAop.loadDataWithBaseURL(wvEx, null, "", "text/html", "utf-8", null);
                } else {
                    preloadUrl = this.url;
                    wvEx.loadUrl(preloadUrl);
                    JSHookAop.loadUrl(wvEx, preloadUrl);
                }
                // Recording the time stops preloadWebView from queuing another preload for the
                // next 100 s.
                WebViewHandler.setLastUsedTime(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false removes this handler from the queue after one run, whether or not
            // the load succeeded.
            return false;
        }
    }

    /**
     * One-shot idle task that creates the first pooled view once the queue is idle, then asks for
     * a blank preload.
     */
    public static class PrecreateIdleHandler implements MessageQueue.IdleHandler {
        private final WeakReference<Context> contextRef;

        public PrecreateIdleHandler(Context ctx) {
            this.contextRef = new WeakReference(ctx);
        }

        public static void createIfIdle(Context ctx) {
            if (ctx == null) {
                return;
            }
            try {
                // Creates a view only when the pool is empty, nothing has been attached yet and
                // memory usage is at most 30%.
                if (WebViewHandler.getWebViewPool().isEmpty() && !WebViewHandler.isWebViewAttached() && WebViewHandler.hasEnoughMemory(ctx)) {
                    DebugLog.logDebug("WebViewHandler", "invoke create WebViewEx");
                    // Passing false keeps the new view in the pool; an Application context gets no
                    // preload.
                    if (WebViewHandler.obtainWebView(ctx, false) != null && !(ctx instanceof Application)) {
                        WebViewHandler.preloadWebView(ctx, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static void runCreate(Context ctx) {
            createIfIdle(ctx);
        }

        public boolean queueIdle() {
            try {
                Context ctx = this.contextRef.get();
                // Drops any create run still pending from an earlier idle pass, so at most one is
                // queued.
                WebViewHandler.getMainHandler().removeCallbacksAndMessages(Integer.valueOf(13));
                // Handler.postDelayed with a token exists only from API 28, so older versions run
                // the creation inline inside the idle callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WebViewHandler.getMainHandler().postDelayed(() -> runCreate(ctx), Integer.valueOf(13), 0);
                } else {
                    createIfIdle(ctx);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    static Handler getMainHandler() {
        return mainHandler;
    }

    static boolean isWebViewAttached() {
        return webViewAttached;
    }

    static ArrayList<WebViewEx> getWebViewPool() {
        return webViewPool;
    }

    static void setLastUsedTime(long time) {
        lastUsedTime = time;
    }

    /**
     * Gives the nested idle handlers access to acquireWebView; with removeFromPool false, the
     * returned view stays pooled.
     */
    static WebViewEx obtainWebView(Context context, boolean removeFromPool) {
        return acquireWebView(context, removeFromPool);
    }

    public static void warmUp(Context context) {
        scheduleCreate(context, 1000);
    }

    /**
     * Schedules only while the pool is empty and release has not run, and only on API 28 and
     * later; on older versions nothing is scheduled.
     */
    public static void scheduleCreate(final Context context, long delayMillis) {
        DebugLog.logDebug("WebViewHandler", "init " + context + " " + webViewPool.size());
        if (webViewPool.isEmpty() && !released) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Cancels any earlier delayed precreate, pending create run and registered idle
                // handler, so repeated calls restart the delay instead of stacking.
                mainHandler.removeCallbacksAndMessages(Integer.valueOf(11));
                mainHandler.removeCallbacksAndMessages(Integer.valueOf(13));
                if (precreateHandler != null) {
                    Looper.myQueue().removeIdleHandler(precreateHandler);
                    precreateHandler = null;
                }
                mainHandler.postDelayed(() -> precreateWebView(context), Integer.valueOf(11), delayMillis);
            }
        }
    }

    /**
     * Returns true only when the system is not in a low-memory state and used memory is at most
     * 30% of the total. For example, 8 GB total with 6 GB free gives 0.25 and passes, while 4 GB
     * free gives 0.5 and fails. A null context or any exception gives false.
     */
    public static boolean hasEnoughMemory(Context context) {
        boolean enough = false;
        if (context == null) {
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            if (memoryInfo.lowMemory) {
                return false;
            }
            double memoryUsage = ((double) (memoryInfo.totalMem - memoryInfo.availMem)) / ((double) memoryInfo.totalMem);
            DebugLog.logDebug("WebViewHandler", "memoryUsage = " + memoryUsage);
            if (!(memoryUsage > 0.3d)) {
                enough = true;
            }
            return enough;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when both URLs are non-null, both contain '#', the first '#' is at the
     * same index in each and the prefixes before it match. For example, "a/b#x" and "a/b#y" give
     * true. URLs without a fragment give false, and excludeIdentical makes equal strings false.
     */
    public static boolean isSameUrlPath(String url, String otherUrl, boolean excludeIdentical) {
        if (url != null) {
            if (otherUrl != null) {
                try {
                    if (excludeIdentical) {
                        if (url.equals(otherUrl)) {
                            return false;
                        }
                    }
                    // Compares the parts before the '#' fragment
                    if (url.contains("#") && otherUrl.contains("#")) {
                        int hashIndex = url.indexOf("#");
                        int otherHashIndex = otherUrl.indexOf("#");
                        // Different '#' positions mean prefixes of different lengths, which cannot
                        // match.
                        if (hashIndex != otherHashIndex) {
                            return false;
                        }
                        return url.substring(0, hashIndex).equals(otherUrl.substring(0, otherHashIndex));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Runs from the token-11 post and rechecks the pool and memory, since either may have changed
     * during the delay, then replaces any earlier idle handler with a new one.
     */
    private static void precreateWebView(Context context) {
        try {
            if (webViewPool.isEmpty() && hasEnoughMemory(context)) {
                mainHandler.removeCallbacksAndMessages(13);
                if (precreateHandler != null) {
                    Looper.myQueue().removeIdleHandler(precreateHandler);
                }
                PrecreateIdleHandler handler = new PrecreateIdleHandler(context);
                DebugLog.logDebug("WebViewHandler", "prepare create WebViewEx " + context);
                Looper.myQueue().addIdleHandler(handler);
                precreateHandler = handler;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the token-12 post; preloading needs an existing pooled view, so an empty pool or
     * low memory cancels it.
     */
    private static void preloadUrlWebView(Context ctx, String url) {
        try {
            if (!webViewPool.isEmpty()) {
                if (hasEnoughMemory(ctx)) {
                    if (preloadHandler != null) {
                        Looper.myQueue().removeIdleHandler(preloadHandler);
                    }
                    PreloadIdleHandler handler = new PreloadIdleHandler(ctx, url);
                    DebugLog.logDebug("WebViewHandler", "prepare preload WebViewEx url = " + url + " " + ctx);
                    Looper.myQueue().addIdleHandler(handler);
                    preloadHandler = handler;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A target that is not a ViewGroup gets null and nothing changes.
     */
    public static WebViewEx attachWebView(View target) {
        if (target instanceof ViewGroup) {
            WebViewEx wvEx = null;
            try {
                Context ctx = target.getContext();
                // Removes the head view from the pool so no other caller gets it while it is
                // attached; an empty pool yields a new view that is not pooled.
                wvEx = acquireWebView(ctx, true);
                if (wvEx != null) {
                    // Clears history left by a preload before the view is shown.
                    wvEx.clearHistory();
                    wvEx.setNeedReadJsContent(true);
                    ((ViewGroup) target).addView(wvEx);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If acquisition returned null or threw, a fresh full-size view is built directly.
            if (wvEx == null) {
                wvEx = new WebViewEx(target.getContext());
                wvEx.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ((ViewGroup) target).addView(wvEx);
            }
            // Marking the view as attached stops later idle creation, and the timestamp postpones
            // preloading for 100 s.
            if (!webViewAttached) {
                webViewAttached = true;
            }
            lastUsedTime = System.currentTimeMillis();
            return wvEx;
        }
        return null;
    }

    /**
     * Unlike releaseAll, this also makes every later scheduleCreate call do nothing.
     */
    public static void release() {
        releaseAll();
        released = true;
    }

    /**
     * Skips when there is no pooled view to load into, or when the pool was used within the last
     * 100 s. For example, an attach 30 s ago blocks it, while a lastUsedTime of 0 never does. Like
     * scheduleCreate, it schedules only on API 28 and later, one second after the call.
     */
    public static void preloadWebView(final Context ctx, final String url) {
        DebugLog.logDebug("WebViewHandler", "preload " + ctx + " " + webViewPool.size() + " ;url = " + url);
        long now = System.currentTimeMillis();
        if (webViewPool.isEmpty() || (lastUsedTime != 0 && now - lastUsedTime < 100000)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mainHandler.removeCallbacksAndMessages(Integer.valueOf(12));
            if (preloadHandler != null) {
                Looper.myQueue().removeIdleHandler(preloadHandler);
                preloadHandler = null;
            }
            mainHandler.postDelayed(() -> preloadUrlWebView(ctx, url), Integer.valueOf(12), 1000);
        }
    }

    /**
     * Detaches the view, drops its delegate and history and blanks it before pooling; returnToPool
     * keeps it only while the pool has room.
     */
    public static void recycleWebView(WebViewEx webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.stopLoading();
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.setDelegate(null);
            webView.clearHistory();
            webView.setNeedReadJsContent(false);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            JSHookAop.loadDataWithBaseURL(webView, null, "", "text/html", "utf-8", null);
            returnToPool(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes idle handlers from the calling thread's queue, so it must run on the thread that
     * registered them, then cancels every main-handler post, since a null token matches all of
     * them.
     */
    public static void releaseAll() {
        try {
            MessageQueue queue;
            if (precreateHandler != null) {
                queue = Looper.myQueue();
                queue.removeIdleHandler(precreateHandler);
                precreateHandler = null;
            }
            if (preloadHandler != null) {
                queue = Looper.myQueue();
                queue.removeIdleHandler(preloadHandler);
                preloadHandler = null;
            }
            mainHandler.removeCallbacksAndMessages(null);
            // Pooled views are destroyed here, not reused.
            Iterator it = webViewPool.iterator();
            while (it.hasNext()) {
                WebViewEx webView = (WebViewEx) it.next();
                webView.stopLoading();
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
            }
            webViewPool.clear();
            // Resetting these lets creation and preloading start again, unless release has set
            // released.
            webViewAttached = false;
            lastUsedTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void returnToPool(WebViewEx webView) {
        if (webView != null) {
            // Adds while the size is 0, 1 or 2, so the pool holds at most three; the contains
            // check stops the same view being pooled twice.
            if (webViewPool.size() <= 2) {
                if (!webViewPool.contains(webView)) {
                    webViewPool.add(webView);
                }
            }
        }
    }

    /**
     * With an empty pool, a null context returns null; otherwise a new full-size view is built,
     * and it is pooled only when removeFromPool is false. With a non-empty pool, the head is
     * either removed or just peeked, and a peeked view stays pooled and can be handed out again.
     */
    private static WebViewEx acquireWebView(Context context, boolean removeFromPool) {
        WebViewEx webView;
        try {
            if (webViewPool.isEmpty()) {
                if (context == null) {
                    return null;
                }
                webView = new WebViewEx(context);
                webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (!removeFromPool) {
                    returnToPool(webView);
                }
            } else if (removeFromPool) {
                webView = webViewPool.remove(0);
            } else {
                webView = webViewPool.get(0);
            }
            return webView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
