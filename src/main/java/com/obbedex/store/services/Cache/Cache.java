/*
 * Keeps an in-memory picture of the store's apps: installed non-system apps, pending updates,
 * downloads in progress and apps installed through the store, each keyed by Utils.toHashString of
 * the package name. init must run first, since it stores the Context used for launcher
 * notifications, snapshots installed apps, and then merges saved download records against that
 * snapshot. Most downloader callbacks cache the new AppInfo, pass it through syncUpdateInfo and
 * hand it to the DownloadSubject for that key, which fans it out to UI observers. Count changes go
 * to OnCacheSizeChangedListener objects as downloading, update and remaining-update numbers.
 */
package com.obbedex.store.services.Cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.obbedex.store.downloader.DownloadException;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.services.data.local.DownLoadRepository;
import com.obbedex.store.utils.LauncherUtil;
import com.obbedex.store.utils.Logging;
import com.obbedex.store.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cache {
    /**
     * The store's own package and the launcher package are left out of both the installed snapshot
     * and the loaded download records.
     */
    private final String launcherPackage = "com.obbedex.launcher";
    private final String selfPackage = "com.obbedex.store";
    /**
     * Raised by addUpdateApp, lowered by one (never below zero) when a tracked update reaches
     * status 8, and recounted from scratch by removeUpdateApp.
     */
    private int updateCount = 0;
    private Context context;


    private HashMap<String, AppInfo> updateApps;
    /**
     * Update keys whose download began through addDownloadObserver; the remaining-update figure is
     * updateCount minus this size, clamped at zero.
     */
    private ArrayList<String> finishedPackages;

    private HashMap<String, AppInfo> appCache;
    /**
     * Keys installed through the store that were not tracked as updates.
     */
    private ArrayList<String> newlyInstalled;
    private ArrayList<String> downloadingPackages;
    /**
     * At most one subject per key; dropped when its last observer leaves, on install, or in
     * removeDownload.
     */
    private HashMap<String, DownloadSubject> downloadSubjects;
    private ArrayList<OnCacheSizeChangedListener> listeners;

    /**
     * Snapshot from the last loadInstalledApps, used only to diff against the next scan.
     */
    private HashMap<String, AppInfo> previousInstalled;
    private HashMap<String, AppInfo> installedApps;

    /**
     * Diffs waiting for applyPendingState; each entry is consumed once there.
     */
    private HashMap<String, AppInfo> addedApps;
    private HashMap<String, AppInfo> removedApps;

    public Cache() {
        updateApps = new HashMap<String, AppInfo>();
        finishedPackages = new ArrayList<String>();
        appCache = new HashMap<String, AppInfo>();
        newlyInstalled = new ArrayList<String>();
        downloadingPackages = new ArrayList<String>();
        downloadSubjects = new HashMap<String, DownloadSubject>();
        listeners = new ArrayList<OnCacheSizeChangedListener>();
        previousInstalled = new HashMap<String, AppInfo>();
        installedApps = new HashMap<String, AppInfo>();
        addedApps = new HashMap<String, AppInfo>();
        removedApps = new HashMap<String, AppInfo>();

    }

    /**
     * loadInstalledApps must come first, because loadDownloads uses installedApps to decide
     * whether a saved record is stale or an update.
     */
    public void init(Context context) {
        this.context = context;
        loadInstalledApps(context);
        loadDownloads(context);
    }

    //从系统中加载已安装的非系统app
    public void loadInstalledApps(Context context) {

        // Flags 0 asks for plain package info for every installed package.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        installedApps.clear();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);

            // Keeps an app only when its FLAG_SYSTEM bit is clear and it is neither the store nor
            // the launcher.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !packageInfo.packageName.equals(selfPackage)
                    && !packageInfo.packageName.equals(launcherPackage)) {
                AppInfo tmpInfo = new AppInfo();
                tmpInfo.setName(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                tmpInfo.setPackageName(packageInfo.packageName);
                tmpInfo.setVersionName(packageInfo.versionName);
                tmpInfo.setVersionCode(packageInfo.versionCode);
                String key = Utils.toHashString(packageInfo.packageName);
                installedApps.put(key, tmpInfo);
            }
        }
        //if the previous snapshot is empty, we only have to cache all the installed apps
        if (previousInstalled.isEmpty()) {
            // An empty previous snapshot is taken as the baseline, so nothing is recorded as added
            // or removed on that scan.
            previousInstalled.putAll(installedApps);
        } else {
            // the key set is different from the previous one,
            // so we can use a set substraction to get app removed or installed newly;
            for (Map.Entry<String, AppInfo> map : installedApps.entrySet()) {
                if (previousInstalled.containsKey(map.getKey())) {// it is not a new added app;
                    previousInstalled.remove(map.getKey()); // remove it so that only the uninstalled apps are left;
                } else {// the application does not show in the previous snapshot, so it's a newly installed app;
                    addedApps.put(map.getKey(), map.getValue());
                }
            }

            //  the elements left in previousInstalled are the uninstalled apps;
            for (Map.Entry<String, AppInfo> map : previousInstalled.entrySet()) {
                removedApps.put(map.getKey(), map.getValue());

                // Only a removed app with cached download state has its newlyInstalled, appCache
                // and subject entries dropped.
                if (appCache.containsKey(map.getKey())) {
                    newlyInstalled.remove(map.getKey());
                    appCache.remove(map.getKey());
                    downloadSubjects.remove(map.getKey());
                }
            }
        }
        previousInstalled.clear(); // 记录完毕后，清除掉；不影响后续的installedApps的使用；
        previousInstalled.putAll(installedApps);
    }

    public void loadDownloads(Context context) {
        // Each saved record takes one of three paths: an already cached key only has its AppInfo
        // replaced, so calling this again does not add it to downloadingPackages twice; an
        // installed app that is not an update has its record deleted from the repository and is
        // not cached; anything else is cached with a new subject.
        List<AppInfo> downloadingApps = DownLoadRepository.getInstance(context).getAllApps();
        for (AppInfo app : downloadingApps) {

            if (app.getPackageName().equals(selfPackage) || app.getPackageName().equals(launcherPackage))
                continue;
            String key = Utils.toHashString(app.getPackageName());

            if (appCache.containsKey(key)) {
                appCache.put(key, app);
            } else if (!updateApps.containsKey(key) && installedApps.containsKey(key)) {
                // already installed and not an update: drop the download record
                DownLoadRepository.getInstance(context).removeDownload(key);
                DownLoadRepository.getInstance(context).removePrepareInstall(key);
            } else {
                appCache.put(key, app);
                downloadSubjects.put(key, new DownloadSubject(key));

                // Reaching here while installed means the key is in updateApps, because installed
                // non-updates took the branch above.
                if (installedApps.containsKey(key)) {
                    // 9: update available
                    appCache.get(key).setStatus(9);
                } else {
                    int status = app.getStatus();
                    // Only statuses 1 to 7, 11 and 12 count as downloading; for example a status 8
                    // record for an app not installed is cached but not counted.
                    if ((status >= 1 && status < 8) || status == 11 || status == 12) {
                        downloadingPackages.add(key);
                    }
                }
            }
        }
        // Listeners are notified once, after all records are merged.
        notifyDownloadingChanged();
    }

    /**
     * Sends listeners the same three numbers as notifyUpdateNumChanged but skips the launcher
     * badge call.
     */
    private void notifyDownloadingChanged() {
        Logging.logDebug("notifyDownloadingNumChanged: " + downloadingPackages.size());
        for (OnCacheSizeChangedListener l : listeners) {
            int num = updateCount - finishedPackages.size();
            // Example: updateCount 3 with 5 finished keys gives -2, reported as 0.
            num = num > 0 ? num : 0;
            l.onCacheSizeChanged(downloadingPackages.size(), updateCount, num);
        }
    }

    public void notifyUpdateNumChanged() {
        for (OnCacheSizeChangedListener l : listeners) {

            int num = updateCount - finishedPackages.size();
            num = num > 0 ? num : 0;
            l.onCacheSizeChanged(downloadingPackages.size(), updateCount, num);
        }
        Logging.logDebug("notifyUpdateNumChanged:" + updateCount);
        // Uses the Context saved by init, so this must not run before init.
        LauncherUtil.notifyUpdateCount(context, updateCount);
    }

    public void addListener(OnCacheSizeChangedListener l) {
        listeners.add(l);
    }

    /**
     * The key comes from the observer's package name; appInfo is only cached. The first time a key
     * is seen, a plain download joins downloadingPackages, while an update instead joins
     * finishedPackages once, lowering the remaining-update count. The observer is then added to
     * the existing subject or a new one.
     */
    public void addDownloadObserver(AppInfo appInfo, DowloadObserver observer) {

        String key = Utils.toHashString(observer.getPackageName());
        boolean isUpdate = updateApps.containsKey(key);
        DownloadSubject downloadSubject = downloadSubjects.get(key);

        if (!appCache.containsKey(key)) {
            appCache.put(key, appInfo);
            if (!isUpdate) {
                downloadingPackages.add(key);
                notifyDownloadingChanged();
            } else if (!finishedPackages.contains(key)) {
                finishedPackages.add(key);
                notifyUpdateNumChanged();
            }
        }

        if (downloadSubject == null) {
            downloadSubject = new DownloadSubject(key);
        }
        downloadSubject.addObserver(observer);
        downloadSubjects.put(key, downloadSubject);
    }

    public void removeDownloadObserver(DowloadObserver observer) {
        String key = Utils.toHashString(observer.getPackageName());
        DownloadSubject downloadSubject = downloadSubjects.get(key);
        if (downloadSubject != null) {
            downloadSubject.removeObserver(observer);
            // Once the subject is gone, callbacks for that key reach no one until an observer
            // registers again.
            if (downloadSubject.hasNoObservers()) {
                downloadSubjects.remove(key);
            }
        }
    }

    public AppInfo getAppInfo(String cacheKey) {
        return appCache.get(cacheKey);
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public int getRemainingUpdateCount() {
        int num = updateCount - finishedPackages.size();
        return num > 0 ? num : 0;
    }

    public int getDownloadingCount() {
        return downloadingPackages.size();
    }

    /**
     * Returns the internal list itself, so a caller's changes alter the cache.
     */
    public ArrayList<String> getDownloadingPackages() {
        return downloadingPackages;
    }

    public ArrayList<String> getNewlyInstalledPackages() {
        return newlyInstalled;
    }

    /**
     * This and the other progress callbacks follow one pattern: sync update state, replace the
     * cached AppInfo, then notify any subject for the key.
     */
    public void onDownloadStart(AppInfo appInfo) {
        String key = Utils.toHashString(appInfo.getPackageName());
        syncUpdateInfo(appInfo);
        appCache.put(key, appInfo);
        Logging.logDebug("cache onStart()," + appInfo.getName() + ",status:" + appInfo.getStatus());
        if (downloadSubjects.containsKey(key)) {
            downloadSubjects.get(key).notifyObservers(appInfo);
        }
    }

    public void onDownloadUpdate(AppInfo appInfo) {
        String key = Utils.toHashString(appInfo.getPackageName());
        syncUpdateInfo(appInfo);
        appCache.put(key, appInfo);
        if (downloadSubjects.containsKey(key)) {
            downloadSubjects.get(key).notifyObservers(appInfo);
        }
    }

    public void onDownloadWaiting(AppInfo appInfo) {
        String key = Utils.toHashString(appInfo.getPackageName());
        syncUpdateInfo(appInfo);
        appCache.put(key, appInfo);
        if (downloadSubjects.containsKey(key)) {
            downloadSubjects.get(key).notifyObservers(appInfo);
        }
    }

    public void onDownloadResumed(AppInfo appInfo) {
        String key = Utils.toHashString(appInfo.getPackageName());
        syncUpdateInfo(appInfo);
        appCache.put(key, appInfo);
        if (downloadSubjects.containsKey(key)) {
            downloadSubjects.get(key).notifyObservers(appInfo);
        }
    }

    public void onDownloadPaused(AppInfo appInfo) {
        String key = Utils.toHashString(appInfo.getPackageName());
        syncUpdateInfo(appInfo);
        appCache.put(key, appInfo);
        if (downloadSubjects.containsKey(key)) {
            downloadSubjects.get(key).notifyObservers(appInfo);
        }
    }

    /**
     * Unlike the other callbacks, completion does not cache appInfo, and removeDownload runs only
     * when a subject exists for the key.
     */
    public void onDownloadComplete(AppInfo appInfo) {
        String key = Utils.toHashString(appInfo.getPackageName());
        syncUpdateInfo(appInfo);
        if (downloadSubjects.containsKey(key)) {
            downloadSubjects.get(key).notifyObservers(appInfo);
            // Passes the raw package name, which removeDownload hashes itself; for tracked updates
            // that call does nothing.
            removeDownload(appInfo.getPackageName());
        }
    }

    public void onDownloadError(DownloadException de, AppInfo appInfo) {
        String key = Utils.toHashString(appInfo.getPackageName());
        syncUpdateInfo(appInfo);
        appCache.put(key, appInfo);
        if (downloadSubjects.containsKey(key)) {
            downloadSubjects.get(key).notifyObservers(appInfo);
        }
    }

    public void onInstalled(AppInfo appInfo) {
        Logging.logDebug("onInstalled()" + appInfo.getName());
        String key = Utils.toHashString(appInfo.getPackageName());

        // Adding to previousInstalled as well keeps the next loadInstalledApps diff from reporting
        // this app as newly added.
        syncUpdateInfo(appInfo);
        installedApps.put(key, appInfo);
        previousInstalled.put(key, appInfo);

        appCache.put(key, appInfo);
        if (downloadSubjects.containsKey(key)) {
            downloadSubjects.get(key).notifyObservers(appInfo);
            downloadSubjects.remove(key);
        }
        downloadingPackages.remove(key);

        // Example: updateCount 3 with one finished key gives remaining 2; installing that update
        // with status 8 makes updateCount 2 and finished 0, so remaining stays 2.
        if (updateApps.containsKey(key) || newlyInstalled.contains(key)) {
            finishedPackages.remove(key);
        } else {
            newlyInstalled.add(key);
        }
        notifyDownloadingChanged();
    }


    public void onDownloadCancelled(AppInfo appInfo) {
        String key = Utils.toHashString(appInfo.getPackageName());
        syncUpdateInfo(appInfo);
        appCache.put(key, appInfo);
        if (downloadSubjects.containsKey(key)) {
            downloadSubjects.get(key).notifyObservers(appInfo);
        }
    }

    //  将keyCache转换为 hash之后再比较；
    public synchronized void removeDownload(String packageName) {
        String key = Utils.toHashString(packageName);
        if (!updateApps.containsKey(key)) {
            appCache.remove(key);
            downloadingPackages.remove(key);
            notifyDownloadingChanged();
            newlyInstalled.remove(key);
            downloadSubjects.remove(key);
            File downloadFolder = new File(Environment.getExternalStorageDirectory(), "Download");
            if (downloadFolder.exists()) {
                File tmpFile = new File(downloadFolder.getPath() + File.separator + packageName + ".apk");
                if (tmpFile.exists())
                    tmpFile.delete();
            }

        }
    }


    /**
     * Acts only on keys in updateApps: it stores the latest AppInfo there, and status 8 lowers
     * updateCount by one, floored at zero, then notifies.
     */
    public void syncUpdateInfo(AppInfo appInfo) {
        String key = Utils.toHashString(appInfo.getPackageName());
        if (updateApps.containsKey(key)) {
            updateApps.put(key, appInfo);
            // 8: installed
            if (appInfo.getStatus() == 8) {
                updateCount = updateCount > 0 ? updateCount - 1 : 0;
                notifyUpdateNumChanged();
            }
        }
    }

    //获取已安装的应用
    public HashMap<String, AppInfo> getInstalledApps() {
        return installedApps;
    }

    //获取待更新的应用
    public HashMap<String, AppInfo> getUpdateApps() {
        return updateApps;
    }

    //获取一个待更新的应用
    public AppInfo getUpdateApp(String cacheKey) {
        return updateApps.get(cacheKey);
    }

    //移除待更新的应用
    public void removeUpdateApp(String key) {
        if (updateApps.containsKey(key)) {
            updateApps.remove(key);
        }
        int count = 0;
        for (Map.Entry<String, AppInfo> map : updateApps.entrySet()) {
            if (map.getValue().getStatus() == 9) {
                count++;
            }
        }

        updateCount = count;
        notifyUpdateNumChanged();
    }

    public void removeInstalledApp(String key) {
        if (installedApps.containsKey(key)) {
            installedApps.remove(key);
        }
    }

    //添加待更新的应用
    public void addUpdateApp(AppInfo appInfo) {
        Logging.logDebug("addUpdateApp():" + appInfo.getName());
        if (appInfo != null) {
            String key = Utils.toHashString(appInfo.getPackageName());
            // A new key increases updateCount and has its status forced to 9; a duplicate is only
            // logged, but listeners are still notified below.
            if (!updateApps.containsKey(key)) {
                updateCount++;
                appInfo.setStatus(9);
                updateApps.put(key, appInfo);
                if (appInfo.isForceUpdate()) { // 强更通知
                    LauncherUtil.notifyNeedUpdate(context, appInfo.getPackageName(), true);
                }
            } else { //对应的key值已经存在了；
                Logging.logDebug("addUpdateApp() already exists:" + appInfo.getName());
            }
            notifyUpdateNumChanged();
        }
    }

    public void updateLauncherIcon(String packageName) {
        // Same launcher call as a forced update, with the flag false.
        LauncherUtil.notifyNeedUpdate(context, packageName, false);
    }

    //检查是否有更新的应用
    public boolean hasUpdates() {
        return updateApps.size() > 0;
    }

    public void fillStatus(AppInfo appInfo) {
        String key = Utils.toHashString(appInfo.getPackageName());
        // 在updateApps中
        if (updateApps.containsKey(key)) {
            AppInfo tmpInfo = updateApps.get(key);
            appInfo.setStatus(tmpInfo.getStatus());
            appInfo.setProgress(tmpInfo.getProgress());
            appInfo.setDownloadedSize(tmpInfo.getDownloadedSize());

            //在isntalledApps 中
        } else if (installedApps.containsKey(key)) {
            // downloadedSize is left unchanged here, unlike the other branches.
            appInfo.setStatus(8);
            appInfo.setProgress(100);
        } else if (appCache.containsKey(key)) {
            AppInfo tmpInfo = appCache.get(key);
            appInfo.setStatus(tmpInfo.getStatus());
            appInfo.setProgress(tmpInfo.getProgress());
            appInfo.setDownloadedSize(tmpInfo.getDownloadedSize());
        } else {
            appInfo.setStatus(0);
            appInfo.setProgress(0);
        }
    }

    /**
     * Returns true only when appInfo's key is found in addedApps or removedApps. addedApps gives
     * status 8 at full size, and removedApps resets status to 0.
     */
    public boolean applyPendingState(AppInfo appInfo) {
        boolean applied = true;
        String hashPackageName = Utils.toHashString(appInfo.getPackageName());
        if (addedApps.containsKey(hashPackageName)) {
            appInfo.setStatus(8);
            appInfo.setDownloadedSize(appInfo.getSize());
            appInfo.setProgress(100);
            // Removing the entry means a second call for the same app returns false until a later
            // scan records it again.
            addedApps.remove(hashPackageName);
        } else if (removedApps.containsKey(hashPackageName)) {
            appInfo.setStatus(0);
            appInfo.setDownloadedSize(0L);
            appInfo.setProgress(0);
            removedApps.remove(hashPackageName);
        } else {
            applied = false;
        }
        return applied;
    }
}
