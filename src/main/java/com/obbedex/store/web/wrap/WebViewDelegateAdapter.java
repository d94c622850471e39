/*
 * Gives every WebViewDelegate method an empty body, so a host subclasses this class and overrides
 * only the callbacks it cares about. The class is concrete, so each method added to
 * WebViewDelegate needs a default body here too, or this class and every subclass stop compiling.
 */
package com.obbedex.store.web.wrap;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

/**
 * WebViewDelegate 的空实现：每个回调都不做事，返回 boolean 的回调返回 false（交回 WebView 默认处理）。
 * 使用方只覆写关心的回调。
 */
public class WebViewDelegateAdapter implements WebViewDelegate {
    /**
     * Page-callable actions left unoverridden do nothing at all, and nothing is logged, so a page
     * call that seems to have no effect may simply have no override.
     */
    @Override
    public void alert(String... args) { }

    @Override
    public void changeNavigationTitle(String... args) { }

    @Override
    public void closeWindow(String... args) { }

    @Override
    public void getAllMuMuPkgStatus(String... args) { }

    @Override
    public void jumpLink(String... args) { }

    @Override
    public void jumpToMobileChangePage(String... args) { }

    @Override
    public void noMoreDisplay(String... args) { }

    @Override
    public void onCopy(String... args) { }

    @Override
    public void onError(String... args) { }

    @Override
    public void onHandleUri(String... args) { }

    /**
     * False leaves the prompt to the WebView's default handling. An override that returns true
     * must confirm or cancel result itself, or the page's prompt call never returns.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) { return false; }

    @Override
    public void onMobileBindRelatedAccount(String... args) { }

    @Override
    public void onMobileChanged(String... args) { }

    @Override
    public void onPageFinished(WebView view, String url) { }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) { }

    @Override
    public void onPayFinished(String... args) { }

    @Override
    public void onPayRedirect(String... args) { }

    @Override
    public void onQRCodeLogin(String... args) { }

    @Override
    public void onRealNameVerify(String... args) { }

    /**
     * Keeps the four-argument error form, with a numeric errorCode and the failing URL as a plain
     * string, rather than a request and an error object.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { }

    @Override
    public void onReceivedTitle(WebView view, String title) { }

    @Override
    public void onTokenRefresh(String... args) { }

    @Override
    public void onUrsMobileLogin(String... args) { }

    @Override
    public void onUserLogin(String... args) { }

    @Override
    public void onUserLogout(String... args) { }

    @Override
    public void onVerify(String... args) { }

    @Override
    public void onVerifyRelatedMobile(String... args) { }

    @Override
    public void openLinkInNativeBrowser(String... args) { }

    @Override
    public void performMuMuPkgStatusClick(String... args) { }

    @Override
    public void setBackButton(String... args) { }

    /**
     * False here means no URL is singled out to leave the WebView.
     */
    @Override
    public boolean shouldOpenInNativeBrowser(String targetUrl) { return false; }

    /**
     * False is the WebViewClient default: the WebView goes on to load the URL itself. An override
     * that returns true takes over, and the page stays put unless that override loads something.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) { return false; }

    @Override
    public void toast(String... args) { }

    @Override
    public void userCenter(String... args) { }
}
