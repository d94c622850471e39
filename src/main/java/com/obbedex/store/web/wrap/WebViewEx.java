/*
 * Wraps the platform WebView with fixed settings and routes page, title, error, alert and prompt
 * events to a WebViewDelegateImpl, which callers steer through setDelegate. A script read from the
 * delegate is injected once per page load: onPageStarted rearms the InjectProgress latch and asks
 * the delegate to preload the script, then the first progress report above 25, or else the
 * page-finished event, runs it through runJs. Alerts act as messages for the delegate's dispatch,
 * and URLs the delegate marks for the native browser go to an ACTION_VIEW intent instead of
 * loading here. quickCallJs builds a call expression from a method name and arguments and
 * evaluates it asynchronously.
 */
package com.obbedex.store.web.wrap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbedex.store.R;
import com.obbedex.store.view.MessageDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import io.sentry.android.core.SentryLogcatAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对WebView封装的类, 实现了交互是用WebViewDelegate处理
 */

public class WebViewEx extends WebView {

    public static final String TAG = "WebViewEx";
    public static final String HOST_GET_UN_KNOW = "unKnow";

    public static final String SCHEME = "mumu_sdk";
    public static final String HOST_MESSAGE = "message";
    public static final int TYPE_STORE_SIMULATOR = 3;

    public static final String HOST_GET_DEVICE_INFO = "get_device_info";
    public static final String HOST_GET_COOKIES = "get_cookies";
    public static final String HOST_GET_INSTALLED_PACKAGE_NAMES = "get_installed_package_names";


    /**
     * needReadJsContent gates both preloading the delegate's script in onPageStarted and injecting
     * it from progress or page-finished events; it starts as true.
     */
    private boolean javaScriptEnabled = true, needReadJsContent = true;

    /**
     * Created by init only when it is called with JavaScript enabled, which is why every client
     * callback null-checks it before use.
     */
    private InjectProgress mInjectedProgress;

    /**
     * Created first in init, before any client is installed, because every client callback
     * forwards to it.
     */
    private WebViewDelegateImpl mDelegate;

