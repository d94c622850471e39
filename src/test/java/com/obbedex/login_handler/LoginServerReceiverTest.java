/*
 * Plays a client package that sends broadcasts to the login receiver and reads the replies from
 * Robolectric's recorded broadcasts. The main test goes through register, a signed-out query, and
 * a login request that shows the login dialog. It continues with a password login, queries of
 * login state, login info and member status, a confirmed logout through the logout dialog, and
 * unregister. The nested application seeds one saved client, clears the manager singleton and
 * slows off-main-thread reads of the client preferences. The second test uses it to check that a
 * registration arriving during that slow load is kept alongside the saved entry.
 */
package com.obbedex.login_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import com.obbedex.store.user.LogoutDialog;
import com.obbedex.store.user.login.LoginDialog;
import java.util.Set;
import login.LoginServerManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Another app talks to the login server by broadcasts to the manifest's LoginServerReceiver and gets replies. */
@RunWith(RobolectricTestRunner.class)
public class LoginServerReceiverTest {
    static final String CLIENT = "com.example.game42";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each request is an explicit intent naming the receiver class and carrying the client
     * package, action and confirm flag; the 800 ms idle lets the receiver and its replies run
     * before the caller checks.
     */
    void send(String action, boolean needConfirm) throws Exception {
        app.sendBroadcast(new Intent().setClassName(app, LoginServerReceiver.class.getName())
                .putExtra("param_from_package", CLIENT).putExtra("param_from_action", action)
                .putExtra("need_confirm", needConfirm));
        Start.idle(800);
    }

    /** The last reply broadcast to the client for that action. */
    Intent reply(String action) {
        // Scans every recorded broadcast and keeps the last match, so repeated queries return the
        // newest reply; null when none matched.
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (CLIENT.equals(i.getPackage()) && "action_intent_login_client".equals(i.getAction())
                    && action.equals(i.getStringExtra("param_from_action"))) last = i;
        }
        return last;
    }

    Set<String> registered() {
        // Reads the registered set straight from the preferences file, with an empty set when the
        // key is absent.
        return app.getSharedPreferences("file_register_login_client", 0).getStringSet("key_register_login_client", Set.of());
    }

    @Test
    public void clientRegistersQueriesRequestsLoginAndLogout() throws Exception {
        flags.FeatureFlags.onNoviceAgreed();   // the user agreed to the store's policy at its first start
        send("action_register_login_client", false);
        assertTrue(registered().contains(CLIENT));

        send("action_query_login", false);
        // The default of true means a missing extra fails the check instead of passing it; the
        // signed-in query below uses false for the same reason.
        assertFalse(reply("action_on_query_login").getBooleanExtra("param_is_login", true));
        send("action_request_login", false);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // The token from this login is what the login-info reply must contain.
        String token = StoreManager.getLoginInfo().loginWithPassword("user42", "secret").blockingFirst().getToken();
        send("action_query_login", false);
        assertTrue(reply("action_on_query_login").getBooleanExtra("param_is_login", false));
        send("action_query_login_info", false);
        assertTrue(reply("action_on_query_login_info").getStringExtra("param_login_info").contains(token));
        send("query_member_status", false);
        assertFalse(reply("on_query_member_status").getBooleanExtra("is_belong_member", true));

        send("request_login_out", true);   // asks the user first
        assertTrue(ShadowDialog.getLatestDialog() instanceof LogoutDialog);
        Start.idle(400);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_hint_text).performClick();
        Start.idle(2000);
        assertFalse(StoreManager.getLoginInfo().isLoggedIn());
        assertEquals(-2, reply("action_login_status").getIntExtra("param_login_code", 0));   // "主动退出"

        send("action_unregister_login_client", false);
        assertFalse(registered().contains(CLIENT));
    }

    /** A new process that an earlier one left a registered client, on a disk slow enough that the saved clients are still loading when a client registers. */
    public static class SlowStart extends com.obbedex.store.StandInApplication {
        @Override
        public void onCreate() {
            // commit writes synchronously, so the saved client is on disk before super.onCreate
            // starts the app.
            getSharedPreferences("file_register_login_client", 0).edit().putStringSet("key_register_login_client", Set.of("com.example.saved")).commit();
            try {
                java.lang.reflect.Field instance = LoginServerManager.class.getDeclaredField("instance"); // a new process has none yet
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }

        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            // Only reads of the client file off the main looper are delayed by 1.5 seconds;
            // main-thread reads, such as the test's own registered() check, return at once.
            if ("file_register_login_client".equals(name) && Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return super.getSharedPreferences(name, mode);
        }
    }

    @Test
    @Config(application = SlowStart.class)
    public void clientRegisteringWhileTheSavedClientsLoadKeepsBoth() throws Exception {
        send("action_register_login_client", false);
        // The 4000 ms idle outlasts the 1500 ms delay, so the load has finished before both
        // clients are expected in the set.
        Start.idle(4000);
        assertTrue(registered().toString(), registered().containsAll(Set.of("com.example.saved", CLIENT)));
    }
}
