package app.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.login.PackageTracker;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * AppStoreModel's in-memory registry: the known apps by id, every channel package, the installed
 * versions by package name (parallel "multi-user" copies apart), and the lists of packages that
 * are downloading, downloaded, waiting to install or upgradeable. AppStoreModel uses it from its
 * worker thread; the methods are synchronized for the readers on other threads.
 */
public class AppRepository {

    /**
     * A snapshot of packages handed to the app-management lists and to UpgradeNotifier.
     */
    public static class InstallList {
        public List<PkgData> pkgs = new ArrayList<>();
    }

    private final Map<Integer, AppData> apps = new HashMap<>();
    private final List<PkgData> pkgList = new ArrayList<>();
    /** Installed version code of each package name (0 when installed with an unknown version). */
    private final Map<String, Integer> installedVersions = new HashMap<>();
    /** Installed version codes of parallel (multi-user) copies. */
    private final Map<String, Integer> parallelVersions = new HashMap<>();
    private final List<PkgData> downloadingPkgs = new ArrayList<>();
    private final List<PkgData> downloadedPkgs = new ArrayList<>();
    private final List<PkgData> pendingPkgs = new ArrayList<>();
    private final List<PkgData> upgradeablePkgs = new ArrayList<>();
    /** APK files found on this machine (the local-install list). */
    private final List<PkgData> localApps = new ArrayList<>();
    /** The latest lists; a new subscriber gets them at once, once the lists first changed. */
    private final BehaviorSubject<PackageTracker.StateSnapshot> listSubject = BehaviorSubject.create();

    // ---- apps

    public synchronized void setAppList(List<AppData> appList) {
        if (appList == null) {
            return;
        }
        for (AppData app : appList) {
            if (app == null) {
                continue;
            }
            apps.put(app.getAppId(), app);
            List channels = app.getChannelsPackageInfo();
            if (channels != null) {
                for (Object o : channels) {
                    addPkg((PkgData) o);
                }
            }
        }
    }

    /**
     * Registers one app and its channel packages.
     */
    public synchronized void saveAppData(Context context, AppData app) {
        if (app != null) {
            setAppList(Collections.singletonList(app));
        }
    }

