/*
 * Starts InstallLocalApkService as an outside caller would, with an APK path and a user id, and
 * scans the application's broadcasts for an install success naming the package. A second case
 * calls onStartCommand directly with an empty path and checks the return value.
 */
package com.obbedex.store.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import com.obbedex.store.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local APK install service, started as a file manager starts it, checks for a replacement and installs the APK. */
@RunWith(RobolectricTestRunner.class)
public class InstallLocalApkServiceTest {
    @Test
    public void installsALocalApk() throws Exception {
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), InstallLocalApkService.class)
                .putExtra("apk_path", InstallServiceTest.fetch("com.starfall.legend-120.apk")).putExtra("user_id", 0));
        // Each round rescans every broadcast sent so far. Because of |=, a success once seen stays
        // true. Up to 100 rounds of 100 ms run.
        boolean installed = false;
        for (int i = 0; i < 100 && !installed; i++) {
            Start.runServices();
            Start.idle(100);
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                installed |= "ACTION_INSTALL_SUCCESS".equals(intent.getAction()) && "com.starfall.legend".equals(intent.getStringExtra("pkg_name"));
            }
        }
        assertTrue(installed);
    }

    @Test
    public void refusesAnEmptyPath() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallLocalApkService.class)
                .putExtra("apk_path", "").putExtra("from_local_install", true);
        // buildService(...).create() runs only onCreate, so onStartCommand is invoked by hand with
        // start id 1 to get its return value.
        InstallLocalApkService service = Robolectric.buildService(InstallLocalApkService.class, intent).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
    }
}
