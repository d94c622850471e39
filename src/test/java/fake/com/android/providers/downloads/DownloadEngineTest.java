/*
 * Runs the download engine (DownloadManager, DownloadProvider, DownloadService) under Robolectric
 * against an in-process HTTP server that serves one seeded random file and honours Range requests.
 * Before each test a fresh server is started and the provider is registered. Each test enqueues
 * through DownloadManager, starts work by calling the service's onStartCommand directly, and polls
 * query() through waitFor until the wanted status appears. The cases are a slowed download that is
 * paused and resumed, a 404 for a path with no handler, and a row left RUNNING with 5000 bytes on
 * disk that a new service start must finish.
 */
package fake.com.android.providers.downloads;

import android.app.Application;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE, sdk = 35, application = android.app.Application.class)
/**
 * The download engine against a local HTTP server: a large file in chunks with pause and resume, and a missing file.
 */
public class DownloadEngineTest {
    /**
     * The served file: 10 MiB plus 12345 bytes, which is 10497760 bytes. It is filled from seed 1,
     * so every run serves the same content; the tests compare downloaded files with it.
     */
    static byte[] body;
    /**
     * Counts requests that carried a Range header; the value is printed but not asserted.
     */
    static AtomicInteger rangeRequests = new AtomicInteger();
    /**
     * Pause after each 64 KiB slice. It is volatile because the test thread changes it while
     * server threads read it. At 60 ms, the 161 slices of the file take about 9.7 s, which leaves
     * time to pause mid-transfer.
     */
    static volatile int delayMs = 0;

