/*
 * Checks two halves of the install-error flow. The first test sends ThrowableReceiver an explicit
 * broadcast with the error's extras, waits until the receiver has written the throwable_dialog
 * file, then sends the launcher-resume broadcast and waits for a ThrowableDialog. The second
 * builds the dialog directly and checks that its download button opens a link carrying the
 * installed app's label intact.
 */
package com.obbedex.store.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.view.ThrowableDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An install error relayed to ThrowableReceiver shows its dialog when the launcher resumes, with the reason and code that the error maps to. */
@RunWith(RobolectricTestRunner.class)
public class ThrowableReceiverTest {
    @Test
    public void relayedErrorShowsOnLauncherResume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting this component on both intents makes them explicit broadcasts aimed only at
        // ThrowableReceiver.
        ComponentName receiver = new ComponentName(app, ThrowableReceiver.class);
        app.sendBroadcast(new Intent("android.intent.action.ADD_THROWABLE_DIALOG").setComponent(receiver)
                .putExtra("file_name", "game.apk").putExtra("pkg_name", "com.game").putExtra("apk_path", "/data/game.apk")
                .putExtra("error_type", 3).putExtra("error_code", -2));
        // The resume broadcast is only sent once the file is non-empty, so the receiver has
        // something stored to show.
        for (int i = 0; i < 60 && new java.io.File(app.getFilesDir(), "throwable_dialog").length() == 0; i++) Start.idle(500); // written on a thread
        app.sendBroadcast(new Intent("android.intent.action.LAUNCHER_RESUME").setComponent(receiver));
        for (int i = 0; i < 60 && !(ShadowDialog.getLatestDialog() instanceof ThrowableDialog); i++) Start.idle(500);
        ThrowableDialog dialog = (ThrowableDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Both expected texts are formatted with the arguments the broadcast carried: the file
        // name for the reason line and the error code -2 for the code line.
        assertEquals(app.getString(2131755506, "game.apk"), ((TextView) dialog.findViewById(R.id.install_reason)).getText().toString());
        assertEquals(app.getString(2131755139, -2), ((TextView) dialog.findViewById(R.id.error_code)).getText().toString());
    }

    @Test
    public void downloadButtonSendsTheInstalledAppsLabelWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // The label contains an ampersand, which would split the query if it reached the link
        // unencoded; reading it back whole with getQueryParameter checks the encoding.
        game.applicationInfo.nonLocalizedLabel = "Tom & Jerry";
        shadowOf(app.getPackageManager()).installPackage(game);
        ThrowableDialog dialog = new ThrowableDialog(app, "game.apk", "com.game", "/data/game.apk", 1, -2);
        dialog.show();
        dialog.findViewById(R.id.alert_download).performClick();
        // The click's started intent is taken from Robolectric's queue, and its data is the link
        // checked below.
        Uri link = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("Tom & Jerry", link.getQueryParameter("mumuresourcename"));
        assertEquals("0", link.getQueryParameter("download"));
    }
}
