/*
 * Hosts a full-screen web page inside a floating fragment and bridges it to the native store. The
 * page URL comes from the fragment arguments; `load` starts it, and the WebView delegate set in
 * `onCreateView` handles page events, prompts and store URIs. JavaScript asks about apps through
 * the delegate. Those requests go to the presenter, and the answers come back through
 * `showAppDetailByWeb`, which pushes escaped JSON to the page. EventBus registration starts after
 * each page finish and ends in `onDestroyView`, so AppData and PkgData updates only reach the page
 * while it is loaded, and only for app ids the page has already asked about.
 */
package com.obbedex.store.web

import app.install.track.SensorTrackHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.WebBackForwardList
import android.webkit.WebView

import androidx.fragment.app.FragmentActivity

import com.bluelinelabs.logansquare.LoganSquare
import com.obbedex.store.AppContainer
import com.obbedex.store.MainActivity
import com.obbedex.store.R
import com.obbedex.store.StoreManager
import com.obbedex.store.WebViewHandler
import com.obbedex.store.base.AppActionHandler
import com.obbedex.store.base.BaseFloatFragment
import com.obbedex.store.base.AppDetailNavigator
import com.obbedex.store.base.TrackedAppClickHandler
import com.obbedex.store.data.AppData
import com.obbedex.store.data.PkgData
import com.obbedex.store.data.WebMuMuPkgStatus
import com.obbedex.store.user.login.LogWebDetailEntry
import com.obbedex.store.user.login.view.LoadingView
import com.obbedex.store.user.realNameVerify.RealNameVerifyDialog
import com.obbedex.store.util.AppViewUtils
import com.obbedex.store.util.DeviceInfoManager
import com.obbedex.store.util.PackageUtils
import com.obbedex.store.util.DialogUtils
import app.util.Logger
import com.obbedex.store.view.ToastUtil
import com.obbedex.store.web.model.DeviceInfoResultEnvelope
import com.obbedex.store.web.model.Envelope
import com.obbedex.store.web.model.InstalledPkgNamesEnvelope
import com.obbedex.store.web.util.JsonHelper
import com.obbedex.store.web.util.StoreHosts
import com.obbedex.store.web.wrap.WebViewDelegateAdapter
import com.obbedex.store.web.wrap.WebViewEx
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

import jsbridge.UuidJsBridge

import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import event.CardEvent

/**
 * Works both as the MVP view for `WebViewContract` and as a back handler, so back presses and
 * presenter results both come through this class.
 */
