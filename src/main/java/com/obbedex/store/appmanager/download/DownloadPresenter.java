/*
 * Turns row actions from the download list into DownloadService and AppUtils calls, and reads the
 * lists and entries the fragment shows from the CacheService singleton. handleAction picks the
 * call from the entry's status. For some statuses it also changes that status on the spot, so the
 * caller can redraw the row at once. The fragment comes in through the constructor, since
 * attachView does nothing.
 */
package com.obbedex.store.appmanager.download;

import android.content.Context;
import android.util.Log;

import com.obbedex.store.AppUtils;
import com.obbedex.store.BaseView;
import com.obbedex.store.appmanager.AppManagerContract;
import com.obbedex.store.log.FlurryLog;
import com.obbedex.store.services.Cache.DowloadObserver;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.DownloadService;
import com.obbedex.store.services.bean.AppInfo;

import java.util.ArrayList;

public class DownloadPresenter implements AppManagerContract.Presenter<AppInfo> {
    private DownLoadFragment fragment;

    public DownloadPresenter(AppManagerContract.View fragment) {
        // Any view other than DownLoadFragment fails this cast with a ClassCastException.
        this.fragment = (DownLoadFragment) fragment;
    }

    public void pauseDownload(Context context, AppInfo entry) {
        DownloadService.launchPause(context, entry);
    }

    public void startDownload(Context context, AppInfo entry) {
        DownloadService.launchDownload(context, entry);
    }

    public void cancelDownload(Context context, AppInfo entry) {
        DownloadService.launchCancel(context, entry);
    }

    /**
     * Hands the entry to DownloadService.launchInstall. handleAction calls it for status 12.
     */
    public void removeDownload(Context context, AppInfo entry) {
        DownloadService.launchInstall(context, entry);
    }

    public void installApp(AppInfo entry) {
        AppUtils.launchApp(fragment.getContext(), entry);
    }
    @Override
    public void attachView(BaseView view) {

    }

    /**
     * Null entries are ignored. Statuses 2, 4 and 5 restart the download and set status 1 locally,
     * 12 goes to removeDownload and sets 6, 3 pauses and 8 opens the app; any other status does
     * nothing. Example: an entry at 4 leaves here at 1, so the fragment's following
     * updateButtonState shows the downloading label and makes the button unclickable.
     */
    public void handleAction(Context context, AppInfo entry) {
        if (entry != null) {
            switch (entry.getStatus()) {
                case 3:
                    Log.d("Download", "pause");
                    FlurryLog.logDownloadPostpone(entry.getId());
                    pauseDownload(context, entry);
                    break;
                case 2:
                case 4:
                case 5:
                    Log.d("Download", "restart");
                    startDownload(context, entry);
                    FlurryLog.logDownloadContinue(entry.getId());
                    entry.setStatus(1);
                    break;
                case 8:
                    installApp(entry);
                    break;
                case 12:
                    removeDownload(context, entry);
                    entry.setStatus(6);
                    break;
                default:
                    break;
            }
        }
    }


    public void observeProgress(AppInfo entry, DowloadObserver observer) {
        CacheService.getInstance().addDownloadObserver(entry, observer);
    }

    public AppInfo getAppInfo(String packageId) {
        return CacheService.getInstance().findApp(packageId);
    }

    /**
     * DownLoadFragment compares these values with Utils.toHashString of package names when events
     * arrive.
     */
    public ArrayList<String> getDownloadingApps() {
        return CacheService.getInstance().getPackageNames();
    }

    public ArrayList<String> getCompletedApps() {
        return CacheService.getInstance().getNewlyInstalledPackages();
    }

}
