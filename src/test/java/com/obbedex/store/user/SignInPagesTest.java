/*
 * Drives the sign-in dialog in two flows: picking an account that another app wrote into the
 * shared-login content provider, and failing the password page twice. Both flows open the dialog
 * from the user-center deep link through openLoginDialog and reach the newest pager page through
 * pages and lastPage. They wait on results with UserTabTest's helpers, so looper time moves only
 * inside step and until.
 */
package com.obbedex.store.user;

import static com.obbedex.store.user.UserTabTest.lastPage;
import static com.obbedex.store.user.UserTabTest.step;
import static com.obbedex.store.user.UserTabTest.text;
import static com.obbedex.store.user.UserTabTest.textOrNull;
import static com.obbedex.store.user.UserTabTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.user.login.LoginProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The sign-in dialog's history page and the forgot-password link after failed password tries. */
@RunWith(RobolectricTestRunner.class)
public class SignInPagesTest {

    /**
     * Launches the user center and gives its start 3 s of looper time. It then taps the user-info
     * header and returns the dialog Robolectric recorded last, which is the sign-in dialog at this
     * point.
     */
    static Dialog openLoginDialog() throws Exception {
        Activity activity = Start.launch("mumu://store/usercenter");
        step(3000);
        activity.findViewById(R.id.user_info).performClick();
        step(1000);
        return ShadowDialog.getLatestDialog();
    }

    static ViewGroup pages(Dialog login) {
        // The pager's first child is the container holding the pages, and lastPage takes its final
        // child as the newest page.
        return (ViewGroup) ((ViewGroup) login.findViewById(R.id.view_pager)).getChildAt(0);
    }

    @Test
    public void historyPageSignsInWithAnAccountAnotherAppShared() throws Exception {
        // Registers the provider under the authority the insert below addresses, so the resolver
        // can route the row to it.
        Robolectric.setupContentProvider(LoginProvider.class, "com.obbedex.store.login.provider");
        // A name made unique per run gives a fresh account, and its id and token go into the
        // shared row.
        UserProfile shared = ApiClient.INSTANCE.getApi().loginWithPws("history-" + System.nanoTime(), "pw").blockingFirst();
        ContentValues row = new ContentValues();
        row.put("user_id", shared.getPlatformUserId());
        row.put("mobile", "13700003602");
        row.put("platform_token", shared.getToken());
        row.put("timestamp", 1L);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.obbedex.store.login.provider/login"), row);
        StoreManager.getLoginInfo().forceLogout();   // signed out; the shared row stays

        Dialog login = openLoginDialog();
        ViewGroup pages = pages(login);
        // The history page masks the mobile, keeping the first 3 and last 4 digits: 13700003602
        // shows as 137****3602. Polling for that text waits until the page has loaded the row.
        until(() -> "137****3602".equals(textOrNull(lastPage(pages), R.id.mumu_sdk_share_login_first)), 500);
        View history = lastPage(pages);
        assertEquals("ID: " + shared.getPlatformUserId(), text(history, R.id.mumu_sdk_share_login_second));
        ((View) history.findViewById(R.id.mumu_sdk_share_login_first).getParent()).performClick();
        until(() -> !login.isShowing(), 500);
        assertTrue(StoreManager.getLoginInfo().isLoggedIn());
        // The signed-in id equals the shared row's id, so the sign-in used that row rather than a
        // new login.
        assertEquals(shared.getPlatformUserId(), StoreManager.getLoginInfo().getProfile().getPlatformUserId());
    }

    @Test
    public void secondWrongPasswordShowsTheForgetLinkThatOpensTheResetPage() throws Exception {
        // The modulo keeps at most 9 digits, so the name is at most 13 characters, for example
        // psw-123456789.
        String user = "psw-" + System.nanoTime() % 1_000_000_000;   // the account field takes 20 characters
        ApiClient.INSTANCE.getApi().loginWithPws(user, "right").blockingFirst();   // the stand-in keeps this password
        Dialog login = openLoginDialog();
        // Switches to the password page, and the 1.5 s step lets the pager add it as its last
        // page.
        login.findViewById(R.id.login_other_option).performClick();
        step(1500);
        View page = lastPage(pages(login));
        ((EditText) page.findViewById(R.id.login_account_input).findViewById(R.id.account_edit)).setText(user);
        ((EditText) page.findViewById(R.id.login_password_input).findViewById(R.id.account_edit)).setText("wrong");
        ((CheckBox) page.findViewById(R.id.protocol_check_box)).setChecked(true);

        // First try with the wrong password. The error tip appears once the reply has arrived.
        page.findViewById(R.id.mumu_loading_button).performClick();
        until(() -> textOrNull(page, R.id.login_error_tip) != null, 500);
        assertEquals("账号或密码错误", text(page, R.id.login_error_tip));
        assertNull(textOrNull(page, R.id.login_forget_password));   // one failure: no link yet
        page.findViewById(R.id.mumu_loading_button).performClick();
        // Only this second failure makes the forget-password link appear.
        until(() -> textOrNull(page, R.id.login_forget_password) != null, 500);
        assertFalse(StoreManager.getLoginInfo().isLoggedIn());

        page.findViewById(R.id.login_forget_password).performClick();
        step(1000);
        // The reset page opens as a WebPageDialog, which is now the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebPageDialog);
        assertFalse(login.isShowing());   // hidden until the reset page closes
    }
}
