/*
 * Shows one web page in a full-window dialog and answers the page's requests: "mumu_sdk" prompts
 * for device info, cookies and installed package names, plus delegate callbacks for login,
 * real-name checks, toasts, closing and in-app URI navigation. onCreate registers the dialog with
 * DialogManager, sets up the window, builds a FrameLayout holding the WebView and a loading
 * spinner, then loads the URL. The spinner shows until the page finishes or the start URL fails.
 * Data requests are answered only when the calling page has the same origin as the start URL.
 * dismiss destroys the WebView, nulls the field, unregisters the dialog and calls the listener, so
 * later callbacks find no view.
 */
package com.obbedex.store.user

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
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
import com.obbedex.store.R
import com.obbedex.store.StoreManager
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.base.LoginCallback
import com.obbedex.store.data.Cookie
import com.obbedex.store.data.Cookies
import com.obbedex.store.data.remote.ApiErrorObserver
import com.obbedex.store.user.login.BaseBundleDialog
import com.obbedex.store.user.login.DialogManager
import com.obbedex.store.user.login.LogDefaults
import com.obbedex.store.user.login.LogInfo
import com.obbedex.store.user.login.LogWebDetailEntry
import com.obbedex.store.user.login.ScreenAdapter
import com.obbedex.store.user.login.view.LoadingView
import com.obbedex.store.user.realNameVerify.RealNameVerifyDialog
import com.obbedex.store.util.PackageUtils
import android.content.pm.PackageInfo
import com.obbedex.store.util.DeviceInfoManager
import com.obbedex.store.util.DeviceUtils
import com.obbedex.store.util.DialogUtils
import com.obbedex.store.view.ToastHelper
import com.obbedex.store.web.model.DeviceInfoResultEnvelope
import com.obbedex.store.web.model.Envelope
import com.obbedex.store.web.model.InstalledPkgNamesEnvelope
import com.obbedex.store.web.model.WebTokenListEnvelope
import com.obbedex.store.web.util.JsonHelper
import com.obbedex.store.web.wrap.WebViewDelegateAdapter
import com.obbedex.store.web.wrap.WebViewEx
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

import io.sentry.android.core.SentryLogcatAdapter

/**
 * Dialog that shows a web page in a WebView and answers the page's
 * JS bridge calls (cookies, device info, installed packages, login).
 */
