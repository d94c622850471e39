package com.obbedex.store.util;

import android.content.Context;
import android.util.Log;

import com.obbedex.store.StoreManager;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.DownloadListener;
import booking.BookedDownloadHandler;
import fake.com.android.providers.downloads.DownloadsContract;

/**
 * 自动下载与自动安装
 * Downloads that start without a click (launcher requests, restored upgrades, reserved apps) and
 * packages that are installed as soon as their download finishes. State ids are AppStoreModel's:
 * 1-3 downloadable, 5 downloading, 6 paused, 8 installable.
 */
public abstract class AutoDownloader {
    /** Package name to the listener that installs it when its download finishes. */
    private static final Map<String, InstallOnFinish> autoInstalls = new HashMap<>();

    /**
     * 预约成功后，由预约下载调度重新拉取预约列表，到开放时间自动下载
     */
    public static void register(Context context, AppData appData) {
        Log.d("AutoDownloader", "register: " + (appData == null ? null : appData.getName()));
        BookedDownloadHandler.requestRefresh();
    }

    /**
     * A package the launcher asked for: a downloadable one is downloaded and then installed, a
     * downloaded one is installed, a paused one resumes. A null package is ignored.
     */
    public static void handle(PkgData pkgData) {
        if (pkgData == null) {
            return;
        }
        switch (pkgData.getStateValue()) {
            case 1:
            case 2:
            case 3:
            case 6:
                StoreManager.getConfigInfo().startDownloadAndInstall(pkgData);
                break;
            case 8:
                StoreManager.getConfigInfo().startInstallPkg(pkgData);
                break;
            default:
                break;
        }
    }

    /**
     * Restored packages: upgrades that were queued (state 3 after loading) download again.
     */
    public static void scheduleAutoDownloads(List pendingPkgs) {
        for (Object o : pendingPkgs) {
            PkgData pkgData = (PkgData) o;
            if (pkgData.getStateValue() == 3) {
                StoreManager.getConfigInfo().startDownloadWithFlag(pkgData, false);
            }
        }
    }

    /**
     * Installs the package once its download finishes; at once when it is already downloaded.
     */
    public static void startAutoInstall(PkgData pkgData) {
        if (pkgData.getStateValue() == 8) {
            StoreManager.getConfigInfo().startInstallPkg(pkgData);
            return;
        }
        long downloadId = pkgData.getDownloadId();
        if (downloadId <= 0) {
            return;
        }
        synchronized (autoInstalls) {
            if (autoInstalls.containsKey(pkgData.getPkgName())) {
                return;
            }
            InstallOnFinish listener = new InstallOnFinish(pkgData, downloadId);
            autoInstalls.put(pkgData.getPkgName(), listener);
            StoreManager.getCacheManager().registerObserver(downloadId, listener);
        }
    }

    /**
     * 清除自动下载的任务: the package is no longer installed when its download finishes.
     */
    public static void cancelAutoDownload(PkgData pkgData) {
        InstallOnFinish listener;
        synchronized (autoInstalls) {
            listener = autoInstalls.remove(pkgData.getPkgName());
        }
        if (listener != null) {
            StoreManager.getCacheManager().unregisterObserver(listener.downloadId, listener);
        }
    }

    private static class InstallOnFinish implements DownloadListener {
        final PkgData pkgData;
        final long downloadId;

        InstallOnFinish(PkgData pkgData, long downloadId) {
            this.pkgData = pkgData;
            this.downloadId = downloadId;
        }

        @Override
        public void onPaused(long id) {
        }

        @Override
        public void onFinish(long id, int status, String path) {
            cancelAutoDownload(pkgData);
            if (DownloadsContract.isStatusSuccess(status)) {
                StoreManager.getConfigInfo().startInstallPkg(pkgData);
            }
        }

        @Override
        public void onFailure(long id, String reason) {
            cancelAutoDownload(pkgData);
        }

        @Override
        public void onPending(long id) {
        }

        @Override
        public void onProgress(long id, float progress) {
        }
    }
}
