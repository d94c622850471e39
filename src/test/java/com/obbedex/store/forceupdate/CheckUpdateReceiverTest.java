package com.obbedex.store.forceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.obbedex.store.DeepLinkTest;
import com.obbedex.store.Start;
import com.obbedex.store.services.FetchDataService;
import java.time.Duration;
import fake.com.android.providers.downloads.DownloadProvider;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher's CHECK_FOR_UPDATE for an installed game (com.cat.cafe, version 1) that the stand-in offers as a
 * forced update: the store downloads the stand-in's build, installs it and starts the game again. The update request
 * carries the device uuid that the stand-in's player/info gives, and the installed notice to the host its package.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateReceiverTest {
    @Test
    public void launcherCheckInstallsTheForcedUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.cat.cafe";
        game.versionCode = 1;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        ComponentName main = new ComponentName(game.packageName, game.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");

        app.sendBroadcast(new Intent("com.obbedex.store.action.CHECK_FOR_UPDATE").putExtra("pkgName", game.packageName));
        Start.runServices();
        for (int i = 0; i < 50 && !FetchDataService.isInitialized(); i++) Start.idle(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the service polls for the client id every 10 ms
        assertTrue(Start.awaitInstalled("com.cat.cafe.apk"));
        Start.idle(500);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals("5f0c1d2e-3a4b-4c5d-8e6f-708192a3b4c5",   // the stand-in's device (data.json), from player/info
                new JSONObject(DeepLinkTest.get("/__last?event=update/myapps")).getString("ci"));
        assertEquals("com.cat.cafe", new JSONObject(DeepLinkTest.get("/__last?event=player/message:notify"))
                .getJSONObject("params").getString("package"));   // the installed notice to the host
    }

    @Test
    public void updateCheckServiceStopsItselfOnceTheCheckIsSent() throws Exception {
        CheckAndNotifyService service = Robolectric.buildService(CheckAndNotifyService.class).create().get();
        service.onStartCommand(new Intent("com.obbedex.store.action.CHECK_FOR_UPDATE"), 0, 1);
        for (int i = 0; i < 50 && !FetchDataService.isInitialized(); i++) Start.idle(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the service polls for the client id every 10 ms
        assertTrue(shadowOf(service).isStoppedBySelf()); // so the next check starts it afresh
    }
}
