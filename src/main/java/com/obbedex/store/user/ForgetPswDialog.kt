/*
 * Shows a full-screen, non-cancelable dialog that hosts a web page for the given URL, with a
 * centered loading indicator until the page finishes. The web view's delegate routes page events.
 * Prompt messages with the "mumu_sdk" scheme get cookies, device info or installed package names
 * only when isSameOrigin accepts the page URL against the dialog's URL. Navigations and handled
 * URIs go through handleUrl, which may open them in-app and dismiss the dialog. Dismissing
 * destroys the web view, clears the DialogManager registration and notifies the listener.
 */
package com.obbedex.store.user

import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.JsPromptResult
import android.webkit.WebView
import android.widget.FrameLayout
import com.bluelinelabs.logansquare.LoganSquare
import com.obbedex.store.StoreManager
import com.obbedex.store.R
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.user.login.BaseBundleDialog
import com.obbedex.store.user.login.DialogManager
import com.obbedex.store.user.login.LogWebDetailEntry
import com.obbedex.store.user.login.UiScale
import com.obbedex.store.user.login.view.LoadingView
import com.obbedex.store.user.realNameVerify.RealNameVerifyDialog
import com.obbedex.store.util.DeviceInfoManager
import com.obbedex.store.util.DialogUtils
import com.obbedex.store.util.PackageUtils
import com.obbedex.store.util.PhoneInfoUtil
import com.obbedex.store.view.ToastUtil
import com.obbedex.store.web.model.DeviceInfoResultEnvelope
import com.obbedex.store.web.model.Envelope
import com.obbedex.store.web.model.InstalledPkgNamesEnvelope
import com.obbedex.store.web.util.JsonHelper
import com.obbedex.store.web.wrap.WebViewDelegateAdapter
import com.obbedex.store.web.wrap.WebViewEx
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import io.sentry.android.core.SentryLogcatAdapter

/**
 * overLay decides whether configureWindow sets a window type. A null url makes loadUrl dismiss the
 * dialog as soon as it is created. dismissListener is called on every dismiss.
 */
