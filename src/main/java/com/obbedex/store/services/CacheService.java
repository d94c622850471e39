/*
 * Keeps one Cache instance behind a process-wide singleton and forwards almost every call to it,
 * so download, install and update state all live in that Cache. init must run with a Context
 * before the cache is used; DownloadService does this in onCreate. fetchUpdateApps is the only
 * method with logic of its own. It sends the installed apps' versions to the server through
 * FetchDataService, stores the returned update entries, refreshes launcher icons for the remaining
 * packages and then sets the updated flag.
 */
package com.obbedex.store.services;

import android.content.Context;
import android.util.Log;

import com.obbedex.store.services.Cache.Cache;
import com.obbedex.store.services.Cache.DowloadObserver;
import com.obbedex.store.services.Cache.OnCacheSizeChangedListener;
import com.obbedex.store.services.Envelope.AppEnvelope;
import com.obbedex.store.services.Envelope.UpdateInfoEnvelope;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.Logging;
import com.obbedex.store.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import rx.Subscriber;

public class CacheService {

    private Cache cache = new Cache();
    /**
     * Becomes true only after a server update response has been handled; an error response leaves
     * it false.
     */
    private boolean updated;
    private static CacheService instance;

    /**
     * Creates the instance lazily on the first call; the constructor is private, so this is the
     * only way to obtain one.
     */
    static public CacheService getInstance() {
        if (instance == null) {
            instance = new CacheService();
        }

        return instance;
    }

    private CacheService() {

    }

    public void init(Context context) {
        this.cache.init(context);
    }

    public boolean getUpdated() {
        return this.updated;
    }

    public Cache getCache() {
        return this.cache;
    }

    /**
     * 获取等待更新的app的最新版本信息
     */
    public void fetchUpdateApps() {
        // Skips the request when the cache already holds update entries, so repeated calls neither
        // refetch nor add the same entries again.
        if (this.cache.hasUpdates()) {
            Logging.logError("fetchUpdateApps() canceled!");
            return;
        }
        // Built before the asynchronous call and captured by the subscriber, which later walks the
        // same list to decide which launcher icons to refresh.
        final ArrayList<UpdateInfoEnvelope> updateInfos = new ArrayList();
        Log.d("fetchUpdateApps", "size:" + cache.getInstalledApps().size());
        for (Map.Entry<String, AppInfo> entry : cache.getInstalledApps().entrySet()) {
            AppInfo appInfo = entry.getValue();
            updateInfos.add(new UpdateInfoEnvelope(appInfo.getPackageName(), appInfo.getVersionCode()));
        }
        // Collects the packages that the server flags as force-update; these are left out of the
        // icon refresh below.
        final HashSet<String> packageNames = new HashSet<>();
        FetchDataService.getInstance().checkUpdates(new Subscriber<AppEnvelope>() {
                                                        @Override
                                                        public void onNext(AppEnvelope appEnvelope) {
                                                            handleEnvelope(appEnvelope);
                                                        }

                                                        @Override
                                                        public void onCompleted() {
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            e.printStackTrace();
                                                        }

                                                        public void handleEnvelope(AppEnvelope envelope) {
                                                            // Adds each returned app as an update entry, then
                                                            // notifies the cache's listeners once for the whole
                                                            // batch.
                                                            for (AppInfo appInfo : envelope.getApps()) {
                                                                cache.addUpdateApp(appInfo);
                                                                if(appInfo.isForceUpdate()){
                                                                    packageNames.add(appInfo.getPackageName());
                                                                }
                                                            }
                                                            CacheService.this.cache.notifyUpdateNumChanged();

                                                            // For example, with installed packages a, b and c
                                                            // and a response that marks only b as force-update,
                                                            // updateLauncherIcon runs for a and c.
                                                            for(UpdateInfoEnvelope updateInfo:updateInfos){
                                                                if(packageNames.contains(updateInfo.getPackageName())){
                                                                    continue;
                                                                }
                                                                CacheService.this.cache.updateLauncherIcon(updateInfo.getPackageName());
                                                            }
                                                            CacheService.this.updated = true;
                                                        }
                                                    }

                                                        ,
                updateInfos);
    }

    public void addApp(AppInfo appInfo) {
        this.cache.addUpdateApp(appInfo);
    }

    public void fillStatus(AppInfo appInfo) {
        this.cache.fillStatus(appInfo);

    }

    public void addDownloadObserver(AppInfo appInfo,DowloadObserver downloadObserver){
        this.cache.addDownloadObserver(appInfo,downloadObserver);
    }
    public void unregisterObserver(DowloadObserver observer) {
        this.cache.removeDownloadObserver(observer);
    }

    /**
     * Removes the package's download entry, not its update entry; clearApp is the method that
     * removes update entries.
     */
    public void deleteApp(String packageName) {
        this.cache.removeDownload(packageName);
    }

    public AppInfo findApp(String pkg) {
        return this.cache.getAppInfo(pkg);
    }

    public ArrayList<String> getPackageNames() {
        return this.cache.getDownloadingPackages();
    }

    public ArrayList<String> getNewlyInstalledPackages() {
        return this.cache.getNewlyInstalledPackages();
    }

    public int getCount() {
        return this.cache.getDownloadingCount();
    }

    public int getUpdateCount() {
        return this.cache.getUpdateCount();
    }

    public int getRemainingUpdateCount() {
        return this.cache.getRemainingUpdateCount();
    }

    public void addSizeListener(OnCacheSizeChangedListener listener) {
        this.cache.addListener(listener);
    }

    public HashMap<String, AppInfo> getAppMap() {
        return this.cache.getInstalledApps();
    }

    public HashMap<String, AppInfo> getUpdateApps() {
        return this.cache.getUpdateApps();
    }

    /**
     * Reads from the update map, not the installed map, although it takes the same kind of package
     * name as findApp.
     */
    public AppInfo getAppInfo(String packageName) {
        return this.cache.getUpdateApp(packageName);
    }

    public void clearApp(String packageName) {
        this.cache.removeUpdateApp(packageName);
    }

    /**
     * Unlike clearApp, this passes the cache Utils.toHashString of the package name rather than
     * the name itself, so it only removes an entry stored under that hashed key.
     */
    public void markUpdated(String packageName) {
        this.cache.removeUpdateApp(Utils.toHashString(packageName));
    }

    public boolean applyPendingState(AppInfo appInfo) {
        return this.cache.applyPendingState(appInfo);
    }
}
