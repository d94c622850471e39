package com.obbedex.store.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.MainActivity;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.appointment.AppointmentFragment;
import com.obbedex.store.web.activityCenter.ActivityCenterFragment;
import com.obbedex.store.web.wrap.WebViewDelegate;
import com.obbedex.store.web.wrap.WebViewEx;
import com.obbedex.store.welfare.WelfareFragmentTest;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full-screen web page, its JS bridge (driven as the page calls it: no JavaScript runs here), the activity center. */
@RunWith(RobolectricTestRunner.class)
public class FullWebFragmentTest {
    // https: the code walks the page history on back only for non-http pages (http ones close at once)
    static final String PAGE = "https://127.0.0.1/web/activity/1";
    /**
     * JUnit makes a new instance per test, so answers starts empty in each test and then collects
     * replies in call order.
     */
    final List<String> answers = new ArrayList<>();

    /**
     * Launches with no link, then delivers the link through onNewIntent. The idles of 1.5 s and
     * 2.5 s let the main screen settle and then let the link's page open.
     */
    public static MainActivity open(String link) throws Exception {
        MainActivity activity = (MainActivity) Start.launch(null);
        Start.idle(1500);
        // getDeclaredMethod finds onNewIntent only if MainActivity itself declares it.
        // setAccessible lets the test call it even though Activity declares it protected.
        java.lang.reflect.Method onNewIntent = MainActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true); // a link while the app runs, as DeepLinkTest sends it
        onNewIntent.invoke(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        Start.idle(2500);
        return activity;
    }

