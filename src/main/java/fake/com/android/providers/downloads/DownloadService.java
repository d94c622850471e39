package fake.com.android.providers.downloads;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Runs the downloads of the download provider: each start scans the downloads table and starts a
 * DownloadThread for every row that is pending or was running, and is not paused. The service
 * stops itself when no download is left running.
 */
public class DownloadService extends Service {
    private static final int MAX_RUNNING = 3;
    /** A download waiting for the network or a retry is tried again after this long. */
    private static final long RETRY_DELAY = 10000L;

    private final Set<Long> running = new HashSet<>();
    private final Runnable retryScan = this::scan;
    private HandlerThread updateThread;
    private Handler updateHandler;
    private ExecutorService executor;
    private OkHttpClient httpClient;
    private SystemInfo systemInfo;
    private Logger logger;
    private DownloadNotifier notifier;

    @Override
    public void onCreate() {
        super.onCreate();
        updateThread = new HandlerThread("download-service");
        updateThread.start();
        updateHandler = new Handler(updateThread.getLooper());
        executor = Executors.newCachedThreadPool();
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        systemInfo = new SystemInfo(this);
        logger = new Logger();
        notifier = new DownloadNotifier(this);
        // Started with startForegroundService from API 26 on: it must go foreground at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(DownloadNotifier.NOTIFICATION_ID, notifier.build(0, 0));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateHandler.post(this::scan);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        updateThread.quit();
        executor.shutdown();
        super.onDestroy();
    }

    private static boolean isRunnable(DownloadInfo info) {
        return info.mControl == DownloadsContract.CONTROL_RUN
                && (info.mStatus == DownloadsContract.STATUS_PENDING
                || info.mStatus == DownloadsContract.STATUS_RUNNING
                || isWaiting(info));
    }

    private static boolean isWaiting(DownloadInfo info) {
        return info.mStatus == DownloadsContract.STATUS_WAITING_TO_RETRY
                || info.mStatus == DownloadsContract.STATUS_WAITING_FOR_NETWORK;
    }

    /** Runs on the update thread only, so the running set needs no lock. */
    private void scan() {
        Cursor cursor = getContentResolver().query(DownloadsContract.CONTENT_URI, null, null, null, DownloadsContract._ID);
        boolean waiting = false;
        if (cursor != null) {
            try {
                DownloadInfo.Reader reader = new DownloadInfo.Reader(getContentResolver(), cursor);
                while (cursor.moveToNext() && running.size() < MAX_RUNNING) {
                    final DownloadInfo info = reader.newDownloadInfo();
                    if (!isRunnable(info) || running.contains(info.mId)) {
                        continue;
                    }
                    // A download that failed for the network waits before it is tried again.
                    if (isWaiting(info) && systemInfo.currentTimeMillis() - info.mLastMod < RETRY_DELAY) {
                        waiting = true;
                        continue;
                    }
                    running.add(info.mId);
                    DownloadThread thread = new DownloadThread(this, systemInfo, executor, httpClient, notifier, logger, info);
                    thread.setFinishCallback(() -> updateHandler.post(() -> {
                        running.remove(info.mId);
                        scan();
                    }));
                    executor.execute(thread);
                }
            } finally {
                cursor.close();
            }
        }
        long speed = 0;
        for (Long id : running) {
            speed += SpeedReporter.getSpeed(id);
        }
        notifier.update(running.size(), speed);
        updateHandler.removeCallbacks(retryScan);
        if (waiting) {
            updateHandler.postDelayed(retryScan, RETRY_DELAY);
        } else if (running.isEmpty()) {
            stopForeground(true);
            stopSelf();
        }
    }
}
