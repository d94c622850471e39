/*
 * Connects one store web view to native code in two directions. The outer bridge drives the page:
 * it loads URLs with an extra request header, pushes package status and cookies into page
 * JavaScript, opens app details and tears the view down. JsBridgeDelegate handles calls from the
 * page: prompt queries, custom scheme links, login, real-name checks, toasts and closing. Both
 * objects hold the same web view. loadUrl hands each URL to the delegate so page-load timing and
 * history clearing can be matched in the later page callbacks. After destroyWebView, both drop
 * their reference and every web-view action becomes a no-op.
 */
package web.bridge;

import app.install.track.SensorTrackHelper;
import app.tracking.TrackDefaults;
import app.tracking.TrackEvent;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.obbedex.store.AppContainer;
import com.obbedex.store.MainActivity;
import com.obbedex.store.StoreManager;
import com.obbedex.store.WebViewHandler;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.LoginCallback;
import com.obbedex.store.base.TrackedAppClickHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.Cookie;
import com.obbedex.store.data.Cookies;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.WebMuMuPkgStatus;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.user.login.LogDefaults;
import com.obbedex.store.user.login.LogInfo;
import com.obbedex.store.user.login.LogWebDetailEntry;
import com.obbedex.store.user.realNameVerify.RealNameVerifyDialog;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.DeviceInfoManager;
import com.obbedex.store.util.DialogUtils;
import com.obbedex.store.util.PackageUtils;
import com.obbedex.store.view.ToastUtil;
import com.obbedex.store.web.WebViewContract;
import com.obbedex.store.web.model.DeviceInfoResultEnvelope;
import com.obbedex.store.web.model.Envelope;
import com.obbedex.store.web.model.InstalledPkgNamesEnvelope;
import com.obbedex.store.web.model.WebTokenListEnvelope;
import com.obbedex.store.web.util.JsonHelper;
import com.obbedex.store.web.util.StoreHosts;
import com.obbedex.store.web.wrap.WebViewDelegateAdapter;
import com.obbedex.store.web.wrap.WebViewEx;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import event.CardEvent;

import org.json.JSONObject;

/**
 * WebView 通用桥接类。
 * 提供加载 URL、管理状态跟踪和注入 JS 回调等核心功能。
 */
public class WebViewBridge {

    /**
     * Set to null by destroyWebView; every public method checks it first, so calls made after
     * teardown do nothing.
     */
    private WebViewEx webView;
    /**
     * App ids whose status has been pushed to the page, stored as boxed Integers with no
     * duplicates; created lazily on first use, so null means nothing has been pushed yet.
     */
    private ArrayList trackedIds = null;
    private final String moduleName;
    private final String entrySource;
    /**
     * Holds the JsBridgeDelegate made by attachDelegate, so loadUrl and destroyWebView can reach
     * its page-tracking and teardown hooks.
     */
    private WebViewDelegateAdapter delegate;

    public WebViewBridge(WebViewEx webView, String moduleName, String entrySource) {
        this.webView = webView;
        this.moduleName = moduleName;
        this.entrySource = entrySource;
    }

    /**
     * Static accessor so the anonymous TrackEvent in openAppDetail can read the module name of its
     * enclosing bridge.
     */
    static String getModuleName(WebViewBridge webViewBridge) {
        return webViewBridge.moduleName;
    }

    private void addTrackedId(int id) {
        // An id of -1 is never tracked, so a later refreshIfTracked never matches it.
        if (id == -1) {
            return;
        }
        if (this.trackedIds == null) {
            this.trackedIds = new ArrayList();
        }
        // contains and add box the int, so the match is by Integer value; pushing the same app
        // twice keeps one entry.
        if (!this.trackedIds.contains(id)) {
            this.trackedIds.add(id);
        }
    }

    private String escapeJsString(String text) {
        // Backslashes are doubled first so the backslashes added for quotes and newlines are not
        // doubled again; for example a"b becomes a\"b, and a line break becomes the two characters
        // \n, so the text stays inside one quoted JS string literal.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void sendCookies(CardEvent cardEvent) {
        if (cardEvent == null) {
            return;
        }
        WebViewEx webViewEx = this.webView;
        if (webViewEx != null) {
            // The event's cookies are passed straight through as the arguments of the page's
            // onCookiesResult function.
            webViewEx.quickCallJs("onCookiesResult", null, cardEvent.getCookies());
        }
    }

