/*
 * Checks a remote list of system apps against the installed versions, then downloads and installs
 * each installed package that is below its forced-update version and has a newer remote build.
 * checkUpdate subscribes a SystemAppObserver to the API. The observer fills pendingForceUpdates,
 * broadcasts the queued package names on completion and calls processNextForceUpdate. That method
 * pops one entry into downloadPackage, and the download callbacks onFinish, onPaused and onFailure
 * call it again, so the queue drains one download at a time. downloadingApps maps each download id
 * to its package and file, so install results, which report only a path, can be traced back and
 * broadcast.
 */
package com.obbedex.store;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import org.greenrobot.eventbus.EventBus;

import com.obbedex.store.data.SystemAppInfo;
import com.obbedex.store.data.SystemAppResponse;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.install.InstallServiceClient;
import com.obbedex.store.util.AccountPrefs;

import app.apk.SystemPropertyReader;

import app.download.AppDownloadManager;
import app.download.DownloadListener;

import fake.com.android.providers.downloads.DownloadManager;

import event.DownloadStopEvent;
import event.ForceUpdateEvent;

import io.sentry.android.core.SentryLogcatAdapter;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SystemAppUpdater implements DownloadListener, InstallServiceClient.InstallListener {
    /**
     * Single shared instance, created lazily by getInstance; volatile so that the double-checked
     * locking there publishes a fully built object.
     */
    private static volatile SystemAppUpdater instance;

    /**
     * Queue of apps still to force-update, where index 0 is downloaded next; handleResponse adds
     * and processNextForceUpdate removes while holding this list's own lock.
     */
    private final ArrayList<SystemAppInfo> pendingForceUpdates;
    /**
     * Set only when downloadPackage runs with the app-center flag. When auto update is also off, a
     * paused or failed download posts DownloadStopEvent and clears this flag, so the event is
     * posted once per flagged run.
     */
    private boolean isFromAppCenter;

    /**
     * Copied from checkUpdate and passed on as the app-center flag for every queued download; when
     * false, sendStatusBroadcast lets only its first broadcast through.
     */
    private boolean canAutoUpdate;

    /**
     * Becomes true on the first status broadcast and is never reset in this class.
     */
    private boolean statusSent;

    /**
     * Observer of the current API request; each checkUpdate replaces it, and it is cleared when
     * that request errors or completes.
     */
    private SystemAppObserver observer;

    // k: downloadId, v: pkgName, filePath
    private final HashMap<Long, Pair<String, String>> downloadingApps;

    private SystemAppUpdater() {
        pendingForceUpdates = new ArrayList<>(0);
        isFromAppCenter = false;
        canAutoUpdate = true;
        statusSent = false;
        observer = null;
        downloadingApps = new HashMap<>(0);
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two threads that both saw null from building two instances.
     */
    public static SystemAppUpdater getInstance() {
        if (instance == null) {
            synchronized (SystemAppUpdater.class) {
                if (instance == null) {
                    instance = new SystemAppUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * 安装本地包
     *
     * @param filePath 本地包路径
     * @param pkgName  包名
     */
    private void installPackage(String filePath, String pkgName) {
        // The installer later reports results by file path through onInstallSuccess and
        // onInstallFailure, so the package name can be null here and the matching relies on
        // downloadingApps.
        AppContainer.getInstaller().installApk(filePath, pkgName, 0);
        AppContainer.getInstaller().addListener(this);
    }

    private void removeDownloadingApp(long downloadId) {
        // Removing the entry both forgets the download and yields its package name; an unknown id,
        // or a second call for the same id, returns early without broadcasting.
        Pair<String, String> pair = downloadingApps.remove(downloadId);
        if (pair == null) {
            return;
        }
        String pkgName = pair.first;
        Log.d("SystemAppUpdater", "notifyInstallCancel: pkgName = " + pkgName);
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // Status 3 is sent for the single package whose entry was dropped, whether on pause, on
        // failure or on an install result.
        sendStatusBroadcast(3, new String[]{
                pkgName
        });
    }

    private void processNextForceUpdate() {
        SystemAppInfo systemAppInfo = null;
        // The pop happens under the list's lock so it cannot interleave with handleResponse adding
        // entries; the download itself starts after the lock is released.
        synchronized (pendingForceUpdates) {
            if (pendingForceUpdates.size() == 0) {
                return;
            }
            systemAppInfo = pendingForceUpdates.remove(0);
        }
        if (systemAppInfo != null) {
            Log.d("SystemAppUpdater", "processNextForceUpdate, pkgName: " + systemAppInfo.getPkgName() + " downloadUrl: " + systemAppInfo.getDownloadUrl());
            // canAutoUpdate is passed as the app-center flag, so when auto update is off,
            // downloadPackage skips the store's own package.
            downloadPackage(systemAppInfo.getPkgName(), systemAppInfo.getDownloadUrl(), canAutoUpdate);
        }
    }

    private void reportDownloadFailure(long downloadId, int errorCode, String errorMsg) {
        // The report carries the app-center flag and the error message. It is sent once to
        // InstallTracker as a parameter map and once to SensorTrackHelper as a JSON built from two
        // key/value pairs.
        HashMap<String, String> params = new HashMap<>();
        params.put("是否是应用中心", isFromAppCenter ? "是" : "否");
        params.put("原因", errorMsg);
        InstallTracker.sendEvent("系统应用下载失败", params);

        Object[] props = new Object[]{"is_app_store", isFromAppCenter, "download_failure_reason", errorMsg};
        SensorTrackHelper.trackEvent(
                "SystemAppDownloadFail",
                SensorTrackHelper.buildPairPropJson((String) props[0], props[1], (String) props[2], props[3]));
    }

    private void sendStatusBroadcast(int status, String[] appList) {
        // When auto update is off, only the first broadcast goes out; when it is on, every call
        // broadcasts. Example: with canAutoUpdate false and statusSent false, a call sends and
        // sets statusSent, so the next call returns here.
        if (!canAutoUpdate && statusSent) {
            return;
        }

        if (!statusSent) {
            statusSent = true;
        }

        // The intent targets a single package and carries the status, plus the package-name list
        // under sys_app_list when one is given.
        Intent intent = new Intent("android.intent.action.SYS_APP_INSTALL_STATUS");
        intent.putExtra("status", status);
        intent.setPackage("com.netease.nemu_vapi_android.nemu");
        if (appList != null) {
            intent.putExtra("sys_app_list", appList);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A sticky broadcast stays available to receivers registered later; if sending it throws,
        // the same intent goes out as a normal broadcast instead.
        try {
            AppContainer.getApplication().sendStickyBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppContainer.getApplication().sendBroadcast(intent);
        }
    }

    @Override
    public void onPaused(long downloadId) {
        SentryLogcatAdapter.e("SystemAppUpdater", "onDownloadPause, downloadId: " + downloadId);
        // A pause ends this download: the next queued app starts and the entry is dropped with a
        // status 3 broadcast.
        processNextForceUpdate();
        removeDownloadingApp(downloadId);
        if (isFromAppCenter && !canAutoUpdate) {
            isFromAppCenter = false;
            EventBus.getDefault().post(new DownloadStopEvent());
        }
    }

    @Override
    public void onFailure(long downloadId, String errorMsg) {
        SentryLogcatAdapter.e("SystemAppUpdater", "onDownloadFailure, downloadId: " + downloadId + " errorMsg: " + errorMsg);
        // Same steps as onPaused, preceded by a failure report carrying the error message.
        reportDownloadFailure(downloadId, 0, errorMsg);
        processNextForceUpdate();
        removeDownloadingApp(downloadId);
        if (isFromAppCenter && !canAutoUpdate) {
            isFromAppCenter = false;
            EventBus.getDefault().post(new DownloadStopEvent());
        }
    }

    @Override
    public void onFinish(long downloadId, int status, String filePath) {
        // The cache manager observer for this id is removed, but the downloadingApps entry stays
        // until the install result arrives, so the install callbacks can still find it by path.
        AppContainer.getCacheManager().unregisterObserver(downloadId, this);
        Log.d("SystemAppUpdater", "onDownloadComplete, downloadId: " + downloadId + " filePath: " + filePath);
        installPackage(filePath, null);
        // The next queued download starts right away, without waiting for this install to finish.
        processNextForceUpdate();
    }

    @Override
    public void onPending(long downloadId) {

    }

    public void onDownloadCancel(String pkgName) {
    }

    public void onDownloadRetry(String pkgName) {

    }

    @Override
    public void onProgress(long downloadId, float progress) {
    }

    @Override
    public void onInstallStart(String filePath) {
        Log.d("SystemAppUpdater", "onInstallStart: filePath = " + filePath);
    }

    /**
     * The installed package's download is done with: its entry leaves the downloading map.
     */
    @Override
    public void onInstallSuccess(String filePath) {
        Log.d("SystemAppUpdater", "onInstallSuccess: filePath = " + filePath);
        if (downloadingApps == null) {
            return;
        }
        long downloadId = -1;
        // The first entry whose stored path equals the reported one supplies the id; with no
        // match, downloadId stays -1 and the map is left unchanged.
        for (Map.Entry<Long, Pair<String, String>> entry : downloadingApps.entrySet()) {
            if (entry.getValue().second.equals(filePath)) {
                downloadId = entry.getKey();
                break;
            }
        }
        if (downloadId != -1) {
            removeDownloadingApp(downloadId);
        }
    }

    @Override
    public void onInstallFailure(String filePath, Throwable throwable) {
        Log.d("SystemAppUpdater", "onInstallFailure: filePath = " + filePath + "   mDownloadingAppMap = " + downloadingApps);
        if (downloadingApps == null) {
            return;
        }
        Iterator<Map.Entry<Long, Pair<String, String>>> it = downloadingApps.entrySet().iterator();
        Map.Entry<Long, Pair<String, String>> entry;
        long downloadId = -1;
        String tempPath;
        // On a match the entry is removed and the downloaded file is deleted. The loop then breaks
        // at once, so the iterator is not advanced over the map it just changed.
        // removeDownloadingApp returns early for an id that is already gone, so the call after the
        // loop changes nothing in that case.
        while (it.hasNext()) {
            entry = it.next();

            tempPath = entry.getValue().second;
            downloadId = entry.getKey();
            if (tempPath.equals(filePath)) {
                removeDownloadingApp(downloadId);
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                if (tempPath.equals(filePath)) {
                    break;
                }
            } else {
                // Reset so that, when no entry matches, the last key seen is not removed after the
                // loop.
                downloadId = -1;
            }
        }
        if (downloadId != -1) {
            removeDownloadingApp(downloadId);
        }
    }

    public void checkUpdate(boolean canAutoUpdateAppStore) {
        Log.d("SystemAppUpdater", "checkUpdate,canAutoUpdateAppStore : " + canAutoUpdateAppStore);

        // The flag is also stored, inverted, in the settings preferences under
        // app_store_force_update_finished_open_self.
        canAutoUpdate = canAutoUpdateAppStore;
        AccountPrefs.getSettingsPrefs(AppContainer.getApplication()).edit().putBoolean("app_store_force_update_finished_open_self", !canAutoUpdate).apply();

        // Disposing the previous observer means only the latest request's response reaches
        // handleResponse.
        if (observer != null) {
            observer.dispose();
            observer = null;
        }

        // The player engine system property, with a fixed default, is sent as the query for the
        // system app list.
        String engine = SystemPropertyReader.INSTANCE.getProperty("nemud.player_engine", "NEMU");
        Observable<SystemAppResponse> downloadInfo = ApiClient.INSTANCE.getApi().getSystemAppInfo(engine);
        if (downloadInfo == null) {
            return;
        }

        observer = new SystemAppObserver();
        // The request runs on the IO scheduler and its callbacks run on the main thread, where the
        // queue is filled and the download chain begins.
        downloadInfo.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void downloadPackage(String pkgName, String downloadUrl, boolean isFromAppCenter) {
        // The store's own package is downloaded only when the app-center flag is set; any other
        // package is always downloaded.
        if ("com.obbedex.store".equals(pkgName) && !isFromAppCenter) {
            Log.d("SystemAppUpdater", "downloadPackage: skip auto install : " + pkgName);
            return;
        }
        if (isFromAppCenter) {
            this.isFromAppCenter = true;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        File targetFile;
        try {
            File storeDirectory = AppDownloadManager.getDownloadDir(AppContainer.getApplication());
            // The file is named after the package, so pkgName a.b gives a.b.apk in the download
            // directory; its absolute path is what the install callbacks match against.
            targetFile = new File(storeDirectory, pkgName + ".apk");
            request.setDestinationUri(Uri.fromFile(targetFile));
        } catch (IllegalStateException e) {
            SentryLogcatAdapter.e("SystemAppUpdater", "downloadPackage, pkgName: " + pkgName + " getDownloadDir error: " + e.getMessage());
            reportDownloadFailure(-1, 0, e.getMessage());
            processNextForceUpdate();
            if (isFromAppCenter && !canAutoUpdate) {
                isFromAppCenter = false;
                EventBus.getDefault().post(new DownloadStopEvent());
            }
            return;
        }

        // The returned id keys both the tracking map and the cache manager observer registration,
        // which onFinish removes again.
        long downloadId = DownloadManager.getInstance(AppContainer.getApplication()).enqueue(request);
        downloadingApps.put(downloadId, new Pair<>(pkgName, targetFile.getAbsolutePath()));
        AppContainer.getCacheManager().registerObserver(downloadId, this);
    }

    private class SystemAppObserver extends ApiErrorObserver {
        /**
         * Returns the installed versionCode, or -1 when the package is not found or the lookup
         * throws; handleResponse skips such packages.
         */
        private int getLocalVersionCode(String pkgName) {
            PackageManager packageManager = AppContainer.getApplication().getPackageManager();
            int versionCode = -1;
            try {
                versionCode = packageManager.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES).versionCode;
            } catch (Exception e) {
            }
            return versionCode;
        }

        public void handleResponse(SystemAppResponse resp) {
            // A non-zero response code or a missing app list leaves the queue unchanged;
            // onComplete still broadcasts and calls processNextForceUpdate.
            if (resp.getCode() != 0) {
                return;
            }

            List<SystemAppInfo> apps = resp.getApps();
            if (apps == null) {
                return;
            }

            for (SystemAppInfo app : apps) {
                if (app == null) {
                    SentryLogcatAdapter.e("SystemAppUpdater", "onNext, the remote info is null, continue.");
                    continue;
                }

                String pkgName = app.getPkgName();
                int localVersionCode = getLocalVersionCode(pkgName);
                int remoteVersionCode = app.getVersionCode();
                // An app is queued only when it is installed (local version above 0), below the
                // forced-update version and older than the remote build. Example: local 5, forced
                // 6, remote 7 is queued; local 6 with the same values is not, because 6 < 6 is
                // false.
                boolean forceUpdate = localVersionCode < app.getForceUpdateVersion();
                Log.d("SystemAppUpdater", "onNext, pkgName: " + pkgName + " localVersion: " + localVersionCode + " remoteVersion: " + remoteVersionCode + " forceUpdate: " + forceUpdate + " buildId: " + Build.ID);
                if (localVersionCode <= 0) {
                    continue;
                }
                if (!(forceUpdate && remoteVersionCode > localVersionCode)) {
                    continue;
                }
                synchronized (pendingForceUpdates) {
                    // The store's own package goes to the end and every other app to the front, so
                    // the others download first. Example: a response ordered A, store, B leaves
                    // the queue as B, A, store.
                    if ("com.obbedex.store".equals(pkgName)) {
                        pendingForceUpdates.add(app);
                    } else {
                        // 非应用中心优先安装
                        pendingForceUpdates.add(0, app);
                    }
                }
            }

            // The event is posted only when the main activity exists and the store's own package
            // is last in the queue, and it carries that entry.
            if (MainActivity.isCreated() && pendingForceUpdates.size() > 0) {
                SystemAppInfo latest = pendingForceUpdates.get(pendingForceUpdates.size() - 1);
                if ("com.obbedex.store".equals(latest.getPkgName())) {
                    ForceUpdateEvent event = new ForceUpdateEvent();
                    event.setAppInfo(latest);
                    EventBus.getDefault().post(event);
                }
            }
        }

        @Override
        public void onNext(Object resp) {
            handleResponse((SystemAppResponse) resp);
        }

        @Override
        public void onError(Throwable ex) {
            SentryLogcatAdapter.e("SystemAppUpdater", "onError, something error: " + ex.getMessage());
            // An error broadcasts status 2 with no list and does not start any download.
            sendStatusBroadcast(2, null);
            if (observer != null) {
                observer = null;
            }
        }

        @Override
        public void onComplete() {
            // This condition is the inverse of sendStatusBroadcast's early return. It sends status
            // 1 with every queued package name when the queue is not empty, otherwise status 2;
            // the queue then starts draining.
            if (canAutoUpdate || !statusSent) {
                if (!pendingForceUpdates.isEmpty()) {
                    List<String> appList = new ArrayList<>();
                    for (int i = 0; i < pendingForceUpdates.size(); i++) {
                        SystemAppInfo info = pendingForceUpdates.get(i);
                        appList.add(info.getPkgName());
                    }
                    String[] appListArr = new String[appList.size()];
                    appList.toArray(appListArr);
                    sendStatusBroadcast(1, appListArr);
                } else {
                    sendStatusBroadcast(2, null);
                }
            }
            // 开启安装
            processNextForceUpdate();
            if (observer != null) {
                observer = null;
            }
        }
    }
}
