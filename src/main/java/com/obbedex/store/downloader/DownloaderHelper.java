/*
 * Runs one download per package through the app's download engine and turns the engine's callbacks
 * into AppInfo status changes for that package's observer. startDownload first looks up the engine
 * id remembered for the package in downloadIds, and resumes it if the engine still has a record
 * for it. Otherwise, on a new thread, it fetches the file's url and size, starts a new download,
 * stores the id, and registers an AppListener with the cache manager. pause, cancel and
 * refreshStatus use the same package-to-id map. Every status change goes through report, which
 * applies it on the main thread.
 */
package com.obbedex.store.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obbedex.store.StoreManager;
import com.obbedex.store.services.bean.AppInfo;

import org.json.JSONObject;

import java.util.HashMap;

import app.download.AppDownloadManager;
import app.download.DownloadListener;
import fake.com.android.providers.downloads.DownloadInfo;
import fake.com.android.providers.downloads.DownloadManager;
import fake.com.android.providers.downloads.DownloadsContract;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The old services stack's downloader: one download per package, run by the app's download engine
 * (AppDownloadManager), its changes reported to the package's observer as AppInfo statuses: 11 started, 1 waiting,
 * 3 downloading, 4 paused, 5 error, 6 finished.
 */
public class DownloaderHelper {
    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static DownloaderHelper instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Package name to its observer: one per package, and a later addObserver for the same package
     * replaces the earlier one.
     */
    private final HashMap<String, DownloadObserver> observers = new HashMap<>();
    /**
     * Package name to engine download id; it is written from the start thread and read from
     * callers, so every access locks on the map itself.
     */
    private final HashMap<String, Long> downloadIds = new HashMap<>();

    private DownloaderHelper(Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloaderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloaderHelper(context);
        }
        return instance;
    }

    public static String getDownloadDir() {
        return AppDownloadManager.getDownloadDir(StoreManager.getApplication()).getPath();
    }

    public static String buildApkFileName(AppInfo appInfo) {
        return appInfo.getPackageName() + ".apk";
    }

    public void addObserver(AppInfo appInfo, DownloadObserver observer) {
        observers.put(appInfo.getPackageName(), observer);
    }

    /**
     * localPath is the store's download address of the package (FetchDataService.getDownloadUrl), which answers
     * with the file's url and size. A paused download of the package goes on from its bytes.
     */
    public void startDownload(final AppInfo appInfo) {
        final Long id;
        // Only the lookup is locked; the engine calls below run outside the lock.
        synchronized (downloadIds) {
            id = downloadIds.get(appInfo.getPackageName());
        }
        // A remembered id counts only while the engine still returns a record for it; otherwise a
        // new download is started.
        if (id != null && DownloadManager.getInstance(context).query(id) != null) {
            DownloadManager.getInstance(context).resumeDownload(id);
            report(appInfo, 11);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    // Network call, hence the background thread; the reply is JSON with "size" and
                    // "url".
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(appInfo.getLocalPath()).build()).execute();
                    JSONObject json = new JSONObject(response.body().string());
                    appInfo.setSize(json.optLong("size", 0));
                    url = json.optString("url", null);
                } catch (Exception e) {
                    // A failed request leaves url null, which the next step reports as an error.
                    e.printStackTrace();
                }
                // A missing url or a size of 0 becomes -1, just like an engine that refuses to
                // start; for example, {"url":"…","size":0} is reported as status 5 without
                // starting anything.
                long id = url == null || appInfo.getSize() == 0 ? -1
                        : AppDownloadManager.startDownload(url, appInfo.getSavePath(), appInfo.getName());
                if (id == -1) {
                    report(appInfo, 5);
                    return;
                }
                synchronized (downloadIds) {
                    downloadIds.put(appInfo.getPackageName(), id);
                }
                // Saved on the AppInfo so refreshStatus can find the engine record again later.
                appInfo.setDownloadId((int) id);
                // From here on, the engine's callbacks for this id reach AppListener; onFinish
                // removes it again.
                StoreManager.getCacheManager().registerObserver(id, new AppListener(appInfo));
                report(appInfo, 11);
            }
        }).start();
    }

    public void pause(AppInfo appInfo) {
        Long id;
        synchronized (downloadIds) {
            id = downloadIds.get(appInfo.getPackageName());
        }
        if (id != null) {
            // No status is reported here; the paused state arrives through AppListener.onPaused.
            DownloadManager.getInstance(context).pauseDownload(id);
        }
    }

    public void cancel(AppInfo appInfo) {
        Long id;
        synchronized (downloadIds) {
            // The mapping is removed first, so the next startDownload starts a new download
            // instead of resuming.
            id = downloadIds.remove(appInfo.getPackageName());
        }
        if (id != null) {
            DownloadManager.getInstance(context).remove(id);
        }
    }

    /**
     * Reads the downloaded bytes of a saved download from the engine's record.
     */
    public void refreshStatus(AppInfo appInfo) {
        // Uses the id saved on the AppInfo; with no engine record, nothing changes.
        DownloadInfo info = DownloadManager.getInstance(context).query(appInfo.getDownloadId());
        if (info == null) {
            return;
        }
        synchronized (downloadIds) {
            // Records the engine's id for the package, so pause, cancel and resume work for a
            // download from before.
            downloadIds.put(appInfo.getPackageName(), info.mId);
        }
        readBytes(appInfo, info);
    }

    private static void readBytes(AppInfo appInfo, DownloadInfo info) {
        appInfo.setDownloadedSize(info.mCurrentBytes);
        // With an unknown or zero total, only the downloaded bytes change. Otherwise the percent
        // is computed in long before the cast: 30 of 120 bytes gives 25.
        if (info.mTotalBytes > 0) {
            appInfo.setSize(info.mTotalBytes);
            appInfo.setProgress((int) (info.mCurrentBytes * 100 / info.mTotalBytes));
        }
    }

    private void report(final AppInfo appInfo, final int status) {
        // Posted, so status and observer always run on the main thread, whichever thread reports.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                appInfo.setStatus(status);
                // The observer is looked up when the post runs; with none, only the status is set.
                DownloadObserver observer = observers.get(appInfo.getPackageName());
                if (observer != null) {
                    observer.onAppChanged(appInfo);
                }
            }
        });
    }

    /**
     * The engine's callbacks for one package's download.
     */
    private class AppListener implements DownloadListener {
        private final AppInfo appInfo;

        AppListener(AppInfo appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        public void onPaused(long id) {
            report(appInfo, 4);
        }

        @Override
        public void onFinish(long id, int status, String path) {
            // Unregistered before reporting, so no later callback for this id reaches this
            // listener.
            StoreManager.getCacheManager().unregisterObserver(id, this);
            if (status == DownloadsContract.STATUS_SUCCESS) {
                // Success marks the whole size as downloaded, so a full byte count shows even
                // without a last progress update.
                appInfo.setDownloadedSize(appInfo.getSize());
                report(appInfo, 6);
            } else {
                report(appInfo, 5);
            }
        }

        @Override
        public void onFailure(long id, String reason) {
            report(appInfo, 5);
        }

        @Override
        public void onPending(long id) {
            report(appInfo, 1);
        }

        @Override
        public void onProgress(long id, float progress) {
            // Bytes and percent come from the engine's record. If that record is gone, the last
            // values stay, and the status still becomes downloading.
            DownloadInfo info = DownloadManager.getInstance(context).query(id);
            if (info != null) {
                readBytes(appInfo, info);
            }
            report(appInfo, 3);
        }
    }
}