    /**
     * By id when the id is positive, otherwise by the package name of one of its channels.
     */
    public synchronized AppData findAppData(int appId, String pkgName) {
        if (appId > 0) {
            AppData app = apps.get(appId);
            if (app != null) {
                return app;
            }
        }
        if (!TextUtils.isEmpty(pkgName)) {
            PkgData pkg = findPkgByName(pkgName);
            if (pkg != null && pkg.getAppData() != null) {
                return pkg.getAppData();
            }
            for (AppData app : apps.values()) {
                List channels = app.getChannelsPackageInfo();
                if (channels == null) {
                    continue;
                }
                for (Object o : channels) {
                    if (TextUtils.equals(((PkgData) o).getPkgName(), pkgName)) {
                        return app;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Number of known apps with at least one installed package.
     */
    public synchronized int getGameCount() {
        int count = 0;
        for (AppData app : apps.values()) {
            List channels = app.getChannelsPackageInfo();
            if (channels == null) {
                continue;
            }
            for (Object o : channels) {
                PkgData pkg = (PkgData) o;
                if (installedVersions.containsKey(pkg.getPkgName())) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Emits every package known so far once, then completes.
     */
    public Observable createInitObservable() {
        return Observable.create(emitter -> {
            emitter.onNext(getPkgDataList());
            emitter.onComplete();
        });
    }

    /**
     * Drops the download, pending and upgrade lists; the registry of apps and packages stays.
     */
    public synchronized void refreshAll() {
        downloadingPkgs.clear();
        downloadedPkgs.clear();
        pendingPkgs.clear();
        upgradeablePkgs.clear();
        listsChanged();
    }

    public synchronized void clearAllData() {
        apps.clear();
        pkgList.clear();
        installedVersions.clear();
        parallelVersions.clear();
        refreshAll();
    }

    // ---- packages

    public synchronized void addPkg(PkgData pkg) {
        if (pkg != null && !pkgList.contains(pkg)) {
            pkgList.add(pkg);
        }
    }

    public synchronized void removePkg(PkgData pkg) {
        pkgList.remove(pkg);
        downloadingPkgs.remove(pkg);
        downloadedPkgs.remove(pkg);
        pendingPkgs.remove(pkg);
        upgradeablePkgs.remove(pkg);
        listsChanged();
    }

    /**
     * Forgets every package record with this name.
     */
    public synchronized void removePkgName(String pkgName) {
        for (PkgData pkg : getPkgsByName(pkgName)) {
            removePkg(pkg);
        }
    }

    public synchronized List getPkgDataList() {
        return new ArrayList<>(pkgList);
    }

    public synchronized boolean containsPkg(String pkgName) {
        return findPkgByName(pkgName) != null;
    }

    public synchronized List<PkgData> getPkgsByName(String pkgName) {
        List<PkgData> result = new ArrayList<>();
        for (PkgData pkg : pkgList) {
            if (TextUtils.equals(pkg.getPkgName(), pkgName)) {
                result.add(pkg);
            }
        }
        return result;
    }

    public synchronized PkgData findPkgByName(String pkgName) {
        for (PkgData pkg : pkgList) {
            if (TextUtils.equals(pkg.getPkgName(), pkgName)) {
                return pkg;
            }
        }
        return null;
    }

    public synchronized PkgData findByPackageName(String pkgName) {
        return findPkgByName(pkgName);
    }

    /**
     * The record with this name and the highest version code.
     */
    public synchronized PkgData findLatestPkg(String pkgName) {
        PkgData latest = null;
        for (PkgData pkg : getPkgsByName(pkgName)) {
            if (latest == null || pkg.getVersionCode() > latest.getVersionCode()) {
                latest = pkg;
            }
        }
        return latest;
    }

    /**
     * The registered record equal to pkg (same ids), or null.
     */
    public synchronized PkgData findMatchingPkg(PkgData pkg) {
        int index = pkgList.indexOf(pkg);
        return index >= 0 ? pkgList.get(index) : null;
    }

    /**
     * A single-user record matched by download id, then by file path, then by name.
     */
    public synchronized PkgData findPkg(String pkgName, long downloadId, String filePath) {
        return find(pkgList, pkgName, downloadId, filePath, false);
    }

    /**
     * Like findPkg, among the downloaded parallel (multi-user) records.
     */
    public synchronized PkgData findDownloadedPkg(String pkgName, long downloadId, String filePath) {
        PkgData pkg = find(downloadedPkgs, pkgName, downloadId, filePath, true);
        return pkg != null ? pkg : find(pkgList, pkgName, downloadId, filePath, true);
    }

    private static PkgData find(List<PkgData> list, String pkgName, long downloadId, String filePath, boolean multiUser) {
        if (downloadId > -1) {
            for (PkgData pkg : list) {
                if (pkg.isMultiUser() == multiUser && pkg.getDownloadId() == downloadId) {
                    return pkg;
                }
            }
        }
        if (!TextUtils.isEmpty(filePath)) {
            for (PkgData pkg : list) {
                if (pkg.isMultiUser() == multiUser && TextUtils.equals(pkg.getFilePath(), filePath)) {
                    return pkg;
                }
            }
        }
        if (!TextUtils.isEmpty(pkgName)) {
            for (PkgData pkg : list) {
                if (pkg.isMultiUser() == multiUser && TextUtils.equals(pkg.getPkgName(), pkgName)) {
                    return pkg;
                }
            }
        }
        return null;
    }

    public synchronized PkgData findByFilePath(String filePath) {
        return TextUtils.isEmpty(filePath) ? null : find(pkgList, null, -1, filePath, false);
    }

    public synchronized PkgData findVideoByFilePath(String filePath) {
        return TextUtils.isEmpty(filePath) ? null : find(pkgList, null, -1, filePath, true);
    }

    // ---- installed versions

    public synchronized void setInstalledVersion(String pkgName, int versionCode) {
        if (pkgName != null) {
            installedVersions.put(pkgName, versionCode);
        }
    }

    /**
     * A removal: a positive versionCode removes the parallel copy, otherwise the installed one.
     */
    public synchronized void setPkgStatus(String pkgName, int versionCode) {
        if (versionCode > 0) {
            parallelVersions.remove(pkgName);
        } else {
            installedVersions.remove(pkgName);
        }
    }

    /**
     * The installed version code, of the parallel copy when virtual; -1 when not installed.
     */
    public synchronized int getVersionCode(String pkgName, boolean virtual) {
        Integer version = virtual ? parallelVersions.get(pkgName) : installedVersions.get(pkgName);
        return version != null ? version : -1;
    }

    /**
     * Packages installed as parallel copies: the PackageInfo of each downloaded multi-user record
     * whose copy is installed.
     */
    public synchronized List<PackageInfo> getPreinstalled(Context context) {
        List<PackageInfo> result = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : parallelVersions.entrySet()) {
            PackageInfo info = new PackageInfo();
            info.packageName = entry.getKey();
            info.versionCode = entry.getValue();
            result.add(info);
        }
        return result;
    }

    // ---- download and install lists

    public synchronized boolean isPkgDownloading(PkgData pkg) {
        return downloadingPkgs.contains(pkg);
    }

    public synchronized List<PkgData> getDownloadingPkgs() {
        return new ArrayList<>(downloadingPkgs);
    }

    public synchronized List<PkgData> getPendingPkgs() {
        return new ArrayList<>(pendingPkgs);
    }

    /**
     * A package whose download is not finished (queued, running or paused).
     */
    public synchronized void addPendingDownload(PkgData pkg) {
        addPkg(pkg);
        if (pkg != null && !downloadingPkgs.contains(pkg)) {
            downloadingPkgs.add(pkg);
        }
        listsChanged();
    }

    /**
     * The download of pkg ends (done, failed or removed).
     */
    public synchronized void removeDownloadTask(PkgData pkg, boolean notify) {
        downloadingPkgs.remove(pkg);
        if (notify) {
            listsChanged();
        }
    }

    public synchronized void saveDownloadedFile(PkgData pkg) {
        downloadingPkgs.remove(pkg);
        if (pkg != null && !downloadedPkgs.contains(pkg)) {
            downloadedPkgs.add(pkg);
        }
        if (pkg != null && pkg.isMultiUser()) {
            parallelVersions.put(pkg.getPkgName(), pkg.getVersionCode());
        }
        listsChanged();
    }

    /**
     * A downloaded package waiting to be installed.
     */
    public synchronized void addToPending(PkgData pkg) {
        if (pkg != null && !pendingPkgs.contains(pkg)) {
            pendingPkgs.add(pkg);
        }
    }

    public synchronized void removeFromList(PkgData pkg) {
        pendingPkgs.remove(pkg);
    }

    public synchronized void markUpgradeable(PkgData pkg) {
        addPkg(pkg);
        if (pkg != null && !upgradeablePkgs.contains(pkg)) {
            upgradeablePkgs.add(pkg);
        }
        listsChanged();
    }

    public synchronized void markInstalled(PkgData pkg) {
        if (pkg == null) {
            return;
        }
        upgradeablePkgs.remove(pkg);
        pendingPkgs.remove(pkg);
        downloadedPkgs.remove(pkg);
        listsChanged();
        if (pkg.isMultiUser()) {
            parallelVersions.put(pkg.getPkgName(), pkg.getVersionCode());
        } else {
            installedVersions.put(pkg.getPkgName(), pkg.getVersionCode());
        }
    }

    /**
     * Removes a local install from the management list: its record and its downloaded file entry.
     */
    public synchronized void deleteApp(PkgData pkg) {
        removePkg(pkg);
    }

    // ---- the management lists

    public Observable<PackageTracker.StateSnapshot> observeLists() {
        return listSubject;
    }

    public synchronized void setLocalApps(List<PkgData> apps) {
        localApps.clear();
        if (apps != null) {
            localApps.addAll(apps);
        }
        listsChanged();
    }

    /**
     * Sends the lists as they are now: downloads (removable), finished downloads not among them,
     * upgradeable packages and local APK files; one entry per package name in each.
     */
    private synchronized void listsChanged() {
        PackageTracker.StateSnapshot snapshot = new PackageTracker.StateSnapshot();
        snapshot.uniqueLocal = uniqueByName(downloadingPkgs, null);
        snapshot.activeCopy = uniqueByName(downloadedPkgs, snapshot.uniqueLocal);
        snapshot.uniqueQueue = uniqueByName(upgradeablePkgs, null);
        snapshot.sharedCopy = new ArrayList<>(localApps);
        listSubject.onNext(snapshot);
    }

    private static List<PkgData> uniqueByName(List<PkgData> pkgs, List<PkgData> taken) {
        List<String> names = new ArrayList<>();
        if (taken != null) {
            for (PkgData pkg : taken) {
                names.add(pkg.getPkgName());
            }
        }
        List<PkgData> result = new ArrayList<>();
        for (PkgData pkg : pkgs) {
            if (pkg != null && pkg.getPkgName() != null && !names.contains(pkg.getPkgName())) {
                names.add(pkg.getPkgName());
                result.add(pkg);
            }
        }
        return result;
    }
}
