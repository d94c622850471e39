/*
 * Exercises the mini-game integration. Commands reach the app as broadcasts with a command-type
 * extra, and the app answers by starting services in the mini-game package. toMiniGame drains
 * Robolectric's started-service queue for those answers, and await polls the looper because they
 * depend on background requests. The tests cover a deep link that first requires real-name
 * verification, a card for a signed-out user that must ask for login and start nothing, the
 * service's login, QR, detect and toast commands, and parcelling of MiniAppData.
 */
package com.obbedex.store.miniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import com.obbedex.store.DeepLinkTest;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.user.login.LoginDialog;
import com.obbedex.store.user.realNameVerify.RealNameVerifyDialog;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A mini game launched from its link or card, and the mini-game service's commands (needs the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class MiniGameTest {

    /**
     * Extra key for the command type, used both in commands sent to the app and in its replies.
     */
    static final String TYPE = "com.obbedex.minigame.action.minigame_command_type";

    /** Polls the main looper until the value turns up (background calls to the stand-in), up to 30 s. */
    static <T> T await(Supplier<T> value) throws Exception {
        // Both null and Boolean.FALSE count as not there yet, so the supplier can be a lookup or a
        // boolean check; any other value ends the wait, and after 60 polls the last value is
        // returned.
        T t = value.get();
        for (int i = 0; i < 60 && (t == null || Boolean.FALSE.equals(t)); i++) {
            Start.idle(500);
            t = value.get();
        }
        return t;
    }

    /** The next command that the app sent to the mini-game service (a host program). */
    static Intent toMiniGame() {
        // Each call consumes started-service intents up to and including the first one for the
        // mini-game package; others are dropped, and null means the queue ran empty.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("com.obbedex.minigame".equals(i.getPackage())) return i;
        }
        return null;
    }

    @Test
    public void linkAsksForTheRealNameThenStartsTheGameInTheService() throws Exception {
        // A username built from System.nanoTime gives a new account on each run, and blockingFirst
        // waits for the login before launching.
        StoreManager.getLoginInfo().loginWithPassword("mini-" + System.nanoTime(), "pw").blockingFirst();
        // The link's id and qq_app_id reappear below as the command's app_id and minigame_id, and
        // from is passed through unchanged.
        Start.launch("mumu://store/miniapp?mini_type=qq&id=1017&qq_app_id=1112223334&from=com.obbedex.launcher&name=%E8%BF%B7%E4%BD%A0");
        Dialog form = await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RealNameVerifyDialog).findFirst().orElse(null));
        assertNotNull("real-name form first", form);
        ((EditText) form.findViewById(R.id.realNameVerifyNameInput)).setText("张三");
        ((EditText) form.findViewById(R.id.realNameVerifyIdNumberInput)).setText("11010519491231002X");
        // Submitting the form is what lets the start command go out.
        form.findViewById(R.id.realNameVerifyBtn).performClick();

        Intent start = await(MiniGameTest::toMiniGame);
        assertNotNull("command to the mini-game service", start);
        assertEquals("com.obbedex.minigame.action.start_minigame", start.getStringExtra(TYPE));
        assertEquals(1017, start.getIntExtra("app_id", 0));
        assertEquals("1112223334", start.getStringExtra("minigame_id"));
        assertEquals("com.obbedex.launcher", start.getStringExtra("from"));
        // Only the mg_ prefix is checked, since the rest of the token comes from the server.
        assertTrue(start.getStringExtra("auth_token").startsWith("mg_"));
    }

    @Test
    public void aMiniGameCardOfASignedOutUserAsksForSignInFirst() throws Exception {
        Activity activity = Start.launch(null);
        Start.idle(1000);
        AppDetailNavigator.launchAppDetail(activity, 1017, "迷你塔防", 0, null, "card", null, 0, false, 0);   // a card's click
        assertNotNull(await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoginDialog).findFirst().orElse(null)));
        // No service start for the mini-game package may be queued.
        assertNull(toMiniGame());
    }

    private static void command(String type, String... extras) {
        Intent command = new Intent("com.obbedex.minigame.action.command_form_minigame").putExtra(TYPE, type);
        // Extras must come as key and value pairs.
        for (int i = 0; i < extras.length; i += 2) command.putExtra(extras[i], extras[i + 1]);
        // Sent without a component, so it reaches whichever receiver registered for that action.
        RuntimeEnvironment.getApplication().sendBroadcast(command);
    }

    @Test
    public void theServicesCommandsAreAnswered() throws Exception {
        StoreManager.getLoginInfo().loginWithPassword("cmd-" + System.nanoTime(), "pw").blockingFirst();
        command("com.obbedex.minigame.request_login_auth_token");
        Intent login = await(MiniGameTest::toMiniGame);
        assertEquals("com.obbedex.minigame.request_login_auth_token", login.getStringExtra(TYPE));
        assertTrue(login.getStringExtra("auth_token").startsWith("mg_"));

        command("com.obbedex.minigame.request_wechat_auth_token", "minigame_type", "qq");
        Intent qr = await(MiniGameTest::toMiniGame);
        assertTrue(qr.getBooleanExtra("wechat_token_is_qr", false));
        String url = qr.getStringExtra("qr_url");   // the QR code's image, which carries the OAuth state
        // The URL must end in an st_ image name made of word characters, the part the test takes
        // as the OAuth state.
        assertTrue(url, url.matches("http://.*/static/img/qr/st_\\w+\\.png"));
        Intent token = await(MiniGameTest::toMiniGame);   // polled until the code is scanned
        // replaceAll strips everything up to st_ and the .png suffix, so a URL ending in
        // st_abc.png expects the access token at_abc.
        assertEquals("at_" + url.replaceAll(".*/st_|\\.png", ""), token.getStringExtra("access_token"));

        // Reports 99999 seconds of play for the current token through the server before the detect
        // command is sent.
        DeepLinkTest.get("/__mini_game/play?seconds=99999&mumu-token=" + StoreManager.getLoginInfo().getProfile().getToken());
        command("com.obbedex.minigame.start_detect");   // the screen time is used up: the service is told so
        Intent detect = await(MiniGameTest::toMiniGame);
        assertEquals("com.obbedex.minigame.start_detect", detect.getStringExtra(TYPE));
        assertEquals(2, detect.getIntExtra("status", 0));
        assertEquals(1, detect.getIntExtra("detect_type", 0));

        command("com.obbedex.minigame.toast", "toast_content", "hello w5");
        // The toast comes back as a broadcast rather than a service start, so it is found among
        // sent broadcasts by action.
        Intent toast = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "nemu.intent.action.SHOW_TOAST".equals(i.getAction())).findFirst().orElse(null));
        assertEquals("hello w5", toast.getStringExtra("key_toast_content"));   // shown by the launcher
    }

    /** A mini app's data passed through an intent keeps where it runs from and where it was launched. */
    @Test
    public void miniAppDataKeepsItsPathUrlAndSourceThroughAParcel() {
        MiniAppData data = new MiniAppData(1017, "web", "迷你塔防", null);
        data.setAppPath("/data/mini/1017");
        data.setAppUrl("https://mini.example/1017/index.html");
        data.setFrom("com.obbedex.launcher");
        data.setAt("card");
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading, or createFromParcel would start at the
        // end of the written data.
        parcel.setDataPosition(0);
        MiniAppData copy = MiniAppData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("/data/mini/1017", copy.getAppPath());
        assertEquals("https://mini.example/1017/index.html", copy.getAppUrl());
        assertEquals("com.obbedex.launcher", copy.getFrom());
        assertEquals("card", copy.getAt());
    }
}