    /**
     * 加载 URL，自动注入预设请求头
     * @param rawUrl 要加载的网页地址
     */
    public void loadUrl(String rawUrl) {
        // A null URL, or a bridge whose web view was already destroyed, loads nothing and records
        // nothing.
        if (rawUrl == null || this.webView == null) {
            return;
        }
        try {
            HashMap headers = new HashMap();
            // Every request carries header cv with the value 1004, the same number the device-info
            // prompt reports as its version.
            headers.put("cv", String.valueOf(1004));
            // History is cleared before loading, and onPageFinished clears it again for this URL,
            // so back navigation does not return to the previous page.
            this.webView.clearHistory();
            this.webView.loadUrl(rawUrl, headers);
            JSHookAop.loadUrl(this.webView, rawUrl, headers);
            // Called after the load is requested, so the delegate's start time and last-loaded URL
            // refer to this URL when onPageStarted and onPageFinished arrive for it.
            if (this.delegate instanceof JsBridgeDelegate) {
                ((JsBridgeDelegate) this.delegate).recordPageStart(rawUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Load failures are reported with code -111 and the module name, using the same
            // tracker as WebView receive errors.
            SensorTrackHelper.trackWebViewError(rawUrl, this.moduleName, -111, e.getMessage());
        }
    }

    /**
     * 销毁 WebView。
     *
     * @param removeFromParent 是否停止加载、销毁并从父容器中移除
     */
    public void destroyWebView(boolean removeFromParent) {
        // With removeFromParent false the view is left alive and attached; only the references
        // held here and in the delegate are dropped.
        try {
            if (this.webView == null) {
                return;
            }
            if (removeFromParent) {
                this.webView.stopLoading();
                this.webView.clearHistory();
                // The parent is read after destroy, so the view still comes out of its container
                // even after it is destroyed.
                this.webView.destroy();
                ViewParent parent = this.webView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(this.webView);
                }
            }
            // The delegate's reference is dropped too, so JS callbacks or cookie results that
            // arrive later find no web view and return early.
            if (this.delegate instanceof JsBridgeDelegate) {
                ((JsBridgeDelegate) this.delegate).clearWebView();
            }
            this.webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将 WebViewDelegateAdapter 关联到 WebView。
     *
     * @param presenter 关联的 Presenter
     * @param silent 是否为静默触发模式
     * @param backStackTag 关闭页面时传给 MainActivity 的标识
     */
    public void attachDelegate(WebViewContract.Presenter presenter, boolean silent, String backStackTag) {
        // Does nothing once the view is destroyed; each call replaces any earlier delegate with a
        // new one built from the current module name and entry source.
        if (this.webView != null) {
            JsBridgeDelegate bridgeDelegate = new JsBridgeDelegate(this.webView, presenter, this.moduleName, silent, backStackTag, this.entrySource);
            this.delegate = bridgeDelegate;
            this.webView.setDelegate(bridgeDelegate);
        }
    }

    public void refreshIfTracked(AppData appData) {
        // Only apps pushed earlier through sendPkgStatus or openAppDetail get updates; appData
        // must be non-null once the list exists.
        if (this.trackedIds == null) {
            return;
        }
        int id = appData.getAppId();
        if (this.trackedIds.contains(id)) {
            sendPkgStatus(appData);
        }
    }

    public void sendPkgStatus(AppData appData) {
        if (appData == null || this.webView == null) {
            return;
        }
        try {
            // With no primary package the status is still sent, with an empty package name and a
            // percent of 0.
            PkgData pkgData = appData.getPrimaryPkgData();
            int appId = appData.getAppId();
            int status = AppViewUtils.getStatusCode(pkgData, appData);
            String pkgName = "";
            int percent = 0;
            if (pkgData != null) {
                String packageName = pkgData.getPkgName();
                percent = pkgData.getPercent();
                pkgName = packageName;
            }
            String[] args = new String[1];
            WebMuMuPkgStatus webMuMuPkgStatus = new WebMuMuPkgStatus(appId, pkgName, status, percent);
            // Tracking the id here lets later refreshIfTracked calls for the same app push fresh
            // status to the page.
            addTrackedId(appId);
            // The status is serialized to JSON and escaped, then passed as the only argument to
            // the page's onGetMuMuPkgStatus.
            args[0] = escapeJsString(LoganSquare.serialize(webMuMuPkgStatus));
            this.webView.quickCallJs("onGetMuMuPkgStatus", null, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以首页入口触发应用的点击处理。
     *
     * @param appData 应用数据
     */
    public void openAppDetail(final AppData appData) {
        // Apps without a primary package are ignored, because the click handler needs its package
        // data.
        if (appData == null || this.webView == null) {
            return;
        }
        PkgData pkgData = appData.getPrimaryPkgData();
        if (pkgData == null) {
            return;
        }
        // Tracking properties use the defaults, this bridge's module name, the given app and an
        // empty parameter map.
        TrackEvent trackEvent = new TrackEvent() {
            @Override
            public JSONObject addExtraProperties(JSONObject properties) {
                return TrackDefaults.applyExtras(this, properties);
            }

            @Override
            public int getConversionType() {
                return TrackDefaults.defaultConversionType(this);
            }

            @Override
            public String getModuleName() {
                return WebViewBridge.getModuleName(WebViewBridge.this);
            }

            @Override
            public AppData getTrackApp() {
                return appData;
            }

            @Override
            public HashMap getTrackParams() {
                return new HashMap(0);
            }
        };
        // The click is reported with a fixed home-page detail entry label.
        TrackedAppClickHandler tracked = new TrackedAppClickHandler(trackEvent) {
            @Override
            public String getLogDetailCallEntry() {
                return "首页";
            }
        };
        try {
            // The id is tracked before the click runs, so status changes the click causes can be
            // pushed back through refreshIfTracked.
            addTrackedId(appData.getAppId());
            tracked.onClick(pkgData, appData, this.webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 以下为 WebView JS 桥接回调内部类实现，处理 JS 端调用的各种原生方法
    public static class JsBridgeDelegate extends WebViewDelegateAdapter {
        /**
         * Its own reference to the shared web view; clearWebView nulls it, and every handler
         * checks it before calling into the page.
         */
        private WebViewEx webView;
        /**
         * The module name of the bridge that made this delegate; used as the source for navigation
         * and tracking.
         */
        private final String source;
        private final WebViewContract.Presenter presenter;
        /**
         * When true, shouldCloseWebView always returns true.
         */
        private final boolean silent;
        /**
         * Tag passed to MainActivity.clearFloatFragments; a null or empty tag turns closeActivity
         * into a no-op.
         */
        private final String backStackTag;
        private final String entryName;
        /**
         * pageUrl, lastLoadedUrl and the two timestamps carry one load across recordPageStart,
         * onPageStarted and onPageFinished; pageFinishTime is stamped when the page starts.
         */
        private String pageUrl;
        private String lastLoadedUrl;
        private long pageStartTime;
        private long pageFinishTime;
        /**
         * Set by recordPageStart; cleared by onPageStarted and onReceivedError; consumed by
         * onPageFinished, which reloads once if it is still set.
         */
        private boolean reloadPending = false;

        public JsBridgeDelegate(WebViewEx webView, WebViewContract.Presenter presenter, String moduleName, boolean silent, String backStackTag, String entryName) {
            this.webView = webView;
            this.source = moduleName;
            this.presenter = presenter;
            this.silent = silent;
            this.backStackTag = backStackTag;
            this.entryName = entryName;
        }

        static String getEntryName(JsBridgeDelegate jsBridgeDelegate) {
            return jsBridgeDelegate.entryName;
        }

        static WebViewEx getWebView(JsBridgeDelegate jsBridgeDelegate) {
            return jsBridgeDelegate.webView;
        }

        /**
         * The fallback prompt answer: an envelope with code -2, or null if serializing it fails.
         */
        static String getDefaultResult(JsBridgeDelegate jsBridgeDelegate) {
            return jsBridgeDelegate.buildEmptyEnvelope();
        }

        /**
         * The activity that hosts the web view: its context, or the context a wrapper holds.
         */
        private static Activity findActivity(Context context) {
            // An Activity is itself a ContextWrapper, so it is checked before unwrapping; a chain
            // that ends without one, such as the application context, gives null.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }

        private Context getWebViewContext() {
            if (this.webView != null) {
                return this.webView.getContext();
            }
            return null;
        }

        /**
         * Answered asynchronously: the prompt result is confirmed later from the cookie
         * subscription, not before this method returns.
         */
        private void handleCookiesPrompt(JsPromptResult result) {
            if (result == null) {
                return;
            }
            AppContainer.getCookies().subscribe(new ApiErrorObserver() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // A failed cookie fetch still answers the page, with the code -2 envelope.
                    result.confirm(getDefaultResult(JsBridgeDelegate.this));
                }

                @Override
                public void onNext(Object obj) {
                    onNext((Cookies) obj);
                }

                public void onNext(Cookies cookies) {
                    // If the view has been cleared or no cookies object arrives, the method
                    // returns without answering the prompt.
                    if (getWebView(JsBridgeDelegate.this) == null || cookies == null) {
                        return;
                    }
                    Context context = getWebView(JsBridgeDelegate.this).getContext();
                    List cookieList = cookies.getCookies();
                    // An empty cookie list answers with the code -2 envelope rather than an empty
                    // token list.
                    if (cookieList == null || cookieList.isEmpty() || context == null) {
                        result.confirm(getDefaultResult(JsBridgeDelegate.this));
                        return;
                    }
                    WebTokenListEnvelope envelope = new WebTokenListEnvelope();
                    envelope.web_tokens = new ArrayList(1);
                    // Each cookie becomes one token entry holding its domain and its all value, in
                    // list order.
                    for (Cookie cookie : (List<Cookie>) cookieList) {
                        WebTokenListEnvelope.WebTokenEnvelope tokenEnvelope = new WebTokenListEnvelope.WebTokenEnvelope();
                        tokenEnvelope.domain = cookie.getDomain();
                        tokenEnvelope.all = cookie.getAll();
                        envelope.web_tokens.add(tokenEnvelope);
                    }
                    result.confirm(JsonHelper.toJson(envelope));
                }
            });
        }

        private void handleDeviceInfoPrompt(JsPromptResult result) {
            if (result == null) {
                return;
            }
            try {
                DeviceInfoResultEnvelope envelope = new DeviceInfoResultEnvelope();
                // The envelope reports from as 3, version as 1004 and the stored device UUID; if
                // serializing fails, the prompt is left unanswered.
                envelope.from = 3;
                envelope.version = 1004;
                envelope.uuid = DeviceInfoManager.deviceUuid;
                result.confirm(JsonHelper.toJson(envelope));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private String buildEmptyEnvelope() {
            try {
                Envelope envelope = new Envelope();
                // Code -2 is the answer every cookie failure path sends back.
                envelope.code = -2;
                return JsonHelper.toJson(envelope);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private void handleInstalledPkgsPrompt(JsPromptResult result) {
            if (result == null) {
                return;
            }
            try {
                List installedPkgNames = new ArrayList();
                // Package names come from the visible installed packages, in the order the package
                // manager returns them.
                for (Object info : PackageUtils.getVisibleInstalledPackages(StoreManager.getApplication().getPackageManager())) {
                    installedPkgNames.add(((PackageInfo) info).packageName);
                }
                InstalledPkgNamesEnvelope envelope = new InstalledPkgNamesEnvelope();
                envelope.setInstalledPkgNames(installedPkgNames);
                result.confirm(JsonHelper.toJson(envelope));
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the prompt is cancelled rather than confirmed, so the page's
                // prompt call returns null.
                result.cancel();
            }
        }

        /**
         * Returns true for every URI with the mumu scheme, even when no context is available, so
         * shouldOverrideUrlLoading keeps the web view from loading it; other schemes, or a parse
         * failure, return false.
         */
        private boolean handleMumuUri(String url) {
            if (url == null || url.isEmpty()) {
                return false;
            }
            try {
                Uri uri = Uri.parse(url);
                if (uri == null || !"mumu".equals(uri.getScheme())) {
                    return false;
                }
                Context context = getWebViewContext();
                // The floating page is closed before navigating only when shouldCloseWebView
                // returns false.
                if (context != null && !shouldCloseWebView(uri)) {
                    closeActivity();
                }
                if (context != null) {
                    AppDetailNavigator.gotoUri(context, uri, this.source, null);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * The argument is a JSON array of package statuses; an empty or malformed array does
         * nothing.
         */
        private void handleStatusList(String json) {
            if (json == null || json.isEmpty()) {
                return;
            }
            try {
                List statuses = LoganSquare.parseList(json, WebMuMuPkgStatus.class);
                if (statuses == null || statuses.isEmpty()) {
                    return;
                }
                for (WebMuMuPkgStatus status : (List<WebMuMuPkgStatus>) statuses) {
                    int appId = status.getAppId();
                    String packageName = status.getPackageName();
                    // Entries with id -1, or with a missing or empty package name, are skipped;
                    // each remaining entry asks the presenter for that app's details.
                    if (appId != -1 && packageName != null && !packageName.isEmpty()) {
                        WebViewContract.Presenter presenter = this.presenter;
                        if (presenter != null) {
                            presenter.getAppDetailByWeb(appId, packageName);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Unlike the list handler, a single status only needs a non-null package name; an empty
         * name still reaches the presenter.
         */
        private void handleStatusClick(String json) {
            if (json == null || json.isEmpty()) {
                return;
            }
            try {
                WebMuMuPkgStatus status = LoganSquare.parse(json, WebMuMuPkgStatus.class);
                if (status == null) {
                    return;
                }
                int appId = status.getAppId();
                String packageName = status.getPackageName();
                if (appId != -1 && packageName != null) {
                    WebViewContract.Presenter presenter = this.presenter;
                    if (presenter != null) {
                        presenter.getAppDetailToClickByWeb(appId, packageName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private boolean shouldCloseWebView(Uri uri) {
            if (this.silent || uri == null) {
                return true;
            }
            try {
                // An absent close_webview parameter defaults to true, so only an explicit false or
                // 0 leads to returning true here.
                if (!uri.getBooleanQueryParameter("close_webview", true)) {
                    return true;
                }
                List pathSegments = uri.getPathSegments();
                if (pathSegments == null || pathSegments.isEmpty()) {
                    return false;
                }
                String firstSegment = (String) pathSegments.get(0);
                return firstSegment.equals("silence_download") || firstSegment.equals("silence_appointment");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        private void notifyRealNameResult(boolean success) {
            if (this.webView != null) {
                // The result reaches the page as the string true or false.
                this.webView.quickCallJs("onRealNameVerifyResult", null, String.valueOf(success));
            }
        }

        private void closeActivity() {
            // Closing needs a live context, a non-empty back-stack tag and a hosting MainActivity;
            // otherwise nothing happens.
            if (getWebViewContext() != null && this.backStackTag != null && !this.backStackTag.isEmpty()) {
                Activity topActivity = findActivity(getWebViewContext());
                if (topActivity instanceof MainActivity) {
                    ((MainActivity) topActivity).clearFloatFragments(this.backStackTag, true);
                }
            }
        }

        /**
         * The only place reloadPending changes, apart from its initial value.
         */
        private void setReloadPending(boolean pending) {
            if (this.reloadPending != pending) {
                this.reloadPending = pending;
            }
        }

        /**
         * JS-invoked: the page closes itself through the same path a mumu link uses.
         */
        @Override
        public void closeWindow(String... args) {
            closeActivity();
        }
        @Override
        public void getAllMuMuPkgStatus(String... args) {
            if (args != null && args.length > 0) {
                handleStatusList(args[0]);
            }
        }

        /**
         * Called from the bridge's destroyWebView; from then on every handler that checks the view
         * returns early.
         */
        public void clearWebView() {
            if (this.webView != null) {
                this.webView = null;
            }
        }
        @Override
        public void onHandleUri(String... args) {
            if (args != null && args.length > 0) {
                handleMumuUri(args[0]);
            }
        }
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            // Only mumu_sdk URIs with a host, sent from a page StoreHosts recognises as a store
            // page, are handled here; any other message, or an exception, falls through to the
            // default prompt handling.
            try {
                if (message != null && !message.isEmpty()) {
                    Uri uri = Uri.parse(message);
                    if (uri != null) {
                        String scheme = uri.getScheme();
                        String host = uri.getHost();
                        if (scheme != null && scheme.equals("mumu_sdk") && host != null && StoreHosts.isStorePage(url)) {
                            int promptType = -1;
                            // The switch on the host hash only narrows the candidates; each case
                            // confirms with equals, so a host that matches a hash but not a name
                            // leaves promptType at -1.
                            switch (host.hashCode()) {
                                case -703061618:
                                    if (host.equals("get_device_info")) {
                                        promptType = 0;
                                    }
                                    break;
                                case 1028702886:
                                    if (host.equals("get_cookies")) {
                                        promptType = 1;
                                    }
                                    break;
                                case 1316651041:
                                    if (host.equals("get_installed_package_names")) {
                                        promptType = 2;
                                    }
                                    break;
                            }
                            if (promptType == 0) {
                                handleDeviceInfoPrompt(jsPromptResult);
                                return true;
                            } else if (promptType == 1) {
                                handleCookiesPrompt(jsPromptResult);
                                return true;
                            } else if (promptType == 2) {
                                handleInstalledPkgsPrompt(jsPromptResult);
                                return true;
                            } else {
                                // A mumu_sdk host that is none of the three known ones returns
                                // false here without calling the superclass.
                                return false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.onJsPrompt(view, url, message, defaultValue, jsPromptResult);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // History is cleared only for the URL recorded by recordPageStart, so pages reached by
            // links inside the page keep their back entries.
            super.onPageFinished(view, url);
            if (view != null && url != null && url.equals(this.lastLoadedUrl)) {
                view.clearHistory();
            }
            // Runs once per recorded load, because pageUrl is nulled afterwards. For example:
            // loadUrl at 1000 ms, page start at 1150 ms and finish at 1900 ms give
            // androidPageDelay 150 and webPageDelay 750.
            if (url != null && url.equals(this.pageUrl) && this.pageFinishTime > 0) {
                long currentTimeMillis = System.currentTimeMillis();
                long androidPageDelay = 0;
                // With no recorded start time, androidPageDelay stays 0, and a negative difference
                // is clamped to 0.
                if (this.pageStartTime > 0) {
                    androidPageDelay = this.pageFinishTime - this.pageStartTime;
                    if (androidPageDelay < 0) {
                        androidPageDelay = 0;
                    }
                }
                long webPageDelay = currentTimeMillis - this.pageFinishTime;
                // A delay of zero or less sends no event, but the timing fields are still reset
                // below.
                if (webPageDelay > 0) {
                    try {
                        JSONObject properties = new JSONObject();
                        properties.put("androidPageDelay", androidPageDelay);
                        properties.put("webPageDelay", webPageDelay);
                        properties.put("web_url", this.pageUrl);
                        properties.put("at", this.source);
                        SensorTrackHelper.trackEvent("WebViewShow", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.pageUrl = null;
                this.pageFinishTime = 0L;
                this.pageStartTime = 0L;
            }
            // The flag is cleared before reload is called, so the page that finishes after the
            // reload does not trigger another one.
            if (this.reloadPending) {
                setReloadPending(false);
                if (this.webView != null) {
                    try {
                        this.webView.reload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            // Only the URL last passed to loadUrl is timed; its start time is stored in
            // pageFinishTime, which onPageFinished reads as the start of in-page loading.
            if (url != null && url.equals(this.lastLoadedUrl)) {
                this.pageUrl = url;
                this.pageFinishTime = System.currentTimeMillis();
            }
            // Any page start clears a pending reload.
            setReloadPending(false);
        }
        @Override
        public void onRealNameVerify(String... args) {
            boolean verifyFlag = false;
            if (args != null && args.length > 0) {
                // A first argument of "1" makes the dialog impossible to cancel; the second
                // argument, if present, is passed as the page tag and defaults to an empty string.
                if ("1".equals(args[0])) {
                    verifyFlag = true;
                }
            }
            String pageTag = args != null && args.length > 1 ? args[1] : "";
            RealNameVerifyDialog.DismissListener listener = success -> notifyRealNameResult(success);
            Activity topActivity = findActivity(getWebViewContext());
            // Without a hosting activity, no dialog is shown and the page never gets
            // onRealNameVerifyResult.
            if (topActivity != null) {
                RealNameVerifyDialog dialog = new RealNameVerifyDialog(topActivity, pageTag);
                dialog.setCancelable(!verifyFlag);
                dialog.setDismissListener(listener);
                dialog.show();
            }
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Each load error is reported with the module name, and any pending reload is dropped
            // so a failing page is not reloaded.
            SensorTrackHelper.trackWebViewError(failingUrl, this.source, errorCode, description);
            setReloadPending(false);
        }
        @Override
        public void onUserLogin(String... args) {
            Context context = getWebViewContext();
            if (context == null) {
                return;
            }
            Activity topActivity = findActivity(context);
            // The first argument is required; "1" sets the login flag, and the login state is read
            // once here, before the dialog flow starts.
            if (topActivity != null && args != null && args.length > 0) {
                boolean loginFlag = "1".equals(args[0]);
                boolean isLoggedIn = StoreManager.getLoginInfo().isLoggedIn();
                LoginCallback loginResultListener = new LoginCallback() {
                    @Override
                    public void onLoginCancel() {
                        if (getWebView(JsBridgeDelegate.this) != null) {
                            getWebView(JsBridgeDelegate.this).quickCallJs("onLoginCancel", null, "");
                        }
                    }
                    @Override
                    public void onSetCookiesFailure() {
                        if (getWebView(JsBridgeDelegate.this) != null) {
                            getWebView(JsBridgeDelegate.this).quickCallJs("onCookiesResult", null, "");
                        }
                    }
                    // After cookies are set, the page is told only if the user is still not logged
                    // in.
                    @Override
                    public void onSetCookiesFinish() {
                        if (getWebView(JsBridgeDelegate.this) != null && !StoreManager.getLoginInfo().isLoggedIn()) {
                            getWebView(JsBridgeDelegate.this).quickCallJs("onCookiesResult", null, "");
                        }
                    }
                };
                // Default detail entry label, replaced by the detailCallEntry of the optional JSON
                // in the second argument when that value is non-empty.
                String callEntry = "活动";
                String detailId = null;
                try {
                    if (args.length > 1) {
                        LogWebDetailEntry logWebDetailEntry = LoganSquare.parse(args[1], LogWebDetailEntry.class);
                        String detailEntry = logWebDetailEntry.getDetailCallEntry();
                        if (detailEntry != null && !detailEntry.isEmpty()) {
                            callEntry = detailEntry;
                        }
                        detailId = logWebDetailEntry.getDetailId();
                    }
                } catch (Exception e) {
                    // A parse error, including a null parse result, leaves the default entry and a
                    // null detail id.
                    e.printStackTrace();
                }
                final String finalCallEntry = callEntry;
                final String finalDetailId = detailId;
                DialogUtils.finishLogin(topActivity, isLoggedIn, loginFlag, true, loginResultListener, new LogInfo() {
                    @Override
                    public String getLogAppCallEntry() {
                        // The app call entry is the delegate's entry name only when it equals the
                        // activity-centre label; every other name gives the default entry.
                        if (getEntryName(JsBridgeDelegate.this) == null || !getEntryName(JsBridgeDelegate.this).equals("活动中心")) {
                            return LogDefaults.getDefaultAppCallEntry(this);
                        }
                        return getEntryName(JsBridgeDelegate.this);
                    }
                    @Override
                    public String getLogDetailCallEntry() {
                        return finalCallEntry;
                    }
                    @Override
                    public String getLogDetailId() {
                        return finalDetailId;
                    }
                });
            }
        }
        @Override
        public void performMuMuPkgStatusClick(String... args) {
            // The first argument is one JSON status object for the clicked package.
            if (args != null && args.length > 0) {
                handleStatusClick(args[0]);
            }
        }

        /**
         * A pending reload is set only when the new URL matches the previous one's path, and the
         * URL is stored for onPageStarted and onPageFinished. On the first load lastLoadedUrl is
         * null.
         */
        public void recordPageStart(String url) {
            // reloading the same URL triggers a reload once the page has finished
            setReloadPending(WebViewHandler.isSameUrlPath(url, this.lastLoadedUrl, true));
            this.lastLoadedUrl = url;
            this.pageStartTime = System.currentTimeMillis();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A handled mumu link returns true so the web view does not load it; every other URL
            // gets the default decision.
            if (!handleMumuUri(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }
        @Override
        public void toast(String... args) {
            Context context = getWebViewContext();
            // The first argument is shown as a tip; with no arguments or no context, nothing is
            // shown.
            if (context != null && args != null && args.length > 0) {
                ToastUtil.showTips(context, args[0]);
            }
        }
    }
}
