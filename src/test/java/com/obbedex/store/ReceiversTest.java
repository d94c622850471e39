/*
 * Drives the app's broadcast receivers under Robolectric against the local store server: boot
 * completion, launcher-style install and operate actions, and a local installer broadcast. Each
 * test launches the app first, sends the broadcast and idles the main looper so background
 * requests can return. It then reads the outcome from the shadow notification manager, the store's
 * config or login state, or the activity's next started activity. For notifications, the test
 * replays the saved click intent through onNewIntent and checks which fragment ends up on top.
 */
package com.obbedex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.obbedex.store.data.AppData;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boot, installation receiver (as the launcher sends), notifications and their clicks (needs the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the saved intent of the first posted notification whose data string begins with the
     * prefix, or null when none matches. The shadowed PendingIntent exposes the intent it wraps,
     * so a click can be replayed without a real tap.
     */
    private Intent notificationLink(String prefix) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService("notification")).getAllNotifications()) {
            Intent intent = shadowOf(n.contentIntent).getSavedIntent();
            if (intent.getDataString() != null && intent.getDataString().startsWith(prefix)) return intent;
        }
        return null;
    }

    private Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void bootChecksGiftsOfInstalledGamesAndTheNotificationOpensTheDetail() throws Exception {
        // The game is registered with the shadow package manager before launch, so it is already
        // installed when the boot broadcast arrives; only its package name and application info
        // are set.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.starfall.legend";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        MainActivity activity = (MainActivity) Start.launch(null);
        Start.idle(1000);

        // The boot broadcast reaches the receivers declared in the manifest, and 3 s of idling
        // gives their server requests time to return and post a notification.
        app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
        Start.idle(3000);
        Intent click = notificationLink("mumu://store/appdetail/1001");
        assertNotNull("gift notification", click);
        assertEquals("gift", click.getStringExtra("ntfy_type"));
        // The click intent must resolve through the manifest to MainActivity, just as a real tap
        // on the notification would start it.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(click, 0).activityInfo.name);

        // Hands the intent straight to the running activity instead of starting another one, then
        // expects an AppDetailFragment whose app_id argument is the 1001 from the link.
        activity.onNewIntent(click);
        Start.idle(2000);
        assertEquals("AppDetailFragment", top(activity).getClass().getSimpleName());
        assertEquals(1001, top(activity).getArguments().getInt("app_id"));
    }

    @Test
    public void releasedAppointmentIsNotifiedAndOpensItsDetail() throws Exception {
        MainActivity activity = (MainActivity) Start.launch(null);
        // A user name unique to this run keeps appointments made by earlier runs on the same
        // server out of this user's list.
        String user = "release-" + System.nanoTime();
        StoreManager.getLoginInfo().loginWithPassword(user, "pw").blockingFirst();
        // 1009 is a reservation game that goes live 3 minutes after the stand-in starts (waited for below)
        // sent to the receiver by component (Robolectric's manifest filters take no data)
        Intent silence = new Intent("com.obbedex.action.SILENCE_ACTION",
                Uri.parse("mumu://store/silence_appointment?app_id=1009&pkg=com.moon.blade"))
                .setClassName(app, InstallationReceiver.class.getName());
        app.sendBroadcast(silence);
        Start.idle(3000);
        // fetchAppointments(0) emits lists of apps; the appointment just made must be the first
        // entry of the first emitted list.
        List<List<AppData>> mine = new ArrayList<>();
        StoreManager.getLoginInfo().fetchAppointments(0).subscribe(mine::add);
        Start.idle(2000);
        assertEquals(1009, mine.get(0).get(0).getAppId());

        // Polls the game detail once a second, up to 200 tries, until data.create_type reads 1,
        // which is the value this test waits for before looking for a notification.
        for (int i = 0; i < 200 && new JSONObject(DeepLinkTest.get("/api/v2/game/detail?app_id=1009"))
                .getJSONObject("data").getInt("create_type") != 1; i++) { // its own, not its related games'
            Thread.sleep(1000);
        }
        // Logs in again as the same user, then idles so that any notification posted for 1009 is
        // in place before it is looked up.
        StoreManager.getLoginInfo().loginWithPassword(user, "pw").blockingFirst();
        Start.idle(3000);
        Intent click = notificationLink("mumu://store/appdetail/1009");
        assertNotNull("release notification", click);
        activity.onNewIntent(click);
        Start.idle(2000);
        assertEquals(1009, top(activity).getArguments().getInt("app_id"));
    }

    @Test
    public void launcherInstallAndOperateBroadcasts() throws Exception {
        Start.launch(null);
        List<Intent> relayed = new ArrayList<>();
        // Collects the OPERATE_APP local broadcasts the app relays. Of the two sent below, one
        // comes from recommend-assistant with a package and one from launcher without; exactly one
        // of them must come through.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relayed.add(intent);
            }
        }, new IntentFilter("com.obbedex.action.OPERATE_APP"));
        app.sendBroadcast(new Intent("com.obbedex.action.OPERATE_APP").putExtra("from", "recommend-assistant")
                .putExtra("pkg", "com.jade.sword"));
        app.sendBroadcast(new Intent("com.obbedex.action.OPERATE_APP").putExtra("from", "launcher"));
        Start.idle(500);
        assertEquals(1, relayed.size());

        app.sendBroadcast(new Intent("com.obbedex.action.INSTALL_APP").putExtra("app_id", 1002)
                .putExtra("pkg", "com.jade.sword").putExtra("from", "launcher"));
        Start.idle(3000);
        // This AppData object is kept and its state is re-read after each launcher broadcast
        // below.
        AppData jade = StoreManager.getConfigInfo().getAppData(1002, "com.jade.sword");
        assertEquals(4, jade.getPrimaryPkgData().getStateValue()); // DownloadPendingState: queued for the download engine

        // A click on a launcher installation entry with download id 7 and state 2 must register
        // com.red.cliff.war as a downloading task.
        app.sendBroadcast(new Intent("com.obbedex.ACTION_CLICK_INSTALLATION").putExtra("package", "com.red.cliff.war")
                .putExtra("title", "赤壁风云").putExtra("download_id", 7L).putExtra("state", 2));
        Start.idle(1000);
        assertTrue(StoreManager.getConfigInfo().isDownloadingTask("com.red.cliff.war"));

        Intent[] launcher = { // released, queued again, released, and asked for (download then install)
                new Intent("com.obbedex.ACTION_REMOVE_INSTALLATION").putExtra("package", "com.jade.sword"),
                new Intent("com.obbedex.ACTION_DOWNLOAD_INSTALLATION").putExtra("package", "com.jade.sword"),
                new Intent("com.obbedex.ACTION_REMOVE_INSTALLATION").putExtra("package", "com.jade.sword"),
                new Intent("com.obbedex.ACTION_QUERY_APPS").putExtra("pkgs", new String[] {"com.jade.sword"})};
        // Each broadcast gets 1.5 s to act. The even indexes, the two removals, expect state 3;
        // the odd ones, the download and the query, expect state 4. The action name serves as the
        // assertion message.
        for (int i = 0; i < launcher.length; i++) {
            app.sendBroadcast(launcher[i]);
            Start.idle(1500);
            assertEquals(launcher[i].getAction(), i % 2 == 0 ? 3 : 4, jade.getPrimaryPkgData().getStateValue());
        }
    }

    @Test
    public void installerRefusedHandsTheApkToTheSystemInstaller() throws Exception {
        MainActivity activity = (MainActivity) Start.launch(null);
        LocalBroadcastManager.getInstance(app).sendBroadcast( // as InstallService sends it when pm is refused
                new Intent("ACTION_CALL_SYSTEM_INSTALLER").putExtra("apk_path", "/sdcard/a.apk"));
        Start.idle(500);
        // The started intent must carry the package-archive MIME type and a file URI built from
        // apk_path, so the system installer can take the APK.
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("file:///sdcard/a.apk", installer.getDataString());
    }
}
