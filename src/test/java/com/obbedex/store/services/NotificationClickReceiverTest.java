/*
 * Registers a launchable activity for a game package in Robolectric's package manager. It then
 * sends the package-added broadcast that the notification fires, carrying the package name and an
 * AppInfo. With status 3 the receiver must start nothing; with status 8 it must start the game's
 * Main activity. The main looper is idled after each send so the broadcast is delivered before the
 * started-activity check.
 */
package com.obbedex.store.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import com.obbedex.store.services.bean.AppInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A click on the "installed" notification (its broadcast, as the manifest declares it) opens the installed app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {

    @Test
    public void installedAppOpensOnClickOtherStatesDoNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName game = new ComponentName("com.jade.sword", "com.jade.sword.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter lets a lookup for the package's launcher entry resolve to
        // Main.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

        AppInfo info = new AppInfo();
        info.setPackageName("com.jade.sword");
        info.setStatus(3);
        // setPackage limits delivery to this app's own receivers.
        Intent click = new Intent("com.obbedex.store.action.PACKAGE_ADDED").setPackage(app.getPackageName())
                .putExtra("pkgName", "com.jade.sword").putExtra("AppInfo", info);
        app.sendBroadcast(click);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        info.setStatus(8);
        // putExtra replaces the earlier AppInfo under the same key, so the same intent is sent
        // again with only the status changed.
        app.sendBroadcast(click.putExtra("AppInfo", info));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