class WebPageDialog(
    context: Context,
    private val overlayWindow: Boolean,
    private val url: String?,
    private val dismissListener: DismissListener?
) : BaseBundleDialog(context, R.style.WebPageDialogStyle) {
    /**
     * Set in initWebView and nulled in dismiss; every use goes through ?. so calls made after
     * dismissal do nothing.
     */
    private var webView: WebViewEx? = null
    private var loadingView: LoadingView? = null

    /**
     * Called at the end of dismiss, after the WebView has been torn down.
     */
    interface DismissListener {
        fun onDismiss()
    }

    /**
     * Runs when the page asks to close the window; it tears down the WebView and then dismisses,
     * and any exception is only printed.
     */
    private fun releaseWebView() {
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
     * The answer is sent later: the prompt result is passed to CookieSubscriber, which confirms it
     * when fetchCookies emits or fails.
     */
    private fun handleGetCookies(result: JsPromptResult?) {
        val obs = CookieSubscriber(result, this::buildCodeJson)
        StoreManager.fetchCookies().subscribe(obs)
    }

    /**
     * Sends fixed from and version values with the device UUID; a null result means nothing is
     * sent.
     */
    private fun sendDeviceInfo(result: JsPromptResult?) {
        val info = DeviceInfoResultEnvelope()
        info.from = 3
        info.version = 1008
        info.uuid = DeviceInfoManager.deviceUuid
        result?.confirm(JsonHelper.toJson(info))
    }

    /**
     * Maps a flag to an Envelope error code, for example "unKnow" gives -4; any other flag leaves
     * the Envelope's own default code.
     */
    private fun buildCodeJson(flag: String?): String {
        val resp = Envelope()
        if ("get_cookies" == flag) {
            resp.code = -2
        } else if ("unKnow" == flag) {
            resp.code = -4
        } else if ("message" == flag) {
            resp.code = -5
        }
        return JsonHelper.toJson(resp)
    }

    /**
     * The config only gates the reply: with no config, or on any exception, the page still gets
     * the -4 envelope, so the prompt is always confirmed.
     */
    private fun sendInstalledPackages(result: JsPromptResult?) {
        if (result == null) return
        try {
            val config = StoreManager.getConfigInfo()
            if (config != null) {
                // Each element is cast to PackageInfo and only its package name is kept.
                val pkgNames = PackageUtils.getVisibleInstalledPackages(context.packageManager).map { (it as PackageInfo).packageName }
                val info = InstalledPkgNamesEnvelope()
                info.setInstalledPkgNames(pkgNames)
                result.confirm(JsonHelper.toJson(info))
            } else {
                result.confirm(buildCodeJson("unKnow"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result.confirm(buildCodeJson("unKnow"))
        }
    }

    /**
     * updateScale runs first so that ScreenAdapter.toPx sizes the 16-unit spinner for the current
     * screen. Both views fill the frame, and the spinner is centered over the WebView. The
     * delegate is set after setContentView.
     */
    private fun initWebView() {
        val context = context
        ScreenAdapter.updateScale(DeviceUtils.getScreenWidth(context), DeviceUtils.getScreenHeight(context))
        val wrap = FrameLayout(context)
        wrap.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val webViewEx = WebViewEx(context)
        webViewEx.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webViewEx.setBackgroundColor(Color.TRANSPARENT)
        wrap.addView(webViewEx)
        webView = webViewEx
        val loadingView = LoadingView(context)
        val size = ScreenAdapter.toPx(16)
        val loadingParams = FrameLayout.LayoutParams(size, size)
        loadingParams.gravity = Gravity.CENTER
        loadingView.setLayoutParams(loadingParams)
        wrap.addView(loadingView)
        this.loadingView = loadingView
        setContentView(wrap)
        webViewEx.setDelegate(object : WebViewDelegateAdapter() {
            override fun onRealNameVerify(vararg args: String) {
                // Verified only when the first argument is exactly "1"; with no second argument
                // the id is empty, so ("0") gives unverified with id "".
                val verified = !args.isEmpty() && "1" == args[0]
                val id = if (args.size > 1) args[1] else ""
                DialogUtils.verifyRealName(
                    context,
                    verified,
                    id,
                    RealNameVerifyDialog.DismissListener { result ->
                        val wv = webView
                        // The webView field is read when the dialog reports back, so nothing is
                        // sent once this dialog has been dismissed.
                        wv?.quickCallJs("onRealNameVerifyResult", null, result.toString())
                    }
                )
            }

            // isJsCall is true, so URIs with any scheme are passed to navigation, not only "mumu"
            // ones.
            override fun onHandleUri(vararg args: String) {
                if (args.isNotEmpty()) {
                    val uri = args[0]
                    Log.d("ForgetPswDialog", "onHandleUri:  url = $uri")
                    handleUri(uri, true)
                }
            }

            override fun closeWindow(vararg args: String) {
                releaseWebView()
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                SentryLogcatAdapter.i("ForgetPswDialog", "onJsPrompt: $url")
                if (!TextUtils.isEmpty(message)) {
                    val uri = Uri.parse(message)
                    if ("mumu_sdk" == uri.getScheme()) {
                        val host = uri.getHost()
                        if (host != null) {
                            when (host) {
                                "get_device_info" -> {
                                    // The origin of the calling page is checked against the start
                                    // URL; a page on another host, scheme or port gets the -4
                                    // envelope instead of data.
                                    if (isSameOrigin(this@WebPageDialog.url, url)) sendDeviceInfo(result) else result?.confirm(buildCodeJson("unKnow"))
                                    return true
                                }

                                "get_cookies" -> {
                                    if (isSameOrigin(this@WebPageDialog.url, url)) handleGetCookies(result) else result?.confirm(buildCodeJson("unKnow"))
                                    return true
                                }

                                "get_installed_package_names" -> {
                                    if (isSameOrigin(this@WebPageDialog.url, url)) sendInstalledPackages(result) else result?.confirm(buildCodeJson("unKnow"))
                                    return true
                                }
                            }
                        }
                        return super.onJsPrompt(view, url, message, defaultValue, result)
                    }
                }
                return super.onJsPrompt(view, url, message, defaultValue, result)
            }

            // The first argument "1" sets skipLogin. An optional second argument is JSON for
            // LogWebDetailEntry; if it fails to parse, the defaults entry "ForgetPswDialog" and a
            // null id are kept.
            override fun onUserLogin(vararg args: String) {
                if (args.isEmpty()) return
                val skipLogin = "1" == args[0]
                val loggedIn = StoreManager.getLoginInfo().isLoggedIn()
                // The lambda reads the field when a callback fires, so the listener reaches a null
                // view after dismissal rather than a destroyed one.
                val loginListener = WebLoginListener { webView }
                var entry = "ForgetPswDialog"
                var detailId: String? = null
                try {
                    if (args.size > 1) {
                        val detail = LoganSquare.parse(args[1], LogWebDetailEntry::class.java)
                        val komLogDetailCallEntry = detail.getDetailCallEntry()
                        // A null or empty call entry from the page leaves the default entry in
                        // place.
                        if (komLogDetailCallEntry != null && komLogDetailCallEntry.length > 0) {
                            entry = komLogDetailCallEntry
                        }
                        detailId = detail.getDetailId()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The suppliers capture the values parsed above, and they are read each time a
                // getter is called.
                val logInfo = LoginEntryProvider(
                    { entry },
                    { detailId })
                DialogUtils.finishLogin(context, loggedIn, skipLogin, true, loginListener, logInfo)
            }

            override fun toast(vararg args: String) {
                if (args.isNotEmpty()) {
                    val text = args[0]
                    ToastHelper.showTips(context, text)
                }
            }

            // History is cleared only when the start URL itself finishes. Any finished load hides
            // the spinner.
            override fun onPageFinished(view: WebView?, url: String?) {
                if (url != null && url == this@WebPageDialog.url) {
                    webView?.clearHistory()
                }
                showLoading(false)
                try {
                    webView?.requestFocus()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // isJsCall is false here, so only "mumu" links are taken over; for all other links
            // false is returned and the WebView loads them.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.d("ForgetPswDialog", "shouldOverrideUrlLoading: url = $url")
                return handleUri(url, false)
            }

            // Only a failure of the start URL closes the dialog; errors on other URLs are just
            // logged.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String) {
                Log.d("ForgetPswDialog", "onReceivedError: failingUrl = $failingUrl  $errorCode")
                if (failingUrl == this@WebPageDialog.url) {
                    showLoading(false)
                    this@WebPageDialog.dismiss()
                }
            }
        })
    }

    /**
     * Runs in onStart and sizes the window to fill the screen in both directions.
     */
    private fun applyWindowLayout() {
        val window = window
        if (window != null) {
            try {
                if (context.getResources() != null) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Called in onCreate before initWebView, because requestWindowFeature must come before
     * setContentView. The window type is changed only for overlay dialogs, with a value chosen by
     * SDK level. The transparent background lets the transparent WebView show what is beneath.
     */
    private fun configureWindow() {
        setCancelable(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = getWindow()
        if (window != null) {
            try {
                if (this.overlayWindow) {
                    setCanceledOnTouchOutside(false)
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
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
    }

    /**
     * Returns true once the URI has been handed to AppDetailNavigator. It returns false for a null
     * or scheme-less URL, for a non-"mumu" URL from WebView navigation, or when an exception is
     * thrown.
     */
    private fun handleUri(url: String?, isJsCall: Boolean): Boolean {
        if (url == null) return false
        try {
            var uri: Uri? = Uri.parse(url)
            if (uri == null) return false
            val scheme = uri.getScheme()
            if (scheme == null) return false
            if ("mumu" != scheme && !isJsCall) return false
            val segments = uri.getPathSegments()
            // A "mumu" URI closes the dialog unless its first path segment is silence_download or
            // silence_appointment; URIs with other schemes never close it.
            var forceWebViewClose = "mumu" == scheme
            if (segments != null && !segments.isEmpty()) {
                val target = segments[0]
                val isSilenced = "silence_download" == target
                forceWebViewClose = forceWebViewClose && !isSilenced && !("silence_appointment" == target)
            }
            var callSource = "ForgetPswDialog"
            // A non-empty from query parameter replaces the default call source.
            val fromParam = uri.getQueryParameter("from")
            if (fromParam != null && fromParam.length != 0) {
                callSource = fromParam
            }
            // A missing close_webview counts as true, so the dialog closes unless the link says
            // close_webview=false.
            val shouldClose = uri.getBooleanQueryParameter("close_webview", true)
            if (shouldClose && forceWebViewClose) {
                dismiss()
            }
            // The navigation happens whether or not the dialog was closed just above.
            AppDetailNavigator.gotoUri(this.context, Uri.parse(url), callSource, null)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * A null URL closes the dialog at once. Otherwise the page loads with a cv header of 1008,
     * JSHookAop is given the same URL and headers, and the spinner stays up until onPageFinished
     * or onReceivedError.
     */
    private fun loadUrl(url: String?) {
        if (url == null) {
            dismiss()
            return
        }
        val headers: MutableMap<String, String> = HashMap()
        headers.put("cv", "1008")
        webView?.clearHistory()
        webView?.loadUrl(url, headers)
        webView?.let { JSHookAop.loadUrl(it, url, headers) }
        showLoading(true)
    }

    /**
     * The WebView and the spinner always have opposite visibility: one is shown while the other is
     * gone.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            webView?.setVisibility(View.GONE)
            loadingView?.setVisibility(View.VISIBLE)
        } else {
            webView?.setVisibility(View.VISIBLE)
            loadingView?.setVisibility(View.GONE)
        }
    }

    /**
     * super.dismiss runs first; then the WebView is destroyed and its field nulled, the dialog is
     * removed from DialogManager, and the listener is told last.
     */
    override fun dismiss() {
        super.dismiss()
        webView?.stopLoading()
        webView?.clearHistory()
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
        DialogManager.getInstance().clearConfirmDialog(this)
        dismissListener?.onDismiss()
    }

    /**
     * The order matters: registration, window setup, view building and only then the load, because
     * loadUrl needs the WebView that initWebView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DialogManager.getInstance().replaceConfirmDialog(this)
        configureWindow()
        initWebView()
        loadUrl(url)
    }

    override fun onStart() {
        super.onStart()
        applyWindowLayout()
    }

    /**
     * The app call entry comes from LogDefaults; the detail entry and id are read from the
     * suppliers each time they are asked for.
     */
    class LoginEntryProvider(
        private val valueSupplier: () -> String,
        private val detailIdSupplier: () -> String?
    ) : LogInfo {
        override fun getLogAppCallEntry(): String {
            return LogDefaults.getDefaultAppCallEntry(this)
        }

        override fun getLogDetailCallEntry(): String {
            return this.valueSupplier.invoke()
        }

        override fun getLogDetailId(): String? {
            return this.detailIdSupplier.invoke()
        }
    }

    /**
     * Each emission or error confirms the held prompt result once. An error or an empty cookie
     * list gives the -2 envelope; otherwise each cookie becomes a token with its domain and all
     * value.
     */
    class CookieSubscriber(
        private val result: JsPromptResult?,
        private val codeJson: (String) -> String
    ) : ApiErrorObserver<Cookies>() {
        override fun onError(e: Throwable) {
            super.onError(e)
            result?.confirm(codeJson("get_cookies"))
        }

        override fun onNext(response: Cookies) {
            val cookies = response.getCookies()
            val cookieCount = cookies.size
            if (cookieCount > 0) {
                val tokens = WebTokenListEnvelope()
                // The 1 is only a starting capacity; the list grows to hold every cookie.
                tokens.web_tokens = ArrayList(1)
                for (i in 0..<cookieCount) {
                    val cookie = cookies.get(i) as Cookie
                    val token = WebTokenListEnvelope.WebTokenEnvelope()
                    token.domain = cookie.getDomain()
                    token.all = cookie.getAll()
                    tokens.web_tokens.add(token)
                }
                result?.confirm(JsonHelper.toJson(tokens))
            } else {
                result?.confirm(codeJson("get_cookies"))
            }
        }
    }

    /**
     * Each callback reads the WebView through the supplier and calls a JS function with an empty
     * argument.
     */
    class WebLoginListener(private val webView: () -> WebViewEx?) : LoginCallback {
        override fun onLoginCancel() {
            val view = webView()
            view?.quickCallJs("onLoginCancel", null, "")
        }

        override fun onSetCookiesFinish() {
            Log.d("ForgetPswDialog", "onSetCookiesFinish: ")
            // The page hears onCookiesResult after a finished cookie set only if the user is still
            // not logged in; after a failure it always hears it.
            if (!StoreManager.getLoginInfo().isLoggedIn()) {
                val view = webView()
                view?.quickCallJs("onCookiesResult", null, "")
            }
        }

        override fun onSetCookiesFailure() {
            val it = webView()
            it?.quickCallJs("onCookiesResult", null, "")
        }
    }

    companion object
}

/** True when pageUrl has the scheme, host and port of base, the page that the dialog opened. */
internal fun isSameOrigin(base: String?, pageUrl: String?): Boolean {
    // Example: a start URL and a page URL with the same scheme and host and no explicit port both
    // have port -1 and match. A start URL without a host never matches.
    if (base == null || pageUrl == null) return false
    val a = Uri.parse(base)
    val b = Uri.parse(pageUrl)
    return a.host != null && a.scheme == b.scheme && a.host == b.host && a.port == b.port
}
