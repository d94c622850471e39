/*
 * Exercises the user tab and the sign-in dialog end to end: SMS and password sign-in, WeChat QR
 * sign-in with phone binding, the wallet red dot, and saving, restoring and logging out of a
 * session. It also holds the static helpers the other sign-in tests import. step and until advance
 * both the app's idler and the main looper's clock, while pages, lastPage, text and textOrNull
 * find the newest dialog page and read its labels. Where a server reply is involved, the tests
 * wait on visible text instead of a fixed delay.
 */
package com.obbedex.store.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import app.login.LoginProvider;
import app.login.share.LoginAccount;
import app.login.share.LoginShareManager;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.user.login.LoginDialog;
import com.obbedex.store.util.DialogUtils;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The user tab signed out and in, the sign-in dialog by SMS code, the session saved, restored and logged out. */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {

    /** Idles the main looper and moves its clock on (throttled clicks and countdowns read it). */
    static void step(long ms) throws Exception {
        // Start.idle runs with the same span before the looper clock moves on by it.
        Start.idle(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View root, int id) {
        // A missing view makes getText throw and a view that is not a TextView fails the cast. A
        // null text comes back as the string "null".
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    @Test
    public void smsSignInFromTheUserTabWithOneWrongCode() throws Exception {
        Activity activity = Start.launch("mumu://store/usercenter");
        step(3000);
        View tab = activity.findViewById(R.id.user_center_recycler);
        // While signed out, the header shows the sign-in prompt.
        assertEquals("你好，请登录", text(tab, R.id.id_text));

        activity.findViewById(R.id.user_info).performClick();
        step(1000);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        View phoneLayout = login.findViewById(R.id.login_account_input);
        View codeLayout = login.findViewById(R.id.login_password_input);
        ((EditText) phoneLayout.findViewById(R.id.account_edit)).setText("13700000035");
        step(300);
        // Asking for a code before the protocol box is ticked brings up a privacy dialog first.
        codeLayout.findViewById(R.id.send_code_action).performClick();
        step(300);
        Dialog privacy = ShadowDialog.getLatestDialog();   // the protocol box is not ticked yet
        // Confirming it closes it and ticks the protocol box, as the next two checks show. The 1.5
        // s step lets the code request start its countdown.
        privacy.findViewById(R.id.blf).performClick();
        step(1500);
        assertFalse(privacy.isShowing());
        assertTrue(((android.widget.CheckBox) login.findViewById(R.id.protocol_check_box)).isChecked());
        assertTrue(text(codeLayout, R.id.send_code_action).matches(".*\\d+.*"));   // the countdown runs

        EditText code = codeLayout.findViewById(R.id.account_edit);
        // A two-digit code is rejected with an error tip and the session stays signed out.
        code.setText("12");
        login.findViewById(R.id.mumu_loading_button).performClick();
        // The tip is looked up from the dialog's decor view, because it lives in the dialog's
        // window and not in the activity.
        until(() -> textOrNull(login.getWindow().getDecorView(), R.id.login_error_tip) != null, 500);
        assertEquals("验证码错误", text(login.getWindow().getDecorView(), R.id.login_error_tip));
        assertFalse(StoreManager.getLoginInfo().isLoggedIn());

        // The four-digit code is accepted. Waiting for the ID prefix waits for the user info
        // fetched after sign-in.
        code.setText("1234");
        login.findViewById(R.id.mumu_loading_button).performClick();
        until(() -> text(tab, R.id.id_text).startsWith("ID："), 500);   // the user info came back
        assertFalse(login.isShowing());
        assertTrue(StoreManager.getLoginInfo().isLoggedIn());
        assertTrue(text(tab, R.id.id_text).startsWith("ID："));
        // The status line masks the phone: 13700000035 shows as 137****0035.
        assertTrue(text(tab, R.id.status_text).contains("137****0035"));
        // The saved profile has a token, so the session is stored where a restart can read it.
        assertNotNull(LoginProvider.restoreProfile(activity).getToken());
    }

    /** The store's own sign-in is shared with games through the shared-login provider until logout. */
    @Test
    public void passwordSignInFromTheOtherOptionPageIsSharedUntilLogout() throws Exception {
        Dialog login = otherOptions(Start.launch("mumu://store/usercenter"));
        View page = lastPage(pages(login));
        // The other-options page opens on the password form.
        assertEquals("密码登录", text(page, R.id.mumu_sdk_title_first));
        ((EditText) page.findViewById(R.id.login_account_input).findViewById(R.id.account_edit)).setText("user36");
        ((EditText) page.findViewById(R.id.login_password_input).findViewById(R.id.account_edit)).setText("secret");
        ((android.widget.CheckBox) page.findViewById(R.id.protocol_check_box)).setChecked(true);
        page.findViewById(R.id.mumu_loading_button).performClick();
        until(() -> !login.isShowing(), 500);
        assertFalse(login.isShowing());
        assertTrue(StoreManager.getLoginInfo().isLoggedIn());
        // Signing in wrote exactly one shared row, and its user id and login key equal the
        // profile's id and token.
        List<LoginAccount> shared = LoginShareManager.instance.queryAllGameUsers();
        assertEquals(1, shared.size());
        assertEquals(StoreManager.getLoginInfo().getProfile().getPlatformUserId(), shared.get(0).getUserId());
        assertEquals(StoreManager.getLoginInfo().getProfile().getToken(), shared.get(0).getLoginKey());

        // Opens the logout confirmation from the application context.
        DialogUtils.showQuitLoginDialog(RuntimeEnvironment.getApplication(), true, null, null);
        step(500);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.logout_protocol_checkbox).performClick();   // untick: log out on the server
        // The tap on the hint text starts the logout, and the wait ends once the session is gone.
        confirm.findViewById(R.id.logout_hint_text).performClick();
        until(() -> !StoreManager.getLoginInfo().isLoggedIn(), 500);
        // After logout the shared rows are gone, and the query returns null rather than an empty
        // list.
        assertNull(LoginShareManager.instance.queryAllGameUsers());
    }

    /** A new user's wallet tile shows its red dot; a tap clears it on the server (account/clear_reddot). */
    @Test
    public void walletTileDotShowsAndATapClearsIt() throws Exception {
        // Signs in a unique new user before launch, so the tab loads already signed in.
        StoreManager.getLoginInfo().loginWithPassword("w28-dot-" + System.nanoTime(), "pw").blockingFirst();
        Activity activity = Start.launch("mumu://store/usercenter");
        step(3000);
        // The tile row is the grandparent of the first number_title found, and the wallet is its
        // third child.
        ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.number_title).getParent().getParent();
        View wallet = tiles.getChildAt(2);
        assertEquals("钱包", text(wallet, R.id.number_title));
        // The wallet tile shows its number_layout, the dot, while the first tile hides it.
        assertTrue(wallet.findViewById(R.id.number_layout).isShown());
        assertFalse(tiles.getChildAt(0).findViewById(R.id.number_layout).isShown());   // no gift claimed yet

        wallet.performClick();
        step(1000);
        // Both the server's user info and the copy cached in the login info must have the dot
        // cleared.
        assertFalse(ApiClient.INSTANCE.getApi().getUserinfo().blockingFirst().getWalletInfo().isReddotPending());
        assertFalse(StoreManager.getLoginInfo().getUserInfo().getWalletInfo().isReddotPending());
    }

    @Test
    public void wechatQrScanBindsAPhoneAndShowsTheUserIdToCopy() throws Exception {
        Activity activity = Start.launch("mumu://store/usercenter");
        Dialog login = otherOptions(activity);
        android.view.ViewGroup pages = pages(login);
        // The second title on the other-options page starts the QR sign-in.
        lastPage(pages).findViewById(R.id.mumu_sdk_title_second).performClick();
        step(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.blf).performClick();   // privacy confirm
        // the stand-in "scans" the code on the third poll (5 s apart); a new WeChat user binds a phone next
        until(() -> "确认绑定".equals(textOrNull(lastPage(pages), R.id.mumu_loading_button)), 5000);
        View bind = lastPage(pages);
        // Scanning alone has not signed the user in, because binding the phone comes first.
        assertFalse(StoreManager.getLoginInfo().isLoggedIn());
        ((EditText) bind.findViewById(R.id.login_account_input).findViewById(R.id.account_edit)).setText("13700003601");
        ((EditText) bind.findViewById(R.id.login_password_input).findViewById(R.id.account_edit)).setText("1234");
        bind.findViewById(R.id.mumu_loading_button).performClick();
        // The copy page counts as ready once its id is a positive integer with no leading zero. A
        // missing label reads as "null", which fails the match and keeps the poll going.
        until(() -> String.valueOf(textOrNull(lastPage(pages), R.id.mumu_sdk_user_id)).matches("[1-9]\\d*"), 500);
        View copy = lastPage(pages);   // shows the WeChat account's id to copy
        assertTrue(text(copy, R.id.mumu_sdk_user_id), text(copy, R.id.mumu_sdk_user_id).matches("[1-9]\\d*"));
        copy.findViewById(R.id.mumu_sdk_copy_view).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService("clipboard");
        // The copy button put the id on the clipboard as the first item's text.
        assertEquals(text(copy, R.id.mumu_sdk_user_id), String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));

        copy.findViewById(R.id.mumu_loading_button).performClick();   // 完 成
        until(() -> !login.isShowing(), 500);
        // Finishing closes the dialog and leaves the user signed in.
        assertTrue(StoreManager.getLoginInfo().isLoggedIn());
    }

    /** Opens the sign-in dialog from the user tab, then its other-options page. */
    static Dialog otherOptions(Activity activity) throws Exception {
        // Opens the dialog like SignInPagesTest.openLoginDialog, then switches to the
        // other-options page and allows 1.5 s for it to appear.
        step(3000);
        activity.findViewById(R.id.user_info).performClick();
        step(1000);
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.login_other_option).performClick();
        step(1500);
        return login;
    }

    static android.view.ViewGroup pages(Dialog login) {
        return (android.view.ViewGroup) ((android.view.ViewGroup) login.findViewById(R.id.view_pager)).getChildAt(0);
    }

    static View lastPage(android.view.ViewGroup pages) {
        // An empty container gives index -1, and getChildAt then returns null.
        return pages.getChildAt(pages.getChildCount() - 1);
    }

    static String textOrNull(View root, int id) {
        View view = root.findViewById(id);
        // Null means there is nothing to read yet: a missing view, a non-TextView, a view not
        // shown (itself or an ancestor hidden) or an empty text. Polls therefore wait for visible
        // content.
        return view instanceof TextView && view.isShown() && ((TextView) view).length() > 0 ? String.valueOf(((TextView) view).getText()) : null;
    }

    /** Polls: idles and moves the looper clock on by clockMs a round until done holds, up to ~30 s; the caller asserts next. */
    static void until(java.util.function.BooleanSupplier done, long clockMs) throws Exception {
        // The 30 s bound is wall-clock time, separate from the looper clock, which moves clockMs
        // per round. On timeout the loop just returns, so a wait that never succeeds surfaces as a
        // failed assertion.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // Each round gives the app's idler 300 ms before the looper clock moves.
            Start.idle(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMs));
        }
    }

    @Test
    public void sessionRestoredAfterRestartAndClearedByConfirmedLogout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The password sign-in already holds the session in StoreManager, and saveProfile stores
        // it where a new LoginProvider can read it.
        UserProfile signedIn = StoreManager.getLoginInfo().loginWithPassword("user37", "secret").blockingFirst();
        LoginProvider.saveProfile(app, signedIn);

        LoginProvider restarted = new LoginProvider();   // a new process reads the saved session
        // The restored instance must report signed in with the saved token, independent of the
        // running StoreManager session.
        restarted.restoreSession(app, true, false);
        assertTrue(restarted.isLoggedIn());
        assertEquals(signedIn.getToken(), restarted.getProfile().getToken());

        assertTrue(StoreManager.getLoginInfo().isLoggedIn());
        DialogUtils.showQuitLoginDialog(app, true, null, null);
        step(500);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirms without touching the logout checkbox, then waits for the session to end. After
        // that the saved profile is gone too, so restoreProfile returns null.
        confirm.findViewById(R.id.logout_hint_text).performClick();
        until(() -> !StoreManager.getLoginInfo().isLoggedIn(), 500);
        assertFalse(StoreManager.getLoginInfo().isLoggedIn());
        assertNull(LoginProvider.restoreProfile(app));
    }
}
