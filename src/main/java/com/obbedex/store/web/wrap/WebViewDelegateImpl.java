/*
 * Bridges calls from a WebView page to native handlers, and supplies the bridge script that the
 * page runs. dispatch parses a JSON message into a method name and two string arguments. invoked
 * then finds a method of this class by that name through reflection and calls it. Almost every
 * interface method forwards to the callback set by setDelegateCallback and does nothing while that
 * callback is null; onCopy and toast first act locally and then forward. readJsContent loads the
 * script from assets, splices in the config JSON, and caches the result in stashJsContent, which
 * preloadJsContent warms ahead of time.
 */
package com.obbedex.store.web.wrap;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.obbedex.store.view.ToastUtil;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewDelegateImpl implements WebViewDelegate {
    private static final String TAG = "WebViewDelegateImpl";
    private final Context mContext;
    /**
     * Target of every forwarded call; while it is null, void calls are dropped and boolean queries
     * return false.
     */
    private WebViewDelegate mDelegate = null;
    /**
     * Cached bridge script text; null or empty means not yet loaded, so an empty result (for
     * example when the asset cannot be opened) is read again on the next call.
     */
    private String stashJsContent = null;

    WebViewDelegateImpl(Context context) {
        this.mContext = context;
    }

    /**
     * Produces the JSON text that replaces the template placeholder in the bridge script, e.g.
     * {"version":"9.1.4","debug_mode":false,"app_type":"game"}; the catch exists only because put
     * declares the checked JSONException.
     */
    private String getConfig() {
        JSONObject sdkConfig = new JSONObject();
        try {
            // 添加配置项
            sdkConfig.put("version", "9.1.4");
            sdkConfig.put("debug_mode", false);
            sdkConfig.put("app_type", "game");
        } catch (JSONException ignored) {

        }


        return sdkConfig.toString();
    }

    /**
     * Matches on name alone among methods declared in this class and calls the first match.
     * Wrapping params in new Object[]{params} passes the String array as one argument, which fits
     * the String... signatures; a method with other parameters throws, and the exception is logged
     * as false. For example, {"method":"toast","arg1":"hi"} ends in toast("hi", ""). Exceptions
     * thrown inside the target also arrive here wrapped and give false.
     */
    private boolean invoked(String method, String param1, String param2) {
        Log.d(TAG, "Js invoked:" + method + ",arg1:" + param1 + ",arg2:" + param2);
        final Method[] methods = getClass().getDeclaredMethods();
        final String[] params = new String[]{param1, param2};
        for (Method me : methods) {
            // 按方法名反射调用
            if (method.equals(me.getName())) {
                try {
                    me.invoke(this, new Object[]{params});
                    return true;
                } catch (Exception e) {
                    SentryLogcatAdapter.e(TAG, "invoked: " + method, e);
                    return false;
                }
            }
        }
        Log.d(TAG, "can't find method,skip:" + method + param1 + param2);
        return false;
    }

    @Override
    public void alert(String... args) {
        if (null != mDelegate) {
            mDelegate.alert(args);
        }
    }

    @Override
    public void changeNavigationTitle(String... args) {
        if (null != mDelegate) {
            mDelegate.changeNavigationTitle(args);
        }
    }



    @Override
    public void closeWindow(String... args) {
        if (null != mDelegate) {
            mDelegate.closeWindow(args);
        }
    }

    /**
     * Entry point for a raw bridge message; returns true only when a matching method ran without
     * throwing. Non-JSON text or a missing "method" key makes the JSON calls throw, and that gives
     * false. A missing arg1 or arg2 becomes the empty placeholder, so targets always receive a
     * two-element array.
     */
    final boolean dispatch(String msg) {
        final String method;
        final String param1;
        final String param2;
        try {
            final JSONObject json = new JSONObject(msg);
            method = json.getString(BRIDGE_MSG_KEYS.METHOD);
            param1 = json.optString(BRIDGE_MSG_KEYS.PARAM1, BRIDGE_MSG_KEYS.PLACEHOLDER);
            param2 = json.optString(BRIDGE_MSG_KEYS.PARAM2, BRIDGE_MSG_KEYS.PLACEHOLDER);
            return invoked(method, param1, param2);
        } catch (JSONException e) {
            SentryLogcatAdapter.e(TAG, "dispatch: ", e);
            return false;
        }

    }

    @Override
    public void getAllMuMuPkgStatus(String... args) {
        if (null != mDelegate) {
            mDelegate.getAllMuMuPkgStatus(args);
        }
    }


    @Override
    public void jumpLink(String... args) {
        if (null != mDelegate) {
            mDelegate.jumpLink(args);
        }

    }

    @Override
    public void jumpToMobileChangePage(String... args) {
        if (null != mDelegate) {
            mDelegate.jumpToMobileChangePage(args);
        }

    }

    @Override
    public void noMoreDisplay(String... args) {
        if (null != mDelegate) {
            mDelegate.noMoreDisplay(args);
        }

    }

    @Override
    public void onCopy(String... args) {
        // Copies only a non-empty first argument; a clipboard failure is printed and does not stop
        // the forward below, so the callback still sees every copy request.
        if (args.length > 0) {
            String text = args[0];
            if (!TextUtils.isEmpty(text)) {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Clip label is left empty; only the text matters to the paste target.
                    ClipData clipData = ClipData.newPlainText("", text);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(clipData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (null != mDelegate) {
            mDelegate.onCopy(args);
        }
    }

    @Override
    public void onError(String... args) {
        if (null != mDelegate) {
            mDelegate.onError(args);
        }

    }

    /**
     * Forwards just the first element, so at least one argument is required; calls through
     * dispatch always carry two.
     */
    @Override
    public void onHandleUri(String... args) {
        if (null != mDelegate) {
            mDelegate.onHandleUri(args[0]);
        }
    }


    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

        // Without a delegate, the prompt is reported as not handled.
        if (null != mDelegate) {
            return mDelegate.onJsPrompt(view, url, message, defaultValue, result);
        }
        return false;
    }

    @Override
    public void onMobileBindRelatedAccount(String... args) {
        if (null != mDelegate) {
            mDelegate.onMobileBindRelatedAccount(args);
        }

    }

    @Override
    public void onMobileChanged(String... args) {
        if (null != mDelegate) {
            mDelegate.onMobileChanged(args);
        }

    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (null != mDelegate) {
            mDelegate.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {

        if (null != mDelegate) {
            mDelegate.onPageStarted(view, url, bitmap);
        }
    }

    @Override
    public void onPayFinished(String... args) {
        if (null != mDelegate) {
            mDelegate.onPayFinished(args);
        }

    }

    @Override
    public void onPayRedirect(String... args) {
        if (null != mDelegate) {
            mDelegate.onPayRedirect(args);
        }

    }


    @Override
    public void onQRCodeLogin(String... args) {
        if (null != mDelegate) {
            mDelegate.onQRCodeLogin(args);
        }

    }

    @Override
    public void onRealNameVerify(String... args) {
        if (null != mDelegate) {
            mDelegate.onRealNameVerify(args);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Logged before forwarding, so load errors still appear in logcat when no delegate is set.
        Log.i(TAG, "WebView Error[" + errorCode + "](" + description + ") >> " + failingUrl);
        if (null != mDelegate) {
            mDelegate.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (null != mDelegate) {
            mDelegate.onReceivedTitle(view, title);
        }

    }


    @Override
    public void onTokenRefresh(String... args) {
        if (null != mDelegate) {
            mDelegate.onTokenRefresh(args);
        }

    }

    @Override
    public void onUrsMobileLogin(String... args) {
        if (null != mDelegate) {
            mDelegate.onUrsMobileLogin(args);
        }

    }

    @Override
    public void onUserLogin(String... args) {
        if (null != mDelegate) {
            mDelegate.onUserLogin(args);
        }

    }

    @Override
    public void onUserLogout(String... args) {
        if (null != mDelegate) {
            mDelegate.onUserLogout(args);
        }
    }

    @Override
    public void onVerify(String... args) {
        if (null != mDelegate) {
            mDelegate.onVerify(args);
        }
    }

    @Override
    public void onVerifyRelatedMobile(String... args) {
        if (null != mDelegate) {
            mDelegate.onVerifyRelatedMobile(args);
        }
    }

    @Override
    public void openLinkInNativeBrowser(String... args) {
        if (null != mDelegate) {
            mDelegate.openLinkInNativeBrowser(args);
        }

    }

    @Override
    public void performMuMuPkgStatusClick(String... args) {
        if (null != mDelegate) {
            mDelegate.performMuMuPkgStatusClick(args);
        }
    }

    /**
     * Fills the cache early so that a later readJsContent returns without touching assets; the
     * returned text is discarded here.
     */
    void preloadJsContent(Context context) {
        if (null == stashJsContent || stashJsContent.isEmpty())
            readJsContent(context);
    }

    final String readJsContent(Context context) {
        // Cache hit; the asset is read and the config is spliced at most once per successful,
        // non-empty load.
        if (null != stashJsContent && !stashJsContent.isEmpty()) return stashJsContent;
        final StringBuilder builder = new StringBuilder();
        try {
            final AssetManager assMg = context.getAssets();
            // Lines are read one at a time; readLine strips line terminators, so the joined script
            // contains no newlines.
            InputStream stream = assMg.open("mumu_sdk_webview_js/mumu_sdk_bridge.js");
            InputStreamReader reader = new InputStreamReader(stream);
            BufferedReader buffer = new BufferedReader(reader);
            String text;
            while (null != (text = buffer.readLine())) {
                // Every occurrence of the placeholder on the line is replaced by the config JSON
                // text, not only the first.
                if (text.contains("sdk_config_template")) {
                    final String configContent = text.replace("sdk_config_template", getConfig());
                    builder.append(configContent);
                } else {
                    builder.append(text);
                }

            }
            stream.close();
        } catch (Exception e) {

            // On failure, whatever lines were read before the exception are still cached below.
            SentryLogcatAdapter.e(TAG, "readJsContent: ", e);
        }
        // The script is cached even if it is empty, but the emptiness check above makes the next
        // call read it again.
        stashJsContent = builder.toString();
        return stashJsContent;
    }

    @Override
    public void setBackButton(String... args) {
        if (null != mDelegate) {
            mDelegate.setBackButton(args);
        }
    }

    /**
     * May be swapped or set to null at any time; later calls go to whatever callback is current.
     */
    void setDelegateCallback(WebViewDelegate delegateCallback) {
        mDelegate = delegateCallback;
    }

    @Override
    public boolean shouldOpenInNativeBrowser(String targetUrl) {
        // False when no delegate is set, so the link stays in the WebView.
        return null != mDelegate && mDelegate.shouldOpenInNativeBrowser(targetUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return null != mDelegate && mDelegate.shouldOverrideUrlLoading(view, url);
    }


    @Override
    public void toast(String... args) {
        // Shows a non-empty first argument as a native toast, then forwards in every case, even
        // when args is empty.
        if (args.length > 0) {
            final String data = args[0];
            if (!TextUtils.isEmpty(data)) {
                ToastUtil.showTips(mContext, data);
            }
        }

        if (null != mDelegate) {
            mDelegate.toast(args);
        }
    }

    @Override
    public void userCenter(String... args) {
        if (null != mDelegate) {
            mDelegate.userCenter(args);
        }

    }

    /**
     * JSON keys of a bridge message, shaped as {"method":..., "arg1":..., "arg2":...}; PLACEHOLDER
     * is the value used for a missing argument.
     */
    private static final class BRIDGE_MSG_KEYS {
        static final String METHOD = "method";
        static final String PARAM1 = "arg1";
        static final String PARAM2 = "arg2";
        static final String PLACEHOLDER = "";
    }
}