    /**
     * Each constructor runs init with JavaScript enabled, so settings and both clients are in
     * place before any page can load.
     */
    public WebViewEx(Context context) {
        super(context);
        init(context, true);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, true);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, true);
    }

    /**
     * Only swaps the callback inside the existing delegate, so it can be called after construction
     * without reinstalling the clients.
     */
    public final void setDelegate(WebViewDelegate delegate) {
        mDelegate.setDelegateCallback(delegate);
    }

    /**
     * Declared final so subclasses cannot change how Java objects are exposed to page scripts; it
     * passes straight through to the platform.
     */
    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public final void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
    }

    /**
     * Example: method show with params a and {"k":1} becomes javascript:show("a" , {"k":1}),
     * because JSON text is passed unquoted and other strings are wrapped in double quotes. A null
     * or empty params array yields show() instead.
     */
    public void quickCallJs(String method, ValueCallback<String> callback, String... params) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:" + method);
        if (params == null || params.length == 0) {
            sb.append("()");
        } else {
            sb.append("(");
            sb.append(concat(params));
            sb.append(")");
        }
        callJs(sb.toString(), callback);
    }

    /**
     * Separates arguments with " , " and adds no trailing separator; a null element is not JSON,
     * so StringBuilder appends the text null inside quotes.
     */
    private String concat(String... params) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            String param = params[i];
            if (isJson(param)) {
                result.append(param);
            } else {
                result.append("\"");
                result.append(param);
                result.append("\"");
            }
            if (i != params.length - 1) {
                result.append(" , ");
            }
        }
        return result.toString();
    }

    /**
     * Text starting with [ is parsed as an array and anything else as an object, so a bare number
     * or plain word throws JSONException and ends up quoted by concat.
     */
    private boolean isJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        boolean isJson;
        try {
            if (json.startsWith("[")) {
                new JSONArray(json);
            } else {
                new JSONObject(json);
            }
            isJson = true;
        } catch (JSONException e) {
            isJson = false;
        }
        return isJson;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void evaluateJs(String js, final ValueCallback<String> callback) {
        evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callback != null) {
                    callback.onReceiveValue(value);
                }
            }
        });
    }

    private void callJs(String method, ValueCallback<String> callback) {
        this.evaluateJs(method, callback);
    }

    /**
     * Loads the text as a URL, then reports the same string to JSHookAop, in that order.
     */
    private void loadJs(String js) {
        loadUrl(js);
        JSHookAop.loadUrl(this, js);
    }

    /**
     * The javascript: prefix makes loadUrl run the script in the current page; unlike quickCallJs,
     * no result is returned to the caller.
     */
    public final void runJs(String script) {
        String js = "javascript:" + script;
        loadUrl(js);
        JSHookAop.loadUrl(this, js);
    }


    /**
     * Final so every load, including scripts injected through runJs, is logged at debug level
     * before reaching the platform.
     */
    @Override
    public final void loadUrl(String js) {
        Log.d(TAG, "loadUrl:  url:" + js);
        super.loadUrl(js);
    }

    /**
     * Turns off file access and file-URL cross-origin access, enables DOM storage, disables zoom
     * and allows mixed content in compatibility mode. Both clients are installed last, after
     * mDelegate exists, since their callbacks read it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context, boolean javaScriptEnabled) {
        mDelegate = new WebViewDelegateImpl(context);
        if (javaScriptEnabled) {
            mInjectedProgress = new InjectProgress();
        }
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        // 移除系统注入的 JS 接口
        removeJavascriptInterface("searchBoxJavaBridge_");
        getSettings().setAllowFileAccess(false);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setDomStorageEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The parameter shadows the field, so this uses the value the constructor passed rather
        // than the field.
        getSettings().setJavaScriptEnabled(javaScriptEnabled);
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        setWebChromeClient(new MuMuChromeClient());
        setWebViewClient(new MuMuWebViewClient());
    }

    /**
     * Forwards title and prompt events to the delegate, treats alerts as a message channel, and
     * triggers script injection from progress reports.
     */
    private final class MuMuChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Injection needs the gate flag, an InjectProgress, and the first report above 25
            // since the last reset; for reports 10, 30 and 70 it runs at 30 only. The
            // short-circuit order matters, because checkAndUpdate consumes the latch only when it
            // is reached.
            if (view != null) {
                if (needReadJsContent && 
                		(mInjectedProgress != null) 
                		&& (mInjectedProgress.checkAndUpdate(view, newProgress)) 
                		
                			){
                    runJs(mDelegate.readJsContent(getContext()));
                    
                }
                
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            mDelegate.onReceivedTitle(view, title);
        }

        /**
         * 和JS进行交互
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert text goes to the delegate instead of the user: a true dispatch confirms
            // and a false one cancels, and returning true always suppresses the platform dialog.
            if (mDelegate.dispatch(message)) {
                result.confirm();
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The delegate's return value alone decides whether the prompt counts as handled and
            // how result is completed.
            return mDelegate.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    private static class InjectProgress {
        // 进度大于INJECT_PROGRESS 后允许强制执行注入的JS
        final int INJECT_PROGRESS = 25;
        // 多次调用checkAndUpdate 方法之后, 只会注入一次
        boolean shouldInject = true;

        void reset() {
            shouldInject = true;
        }

        /**
         * Returns true once between resets, and only for progress strictly above 25; a value of
         * exactly 25 returns false without consuming the latch. onPageFinished passes 100, so
         * injection still happens when no progress report went past 25.
         */
        boolean checkAndUpdate(WebView view, int newProgress) {
            if (newProgress <= INJECT_PROGRESS) {
                return false;
            }
            if (shouldInject) {
                Log.d(TAG, "checkAndUpdate: inject  = " + view.getUrl());
                shouldInject = false;
                return true;
            }
            return false;
        }
    }

    /**
     * Routes load lifecycle events and errors to the delegate, sends URLs the delegate marks to an
     * external activity, and rearms and completes script injection for each page.
     */
    private final class MuMuWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mDelegate.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // The delegate hears of completion before injection, so the injected script runs after
            // this delegate call returns.
            mDelegate.onPageFinished(webView, url);
            // 页面加载完成后尝试注入JS
            if (needReadJsContent && 
            	mInjectedProgress != null &&
            	mInjectedProgress.checkAndUpdate(webView, 100)) {
                runJs(mDelegate.readJsContent(getContext()));
            }
        }

        /*
         * 加载网页开始
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            // The latch is rearmed before preloading, so each new page gets one injection even
            // when the previous load already used it.
            if (needReadJsContent) {
                // 页面加载的一开始就尝试预取JS内容
                if (mInjectedProgress != null) {
                    mInjectedProgress.reset();
                }
                mDelegate.preloadJsContent(view.getContext());
            }
            // A marked URL stops this load and opens externally, and onPageStarted is then not
            // forwarded to the delegate for it.
            if (mDelegate.shouldOpenInNativeBrowser(url)) {

                view.stopLoading();

                openLinkInNativeBrowser(url);

            } else {
                mDelegate.onPageStarted(view, url, bitmap);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String linkUrl) {
            // Returning true keeps the WebView from loading a native-browser URL; otherwise the
            // delegate decides, and super is asked only when the delegate returns false.
            if (mDelegate.shouldOpenInNativeBrowser(linkUrl)) {
                openLinkInNativeBrowser(linkUrl);
                return true;
            }
            return mDelegate.shouldOverrideUrlLoading(view, linkUrl) || super.shouldOverrideUrlLoading(view, linkUrl);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Resubmits form data without asking the user, by sending the resend message.
            resend.sendToTarget();
        }


        private void openLinkInNativeBrowser(String url) {
            // The ACTION_VIEW intent is started only from a non-finishing Activity context with a
            // non-empty URL, and a missing handler is logged to Sentry and swallowed. The delegate
            // is told on every call, even when no intent was started.
            if (getContext() instanceof Activity) {
                final Activity activity = (Activity) getContext();
                if (!TextUtils.isEmpty(url) && activity != null && !activity.isFinishing()) {
                    Intent intent = null;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        SentryLogcatAdapter.e(TAG, "openLinkInNativeBrowser: ", e);
                    }
                }
            }
            mDelegate.openLinkInNativeBrowser(url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            String url = request.getUrl().toString();
            // Below API 23, -1 and an empty description are kept, because getErrorCode and
            // getDescription exist only from that level on.
            int errorCode = -1;
            String des = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errorCode = error.getErrorCode();
                des = String.valueOf(error.getDescription());
            }
            // Main-frame errors already reach the delegate through the legacy overload via super.
            if (!request.isForMainFrame()) {
                mDelegate.onReceivedError(view, errorCode, des, url);
            }
        }
    }

    public void setJavaScriptEnabled(boolean javaScriptEnabled) {
        if (this.javaScriptEnabled == javaScriptEnabled) {
            return;
        }
        this.javaScriptEnabled = javaScriptEnabled;
    }

    /**
     * Takes effect at the next page start, progress report or page finish, since each of those
     * reads the flag.
     */
    public void setNeedReadJsContent(boolean needReadJsContent) {
        if (this.needReadJsContent == needReadJsContent) {
            return;
        }
        this.needReadJsContent = needReadJsContent;
    }

    public void judgeCTProblem(){
        // Asks WebViewVersionChecker whether the current WebView has a CT problem. If a store app
        // is present, the positive button opens the store to update WebView; otherwise only an OK
        // button is offered. Every button click is reported through SensorsDataAutoTrackHelper,
        // and any Exception is printed instead of being thrown to the caller.
        try {
            if (WebViewVersionChecker.currentWebViewHasCTProblem()){
                //当前 WebView 存在 CT 问题
                if (WebViewVersionChecker.hasPlayStore(getContext())) {
                    //存在应用商店, 更新webview
                    new MessageDialog.Builder(getContext())
                            .setTitle(R.string.version_error_title)
                            .setPositiveButton(R.string.version_error_btn, new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    WebViewVersionChecker.invokePlayStoreToUpdateWebView(getContext());
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).setNegativeButton(R.string.close_version_error_btn, new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).show();
                } else {
                    //不存在应用市场
                    new MessageDialog.Builder(getContext())
                            .setTitle(R.string.version_error_title)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