class ForgetPswDialog(context: Context, overLay: Boolean, url: String?, dismissListener: DismissListener?) :
    BaseBundleDialog(context, R.style.WebPageDialogStyle) {

    /**
     * May be null; it is invoked at the end of dismiss, after the web view is torn down.
     */
    private val dismissListener: DismissListener?
    private val isOverlay: Boolean
    /**
     * Created in setupWebView, so it is null before onCreate; every use is a null-safe call.
     */
    private var loadingView: LoadingView? = null
    private val url: String?
    private var webView: WebViewEx? = null

    /**
     * Callback fired from dismiss, including dismisses triggered by page errors, closeWindow and
     * handleUrl.
     */
    interface DismissListener {
        fun onDismiss()
    }

    init {
        this.isOverlay = overLay
        this.url = url
        this.dismissListener = dismissListener
    }

    /**
     * Runs when the page asks to close the window. Any exception during teardown is printed and
     * swallowed; if that happens, dismiss in this block is not reached.
     */
    private fun destroyWebView() {
        try {
            webView?.stopLoading()
            webView?.clearHistory()
            webView?.removeAllViews()
            webView?.destroy()
            dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hands the prompt result and buildCodeResponse to CookieSubscriber, which receives what
     * fetchCookies emits.
     */
    private fun replyCookies(jsPromptResult: JsPromptResult?) {
        StoreManager.fetchCookies().subscribe(WebPageDialog.CookieSubscriber(jsPromptResult, this::buildCodeResponse))
    }

    /**
     * Answers the prompt synchronously with a JSON envelope holding fixed from and version values
     * plus the device UUID. If the result is null, nothing is sent.
     */
    private fun replyDeviceInfo(jsPromptResult: JsPromptResult?) {
        val result = DeviceInfoResultEnvelope()
        result.from = 3
        result.version = 1004
        result.uuid = DeviceInfoManager.deviceUuid
        jsPromptResult?.confirm(JsonHelper.toJson(result))
    }

    /**
     * The order matters: the dialog registers with DialogManager, then the window is configured,
     * because requestWindowFeature must precede setContentView. Only then are the views built and
     * the URL loaded.
     */
    protected override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        DialogManager.getInstance().replaceConfirmDialog(this)
        configureWindow()
        setupWebView()
        loadUrl(url)
    }

    /**
     * Runs on every show, so the match-parent layout is reapplied after the window exists.
     */
    protected override fun onStart() {
        super.onStart()
        applyWindowSize()
    }

    /**
     * Maps a type to an error code: "message" gives -5, "get_cookies" gives -2 and "unKnow" gives
     * -4. For example, buildCodeResponse("unKnow") serializes an Envelope with code -4. Any other
     * string keeps the Envelope's default code.
     */
    private fun buildCodeResponse(type: String?): String {
        var type = type
        val envelope = Envelope()
        // A null type returns the default envelope without entering the when.
        type = type ?: return JsonHelper.toJson(envelope)
        when (type) {
            "message" -> {
                envelope.code = -5
            }

            "get_cookies" -> {
                envelope.code = -2
            }

            "unKnow" -> {
                envelope.code = -4
            }
        }
        return JsonHelper.toJson(envelope)
    }

    /**
     * Without a prompt result there is nothing to answer, so it returns early. A missing config or
     * any failure answers with the "unKnow" code.
     */
    private fun replyInstalledPkgNames(jsPromptResult: JsPromptResult?) {
        if (jsPromptResult == null) return
        try {
            val config = StoreManager.getConfigInfo()
            if (config != null) {
                // Each visible installed package is cast to PackageInfo and reduced to its package
                // name.
                val data = PackageUtils.getVisibleInstalledPackages(context.packageManager).map { (it as PackageInfo).packageName }
                val result = InstalledPkgNamesEnvelope()
                result.setInstalledPkgNames(data)
                jsPromptResult.confirm(JsonHelper.toJson(result))
            } else {
                jsPromptResult.confirm(buildCodeResponse("unKnow"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            jsPromptResult.confirm(buildCodeResponse("unKnow"))
        }
    }

    /**
     * Builds a FrameLayout with a transparent web view filling it and a loading view centered on
     * top. It then installs the delegate that handles every page callback.
     */
    private fun setupWebView() {
        val currentContext = getContext()
        val scaledWidth = PhoneInfoUtil.getScreenWidth(currentContext)
        val scaledHeight = PhoneInfoUtil.getScreenHeight(currentContext)
        // The scale must be computed from the screen size before scaleInt(16) below uses it to
        // size the loading view.
        UiScale.computeScale(scaledWidth, scaledHeight)
        val frameLayout = FrameLayout(currentContext)
        frameLayout.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val newWebViewEx = WebViewEx(currentContext)
        newWebViewEx.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        newWebViewEx.setBackgroundColor(Color.TRANSPARENT)
        frameLayout.addView(newWebViewEx)
        // Stored before the delegate is set, so callbacks that use this.webView see the view.
        this.webView = newWebViewEx
        val newLoadingView = LoadingView(currentContext)
        val loadingSize = UiScale.scaleInt(16)
        val layoutParams = FrameLayout.LayoutParams(
            loadingSize,
            loadingSize
        )
        layoutParams.gravity = Gravity.CENTER
        newLoadingView.setLayoutParams(layoutParams)
        frameLayout.addView(newLoadingView)
        this.loadingView = newLoadingView
        setContentView(frameLayout)
        newWebViewEx.setDelegate(object : WebViewDelegateAdapter() {
            override fun closeWindow(vararg args: String) {
                destroyWebView()
            }

            // Passes allowExternal as true, so URIs of any scheme are opened, not only "mumu".
            override fun onHandleUri(vararg args: String) {
                if (args.isNotEmpty()) {
                    Log.d("ForgetPswDialog", "onHandleUri:  url = ${args[0]}")
                    handleUrl(args[0], true)
                }
            }

            override fun onJsPrompt(
                webView: WebView?,
                pageUrl: String?,
                message: String?,
                defaultValue: String?,
                iWebviewPromptResult: JsPromptResult?
            ): Boolean {
                SentryLogcatAdapter.i("ForgetPswDialog", "onJsPrompt: $pageUrl")
                // Only non-empty messages whose scheme is "mumu_sdk" and whose host is one of the
                // three below are consumed here. Each returns true, and a page that fails
                // isSameOrigin gets the "unKnow" code.
                if (!TextUtils.isEmpty(message)) {
                    val uri = Uri.parse(message)
                    if ("mumu_sdk" == uri.scheme) {
                        when (uri.host) {
                            "get_cookies" -> {
                                if (isSameOrigin(url, pageUrl)) replyCookies(iWebviewPromptResult) else iWebviewPromptResult?.confirm(buildCodeResponse("unKnow"))
                                return true
                            }

                            "get_device_info" -> {
                                if (isSameOrigin(url, pageUrl)) replyDeviceInfo(iWebviewPromptResult) else iWebviewPromptResult?.confirm(buildCodeResponse("unKnow"))
                                return true
                            }

                            "get_installed_package_names" -> {
                                if (isSameOrigin(url, pageUrl)) replyInstalledPkgNames(iWebviewPromptResult) else iWebviewPromptResult?.confirm(buildCodeResponse("unKnow"))
                                return true
                            }
                        }
                    }
                }
                // Any other prompt falls through to the adapter's default handling.
                return super.onJsPrompt(webView, pageUrl, message, defaultValue, iWebviewPromptResult)
            }

            override fun onPageFinished(webView: WebView?, pageUrl: String?) {
                // When the dialog's own URL finishes loading, history is cleared so earlier
                // entries do not remain. The loading view is hidden for any finished page.
                if (pageUrl != null && pageUrl == url) {
                    this@ForgetPswDialog.webView?.clearHistory()
                }
                setLoadingVisibility(false)
                try {
                    this@ForgetPswDialog.webView?.requestFocus()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // args[0] equal to "1" marks the user as verified. args[1], if present, is the action
            // title.
            override fun onRealNameVerify(vararg args: String) {
                var verified = false
                if (args.isNotEmpty() && "1" == args[0]) {
                    verified = true
                }
                var actionTitle = ""
                if (args.size > 1) {
                    actionTitle = args[1]
                }
                // The verification outcome is sent back to the page as the argument of
                // onRealNameVerifyResult.
                DialogUtils.verifyRealName(
                    currentContext,
                    verified,
                    actionTitle
                ) { success -> webView?.quickCallJs("onRealNameVerifyResult", null, success.toString()) }
            }

            override fun onReceivedError(webView: WebView?, errorCode: Int, description: String?, failingUrl: String) {
                Log.d("ForgetPswDialog", "onReceivedError: failingUrl = $failingUrl  $errorCode")
                // Only a failure of the dialog's own URL dismisses it; errors for other URLs are
                // just logged.
                if (failingUrl == url) {
                    setLoadingVisibility(false)
                    this@ForgetPswDialog.dismiss()
                }
            }

            // args[0] equal to "1" sets skipLogin. args[1] is optional JSON parsed into
            // LogWebDetailEntry to override the source id and detail id. If parsing fails, the
            // defaults are kept.
            override fun onUserLogin(vararg args: String?) {
                if (args.isEmpty()) {
                    return
                }
                var skipLogin = false
                if ("1" == args[0]) {
                    skipLogin = true
                }
                val loggedIn = StoreManager.getLoginInfo().isLoggedIn
                val callback = WebPageDialog.WebLoginListener { webView }
                var fromId = "ForgetPswDialog"
                var detailId: String? = null
                try {
                    if (args.size > 1) {
                        val entry = LoganSquare.parse(args[1], LogWebDetailEntry::class.java)
                        fromId = if (!entry.detailCallEntry.isNullOrEmpty()) entry.detailCallEntry else fromId
                        detailId = entry.detailId
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The lambdas read fromId and detailId when they are invoked, giving whatever
                // values the parse above left.
                val logInfo = WebPageDialog.LoginEntryProvider({ fromId }, { detailId })
                DialogUtils.finishLogin(currentContext, loggedIn, skipLogin, true, callback, logInfo)
            }

            // allowExternal is false here, so only "mumu" links are intercepted. Other schemes
            // return false and load in the web view.
            override fun shouldOverrideUrlLoading(webView: WebView?, pageUrl: String?): Boolean {
                Log.d("ForgetPswDialog", "shouldOverrideUrlLoading: url = $pageUrl")
                return handleUrl(pageUrl, false)
            }

            override fun toast(vararg args: String) {
                if (args.isNotEmpty()) {
                    ToastUtil.showTips(currentContext, args[0])
                }
            }
        })
    }


    /**
     * Returns quietly when the window or the resources are missing.
     */
    private fun applyWindowSize() {
        val window = getWindow()
        if (window == null) return
        try {
            if (getContext().resources == null) return
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called before setContentView, as requestWindowFeature requires. The dialog can never be
     * cancelled with back, and the window background is made transparent.
     */
    private fun configureWindow() {
        setCancelable(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = getWindow()
        if (window == null) return
        try {
            // In overlay mode, outside touches do not cancel the dialog, and the window type is
            // chosen by SDK level.
            if (isOverlay) {
                setCanceledOnTouchOutside(false)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(2038)
                } else {
                    window.setType(2002)
                }
            }
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleUrl(url: String?, allowExternal: Boolean): Boolean {
        if (url == null) return false
        try {
            val uri = Uri.parse(url) ?: return false
            val scheme = uri.scheme ?: return false
            if ("mumu" == scheme || allowExternal) {
                val pathSegments = uri.pathSegments
                var autoClose = "mumu" == scheme
                if (pathSegments != null && pathSegments.isNotEmpty()) {
                    val page = pathSegments[0]
                    if ("silence_download" == page || "silence_appointment" == page) {
                        autoClose = false
                    }
                }
                var fromId = "ForgetPswDialog"
                val from = uri.getQueryParameter("from")
                if (!from.isNullOrEmpty()) {
                    fromId = from
                }
                // close_webview defaults to true when it is absent.
                if (!uri.getBooleanQueryParameter("close_webview", true) || !autoClose) {
                    // keep the dialog open
                } else {
                    dismiss()
                }
                // Navigation happens after any dismiss, using the dialog's context and the full
                // URL.
                AppDetailNavigator.gotoUri(getContext(), Uri.parse(url), fromId, null)
                return true
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * A null URL dismisses the dialog at once. Otherwise the page loads with a "cv" header, the
     * same URL and headers go to JSHookAop.loadUrl, and the loading view is shown until
     * onPageFinished or a main-URL error.
     */
    private fun loadUrl(targetUrl: String?) {
        if (targetUrl == null) {
            dismiss()
            return
        }
        val headers = HashMap<String, String>()
        headers["cv"] = "1004"
        webView?.clearHistory()
        val currentWebView = webView
        if (currentWebView != null) {
            currentWebView.loadUrl(targetUrl, headers)
            JSHookAop.loadUrl(currentWebView, targetUrl, headers)
        }
        setLoadingVisibility(true)
    }

    /**
     * The web view and the loading view are always in opposite visibility states.
     */
    private fun setLoadingVisibility(loading: Boolean) {
        if (loading) {
            webView?.visibility = View.GONE
            loadingView?.visibility = View.VISIBLE
        } else {
            webView?.visibility = View.VISIBLE
            loadingView?.visibility = View.GONE
        }
    }

    /**
     * Tears down the web view after the base dismiss and nulls it, so later web view calls become
     * no-ops. The listener runs on each call.
     */
    override fun dismiss() {
        super.dismiss()
        webView?.stopLoading()
        webView?.clearHistory()
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
        DialogManager.getInstance().clearConfirmDialog(this)
        if (dismissListener != null) {
            dismissListener.onDismiss()
        }
    }

    companion object
}
