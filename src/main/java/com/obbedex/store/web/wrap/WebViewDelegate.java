/*
 * Declares the callbacks that a page host implements. The varargs methods are the actions a page
 * can call, and each receives its arguments as strings. The others keep WebView-style signatures
 * for page start and finish, titles, errors, prompts and URL routing. Only the three boolean
 * methods let an implementation claim something (a prompt, a URL load or a link to open outside).
 * All others report events and return nothing.
 */
package com.obbedex.store.web.wrap;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

/**
 * 页面与原生之间的交互回调：JS 通过 alert(JSON{method,arg1,arg2}) 调用的方法（按方法名反射），
 * 以及 WebView 的页面加载、prompt 与链接拦截回调。WebViewEx 把它们交给设置的实现。
 */
public interface WebViewDelegate {
    void alert(String... args);

    void changeNavigationTitle(String... args);

    void closeWindow(String... args);

    void getAllMuMuPkgStatus(String... args);

    void jumpLink(String... args);

    void jumpToMobileChangePage(String... args);

    void noMoreDisplay(String... args);

    void onCopy(String... args);

    void onError(String... args);

    void onHandleUri(String... args);

    /**
     * Follows the WebChromeClient.onJsPrompt contract. Returning true claims the prompt, and
     * result must then be confirmed or cancelled before the page's prompt call returns.
     */
    boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

    void onMobileBindRelatedAccount(String... args);

    void onMobileChanged(String... args);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap bitmap);

    void onPayFinished(String... args);

    void onPayRedirect(String... args);

    void onQRCodeLogin(String... args);

    void onRealNameVerify(String... args);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedTitle(WebView view, String title);

    void onTokenRefresh(String... args);

    void onUrsMobileLogin(String... args);

    void onUserLogin(String... args);

    void onUserLogout(String... args);

    void onVerify(String... args);

    void onVerifyRelatedMobile(String... args);

    void openLinkInNativeBrowser(String... args);

    void performMuMuPkgStatusClick(String... args);

    void setBackButton(String... args);

    /**
     * Receives only the target address and no WebView, so an implementation decides from the URL
     * alone.
     */
    boolean shouldOpenInNativeBrowser(String targetUrl);

    /**
     * In the WebViewClient contract, true means the host handled the URL and the WebView does not
     * load it.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    void toast(String... args);

    void userCenter(String... args);
}
