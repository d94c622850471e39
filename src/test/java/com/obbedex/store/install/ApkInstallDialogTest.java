/*
 * Starts InstallLocalApkService with an older local build fetched from the test server and waits
 * for ApkInstallDialog to appear. It checks that the dialog resolved the package's channel, then
 * clicks install so the store's build of that channel is downloaded and installed. The download
 * provider is registered before the service starts.
 */
package com.obbedex.store.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.obbedex.store.R;
import com.obbedex.store.Start;
import fake.com.android.providers.downloads.DownloadProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A local APK older than the store's build of its channel: the dialog offers the store's version, which then downloads and installs. */
@RunWith(RobolectricTestRunner.class)
public class ApkInstallDialogTest {
    @Test
    public void offersTheStoresVersionOfTheChannel() throws Exception {
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), InstallLocalApkService.class)
                .putExtra("apk_path", InstallServiceTest.fetch("com.starfall.legend.bili-100.apk")).putExtra("user_id", 0));
        // Polls up to 100 rounds of 100 ms, running services each round. The latest dialog may be
        // some other dialog, hence the instanceof check.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ApkInstallDialog); i++) {
            Start.runServices();
            Start.idle(100);
        }
        ApkInstallDialog dialog = (ApkInstallDialog) ShadowDialog.getLatestDialog();
        assertEquals("com.starfall.legend.bili", dialog.pkgData.getPkgName()); // the channel of the local package
        dialog.findViewById(R.id.install_local_apk_dialog_install_button).performClick();
        // The awaited file name differs from the local file's name, so passing shows that the
        // store's build was installed, not the local APK.
        assertTrue(Start.awaitInstalled("com.starfall.legend.bili_2_120.apk"));
    }
}
