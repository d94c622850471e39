/*
 * Drives one card's app button through an install and then a removal. Robolectric's package
 * manager is given a package with the button's own package name and version code, the matching
 * package broadcast is sent, and the main looper is idled until the label changes. The removal
 * half reuses the same package and button, so it depends on the install half having passed.
 */
package com.obbedex.store.install;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.AppButtonTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The package receiver and the app button's states: a package added turns its card's button to "open", and removed back to "download". */
@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {
    @Test
    public void addedAndRemovedPackagesTurnTheButton() throws Exception {
        Activity activity = Start.launch(null);
        AppButton button = AppButtonTest.waitForButtons(activity, 1).get(0);
        PackageInfo info = new PackageInfo();
        // Name and version code both come from the card's channel, so the broadcast refers to
        // exactly what this button shows.
        info.packageName = button.getChannel().getPkgName();
        info.versionCode = button.getChannel().getVersionCode();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
        // At most 60 idles of half a second, about 30 s, ending early once the label reads open;
        // the assertion after it then reports the last label seen.
        for (int i = 0; i < 60 && !button.getText().toString().equals(activity.getString(R.string.open)); i++) Start.idle(500);
        assertEquals(activity.getString(R.string.open), button.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(info.packageName);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + info.packageName)));
        for (int i = 0; i < 60 && !button.getText().toString().equals(activity.getString(R.string.download_now)); i++) Start.idle(500);
        assertEquals(activity.getString(R.string.download_now), button.getText().toString());
    }
}
