/*
 * Simulates a restart under Robolectric. A custom Application's onCreate first writes the download
 * rows, partial or whole APK files and the store database that an earlier process would leave,
 * then lets the normal start run. The first test polls until the engine finishes the download that
 * was left RUNNING. It then checks that the app page for the finished download shows an install
 * button that installs the file. The second test checks that a finished download with ".apk" twice
 * in its name still has its row after the records restore at start.
 */
package records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import app.download.AppDownloadManager;
import com.obbedex.store.StandInApplication;
import com.obbedex.store.Start;
import com.obbedex.store.view.AppButton;
import com.obbedex.store.view.AppButtonTest;
import fake.com.android.providers.downloads.DownloadInfo;
import fake.com.android.providers.downloads.DownloadManager;
import fake.com.android.providers.downloads.DownloadProvider;
import fake.com.android.providers.downloads.DownloadsContract;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Restore at start: a new process goes on where an earlier one stopped. The engine resumes the download that
 * was left running, and the one that finished meanwhile comes back installable on its app's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDataRecordsObservableTest.AfterAnEarlierProcess.class)
public class AppDataRecordsObservableTest {
    /**
     * Set by the Application's onCreate and read by the tests. They are static because Robolectric
     * builds a new Application for each test. cliffSize holds the full served length of the
     * partially written file.
     */
    static long legendId, cliffId, cliffSize, pureId;

    /** What an earlier process left (download rows and files, the store's records); then the start, whose download provider comes up before the Application as on a device. */
    public static class AfterAnEarlierProcess extends StandInApplication {
        @Override
        public void onCreate() {
            // Runs before leave, which builds its download URLs from the store.api.url system
            // property.
            Start.pointAtStandIn();
            Robolectric.setupContentProvider(DownloadProvider.class, DownloadsContract.AUTHORITY); // the earlier process's
            try {
                // MAX_VALUE keeps the whole served file, because leave takes the smaller of bytes
                // and the file length. 5000 keeps only its first 5000 bytes. 0 skips the fetch and
                // writes an empty file.
                legendId = leave("com.starfall.legend-120.apk", DownloadsContract.STATUS_SUCCESS, Integer.MAX_VALUE);
                cliffId = leave("com.red.cliff.war-88.apk", DownloadsContract.STATUS_RUNNING, 5000);
                pureId = leave("com.apkpure.aegon-7.apk", DownloadsContract.STATUS_SUCCESS, 0); // ".apk" inside its name too
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            SQLiteDatabase db = openOrCreateDatabase("store_apps.db", 0, null); // the store's records, as LocalDataSource keeps them
            db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY, name TEXT, icon TEXT)");
            // package is UNIQUE, so each package has at most one channel row.
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER, channel_id INTEGER, channel_name TEXT,"
                    + " package TEXT UNIQUE, version_code INTEGER, version_name TEXT, status INTEGER, download_id INTEGER, download_url TEXT, md5 TEXT)");
            db.execSQL("CREATE TABLE search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT UNIQUE)");
            db.execSQL("INSERT INTO apps VALUES (1001, '星落传说', NULL), (1003, '赤壁风云', NULL)");
            // download_id ties each app's channel row to the download row that leave made for it:
            // a finished one for legend and a running one for cliff.
            db.execSQL("INSERT INTO channels (app_id, channel_id, package, version_code, status, download_id) VALUES"
                    + " (1001, 1, 'com.starfall.legend', 120, 5, ?), (1003, 1, 'com.red.cliff.war', 88, 5, ?)", new Object[] {legendId, cliffId});
            // With version 1 set, a SQLiteOpenHelper that asks for version 1 opens these tables
            // without calling onCreate or onUpgrade.
            db.setVersion(1);
            db.close();
            while (Shadows.shadowOf(this).getNextStartedService() != null); // the earlier process's service went with it
            Robolectric.setupContentProvider(DownloadProvider.class, DownloadsContract.AUTHORITY); // this process's
            super.onCreate();
        }