    static HttpServer start() throws Exception {
        body = new byte[10 * 1024 * 1024 + 12345];
        new Random(1).nextBytes(body);
        // Port 0 lets the system choose a free port, and the tests read it back through
        // getAddress().
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With a pool of eight threads, one slow response does not hold up other requests.
        s.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        // Only /f.apk has a handler. A request for any other path gets the HttpServer's own 404,
        // which missingFileFails relies on.
        s.createContext("/f.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            long start = 0, end = body.length - 1;
            int code = 200;
            if (range != null) {
                rangeRequests.incrementAndGet();
                // Drops the 6-character "bytes=" prefix and splits on "-". A limit of -1 keeps an
                // empty end part, so "bytes=5000-" gives ["5000", ""], which serves from 5000 to
                // the last byte.
                String[] p = range.substring(6).split("-", -1);
                start = Long.parseLong(p[0]);
                if (!p[1].isEmpty()) end = Long.parseLong(p[1]);
                code = 206;
                // For "bytes=5000-" this is "bytes 5000-10497759/10497760".
                ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            }
            ex.getResponseHeaders().add("ETag", "\"v1\"");
            // The declared length is end - start + 1: 10497760 for the whole file, or 10492760
            // from offset 5000.
            ex.sendResponseHeaders(code, end - start + 1);
            // Any error while writing, such as the client dropping the connection when a download
            // is paused, is swallowed by the empty catch below.
            try (OutputStream os = ex.getResponseBody()) {
                for (long i = start; i <= end; i += 65536) {
                    // The last slice is cut to what remains, e.g. 12345 + 10 MiB leaves a final
                    // slice of 12345 bytes when starting from 0.
                    int n = (int) Math.min(65536, end - i + 1);
                    os.write(body, (int) i, n);
                    if (delayMs > 0) Thread.sleep(delayMs);
                }
            } catch (Exception e) { }
        });
        s.start();
        return s;
    }

    /**
     * Polls every 50 ms until the row's status equals one of statuses, or the timeout passes. On
     * timeout it fails with the last status, error message and byte counts. Each pass idles the
     * main looper so work the engine posts there can run.
     */
    DownloadInfo waitFor(DownloadManager dm, long id, long timeoutMs, int... statuses) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            DownloadInfo info = dm.query(id);
            // A row that query cannot find (null) never matches, so polling goes on.
            for (int s : statuses) if (info != null && info.mStatus == s) return info;
            Thread.sleep(50);
        }
        DownloadInfo info = dm.query(id);
        fail("timeout, status " + (info == null ? "gone" : info.mStatus + " " + info.mErrorMsg + " " + info.mCurrentBytes + "/" + info.mTotalBytes));
        return null;
    }

    HttpServer server;
    Application app;

    @Before
    public void serverAndProvider() throws Exception {
        server = start();
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under its authority fresh for each test.
        Robolectric.setupContentProvider(DownloadProvider.class, DownloadsContract.AUTHORITY);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void chunkedDownloadPauseResume() throws Exception {
        assertTrue(DownloadProvider.isReady);
        // the provider asks for the service by intent; Robolectric records it, the test runs it
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        File dest = new File(app.getFilesDir(), "apps/f.apk");
        DownloadManager dm = DownloadManager.getInstance(app);
        // Slows the server so the download is still running when the pause request arrives.
        delayMs = 60;
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/f.apk"))
                .setDestinationUri(Uri.fromFile(dest)));
        assertTrue(id > 0);
        // Calls onStartCommand by hand so the service takes up the queued row.
        service.onStartCommand(null, 0, 1);
        waitFor(dm, id, 20000, DownloadsContract.STATUS_RUNNING);
        // Waits at most 600 × 50 ms, which is 30 s, for the first bytes.
        for (int i = 0; i < 600 && dm.query(id).mCurrentBytes == 0; i++) Thread.sleep(50); // some bytes in before the pause
        dm.pauseDownload(id);
        DownloadInfo paused = waitFor(dm, id, 20000, DownloadsContract.STATUS_PAUSED_BY_APP);
        System.out.println("paused at " + paused.mCurrentBytes + "/" + paused.mTotalBytes + " rangeRequests=" + rangeRequests.get());
        // A count strictly between zero and the full size shows the pause took effect
        // mid-transfer.
        assertTrue(paused.mCurrentBytes > 0 && paused.mCurrentBytes < body.length);
        // Full speed for the resumed part.
        delayMs = 0;
        dm.resumeDownload(id);
        // After the resume, another start command is sent so the service picks the row up again.
        service.onStartCommand(null, 0, 2);
        DownloadInfo done = waitFor(dm, id, 30000, DownloadsContract.STATUS_SUCCESS);
        System.out.println("done " + done.mCurrentBytes + "/" + done.mTotalBytes + " rangeRequests=" + rangeRequests.get() + " file=" + dest.length());
        // Byte-for-byte equality shows the resumed part continued at the right offset, with no gap
        // and no repeated bytes.
        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void missingFileFails() throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        DownloadManager dm = DownloadManager.getInstance(app);
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/none.apk"))
                .setDestinationUri(Uri.fromFile(new File(app.getFilesDir(), "apps/none.apk"))));
        service.onStartCommand(null, 0, 3);
        // Waits for status 404, the HTTP code of the response, then checks that isStatusError
        // classes that status as an error.
        DownloadInfo failed = waitFor(dm, id, 20000, 404);
        assertTrue(DownloadsContract.isStatusError(failed.mStatus));
    }

    @Test
    public void unfinishedDownloadIsRestoredAtStartFromTheFileEnd() throws Exception {
        File dest = new File(app.getFilesDir(), "apps/r.apk");
        DownloadManager dm = DownloadManager.getInstance(app);
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/f.apk"))
                .setDestinationUri(Uri.fromFile(dest)));
        // Creates the apps folder first so the partial file can be written before any download has
        // run.
        dest.getParentFile().mkdirs();
        // Writes the first 5000 bytes of the served file, so continuing from the file's end must
        // give exactly the whole body.
        Files.write(dest.toPath(), java.util.Arrays.copyOf(body, 5000));
        android.content.ContentValues running = new android.content.ContentValues();
        running.put(DownloadsContract.COLUMN_STATUS, DownloadsContract.STATUS_RUNNING); // the process died mid-download
        app.getContentResolver().update(android.content.ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, id), running, null, null);
        Robolectric.buildService(DownloadService.class).create().get().onStartCommand(null, 0, 1); // the next start
        waitFor(dm, id, 30000, DownloadsContract.STATUS_SUCCESS);
        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
    }
}
