/*
 * Posts a ForceUpdateEvent for the store's own package with a download URL on the test server. It
 * waits for AppStoreForceUpdateDialog to be added to the activity's fragments, confirms the dialog
 * and waits for the install. It then sends the package-replaced broadcast straight to
 * InstalledReceiver and expects the store's launch activity to be the next one started.
 */
package com.obbedex.store.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.data.SystemAppInfo;
import event.ForceUpdateEvent;
import fake.com.android.providers.downloads.DownloadProvider;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's forced update and InstalledReceiver: the new store is downloaded and installed, and then starts again. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreForceUpdateDialogTest {
    @Test
    public void forcedUpdateInstallsTheStoreAndRelaunchesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");
        FragmentActivity activity = (FragmentActivity) Start.launch(null);
        // Lets the launch settle for 2 s before the event is posted.
        Start.idle(2000);
        SystemAppInfo info = new SystemAppInfo();
        info.setPkgName("com.obbedex.store");
        info.setTitle("应用中心");
        info.setIntro("修复已知问题");
        // Swaps /api/ for /dl/ in the store.api.url property. A base ending in /api/ thus gives
        // the same host's /dl/com.obbedex.store-2.apk.
        info.setDownloadUrl(System.getProperty("store.api.url").replace("/api/", "/dl/") + "com.obbedex.store-2.apk");
        ForceUpdateEvent event = new ForceUpdateEvent();
        event.setAppInfo(info); // as SystemAppUpdater posts it after meta/sys_app_info
        EventBus.getDefault().post(event);
        // Up to 60 rounds of 500 ms. The dialog is a fragment, so it is looked up in the support
        // fragment manager rather than through ShadowDialog.
        for (int i = 0; i < 60 && activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof AppStoreForceUpdateDialog); i++) Start.idle(500);
        AppStoreForceUpdateDialog dialog = (AppStoreForceUpdateDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AppStoreForceUpdateDialog).findFirst().get();
        dialog.getView().findViewById(R.id.update_confirm_button).performClick();
        assertTrue(Start.awaitInstalled("com.obbedex.store.apk"));
        // Each getNextStartedActivity call removes one recorded start, so this drains them all.
        // The final assertion then sees only what the receiver starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // The explicit component delivers the broadcast to InstalledReceiver directly, whatever
        // intent filters it declares.
        app.sendBroadcast(new Intent("android.intent.action.MUMU_PACKAGE_REPLACED").putExtra("pkg", "com.obbedex.store")
                .setComponent(new android.content.ComponentName(app, InstalledReceiver.class)));
        Start.idle(300);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
    }
}
