/*
 * Checks two parts of AppDownloadManager: the file name built for a package, and the single
 * content observer kept per download id.
 */
package app.download;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import com.obbedex.store.StandInApplication;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.PkgData;
import fake.com.android.providers.downloads.DownloadsContract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The download file-type rule: a download keeps the type of its URL (.apk, .xapk, .apks) under package_channel_version. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE, application = android.app.Application.class)
public class AppDownloadManagerTest {
    @Test
    public void fileTypeFollowsTheUrl() {
        PkgData pkg = new PkgData();
        pkg.setPkgName("com.w2.app");
        pkg.setId(2);
        pkg.setVersionCode(7);
        for (String type : new String[] {"apk", "xapk", "apks"}) {
            pkg.setDownloadUrl("http://127.0.0.1/dl/com.w2.app-7." + type);
            // The name is package_id_versionCode plus the URL's extension. Id 2, version 7 and an
            // .xapk URL give com.w2.app_2_7.xapk; the URL's base name com.w2.app-7 does not
            // appear.
            assertEquals("com.w2.app_2_7." + type, AppDownloadManager.buildFileName(pkg, pkg.getDownloadUrl()));
        }
    }

    @Test
    @Config(application = StandInApplication.class)
    public void aSecondListenerJoinsTheOneContentObserver() {
        AppDownloadManager manager = new AppDownloadManager();
        // Two registrations for download id 5 must leave exactly one observer on CONTENT_URI with
        // 5 appended.
        manager.registerObserver(5, null);
        manager.registerObserver(5, null);
        assertEquals(1, shadowOf(StoreManager.getApplication().getContentResolver())
                .getContentObservers(ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, 5)).size());
    }
}
