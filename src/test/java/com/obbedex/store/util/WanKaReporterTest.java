/*
 * Fetches two app details, 1013 and 2001, and checks WanKaReporter against both. getDownloadInfo
 * must return null for 2001 and, for 1013, an observable whose WankaDownloadInfo has the expected
 * APK URL. Install reports are then sent for both apps, and the server's event counters must show
 * exactly one more WanKa install for com.three.kingdoms.tactics and none for com.clear.video.
 */
package com.obbedex.store.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbedex.store.DeepLinkTest;
import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.WankaDownloadInfo;
import com.obbedex.store.data.remote.ApiClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A WanKa ad app's exposure, download link and install are reported to the stand-in's WanKa endpoints. */
@RunWith(RobolectricTestRunner.class)
public class WanKaReporterTest {

    /**
     * Parses the statistics JSON returned by DeepLinkTest.stats() and returns the counter at
     * events.<event>. optInt gives 0 for an event never recorded, so a first report reads as 0 and
     * then 1.
     */
    static int count(String event) throws Exception {
        return new JSONObject(DeepLinkTest.stats()).getJSONObject("events").optInt(event);
    }

    @Test
    public void wanKaAppIsReported() throws Exception {
        StoreApi api = StoreManager.getAppComponent();
        AppData wanKa = (AppData) ApiClient.getApi().getAppDetail(1013).timeout(30, java.util.concurrent.TimeUnit.SECONDS).blockingFirst();
        AppData plain = (AppData) ApiClient.getApi().getAppDetail(2001).timeout(30, java.util.concurrent.TimeUnit.SECONDS).blockingFirst();
        assertNull(WanKaReporter.getDownloadInfo(RuntimeEnvironment.getApplication(), plain, api));
        WankaDownloadInfo[] info = {null};
        // The one-element array lets the lambda hand the result out. The loop below gives it up to
        // 60 idles of 500 ms, about 30 s, and then the URL must end with the expected /dl/ file
        // name.
        WanKaReporter.getDownloadInfo(RuntimeEnvironment.getApplication(), wanKa, api).subscribe(i -> info[0] = (WankaDownloadInfo) i);
        for (int i = 0; i < 60 && info[0] == null; i++) Start.idle(500); // answered on the main thread
        assertTrue(info[0].getApkUrl(), info[0].getApkUrl().endsWith("/dl/com.three.kingdoms.tactics-60.apk"));

        // The count is taken before reporting, so the check counts only this test's report and not
        // whatever the server already holds.
        int installs = count("wanka_install:com.three.kingdoms.tactics");
        WanKaReporter.reportInstall(RuntimeEnvironment.getApplication(), plain, api);
        WanKaReporter.reportInstall(RuntimeEnvironment.getApplication(), wanKa, api);
        // The wait ends as soon as the WanKa counter moves, or after about 30 s.
        for (int i = 0; i < 60 && count("wanka_install:com.three.kingdoms.tactics") == installs; i++) Start.idle(500);
        assertEquals(installs + 1, count("wanka_install:com.three.kingdoms.tactics"));
        assertEquals(0, count("wanka_install:com.clear.video"));
    }
}
