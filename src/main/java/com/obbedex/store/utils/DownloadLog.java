/*
 * Tracks the timing of each app download in a small disk cache and reports the totals when the
 * download finishes. Begin creates a record with the DNS lookup time and resolved IP. Pause and
 * resume add running intervals to dwTime. Finish adds the last interval, removes the record and,
 * if the figures are in range, sends them through FetchDataService. Records are JSON strings keyed
 * by the package name's hash code. All disk work runs as tasks on one shared single-thread
 * executor, so log calls are processed in the order they were made, and each task also locks the
 * cache.
 */
package com.obbedex.store.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jakewharton.disklrucache.DiskLruCache;
import com.obbedex.store.services.FetchDataService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscriber;

public class DownloadLog {
    private static DownloadLog instance;

    /**
     * Stays null until init succeeds. Until then every log method returns early, so nothing is
     * logged without init.
     */
    private DiskLruCache diskCache;

    /**
     * Serialized to JSON under these field names when stored on disk.
     */
    private static final class LogInfo {
        @SerializedName("packageName")
        @Expose
        public String packageName;
        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("status")
        @Expose
        public int status;
        @SerializedName("ip")
        @Expose
        public String ip;
        @SerializedName("rs_time")
        @Expose
        public long rsTime;
        @SerializedName("fs")
        @Expose
        public long fileSize;
        @SerializedName("dw_time")
        @Expose
        public long dwTime;
        @SerializedName("dw_fs")
        @Expose
        public long dwFileSize;
        /**
         * Elapsed-realtime mark where the current running interval began; pause and finish measure
         * from it.
         */
        @SerializedName("resume_time")
        @Expose
        public long resumeTime;

        /**
         * Rejects a record that lacks any of the fields the report needs.
         */
        public LogInfo validOrNull() {
            if (packageName == null || url == null || ip == null) {
                return null;
            }
            return this;
        }
    }

    private DownloadLog() {

    }

    public static DownloadLog getInstance() {
        synchronized (DownloadLog.class) {
            if (instance == null)
                instance = new DownloadLog();
            return instance;
        }
    }

    /**
     * Opens version 1 with a 5 MB cap (5 * 1024 * 1024 = 5,242,880 bytes). A second call after
     * success does nothing. A NullPointerException during the open is swallowed, which leaves
     * logging off.
     */
    public void init(Context context) {
        if (diskCache == null) {
            try {
                diskCache = DiskCache.openCache(
                        context.getApplicationContext(), "cache/download_log", 1, 5 * 1024 * 1024);
            } catch (NullPointerException e) {
            }
        }
    }