class FullWebFragment : BaseFloatFragment<WebViewContract.Presenter?>(), WebViewContract.View,
    FragmentBackHandler {
    internal var mWebView: WebViewEx? = null
    private var mLoadingView: LoadingView? = null
    private var mRefreshContainer: View? = null
    /**
     * True only when the last loaded URL has the exact scheme "http" (https leaves it false).
     * While true, `onCanGoBack` reports false even if the WebView has history.
     */
    private var ignoreWebViewBack = false
    /**
     * The URL from the arguments. Page-start timing, history clearing and the refresh screen only
     * act when an event's URL equals this value.
     */
    private var mUrl: String? = null
    /**
     * Set in `onPageStarted` when the main URL starts, and cleared in `initAfterPageFinished` once
     * the load time has been tracked.
     */
    private var trackWebUrl: String? = null
    /**
     * The entry label from the last click request. `getDetailCallEntry` falls back to the default
     * label when this is null or blank.
     */
    private var detailCallEntry: String? = null
    /**
     * Set to the current time when the view is created. It is the start point for
     * androidPageDelay.
     */
    private var createPageTime: Long = 0
    /**
     * Set when the main URL starts loading. It splits the total delay into a native part and a web
     * part.
     */
    private var startPageTime: Long = 0

    /**
     * App ids the page has asked about, kept without duplicates. It stays null until the first
     * request, and while null every AppData and PkgData event is ignored.
     */
    private var webMuMuAppList: ArrayList<Int>? = null

    /**
     * Steps back in WebView history when it can, and returns true in all cases, so the host treats
     * the press as handled even when nothing changed.
     */
    override fun onBackPressed(): Boolean {
        if (mWebView != null && mWebView!!.canGoBack()) {
            mWebView!!.goBack()
        }
        return true
    }

    override fun getScreenTitle(): String {
        return "FullWebPage"
    }

    /**
     * Reports whether a close request should treat the page as having history. Callers use this to
     * pick between `clearFloatFragments` and the activity's own back press.
     */
    fun onCanGoBack(): Boolean {
        if (mWebView == null) return false
        if (mWebView!!.canGoBack() && !ignoreWebViewBack) {
            try {
                val pageList: WebBackForwardList? = mWebView?.copyBackForwardList()
                if (pageList != null) {
                    val size = pageList.size
                    // This is the entry just before the current one. For example, with
                    // currentIndex 1 it checks index 0.
                    val index = pageList.currentIndex - 1
                    if (index == 0 && size > 0) {
                        val firstItem = pageList.getItemAtIndex(index)
                        if (firstItem != null) {
                            // If the previous entry is the empty base64 data URL, going back would
                            // only show a blank page, so the page counts as having no history.
                            if ("data:text/html;charset=utf-8;base64," == firstItem.url) {
                                return false
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }
        return false
    }

    /**
     * Runs on every page finish. It makes sure the presenter and the EventBus subscription exist,
     * then reports the load time if this finish matches the page start that was tracked.
     */
    private fun initAfterPageFinished(webUrl: String?) {
        // Builds a WebViewPresenter with the app component and this view only when `mPresenter` is
        // null.
        if (mPresenter == null) WebViewPresenter(StoreManager.getAppComponent(), this)
        // EventBus refuses to register the same subscriber twice. Unregistering first lets
        // repeated page finishes register again without error.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this)
        try {
            if (webUrl != null && webUrl == trackWebUrl) {
                if (startPageTime > 0) {
                    // Example: created at 1000 ms, started at 1300 ms, finished at 2000 ms gives
                    // androidPageDelay 300 and webPageDelay 700. If create time is missing, or
                    // comes after the start, the native part is 0.
                    var androidPageDelay = if (createPageTime > 0) startPageTime - createPageTime else 0L
                    if (androidPageDelay < 0) androidPageDelay = 0
                    val webPageDelay = System.currentTimeMillis() - startPageTime
                    val json = JSONObject()
                    json.put("androidPageDelay", androidPageDelay)
                    json.put("webPageDelay", webPageDelay)
                    json.put("web_url", webUrl)
                    json.put("at", getScreenTitle())
                    SensorTrackHelper.trackEvent("WebViewShow", json)
                    Logger.logDebug(
                        "FullWebFragment",
                        "androidPageDelay = " + androidPageDelay + " ;webPageDelay = " + webPageDelay
                    )
                }
            }
            // Reset even when the URL did not match, so a load time is reported at most once per
            // tracked start.
            createPageTime = 0
            startPageTime = 0
            trackWebUrl = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Recorded before inflation, so inflation and WebView setup count toward androidPageDelay.
        createPageTime = System.currentTimeMillis()
        val view: View = inflater.inflate(R.layout.fragment_full_web, container, false)
        // The WebView comes from `WebViewHandler` instead of the layout, and `onDestroyView` gives
        // it back with `recycleWebView`.
        mWebView = WebViewHandler.attachWebView(view.findViewById(R.id.web_container))
        mLoadingView = view.findViewById<LoadingView>(R.id.loading_view)
        mRefreshContainer = view.findViewById(R.id.refresh_layout)
        val extra: Bundle? = arguments
        if (extra != null) {
            // Loads the URL and applies the web_type settings before the delegate below is
            // attached.
            fetchArguments(extra)
        }
        mWebView?.setDelegate(object : WebViewDelegateAdapter() {
            // Page-requested close. With history, the float fragments are cleared; without it, the
            // activity gets a normal back press. Outside MainActivity nothing happens.
            override fun closeWindow(vararg params: String) {
                val activity = this@FullWebFragment.activity
                val mainActivity: MainActivity? = activity as? MainActivity
                if (mainActivity != null) {
                    if (onCanGoBack()) {
                        mainActivity.clearFloatFragments(FullWebFragment::class.java.name, true)
                    } else {
                        mainActivity.onBackPressed()
                    }
                }
            }

            override fun onUserLogin(vararg params: String) {
                // Only the exact string "1" turns on the privacy step.
                val needPrivacy = "1" == params[0]
                val activity = this@FullWebFragment.activity ?: return
                val isLogin: Boolean = StoreManager.getLoginInfo().isLoggedIn()
                val listener = UserLoginCallback(this@FullWebFragment)
                var callEntry = "活动"
                var detailEntry : String? = null
                // The optional second parameter is JSON for LogWebDetailEntry. If parsing fails or
                // the name is empty, the default entry label stays and the detail id stays null.
                try {
                    if (params.size > 1){
                        val entry : LogWebDetailEntry? = LoganSquare.parse(params[1], LogWebDetailEntry::class.java)
                        val entryName: String? = entry?.detailCallEntry
                        if (entryName != null && entryName.isNotEmpty()) {
                            callEntry = entryName
                        }
                        detailEntry = entry?.detailId
                    }
                }catch (e : Exception ){
                    e.printStackTrace()
                }
                DialogUtils.finishLogin(
                    activity, isLogin, needPrivacy, true, listener, LogEntryCallback(callEntry,  detailEntry)
                )
            }

            override fun onRealNameVerify(vararg params: String) {
                // Forced mode ("1") makes the dialog non-cancelable. The dialog's result goes back
                // to the page as "true" or "false" through `onRealNameVerifyResult`.
                val isForce = if (params.isNotEmpty()) "1" == params[ 0 ] else false
                val titleTips = if (params.size > 1) params[ 1] else ""

                val dismissListener = RealNameVerifyDialog.DismissListener { result: Boolean ->
                    mWebView?.quickCallJs("onRealNameVerifyResult", null, result.toString())
                }
                val activity = this@FullWebFragment.activity ?: return
                val dialog = RealNameVerifyDialog(activity, titleTips)
                dialog.setCancelable(!isForce)
                dialog.setDismissListener(dismissListener)
                dialog.show()
            }

            // Opens a store URI sent by the page. The page is closed first unless the URI asks to
            // stay, and the navigation uses the activity captured before closing.
            override fun onHandleUri(vararg params: String) {
                if (params.isNotEmpty()) {
                    val activity: FragmentActivity? = this@FullWebFragment.activity
                    val url = params [ 0 ]
                    Log.d("FullWebFragment", "onHandleUri:  url = $url")
                    val uri: Uri? = if (TextUtils.isEmpty(url)) null else Uri.parse(url)
                    var closeWebView = true
                    var from = "full_web_page"
                    if (uri != null) {
                        val segments: List<String> = uri.pathSegments
                        // Follows Android's rule: a missing parameter gives the default true, and
                        // "false" or "0" gives false.
                        closeWebView = uri.getBooleanQueryParameter("close_webview", true)
                        if (segments != null && segments.size > 0) {
                            val first = segments[0]
                            // Silent download and appointment paths always keep the page open,
                            // whatever close_webview says.
                            if ("silence_download" == first || "silence_appointment" == first) {
                                closeWebView = false
                            }
                        } else {
                            // without a path the page is always closed
                            closeWebView = true
                        }
                        // A non-empty from parameter replaces the default source label passed to
                        // `gotoUri`.
                        val uriFrom = uri.getQueryParameter("from")
                        if (uriFrom != null && uriFrom.isNotEmpty()) {
                            from = uriFrom
                        }
                    }
                    if (closeWebView) {
                        val hostActivity = this@FullWebFragment.activity
                        val mainActivity: MainActivity? = hostActivity as? MainActivity
                        if (mainActivity != null) {
                            if (onCanGoBack()) {
                                mainActivity.clearFloatFragments(
                                    FullWebFragment::class.java.name,
                                    true
                                )
                            } else {
                                mainActivity.onBackPressed()
                            }
                        }
                    }
                    // Navigation runs whether or not the page was closed, with the activity
                    // reference taken before closing.
                    AppDetailNavigator.gotoUri(activity, Uri.parse(url), from, null)
                }
            }

            override fun toast(vararg params: String) {
                val ctx: Context? = this@FullWebFragment.context
                if (ctx != null && params.isNotEmpty()) {
                    val reason = params[0]
                    ToastUtil.showTips(ctx, reason)
                }
            }

            // The JSON list from the page is handled in `invokeGetAllMuMuPkgStatus`. Calls without
            // parameters are ignored.
            override fun getAllMuMuPkgStatus(vararg params: String) {
                if (params.isNotEmpty()) {
                    val jsonStr = params[0]
                    invokeGetAllMuMuPkgStatus(jsonStr)
                }
            }

            override fun performMuMuPkgStatusClick(vararg params: String) {
                if (params.isNotEmpty()) {
                    val jsonStr = params[0]
                    invokePerformMuMuPkgStatusClick(jsonStr)
                }
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Only the main URL starts timing, so subframe or redirect starts do not overwrite
                // startPageTime.
                if (url != null && url == mUrl) {
                    startPageTime = System.currentTimeMillis()
                    trackWebUrl = url
                }
            }

            override fun onPageFinished(view: WebView, url: String?) {
                initAfterPageFinished(url)
                if (!TextUtils.isEmpty(url) && url == mUrl) {
                    // When the main URL finishes, earlier history is cleared so back navigation
                    // cannot return to pages loaded before it.
                    mWebView?.clearHistory()
                }
                showLoading(false)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String
            ) {
                Log.d(
                    "FullWebFragment",
                    "onReceivedError: failingUrl = $failingUrl  $errorCode"
                )
                // Only a failed http or https load of the main URL switches to the refresh screen.
                // Other failures are only checked and tracked.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                    if (failingUrl == mUrl) {
                        showRefresh(true)
                        showLoading(false)
                    }
                }
                // Called for every error, together with the analytics event below.
                mWebView?.judgeCTProblem()
                SensorTrackHelper.trackWebViewError(failingUrl, getScreenTitle(), errorCode, description)
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                // A prompt whose message parses as a mumu_sdk URI from a store page works as a
                // native call: the host picks the action, and the answer is returned through the
                // JsPromptResult.
                if (!TextUtils.isEmpty(message)) {
                    val msgUri: Uri = Uri.parse(message)
                    if("mumu_sdk" == msgUri.scheme && StoreHosts.isStorePage(url)){
                        msgUri.host?.let {
                            when(it){
                                "get_cookies" ->{
                                    // The answer comes later through GetCookiesObserver, so the
                                    // prompt stays open until that observer confirms or cancels
                                    // it.
                                    getCookies(result)
                                    return true
                                }
                                "get_device_info" ->{
                                    getDeviceInfo(result)
                                    return true
                                }
                                "get_installed_package_names" ->{
                                    getInstalledPackageNames(result)
                                    return true
                                }
                            }
                        }
                        // An unknown host on a store page returns false without calling super.
                        // Prompts from other pages or schemes go to super.
                        return false
                    }
                }
                return super.onJsPrompt(view, url, message, defaultValue, result)
            }

            // Catches mumu links with host store or decorate and hands them to
            // `AppDetailNavigator`. Returning true stops the WebView from loading them; every
            // other URL loads normally.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                Log.d("FullWebFragment", "shouldOverrideUrlLoading: url = $url")
                if (!TextUtils.isEmpty(url)) {
                    val webUri: Uri? = Uri.parse(url)
                    if (webUri != null) {
                        // Unlike `onHandleUri`, this path has no close_webview parameter: only the
                        // silence paths keep the page open.
                        if ("mumu" == webUri.scheme && ( "store" == webUri.host || "decorate" == webUri.host)) {
                            var closeWebView = true
                            var from = "full_web_page_inner"
                            val segments: List<String> = webUri.pathSegments
                            if (segments != null && segments.isNotEmpty()) {
                                val first = segments[0]
                                if ("silence_download" == first || "silence_appointment" == first) {
                                    closeWebView = false
                                }
                            }
                            val uriFrom = webUri.getQueryParameter("from")
                            if (uriFrom != null && uriFrom.isNotEmpty()) {
                                from = uriFrom
                            }
                            val activity = this@FullWebFragment.activity
                            // Clears the float fragments directly, without the `onCanGoBack` check
                            // used in `onHandleUri`.
                            if (closeWebView && activity is MainActivity) {
                                val className: String = this@FullWebFragment.javaClass.name
                                activity.clearFloatFragments(className, true)
                            }
                            AppDetailNavigator.gotoUri(activity, Uri.parse(url), from, null)
                            return true
                        }
                    }
                }
                return false
            }
        })
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the subscription started in `initAfterPageFinished`, so no events reach a view that
        // is gone.
        EventBus.getDefault().unregister(this)
        WebViewHandler.recycleWebView(mWebView)
    }

    /**
     * Called from `onCreateView` and again from `updateArguments`. Each call reloads the page and
     * reapplies the web_type settings.
     */
    private fun fetchArguments(args: Bundle) {
        // Bundle.getString with a default returns "" for a missing or null value, so the null
        // check below always passes and `load` runs even for an empty URL.
        mUrl = args.getString("url_key", "")
        if (mUrl != null) {
            try {
                load(mUrl!!)
                val uri: Uri? = Uri.parse(mUrl)
                val isHttp = uri != null && "http" == uri.scheme
                if (isHttp) {
                    if (!ignoreWebViewBack) ignoreWebViewBack = true
                } else if (ignoreWebViewBack) {
                    ignoreWebViewBack = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val type = args.getInt("web_type", 0)
        // Type 1 sets wide viewport, overview mode, 80% text zoom and autoplay without a gesture.
        // Type 2 exposes UuidJsBridge as "JsGetUuId". Any other value only makes the background
        // transparent.
        when (type) {
            1 -> {
                mWebView?.settings?.useWideViewPort = true
                mWebView?.settings?.loadWithOverviewMode = true
                mWebView?.settings?.textZoom = 80
                mWebView?.settings?.mediaPlaybackRequiresUserGesture = false
            }
            2 -> {
                mWebView?.addJavascriptInterface(UuidJsBridge(), "JsGetUuId")
            }
            else -> mWebView?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun getCookies(result: JsPromptResult?) {
        AppContainer.getCookies().subscribe(GetCookiesObserver(result, this))
    }

    /**
     * Answers the prompt at once with the device uuid. The version is the same 1004 sent as the cv
     * header in `load`.
     */
    private fun getDeviceInfo(result: JsPromptResult?) {
        val envelope = DeviceInfoResultEnvelope()
        envelope.from = 3
        envelope.version = 1004
        envelope.uuid = DeviceInfoManager.deviceUuid
        result?.confirm(JsonHelper.toJson(envelope))
    }

    /**
     * Builds the error JSON for a failed native call: "get_cookies" gives -2, "unKnow" gives -4,
     * "message" gives -5. Any other key keeps the Envelope's default code.
     */
    internal fun getErrorResult(args: String?): String {
        val envelope = Envelope()
        if ("get_cookies" == args) {
            envelope.code = -2
        } else if ("unKnow" == args) {
            envelope.code = -4
        } else if ("message" == args) {
            envelope.code = -5
        }
        return JsonHelper.toJson(envelope)
    }

    /**
     * Answers with the package names of the visible installed packages. Any exception cancels the
     * prompt, so the page still gets an answer.
     */
    private fun getInstalledPackageNames(result: JsPromptResult?) {
        if (result == null) return
        try {
            val packageManager = StoreManager.getApplication().packageManager
            if (packageManager != null) {
                val pkgNames = PackageUtils.getVisibleInstalledPackages(packageManager).map { (it as PackageInfo).packageName }
                val envelope = InstalledPkgNamesEnvelope()
                envelope.setInstalledPkgNames(pkgNames)
                result.confirm(JsonHelper.toJson(envelope))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result.cancel()
        }
    }

    /**
     * Every load, including refresh and argument updates, sends the cv header, drops earlier
     * history and shows the loading view instead of the refresh screen.
     */
    private fun load(url: String) {
        val headers: MutableMap<String, String> = HashMap()
        headers["cv"] = "1004"
        mWebView?.clearHistory()
        mWebView?.run {
            loadUrl(url, headers)
            // Also passes the same load to the Sensors Data JS bridge hook, with the same URL and
            // headers.
            JSHookAop.loadUrl(this, url, headers)
        }
        showLoading(true)
        showRefresh(false)
    }


    /**
     * The refresh screen hides the WebView with INVISIBLE and brings itself to the front. Its
     * button reloads `mUrl` through `load`, which hides the screen again.
     */
    fun showRefresh(show: Boolean) {
        if (show) {
            mRefreshContainer?.visibility = View.VISIBLE
            mWebView?.visibility = View.INVISIBLE
            val refresh = mRefreshContainer?.findViewById<View>(R.id.refresh)
            refresh?.setOnClickListener { v ->
                mUrl?.let { load(it) }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
            mRefreshContainer?.bringToFront()
        } else {
            mRefreshContainer?.visibility = View.GONE
        }
    }

    /**
     * Switches between the WebView and the loading view, so exactly one of them is visible after
     * each call.
     */
    fun showLoading(show: Boolean) {
        if (show) {
            mWebView?.visibility = View.GONE
            mLoadingView?.visibility = View.VISIBLE
        } else {
            mWebView?.visibility = View.VISIBLE
            mLoadingView?.visibility = View.GONE
        }
    }

    /**
     * Copies only the fullscreen flag into this fragment's own arguments, then reloads from the
     * new bundle.
     */
    override fun updateArguments(args: Bundle?) {
        super.updateArguments(args)
        if (args != null) {
            if (args.containsKey("param_need_fullscreen")) {
                val arguments = arguments
                if (arguments != null) {
                    arguments.putBoolean(
                        "param_need_fullscreen",
                        args.getBoolean("param_need_fullscreen")
                    )
                }
            }
            fetchArguments(args)
        }
    }

    /**
     * Pushes cookies from a CardEvent to the page's `onCookiesResult` handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CardEvent) {
        mWebView?.quickCallJs("onCookiesResult", null, event.cookies)
    }

    /**
     * Serializes one status and passes it to `onGetMuMuPkgStatus`. Serialization errors are
     * printed and dropped.
     */
    private fun tryCallWebMuMuPkgStatusJs(webMuMuPkgStatus: WebMuMuPkgStatus) {
        try {
            Logger.logDebug(
                "FullWebFragment",
                "tryCallWebMuMuPkgStatusJs: webMuMuPkgStatus $webMuMuPkgStatus"
            )
            val json = LoganSquare.serialize(webMuMuPkgStatus)
            val escapedJson = generateEscapedJsonStr(json)
            mWebView?.quickCallJs("onGetMuMuPkgStatus", null, escapedJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Escapes backslashes first; otherwise the backslashes added for quotes would be doubled. For
     * example, a"b becomes a\"b, and a\b becomes a\\b.
     */
    private fun generateEscapedJsonStr(jsonStr: String): String {
        return jsonStr.replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
    }

    /**
     * Sends one detail request to the presenter for each entry that has an appId. A null or empty
     * list does nothing, and a parse error stops the whole batch.
     */
    private fun invokeGetAllMuMuPkgStatus(jsonStr: String) {
        Logger.logDebug("FullWebFragment", "invokeGetAllMuMuPkgStatus: jsonStr = $jsonStr")
        try {
            val webMuMuPkgStatusList: MutableList<WebMuMuPkgStatus?>? =
                LoganSquare.parseList(jsonStr, WebMuMuPkgStatus::class.java)
            if (webMuMuPkgStatusList == null || webMuMuPkgStatusList.isEmpty()) return
            for (webMuMuPkgStatus in webMuMuPkgStatusList) {
                Logger.logDebug(
                    "FullWebFragment",
                    "invokeGetAllMuMuPkgStatus: webMuMuPkgStatus $webMuMuPkgStatus"
                )
                var pkgName = webMuMuPkgStatus?.packageName
                val appId = webMuMuPkgStatus?.appId
                // A literal "null" package name from the page is sent as an empty string.
                if (pkgName != null && pkgName == "null") pkgName = ""
                if (appId != null) {
                    mPresenter?.getAppDetailByWeb(appId, pkgName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the entry label before the request so a later `getDetailCallEntry` can read it. The
     * request is only sent when both appId and package name are present.
     */
    private fun invokePerformMuMuPkgStatusClick(jsonStr: String) {
        Logger.logDebug("FullWebFragment", "invokePerformMuMuPkgStatusClick: jsonStr = $jsonStr")
        try {
            val webMuMuPkgStatus = LoganSquare
                .parse(jsonStr, WebMuMuPkgStatus::class.java)
            val appId = webMuMuPkgStatus?.appId
            val pkgName = webMuMuPkgStatus?.packageName
            detailCallEntry = webMuMuPkgStatus?.detailCallEntry
            if (appId != null && pkgName != null) {
                mPresenter?.getAppDetailToClickByWeb(appId, pkgName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates the list on first use and adds the id only once. The ids here decide which later
     * AppData and PkgData events are pushed to the page.
     */
    private fun addWebMuMuApp(appId: Int) {
        val list = if (webMuMuAppList != null) webMuMuAppList!! else ArrayList()
        if (!list.contains(appId)) {
            list.add(appId)
        }
        if (webMuMuAppList == null) {
            webMuMuAppList = list
        }
    }

    internal fun getDetailCallEntry(): String {
        var entry = "活动"
        if (detailCallEntry != null && detailCallEntry!!.isNotBlank()) entry = detailCallEntry!!
        return entry
    }

    /**
     * Turns an app into a status for the page. With no primary package, the package name is "" and
     * the percent is 0. The app id is then recorded so later events for it also update the page.
     */
    override fun showAppDetailByWeb(app: AppData?) {
        if (app == null) return
        val info = app.primaryPkgData
        val appId = app.appId

        val installStatus = AppViewUtils.getStatusCode(info, app)
        val pkgName = info?.pkgName ?: ""
        val percent = info?.percent ?: 0
        val status = WebMuMuPkgStatus(appId, pkgName, installStatus, percent)

        addWebMuMuApp(appId)

        tryCallWebMuMuPkgStatusJs(status)
    }

    /**
     * Runs the same click as the native detail page, unless `checkABisInMacOrWoa` returns true.
     * The id is recorded first, so the status events that follow the click still reach the page.
     */
    override fun showAppDetailToClickByWeb(app: AppData?) {
        if (app == null) return
        val info: PkgData? = app!!.primaryPkgData
        if (AppActionHandler.checkABisInMacOrWoa(info, activity)) {
            return
        }
        val trackInfo = AppDetailTrackable(this, app)
        val trackable : TrackedAppClickHandler = AppDetailClickPerformer(trackInfo, this@FullWebFragment)
        try {
            addWebMuMuApp(app.appId)
            trackable.onClick(info, app, view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Forwards an app update only when its id is already in `webMuMuAppList`. Before the first
     * request the list is null, so nothing is forwarded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(app: AppData?) {
        if (app == null) return
        if (webMuMuAppList != null) {
            if (!webMuMuAppList!!.contains(app.appId)) {
                return
            }
            showAppDetailByWeb(app)
        }

    }

    /**
     * Same filter as the AppData handler, using the app the package belongs to. Packages without
     * an app are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(pkgData: PkgData?) {
        if (pkgData == null) return
        if (webMuMuAppList != null) {
            val app = pkgData.appData
            if (app == null || !webMuMuAppList!!.contains(app.appId)) {
                return
            }

            showAppDetailByWeb(app)
        }

    }

}
