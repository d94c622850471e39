/*
 * Signs users in through StoreManager's login info, opens account pages and dialogs, and checks
 * what they show or answer. Every step that loads or shows something is followed by a UserTabTest
 * step or until wait before views are read. Appointment tests create their own user and
 * reservations through ApiClient, then feed the page directly through showAppointments or
 * showAppData. Web dialog tests call the dialog's WebChromeClient as page script would, through
 * prompt(). They check answers from the dialog's own origin, from another origin, and after
 * logout, and check which links keep the dialog open.
 */
package com.obbedex.store.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.user.appointment.MyAppointmentFragment2;
import com.obbedex.store.user.realNameVerify.RealNameVerifyDialog;
import com.obbedex.store.util.DialogUtils;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The account pages a signed-in user opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    Activity signedIn(String user, String link) throws Exception {
        // blockingFirst finishes the login before launch, so the activity starts signed in. The 3
        // s step after launch lets the first page load.
        StoreManager.getLoginInfo().loginWithPassword(user, "secret").blockingFirst();
        Activity activity = Start.launch(link);
        UserTabTest.step(3000);
        return activity;
    }

    static String text(View root, int id) {
        return UserTabTest.text(root, id);
    }

    @Test
    public void userCenterRealNameRowVerifiesWithTheFormChecks() throws Exception {
        Activity activity = signedIn("user38-" + System.nanoTime(), null);   // a new user each run: the stand-in keeps its state
        DialogUtils.showUserCenterDialog(activity);
        UserTabTest.step(1000);
        // This is the user center just shown. After the row tap, the same call returns the form
        // instead.
        Dialog center = ShadowDialog.getLatestDialog();
        ViewGroup rows = center.findViewById(R.id.user_center_rcv_content);
        // Row 0 of the user center list is the real-name row.
        assertEquals("未实名", text(rows.getChildAt(0), R.id.user_center_item_tv_status));

        rows.getChildAt(0).performClick();
        UserTabTest.step(1500);
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof RealNameVerifyDialog);
        ((EditText) form.findViewById(R.id.realNameVerifyNameInput)).setText("张三");
        EditText id = form.findViewById(R.id.realNameVerifyIdNumberInput);
        id.setText("110105194912310021");   // check digit wrong: the server refuses, the form stays
        form.findViewById(R.id.realNameVerifyBtn).performClick();
        UserTabTest.until(() -> form.findViewById(R.id.realNameVerifyBtn).isShown(), 500);   // the answer came back
        assertTrue(form.isShowing());
        id.setText("11010519491231002X");
        form.findViewById(R.id.realNameVerifyBtn).performClick();
        // A valid number closes the form once the server accepts it.
        UserTabTest.until(() -> !form.isShowing(), 500);
        assertFalse(form.isShowing());
        UserTabTest.step(500);   // the user info is fetched again before the form closes: the row shows the new state
        assertTrue(StoreManager.getLoginInfo().isRealNameVerified());
        assertEquals("已实名认证", text(rows.getChildAt(0), R.id.user_center_item_tv_status));
    }

    @Test
    public void settingsPageShowsItsRowsAndVersion() throws Exception {
        Activity activity = signedIn("user40", null);
        AppDetailNavigator.gotoSetting(activity);
        UserTabTest.step(1500);
        // The version text is compared exactly, so this assert must follow any change to the app's
        // version.
        assertEquals("关于9.1.4", text(activity.findViewById(R.id.fragment_container), R.id.tv_version_display));
        assertTrue(activity.findViewById(R.id.cb_auto_play).isShown());
    }

    @Test
    public void myAppointmentsPageLoadsTheNextPageAfterTheLastAppId() throws Exception {
        StoreManager.getLoginInfo().loginWithPassword("paging-" + System.nanoTime(), "pw").blockingFirst();
        // Four games, ids 1009 to 1012, are reserved for the fresh user before the page opens.
        for (int app = 1009; app <= 1012; app++) ApiClient.INSTANCE.getApi().makeAppointment(app, 0).blockingFirst();
        Activity activity = Start.launch("mumu://store/my_appointment");
        MyAppointmentFragment2 page = (MyAppointmentFragment2) ((FragmentActivity) activity).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof MyAppointmentFragment2).findFirst().get();
        RecyclerView list = page.getView().findViewById(R.id.ax3);
        UserTabTest.until(() -> list.getAdapter().getItemCount() == 4 + 2, 500);   // header, the four reserved games, footer
        assertEquals(6, list.getAdapter().getItemCount());

        // a full first page (as the presenter hands it over) leaves more to load: the footer asks for the games after its last one
        page.showAppointments(ApiClient.INSTANCE.getApi().getMyAppointments(0, 2).blockingFirst(), false, true);
        UserTabTest.until(() -> list.getAdapter().getItemCount() == 4 + 2, 500);
        // The extra wait gives any second footer request time to finish, so a repeated page would
        // show in the count.
        UserTabTest.step(500);
        assertEquals(6, list.getAdapter().getItemCount());   // the two games after it, once: the short page ends the paging
        String screen = dump(activity);
        assertTrue(screen, screen.contains("月下刀客") && screen.contains("霓虹漂移"));
    }

    @Test
    public void cancellingTheOnlyAppointmentLeavesTheHeaderAlone() throws Exception {
        StoreManager.getLoginInfo().loginWithPassword("last-" + System.nanoTime(), "pw").blockingFirst();
        ApiClient.INSTANCE.getApi().makeAppointment(1009, 0).blockingFirst();
        Activity activity = Start.launch("mumu://store/my_appointment");
        MyAppointmentFragment2 page = (MyAppointmentFragment2) ((FragmentActivity) activity).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof MyAppointmentFragment2).findFirst().get();
        RecyclerView list = page.getView().findViewById(R.id.ax3);
        UserTabTest.until(() -> list.getAdapter().getItemCount() == 1 + 2, 500);   // header, the reserved game, footer
        AppData cancelled = new AppData();   // the game's update once it is no longer reserved
        cancelled.setAppId(1009);
        page.showAppData(cancelled);
        UserTabTest.step(1000);   // the list lays out again: the footer went with the game
        // One child means only the header is still laid out: no game row and no footer.
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void webPageDialogAnswersMumuSdkPrompts() throws Exception {
        Activity activity = signedIn("user44", null);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.w3.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // installPackage makes the game visible in the installed package list that the dialog
        // reports.
        shadowOf(activity.getPackageManager()).installPackage(game);
        DialogUtils.showForgetPasswordDialog(activity, true, "https://service.example/password_reset", () -> { });
        UserTabTest.step(1000);
        // Shown dialogs are filtered by type rather than taking the latest one.
        Dialog page = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WebPageDialog).findFirst().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);

        // Any JSON object passes here; the device fields are not checked.
        assertTrue(prompt(web, "mumu_sdk://get_device_info").startsWith("{"));
        String installed = prompt(web, "mumu_sdk://get_installed_package_names");
        assertTrue(installed, installed.contains("\"installed_package_names\":[") && installed.contains("\"com.example.w3.game\""));
        String cookies = prompt(web, "mumu_sdk://get_cookies");   // account/get_web_token for the signed-in user
        assertTrue(cookies, cookies.contains("\"cookies\":[{") && cookies.contains("mumu_token=tk_"));
        StoreManager.getLoginInfo().forceLogout();
        assertTrue(prompt(web, "mumu_sdk://get_cookies").contains("\"code\":-2"));   // signed out: the error code
        assertEquals("{\"code\":-4}", prompt(web, "https://other.example/", "mumu_sdk://get_device_info"));   // a page off the dialog's origin: no device id
    }

    @Test
    public void forgetPswDialogAnswersOnlyItsOwnPage() throws Exception {
        Activity activity = signedIn("user44", null);
        new ForgetPswDialog(activity, true, "https://service.example/password_reset", null).show();
        UserTabTest.step(1000);
        WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // From its own page the device info includes a uuid. The loop below then asks the same
        // three messages from another origin.
        assertTrue(prompt(web, "mumu_sdk://get_device_info").contains("\"uuid\""));
        for (String message : new String[] {"mumu_sdk://get_device_info", "mumu_sdk://get_cookies", "mumu_sdk://get_installed_package_names"}) {
            assertEquals(message, "{\"code\":-4}", prompt(web, "https://other.example/", message));
        }
    }

    @Test
    public void webPageDialogStaysOpenForALinkThatAsksToKeepIt() throws Exception {
        Activity activity = signedIn("user44", null);
        DialogUtils.showForgetPasswordDialog(activity, true, "https://service.example/password_reset", () -> { });
        UserTabTest.step(1000);
        Dialog page = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WebPageDialog).findFirst().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // shouldOverrideUrlLoading returns true for both links, so the WebView never loads them
        // itself. Only whether the dialog stays shown differs.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mumu://store/welfare?close_webview=false"));
        assertTrue(page.isShowing());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mumu://store/welfare"));
        assertFalse(page.isShowing());   // without the parameter a mumu link closes it
    }

    /** Asks the dialog's WebChromeClient as the page's prompt() does, and polls for the answer. */
    static String prompt(WebView web, String message) throws Exception {
        // The page URL defaults to the dialog's own origin, the case in which prompts get real
        // answers.
        return prompt(web, "https://service.example/", message);
    }

    static String prompt(WebView web, String pageUrl, String message) throws Exception {
        // JsResult's ResultReceiver is a hidden nested interface, so it is loaded by name and
        // filled with a proxy that does nothing. The JsPromptResult constructor is reached through
        // reflection for the same reason.
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[] {receiverType}, (p, m, a) -> null);
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class, ClassParameter.from(receiverType, receiver));
        // onJsPrompt must return true, meaning the client takes the prompt. The answer may be set
        // after it returns, so getStringResult is polled until it is non-null.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, pageUrl, message, "", result));
        UserTabTest.until(() -> ReflectionHelpers.callInstanceMethod(result, "getStringResult") != null, 500);
        return ReflectionHelpers.callInstanceMethod(result, "getStringResult");
    }

    static String dump(Activity activity) {
        StringBuilder out = new StringBuilder();
        Start.print(activity.getWindow().getDecorView(), "", out);
        return out.toString();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, depth-first. null means no view of the
        // type exists under view.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
