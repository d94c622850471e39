/*
 * Installs an older launcher package (version 1) in the shadow package manager, registers the test
 * download provider under the store's downloads authority, and launches the app. It then runs the
 * services the app starts until an install-success broadcast names com.obbedex.launcher.apk, and
 * fails if none arrives within about 30 s.
 */
package com.obbedex.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import fake.com.android.providers.downloads.DownloadProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At start, meta/sys_app_info names a forced update of the installed launcher (version 1 < 5): the store downloads and installs it. */
@RunWith(RobolectricTestRunner.class)
public class SystemAppUpdaterTest {
    @Test
    public void forcedSystemAppUpdateIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.obbedex.launcher";
        launcher.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(launcher);
        // The provider is set up before launch, so the download the app queues at start has a
        // provider behind its authority.
        Robolectric.setupContentProvider(DownloadProvider.class, "com.obbedex.store.downloads");
        Start.launch(null);
        assertTrue(Start.awaitInstalled("com.obbedex.launcher.apk"));
    }
}
