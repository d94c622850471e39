/*
 * Links the update list view to CacheService, FetchDataService and DownloadService. List data and
 * AppInfo lookups read the CacheService singleton, and downloads, installs and observers pass
 * through to the services. fetchUpdateInfo writes the apps returned by
 * FetchDataService.checkUpdates into the cache and then calls reloadData on the view, which reads
 * the cache again. The view is fixed at construction, and attachView ignores its argument.
 */
package com.obbedex.store.appmanager.update;

import android.content.Context;

import com.obbedex.store.AppUtils;
import com.obbedex.store.BaseView;
import com.obbedex.store.appmanager.AppManagerContract;
import com.obbedex.store.log.FlurryLog;
import com.obbedex.store.services.Cache.DowloadObserver;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.DownloadService;
import com.obbedex.store.services.Envelope.AppEnvelope;
import com.obbedex.store.services.Envelope.UpdateInfoEnvelope;
import com.obbedex.store.services.FetchDataService;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public class UpdatePresenter implements AppManagerContract.Presenter<AppInfo> {

    private AppManagerContract.View view;
    public UpdatePresenter(AppManagerContract.View view) {
        this.view = view;
    }

    public void downloadApp(Context context, AppInfo info) {
        // The local path is set to FetchDataService.getDownloadUrl for the package before
        // DownloadService receives the AppInfo.
        info.setLocalPath(FetchDataService.getDownloadUrl(info.getPackageName()));
        DownloadService.launchDownload(context, info);
        FlurryLog.logUpdateContinue(info.getId());
    }

    /**
     * Starts the download of every app in status 9, marking it with status 10 first.
     */
    public void autoUpdateAll(Context context) {
        HashMap<String, AppInfo> apps = getApps();
        // Iterates CacheService.getUpdateApps() and refreshes each row it starts through a cast to
        // UpdateFragment, so this needs that view type.
        for (Map.Entry<String, AppInfo> app : apps.entrySet()) {
            if (app.getValue().getStatus() == 9) {
                app.getValue().setStatus(10);
                downloadApp(context, app.getValue());
                ((UpdateFragment)view).refreshItem(app.getValue());
            }
        }
    }

    @Override
    public void attachView(BaseView view) {

    }

    public void observeDownload(AppInfo app, DowloadObserver observer) {
        CacheService.getInstance().addDownloadObserver(app, observer);
    }

    /**
     * getApps returns CacheService.getUpdateApps, while getUpdateApps below returns
     * CacheService.getAppMap. The fragment adds rows from the first map and keeps only those also
     * present in the second.
     */
    public HashMap<String,AppInfo> getApps(){
        return CacheService.getInstance().getUpdateApps();
    }

    public AppInfo getAppInfo(String packageName) {
        return CacheService.getInstance().getAppInfo(packageName);
    }

    public void removeUpdateApp(String packageName){
        CacheService.getInstance().clearApp(packageName);
    }

    public HashMap<String,AppInfo> getUpdateApps(){
        return CacheService.getInstance().getAppMap();
    }

    /**
     * Sends the package name and versionCode of every app in getAppMap(). Each result batch is
     * added to the cache, and completion reloads the view. An error is printed and also reloads
     * the view.
     */
    public void fetchUpdateInfo() {
        Logging.logDebug("fetchUpdateApps()");
        ArrayList<UpdateInfoEnvelope> infos = new ArrayList<UpdateInfoEnvelope>();
        // Each envelope pairs a package name with the versionCode held in the cache for it.
        for ( Map.Entry<String, AppInfo> info : CacheService.getInstance().getAppMap().entrySet()) {
            infos.add(new UpdateInfoEnvelope(info.getValue().getPackageName(), info.getValue().getVersionCode()));
        }
        FetchDataService.getInstance().checkUpdates(new Subscriber() {
            @Override
            public void onNext(Object obj) {
                // Unchecked cast: each item that checkUpdates emits must be an AppEnvelope.
                cacheApps((AppEnvelope) obj);
            }

            @Override
            public void onCompleted() {
                view.reloadData();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.reloadData();
            }

            public void cacheApps(AppEnvelope envelope) {
                for (AppInfo app : envelope.getApps()) {
                    CacheService.getInstance().addApp(app);
                }
            }
        }, infos);
    }

    public void cancelDownload(Context context, AppInfo info) {
        DownloadService.launchInstall(context, info);
    }

    public void installApp(Context context, AppInfo info) {
        AppUtils.launchApp(context, info);
    }
}
