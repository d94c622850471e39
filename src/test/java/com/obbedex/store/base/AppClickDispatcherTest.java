/*
 * Drives one app button through download, pause and resume against a local HTTP server that serves
 * the APK slowly. It checks both the PkgData state the button reads and the status the download
 * engine records. The download content provider is registered first, and the package is pointed at
 * the slow server's port. The button is then clicked three times, with a wait after each click,
 * because the state changes only while services and the main looper run.
 */
package com.obbedex.store.base;

import static org.junit.Assert.assertEquals;

import com.obbedex.store.Start;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.view.AppButton;
import com.sun.net.httpserver.HttpServer;
import fake.com.android.providers.downloads.DownloadManager;
import fake.com.android.providers.downloads.DownloadProvider;
import fake.com.android.providers.downloads.DownloadsContract;
import java.util.function.IntPredicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A click on a downloading app's button pauses the download, a click on the paused one resumes it. */
@RunWith(RobolectricTestRunner.class)
public class AppClickDispatcherTest {
    /**
     * Polls at most 100 rounds, each running pending services and idling 200 ms, so it waits about
     * 20 seconds at most. On timeout it returns without failing, and the caller's assertEquals
     * reports the last state seen.
     */
    static void await(PkgData pkg, IntPredicate state) throws Exception {
        for (int i = 0; i < 100 && !state.test(pkg.getStateValue()); i++) {
            Start.runServices();
            Start.idle(200);
        }
    }

    @Test
    public void clicksPauseAndResumeTheDownload() throws Exception {
        Robolectric.setupContentProvider(DownloadProvider.class, DownloadsContract.AUTHORITY);
        HttpServer slow = AppActionHandlerTest.slowMirror("/farm.apk", 200);
        try {
            AppButton farm = AppActionHandlerTest.button("mumu://store/search/farm", "com.pixel.farm");
            PkgData pkg = farm.getChannel();
            // The port is read from the bound server rather than fixed, so the download goes to
            // whatever port the slow server got.
            pkg.setDownloadUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/farm.apk");
            farm.performClick();
            await(pkg, s -> s == 5);
            assertEquals(5, pkg.getStateValue()); // downloading
            farm.performClick();
            await(pkg, s -> s == 6);
            assertEquals(6, pkg.getStateValue()); // paused
            DownloadManager engine = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
            // The engine's record is checked apart from the button state, polling up to 50 rounds
            // of 200 ms. Unlike await, this loop does not run services.
            for (int i = 0; i < 50 && engine.query(pkg.getDownloadId()).mStatus != DownloadsContract.STATUS_PAUSED_BY_APP; i++) Start.idle(200);
            assertEquals(DownloadsContract.STATUS_PAUSED_BY_APP, engine.query(pkg.getDownloadId()).mStatus); // the engine stopped
            farm.performClick();
            await(pkg, s -> s == 5);
            assertEquals(5, pkg.getStateValue()); // downloading again
        } finally {
            // A zero delay closes the listener without waiting for open exchanges, and the finally
            // block does this even when an assertion fails.
            slow.stop(0);
        }
    }
}
