package com.obbedex.store.web.wrap;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

/**
 * Checks the system WebView for the certificate-transparency fault of WebView 53: pages served
 * over https fail with SSL errors once its built-in CT data is older than ten weeks. The fix is a
 * WebView update from the app market.
 */
public final class WebViewVersionChecker {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String DEFAULT_WEBVIEW_PACKAGE = "com.google.android.webview";

    private WebViewVersionChecker() {
    }

    private static PackageInfo currentWebViewPackage() {
        if (Build.VERSION.SDK_INT >= 26) {
            return WebView.getCurrentWebViewPackage();
        }
        return null;
    }

    /**
     * True when the WebView in use is a 53.x build.
     */
    public static boolean currentWebViewHasCTProblem() {
        PackageInfo info = currentWebViewPackage();
        return info != null && info.versionName != null && info.versionName.startsWith("53.");
    }

    public static boolean hasPlayStore(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the market page of the WebView package in use.
     */
    public static void invokePlayStoreToUpdateWebView(Context context) {
        PackageInfo info = currentWebViewPackage();
        String pkg = info != null ? info.packageName : DEFAULT_WEBVIEW_PACKAGE;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.setPackage(PLAY_STORE_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
