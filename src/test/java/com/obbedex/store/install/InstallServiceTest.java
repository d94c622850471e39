/*
 * Feeds the install queue from StoreManager.getInstallManager with files copied from the test
 * server's /dl/ path, then polls the application's broadcasts until every queued file has an
 * outcome. The first case queues an APK, an XAPK and a text file named .apk. It expects success,
 * success and failure in that order, and the XAPK's OBB in shared storage. The second case renames
 * an XAPK to .apk inside a directory whose name also ends in .apk and expects it to install.
 */
package com.obbedex.store.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install queue installs the stand-in's APK and XAPK (OBB put in place) through pm, and reports a broken file as failed. */
@RunWith(RobolectricTestRunner.class)
public class InstallServiceTest {

    /**
     * Copies the named file from the server into the app download directory, overwriting any
     * earlier copy, and returns its path. For example, with store.api.url ending in /api/,
     * com.starfall.legend-120.apk is read from the same host's /dl/com.starfall.legend-120.apk.
     * Other install tests reuse this helper.
     */
    public static String fetch(String name) throws Exception {
        File file = new File(app.download.AppDownloadManager.getDownloadDir(RuntimeEnvironment.getApplication()), name);
        try (InputStream in = new URL(System.getProperty("store.api.url").replace("/api/", "/dl/") + name).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
    }

    @Test
    public void installsApkAndXapkThenFailsOnABrokenFile() throws Exception {
        File broken = new File(app.download.AppDownloadManager.getDownloadDir(RuntimeEnvironment.getApplication()), "broken.apk");
        // Gives a file whose name ends in .apk but whose content is plain text, not an archive.
        Files.write(broken.toPath(), "not an apk".getBytes());
        InstallServiceClient client = StoreManager.getInstallManager();
        client.installApk(fetch("com.starfall.legend-120.apk"), "com.starfall.legend", 0);
        client.installApk(fetch("com.jade.sword-305.xapk"), "com.jade.sword", 0);
        client.installApk(broken.getPath(), "broken", 0);
        List<String> results = new ArrayList<>();
        // Up to 200 rounds of 100 ms. results is rebuilt each round because getBroadcastIntents
        // returns every broadcast sent so far. Start-installing broadcasts are left out, so only
        // one outcome per package counts.
        for (int i = 0; i < 200 && results.size() < 3; i++) {
            Start.runServices();
            Start.idle(100);
            results.clear();
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (!"ACTION_START_INSTALLING".equals(intent.getAction()) && intent.hasExtra("pkg_name")) {
                    results.add(intent.getAction() + " " + intent.getStringExtra("pkg_name"));
                }
            }
        }
        // List equality also compares order, so the outcomes must arrive in the order the files
        // were queued.
        assertEquals(List.of("ACTION_INSTALL_SUCCESS com.starfall.legend", "ACTION_INSTALL_SUCCESS com.jade.sword",
                "ACTION_INSTALL_FAILURE broken"), results);
        // The OBB sits under Android/obb/<package>/ and is named main.<n>.<package>.obb, with the
        // same 305 as in the fetched file's name.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/obb/com.jade.sword/main.305.com.jade.sword.obb").isFile());
    }

    @Test
    public void installsAnXapkSavedAsApkInAFolderNamedLikeAnApk() throws Exception {
        // mkdirs makes a directory whose name ends in .apk, so code that judges a path by its
        // extension alone would take it for a file.
        File dir = new File(app.download.AppDownloadManager.getDownloadDir(RuntimeEnvironment.getApplication()), "games.apk");
        dir.mkdirs();
        File apk = new File(dir, "com.jade.sword-305.apk");
        // The move renames the .xapk to .apk, so only the file's content shows that it is an XAPK.
        Files.move(new File(fetch("com.jade.sword-305.xapk")).toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        StoreManager.getInstallManager().installApk(apk.getPath(), "com.jade.sword", 0);
        String result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            Start.runServices();
            Start.idle(100);
            // result keeps the last outcome seen, so any outcome, success or failure, ends the
            // loop, and the assertion then tells which one it was.
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (!"ACTION_START_INSTALLING".equals(intent.getAction()) && intent.hasExtra("pkg_name")) {
                    result = intent.getAction();
                }
            }
        }
        assertEquals("ACTION_INSTALL_SUCCESS", result);
    }
}
