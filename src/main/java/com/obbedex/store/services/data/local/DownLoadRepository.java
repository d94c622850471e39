/*
 * Merges three stored lists (download records, pending downloads and pending installs) into one
 * app list, and keeps the pending tables consistent with the download table. Pending rows are
 * keyed by Utils.toHashString of the package name, so every add, remove and merge computes that
 * same hash before touching them. The first getInstance call must pass a usable context, because
 * that context is kept for the DownloaderHelper calls made during getAllApps.
 */
package com.obbedex.store.services.data.local;

import android.content.Context;

import com.obbedex.store.downloader.DownloaderHelper;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.Logging;
import com.obbedex.store.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadRepository {
    /**
     * Created lazily by the first getInstance call; later calls ignore their context argument and
     * return this same object.
     */
    private static DownLoadRepository instance;
    private final DownloadDao downloadDao;
    private final PrepareDownloadListDao prepareDownloadDao;
    private final PrepareInstallListDao prepareInstallDao;
    /**
     * Set once, right after construction, from the first getInstance call.
     */
    private Context context;

    /**
     * Packages with these two names are left out of the merged download list.
     */
    private final String storePackage = "com.obbedex.store";
    private final String launcherPackage = "com.obbedex.launcher";

    private DownLoadRepository(Context context) {
        downloadDao = new DownloadDao(context);
        prepareDownloadDao = new PrepareDownloadListDao(context);
        prepareInstallDao = new PrepareInstallListDao(context);
    }

    public static DownLoadRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DownLoadRepository(context);
            instance.context = context;
        }
        return instance;
    }

    public synchronized void removePrepareInstall(String packageName) {
        prepareInstallDao.removeByTag(packageName);
    }

    /**
     * Saving a download record also clears any pending-download row for the same package, so the
     * app is not listed twice.
     */
    public synchronized void addDownload(DownloadInfo downloadInfo) {
        downloadDao.save(downloadInfo);
        prepareDownloadDao.removeByTag(Utils.toHashString(downloadInfo.getPackageName()));
    }

    /**
     * Deletes every DOWNLOAD_INFO row for the package and its pending-download row, but leaves any
     * pending-install row in place.
     */
    public void removeDownload(String packageName) {
        downloadDao.deleteByPackage(packageName);
        prepareDownloadDao.removeByTag(Utils.toHashString(packageName));
    }

    /**
     * Returns download records first, then leftover pending downloads, then leftover pending
     * installs. Order inside each group follows HashMap iteration and is not fixed.
     */
    public ArrayList<AppInfo> getAllApps() {
        // Keyed by plain package name, because DOWNLOAD_INFO may hold several rows for one
        // package; only the first row read for each package is kept.
        HashMap<String, AppInfo> downloadedApps = new HashMap<>();
        List<DownloadInfo> downloadInfos = downloadDao.getAll();
        HashMap<String, AppInfo> downloadingApps = prepareDownloadDao.getAll();
        HashMap<String, AppInfo> waitInstallApps = prepareInstallDao.getAll();
        for (DownloadInfo downloadInfo : downloadInfos) {
            AppInfo appInfo = downloadedApps.get(downloadInfo.getPackageName());
            if (appInfo == null) {
                appInfo = downloadInfo.getAppInfo();
                // refreshStatus runs once per package, on the AppInfo that will be returned.
                DownloaderHelper.getInstance(context).refreshStatus(appInfo);
                downloadedApps.put(downloadInfo.getPackageName(), appInfo);
            }
        }

        ArrayList<AppInfo> list = new ArrayList<>();
        for (AppInfo appInfo : downloadedApps.values()) {
            if (appInfo.getPackageName().equals(storePackage) || appInfo.getPackageName().equals(launcherPackage))
                continue;
            // This is the same hash used for the pending DAOs' getAll keys and for the tags passed
            // to removeByTag, so the lookups line up.
            String hashTag = Utils.toHashString(appInfo.getPackageName());
            // A package with a download record loses its pending entries in two places: in the
            // in-memory maps, so the loops below skip it, and in the tables, so the next call
            // starts clean.
            if (downloadingApps.containsKey(hashTag)) {
                downloadingApps.remove(hashTag);
                prepareDownloadDao.removeByTag(hashTag);
            }
            if (waitInstallApps.containsKey(hashTag)) {
                waitInstallApps.remove(hashTag);
                prepareInstallDao.removeByTag(hashTag);
            }
            // Example: progress 100 sets status 12, while progress 57, or the default 0, sets
            // status 4.
            if(appInfo.getProgress()==100){
                appInfo.setStatus(12);
            }else{
                appInfo.setStatus(4);
            }
            list.add(appInfo);
            Logging.logDebug("app=" + appInfo.getName() + ", status=" + appInfo.getStatus() + ", progress=" + appInfo.getProgress());
        }

        // What remains are pending downloads with no download record; each keeps the status 4 that
        // PrepareDownloadListDao.getAll assigned.
        for (Map.Entry<String, AppInfo> entry : downloadingApps.entrySet()) {
            AppInfo appInfo = entry.getValue();
            list.add(appInfo);
            Logging.logDebug("app=" + appInfo.getName() + ", status=" + appInfo.getStatus());
        }

        // The remaining pending installs likewise keep the status 12 set by
        // PrepareInstallListDao.getAll.
        for (Map.Entry<String, AppInfo> entry : waitInstallApps.entrySet()) {
            AppInfo appInfo = entry.getValue();
            list.add(appInfo);
            Logging.logDebug("app=" + appInfo.getName() + ", status=" + appInfo.getStatus());
        }
        return list;
    }


}
