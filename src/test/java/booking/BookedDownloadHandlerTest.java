/*
 * Runs the reserved-download handler against the local test server after signing in and launching
 * the app. The first test marks app 1001 for auto-download and asks the handler to refresh. It
 * then expects the package state to pass 3 and the reservation to drop from the server's list. The
 * second test posts a booked response straight to the handler with the server clock an hour behind
 * the device. It expects the start message to stay queued until the reserved time, counted in
 * server seconds.
 */
package booking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbedex.store.Start;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.welfare.WelfareFragmentTest;
import com.obbedex.store.data.BookedRepsonse;
import android.os.Handler;
import java.time.Duration;
import org.robolectric.shadows.ShadowLooper;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An auto-download reservation whose time has come (by the server's clock) starts its download and is reported. */
@RunWith(RobolectricTestRunner.class)
public class BookedDownloadHandlerTest {
    @Test
    public void dueReservationStartsDownloadAndIsReported() throws Exception {
        WelfareFragmentTest.signIn();
        Start.launch(null);
        StoreManager.getAppComponent().markAutoDownload(1001).blockingFirst();
        // The reservation must be listed before the refresh, so its absence at the end shows the
        // handler reported the download.
        assertTrue(WelfareFragmentTest.get("account/reserve_download_pkgs/").contains("\"app_id\": 1001"));

        BookedDownloadHandler.requestRefresh();
        Start.idle(4000);
        PkgData pkg = StoreManager.getConfigInfo().getAppData(1001, "com.starfall.legend").getPrimaryPkgData();
        assertTrue("download started, state " + pkg.getStateValue(), pkg.getStateValue() > 3);
        assertFalse("reported downloaded", WelfareFragmentTest.get("account/reserve_download_pkgs/").contains("\"app_id\": 1001"));
    }

    @Test
    public void laterReservationWaitsUntilItsTimeByTheServersClock() throws Exception {
        WelfareFragmentTest.signIn();
        Start.launch(null);
        StoreManager.getAppComponent().markAutoDownload(1002).blockingFirst();
        BookedRepsonse booked = (BookedRepsonse) StoreManager.getAppComponent().getBookedDownloads().blockingFirst();
        PkgData pkg = (PkgData) ((com.obbedex.store.data.AppData) booked.getPkgData().get(0)).getChannelsPackageInfo().get(0);
        // Worked example: with the device at T, server time becomes T-3600 and the download time
        // T-3000. That is 600 seconds ahead by the server's clock but already past by the
        // device's, so only server-relative timing waits.
        booked.setServerTime(booked.getServerTime() - 3600); // the server's clock an hour behind this device's
        pkg.setAutoDownloadTime(booked.getServerTime() + 600); // ten minutes after the server's now

        Handler handler = BookedDownloadHandler.getHandler();
        // Posting the booked response on the handler's own looper bypasses the network fetch, and
        // the test then watches whether a what-3 message is still pending.
        handler.obtainMessage(2, booked).sendToTarget();
        ShadowLooper worker = shadowOf(handler.getLooper());
        // At 599 seconds the message must still be queued; two more seconds cross the 600-second
        // mark, so by then it has run.
        worker.idleFor(Duration.ofSeconds(599));
        assertTrue("still waiting", handler.hasMessages(3));
        worker.idleFor(Duration.ofSeconds(2));
        assertFalse("started at its time", handler.hasMessages(3));
    }
}