        /**
         * Fetches the named file unless bytes is 0, writes its first bytes bytes to the download
         * folder, and inserts a download row with the URL and path. It then updates the status,
         * plus sizes when the status is SUCCESS, and returns the row id.
         */
        long leave(String name, int status, int bytes) throws Exception {
            // replace swaps "/api/" for "/dl/", so a property ending in /api/ becomes .../dl/
            // followed by the file name.
            String url = System.getProperty("store.api.url").replace("/api/", "/dl/") + name;
            byte[] body = new byte[1];
            if (bytes > 0) {
                try (InputStream in = new URL(url).openStream()) {
                    body = in.readAllBytes();
                }
            }
            File file = new File(AppDownloadManager.getDownloadDir(this), name);
            // copyOf truncates, so for cliff only the first 5000 bytes of the served file land on
            // disk, while body keeps the full length.
            Files.write(file.toPath(), Arrays.copyOf(body, Math.min(bytes, body.length)));
            ContentValues row = new ContentValues();
            row.put(DownloadsContract.COLUMN_URI, url);
            row.put(DownloadsContract.COLUMN_DATA, file.getPath());
            long id = ContentUris.parseId(getContentResolver().insert(DownloadsContract.CONTENT_URI, row));
            ContentValues left = new ContentValues();
            left.put(DownloadsContract.COLUMN_STATUS, status);
            // Finished rows record the full served length as both total and current bytes.
            if (status == DownloadsContract.STATUS_SUCCESS) {
                left.put(DownloadsContract.COLUMN_TOTAL_BYTES, body.length);
                left.put(DownloadsContract.COLUMN_CURRENT_BYTES, body.length);
            } else {
                // For the unfinished row no sizes are stored. The full served length is kept for
                // the test to compare with the finished file.
                cliffSize = body.length;
            }
            getContentResolver().update(ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, id), left, null, null);
            return id;
        }
    }

    @Test
    public void theEngineGoesOnAndTheFinishedDownloadInstalls() throws Exception {
        DownloadManager downloads = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        DownloadInfo cliff = null;
        // Up to 60 rounds, each running the started services, idling 500 ms and reading the cliff
        // row, until it reaches SUCCESS.
        for (int i = 0; i < 60 && (cliff == null || cliff.mStatus != DownloadsContract.STATUS_SUCCESS); i++) {
            Start.runServices(); // the service that the provider started at the start
            Start.idle(500);
            cliff = downloads.query(cliffId);
        }
        assertEquals(DownloadsContract.STATUS_SUCCESS, cliff.mStatus);
        // The finished file must have grown from the 5000 bytes left on disk to the full served
        // size.
        assertEquals(cliffSize, new File(cliff.mFileName).length());

        // Opens the detail page of app 1001, whose channel points at the finished legend download.
        Activity activity = Start.launch("mumu://store/appdetail/1001");
        List<AppButton> found = new ArrayList<>();
        // Rescans the window up to 60 times for AppButtons, keeping only com.starfall.legend's,
        // until one reads 安装.
        for (int i = 0; i < 60 && found.stream().noneMatch(b -> "安装".equals(b.getText().toString())); i++) {
            Start.idle(500);
            found.clear();
            AppButtonTest.buttons(activity.getWindow().getDecorView(), found);
            found.removeIf(b -> !"com.starfall.legend".equals(b.getChannel().getPkgName()));
        }
        AppButton legend = found.get(0);
        assertEquals("安装", legend.getText().toString()); // installable, not failed
        legend.performClick();
        // Clicking must lead to the finished file com.starfall.legend-120.apk being installed.
        assertTrue(Start.awaitInstalled("com.starfall.legend-120.apk"));
    }

    @Test
    public void aFinishedDownloadWithApkInsideItsNameIsKept() throws Exception {
        Start.idle(3000); // the records restore of the start has run
        assertNotNull(DownloadManager.getInstance(RuntimeEnvironment.getApplication()).query(pureId));
    }
}