    public void logDownloadBegin(final String packageName, final String url, final long fileSize) {
        Logging.logDebug("logDownloadBegin(): " + packageName + "url:" + url);
        if (diskCache == null) {
            return;
        }
        if (packageName == null || url == null) {
            return;
        }

        // Queued on this class's executor, so it runs after any earlier log call has finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                synchronized (diskCache) {
                    LogInfo s = new LogInfo();
                    s.packageName = packageName;
                    s.url = url;
                    // The first running interval starts now, and dwTime accumulates from zero.
                    s.resumeTime = elapsedRealtime();
                    s.fileSize = fileSize;
                    s.dwTime = 0;
                    s.status = 200;
                    try {
                        final long rsBegin = elapsedRealtime();
                        // Resolves the URL's host, and the lookup time becomes rsTime in
                        // milliseconds. If the host cannot be resolved, nothing is saved for this
                        // begin.
                        s.ip = InetAddress.getByName(Uri.parse(url).getHost()).getHostAddress();
                        final long rsEnd = elapsedRealtime();
                        s.rsTime = (int)(rsEnd - rsBegin);

                        saveLogInfo(s);
                    } catch (UnknownHostException e) {
                        //unknow host
                    }

                    return null;
                }
            }
        }.executeOnExecutor(executor, new Void[0]);
    }

    public void logDownloadPause(final String packageName) {
        Logging.logDebug("logDownloadPause(): " + packageName);
        if (diskCache == null) {
            return;
        }
        if (packageName == null) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                synchronized (diskCache) {
                    LogInfo s = getLogInfo(packageName);
                    if (s != null) {
                        // Adds the interval since the last begin or resume. For example,
                        // resumeTime 10,000 and now 25,000 adds 15,000 ms.
                        s.dwTime += elapsedRealtime() - s.resumeTime;
                        saveLogInfo(s);
                    }
                }

                return null;
            }
        }.executeOnExecutor(executor, new Void[0]);
    }

    public void logDownloadResume(final String packageName) {
        Logging.logDebug("logDownloadResume(): " + packageName);
        if (diskCache == null) {
            return;
        }
        if (packageName == null) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                synchronized (diskCache) {
                    LogInfo s = getLogInfo(packageName);
                    if (s != null) {
                        // Only moves the start of the interval, so time spent paused is never
                        // added to dwTime.
                        s.resumeTime = elapsedRealtime();
                        saveLogInfo(s);
                    }
                }

                return null;
            }
        }.executeOnExecutor(executor, new Void[0]);
    }

    public void logDownloadFinish(final String packageName, final long dwFileSize) {
        if (diskCache == null) {
            return;
        }
        if (packageName == null) {
            return;
        }

        new AsyncTask<Void, Void, LogInfo>() {
            @Override
            protected LogInfo doInBackground(Void... params) {
                synchronized (diskCache) {
                    LogInfo s = getLogInfo(packageName);
                    if (s != null) {
                        s.dwTime += elapsedRealtime() - s.resumeTime;
                        s.dwFileSize = dwFileSize;
                        // The record is removed before it is validated, so an incomplete or
                        // out-of-range record is dropped rather than kept.
                        removeLogInfo(s);
                        s = s.validOrNull();
                    }
                    return s;
                }
            }

            @Override
            protected void onPostExecute(LogInfo log) {
                super.onPostExecute(log);
                // Runs on the main thread. The report is sent only when the download time is 0 to
                // 5 hours (5 * 3600 * 1000 = 18,000,000 ms) and the lookup time is 0 to 30 s
                // (30,000 ms).
                if (log != null && log.dwTime >= 0 && log.dwTime <= 5 * 3600 * 1000
                        && log.rsTime >= 0 && log.rsTime <= 30 * 1000) {
                    Logging.logDebug("logDownloadFinish(): " + packageName + " cost:" + log.dwTime);

                    // The reply goes to handleResult, which does nothing, and errors are ignored.
                    FetchDataService.getInstance().reportDownload(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object o) {
                            handleResult((String)o);
                        }

                        public void handleResult(String result) {

                        }
                    }, log.packageName, log.url, log.status, log.ip, log.rsTime, log.fileSize, log.dwTime, log.dwFileSize);
                }
            }
        }.executeOnExecutor(executor, new Void[0]);
    }

    /**
     * Time since boot keeps counting through deep sleep and ignores wall-clock changes, so
     * intervals are not skewed by clock adjustments.
     */
    private long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Checks that the entry exists before reading it. Returns null when no record is stored or the
     * stored value cannot be read.
     */
    private LogInfo getLogInfo(String packageName) {
        if (diskCache == null) {
            return null;
        }
        if (DiskCache.exists(diskCache, hashKey(packageName))) {
            String tmp = (String) DiskCache.readObject(diskCache, hashKey(packageName));
            return tmp == null ? null : Utils.fromJson(tmp, LogInfo.class);
        } else {
            return null;
        }
    }

    private void saveLogInfo(LogInfo log) {
        if (diskCache == null) {
            return;
        }
        synchronized (diskCache) {
            DiskCache.writeObject(diskCache, hashKey(log.packageName), Utils.toJson(log));
        }
    }

    private void removeLogInfo(LogInfo log) {
        synchronized (diskCache) {
            if (DiskCache.exists(diskCache, hashKey(log.packageName))) {
                DiskCache.remove(diskCache, hashKey(log.packageName));
            }
        }
    }

    /**
     * Keys are the decimal form of String.hashCode, which the language fixes, so a package name
     * maps to the same entry across runs.
     */
    private String hashKey(String key) {
        return String.valueOf(key.hashCode());
    }

    /**
     * Names threads with a counter that starts at 1 and rises with each thread created.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "New task #"+counter.getAndIncrement());
        }
    };
    /**
     * With this unbounded queue the pool stays at its 1 core thread, so tasks run one at a time
     * in submission order. Extra tasks wait in the queue, so the maximum of 10 and the 1 s
     * keep-alive never apply.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    private static final Executor executor =
            new ThreadPoolExecutor(1, 10, 1, TimeUnit.SECONDS, taskQueue, threadFactory);
}