    /** The page over the tabs once it is of the given type, or after about 30 s whatever it is. */
    static Fragment awaitTop(MainActivity activity, Class<?> type) throws Exception {
        // Checks fragment_container up to 60 times, idling 500 ms between checks. It then returns
        // whatever is there, possibly null or another type, so callers assert the type themselves.
        for (int i = 0; i < 60 && !type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)); i++) Start.idle(500);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Depth-first, children in index order, root included. Returns the first view of the type, or
     * null when there is none.
     */
    static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A prompt/alert result as the WebView hands it to the chrome client; answers records what the app replied. */
    JsPromptResult result() throws Exception {
        // ResultReceiver is a nested interface reached by name through reflection, and a dynamic
        // proxy implements it. On each call the proxy reads getResult and getStringResult from the
        // JsResult passed as first argument. It appends, for example, "confirm null" for a
        // confirmation with no string.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object r = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] {receiver}, (p, m, a) -> answers.add(
                ((Boolean) JsPromptResult.class.getMethod("getResult").invoke(a[0]) ? "confirm " : "cancel ")
                        + JsPromptResult.class.getMethod("getStringResult").invoke(a[0])));
        // The constructor taking that receiver builds the result. Because JsPromptResult extends
        // JsResult, the same object also serves onJsAlert.
        return (JsPromptResult) JsPromptResult.class.getConstructor(receiver).newInstance(r);
    }

    @Test
    public void webPageSignsInSyncsCookiesAndWalksHistoryOnBack() throws Exception {
        // The user is signed in first. With refresh_cks=1 in the link, the cookie store must then
        // hold a mumu_token for the page whose value starts with tk_.
        WelfareFragmentTest.signIn();
        MainActivity activity = open("mumu://store/webview?pass_login=0&refresh_cks=1&url=" + URLEncoder.encode(PAGE, "UTF-8"));
        FullWebFragment page = WelfareFragmentTest.find(activity, FullWebFragment.class);
        String cookies = CookieManager.getInstance().getCookie(PAGE);
        // String.valueOf turns a missing cookie into "null", so the check fails with a message
        // instead of a NullPointerException.
        assertTrue(cookies, String.valueOf(cookies).contains("mumu_token=tk_"));
        WebView web = findView(page.getView(), WebView.class);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).pushEntryToHistory(PAGE); // the visits as the WebView records them (the shadow loads nothing)
        shadowOf(web).pushEntryToHistory(PAGE.replace("activity/1", "activity/2"));
        // The two pushed entries give the shadow something to go back to. The first press must
        // call goBack once and keep the fragment added. The second press must close it.
        activity.onBackPressed();
        Start.idle(300);
        assertEquals("back walks the page history first", 1, shadowOf(web).getGoBackInvocations());
        assertTrue(page.isAdded());
        activity.onBackPressed();
        Start.idle(300);
        assertFalse("then closes the page", page.isAdded());
    }

    @Test
    public void bridgeRunsPageCallsAndAnswersPrompts() throws Exception {
        // No sign-in here: the bridge calls below are checked without a session.
        MainActivity activity = open("mumu://store/webview?pass_login=1&url=" + URLEncoder.encode(PAGE, "UTF-8"));
        WebView web = findView(WelfareFragmentTest.find(activity, FullWebFragment.class).getView(), WebView.class);
        android.webkit.WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        // An alert's message is a JSON call with method and arg1. A handled call is confirmed with
        // no string, recorded as "confirm null", and arg1 lands on the clipboard.
        chrome.onJsAlert(web, PAGE, "{\"method\":\"onCopy\",\"arg1\":\"CODE42\"}", result());
        // The results are kept so the shadow can be asked whether each was cancelled. An unknown
        // method and a message that is not JSON are both refused, and neither adds to answers.
        JsPromptResult unknown = result();
        JsPromptResult bad = result();
        chrome.onJsAlert(web, PAGE, "{\"method\":\"noSuchMethod\"}", unknown);
        chrome.onJsAlert(web, PAGE, "not json", bad);
        assertEquals(List.of("confirm null"), answers);
        assertTrue(shadowOf(unknown).wasCancelled() && shadowOf(bad).wasCancelled());
        android.content.ClipboardManager clip = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("CODE42", String.valueOf(clip.getPrimaryClip().getItemAt(0).getText()));

        answers.clear();
        assertTrue(chrome.onJsPrompt(web, PAGE, "mumu_sdk://get_device_info", "", result()));
        // The reply is the prompt's confirmed string. Only its uuid key and the 1004 it contains
        // are checked.
        assertTrue(answers.toString(), answers.get(0).contains("\"uuid\"") && answers.get(0).contains("1004"));
        answers.clear();   // a page off the store's hosts gets nothing: the prompt is not taken
        // false means the chrome client leaves the prompt unhandled. This holds for both device
        // info and cookies.
        assertFalse(chrome.onJsPrompt(web, "https://other.example/", "mumu_sdk://get_device_info", "", result()));
        assertFalse(chrome.onJsPrompt(web, "https://other.example/", "mumu_sdk://get_cookies", "", result()));
        assertEquals(List.of(), answers);

        // the page asks for a game's status once it has loaded: the answer comes back through onGetMuMuPkgStatus
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        String sdk = shadowOf(web).getLastLoadedUrl(); // the bridge's script asset, injected with its config
        // The injected URL must be a javascript: function expression that assigns window.mumu_sdk
        // and carries version 9.1.4 in its config.
        assertTrue(sdk, sdk.startsWith("javascript:(function") && sdk.contains("window.mumu_sdk = sdk") && sdk.contains("\"version\":\"9.1.4\""));
        // arg1 is itself JSON inside a string, hence the double escaping. The page's text is
        // [{"app_id":1001}].
        chrome.onJsAlert(web, PAGE, "{\"method\":\"getAllMuMuPkgStatus\",\"arg1\":\"[{\\\"app_id\\\":1001}]\"}", result());
        // The status comes back asynchronously. A fixed 2 s idle comes before reading the last
        // evaluated JavaScript, which must call onGetMuMuPkgStatus and name 1001.
        Start.idle(2000);
        String js = String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(js, js.startsWith("javascript:onGetMuMuPkgStatus(") && js.contains("1001"));

        // a mumu link from the page: the page closes and the link opens
        chrome.onJsAlert(web, PAGE, "{\"method\":\"onHandleUri\",\"arg1\":\"mumu://store/appointment\"}", result());
        // awaitTop waits up to about 30 s. Putting top in the message shows what was there
        // instead.
        Fragment top = awaitTop(activity, AppointmentFragment.class);
        assertTrue(String.valueOf(top), top instanceof AppointmentFragment);
    }

    @Test
    public void activityCenterShowsTabsAndTheSelectedTabsPage() throws Exception {
        MainActivity activity = open("mumu://store/activity_center");
        ActivityCenterFragment center = WelfareFragmentTest.find(activity, ActivityCenterFragment.class);
        RecyclerView tabs = center.getView().findViewById(R.id.fragment_activity_center_navigator_item_left_content);
        String labels = WelfareFragmentTest.get("recommend/activity_center_tab");
        // Counts the tab labels by splitting the tab JSON on "title". For example, two entries
        // each with a "title" key split into three pieces, giving 2, which must equal the tab
        // adapter's count.
        assertEquals(labels.split("\"title\"").length - 1, tabs.getAdapter().getItemCount());
        WebView web = findView(center.getView().findViewById(R.id.fragment_activity_center_web_container), WebView.class);
        String first = shadowOf(web).getLastLoadedUrl();
        assertTrue(first, first.contains("/web/activity_center/"));
        // While the center is shown, the first child of the banner container must not be visible.
        assertNotEquals(View.VISIBLE, ((ViewGroup) activity.findViewById(R.id.fl_banner_container)).getChildAt(0).getVisibility());

        // Clicking the tab at position 1 must load a different URL into the same WebView within
        // 600 ms.
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        Start.idle(600);
        assertNotEquals(first, shadowOf(web).getLastLoadedUrl());

        // the page embeds web.bridge.WebViewBridge: a game's status comes back with its download percent (not its version code)
        android.webkit.WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onJsAlert(web, first, "{\"method\":\"getAllMuMuPkgStatus\",\"arg1\":\"[{\\\"app_id\\\":1001,\\\"package_name\\\":\\\"com.starfall.legend\\\"}]\"}", result());
        // Polls up to 20 times 500 ms until the evaluated script is the status callback.
        for (int i = 0; i < 20 && !String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("onGetMuMuPkgStatus"); i++) Start.idle(500);
        String js = String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
        // The status JSON travels as an escaped string inside the script, so the key appears as
        // download_percent\" followed by :0.
        assertTrue(js, js.contains("com.starfall.legend") && js.contains("download_percent\\\":0"));

        // its mumu_sdk prompts are answered for the store's own page only
        answers.clear();
        assertTrue(chrome.onJsPrompt(web, first, "mumu_sdk://get_installed_package_names", "", result()));
        assertFalse(chrome.onJsPrompt(web, "https://other.example/", "mumu_sdk://get_installed_package_names", "", result()));
        // Exactly one reply: the store page's prompt is answered and the one from another host is
        // not.
        assertEquals(answers.toString(), 1, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("installed_package_names"));

        // a mumu link with close_webview=0 opens over the center and leaves it open
        chrome.onJsAlert(web, first, "{\"method\":\"onHandleUri\",\"arg1\":\"mumu://store/appointment?close_webview=0\"}", result());
        Fragment over = awaitTop(activity, AppointmentFragment.class);
        assertTrue(String.valueOf(over), over instanceof AppointmentFragment);
        // The center is still added after the appointment page opens over it.
        assertTrue(center.isAdded());
    }

    @Test
    public void activityCenterGetsAWebViewAgainWhenItsViewIsRebuilt() throws Exception {
        MainActivity activity = open("mumu://store/activity_center");
        ActivityCenterFragment center = WelfareFragmentTest.find(activity, ActivityCenterFragment.class);
        activity.getSupportFragmentManager().beginTransaction().detach(center).commitNow(); // the view goes, the fragment stays
        // attach rebuilds the fragment's view. The 1 s idle lets the rebuilt center load its page.
        activity.getSupportFragmentManager().beginTransaction().attach(center).commitNow();
        Start.idle(1000);
        // The WebView is looked up afresh in the new view, so one held only by the old view is not
        // found here.
        WebView web = findView(center.getView().findViewById(R.id.fragment_activity_center_web_container), WebView.class);
        assertNotNull("the rebuilt view holds a web view", web);
        assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/web/activity_center/"));
    }

    @Test
    public void aMainFrameLoadErrorReachesThePageOnce() {
        // Built directly on the application context, with no fragment or activity.
        WebViewEx web = new WebViewEx(RuntimeEnvironment.getApplication());
        // The delegate proxy answers false to every method. It records only onReceivedError,
        // taking its fourth argument.
        web.setDelegate((WebViewDelegate) Proxy.newProxyInstance(WebViewDelegate.class.getClassLoader(), new Class<?>[] {WebViewDelegate.class},
                (p, m, a) -> {
                    if (m.getName().equals("onReceivedError")) answers.add(String.valueOf(a[3])); // the failing URL
                    return false;
                }));
        // getUrl returns PAGE's Uri, and every other call returns true, so isForMainFrame reads as
        // true.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(PAGE) : true);
        // An anonymous WebResourceError reports a host lookup failure. A single entry equal to
        // PAGE shows the delegate heard about it exactly once.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals(List.of(PAGE), answers);
    }
}
