/*
 * Runs a forced update of one app in the background, with no overlay. Each start request carries a
 * package; if the cache service has not yet fetched its update list, the service initializes it
 * and triggers the fetch, then waits for both the data service and that fetch before asking
 * whether the package has a force update at its installed version code. With a force update it
 * starts the download and kills the running app; without one it tells the launcher no update is
 * needed. The service keeps no per-request fields and stops itself after either result.
 */
package com.obbedex.store.forceupdate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obbedex.store.AppUtils;
import com.obbedex.store.downloader.DownloaderHelper;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.DownloadService;
import com.obbedex.store.services.Envelope.AppEnvelope;
import com.obbedex.store.services.Envelope.UpdateInfoEnvelope;
import com.obbedex.store.services.FetchDataService;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.LauncherUtil;
import com.obbedex.store.utils.Logging;
import com.obbedex.store.utils.TimeUtil;

import java.util.ArrayList;

import rx.Subscriber;

public class SharedUpdateService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        FetchDataService.initAppId(this);
        initDownloader();
        Logging.logDebug("onCreate()");
    }

    @Override
    public void onDestroy() {
        Logging.logDebug("onDestroy()");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.logDebug("onStartCommand()");

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // Final because the anonymous wait and subscriber read it later; each request carries its
        // own package instead of sharing a field.
        final String packageName = intent.getStringExtra("package_name");
        if (packageName == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // The fetch is started only when the cache reports none done, and the wait below also
        // requires getUpdated to be true before checking.
        if (!CacheService.getInstance().getUpdated()) {
            CacheService.getInstance().init(this);
            CacheService.getInstance().fetchUpdateApps();
        }

        new TimeUtil.WaitFor(10, 10000) {

            @Override
            public boolean isSatisfied() {
                return FetchDataService.isInitialized() && CacheService.getInstance().getUpdated();
            }

            @Override
            public void onSatisfied() {
                checkUpdate(packageName);
            }
        };

        return super.onStartCommand(intent, flags, startId);
    }

    private void initDownloader() {
        DownloaderHelper.getInstance(this);
    }


    private void checkUpdate(final String packageName) {
        int localVersion = AppUtils.getVersionCode(this, packageName);
        // A version code of 0 ends the service without querying for updates.
        if (localVersion == 0) {
            stopSelf();
            return;
        }

        final ArrayList<UpdateInfoEnvelope> updateInfo = new ArrayList<>();
        UpdateInfoEnvelope envelope = new UpdateInfoEnvelope(packageName, localVersion);
        updateInfo.add(envelope);

        FetchDataService.getInstance().checkUpdates(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logging.logError("fetch update error");
                stopSelf();
            }

            @Override
            public void onNext(Object o) {
                handleEnvelope((AppEnvelope) o);
            }

            public void handleEnvelope(AppEnvelope result) {

                // Becomes true only when an entry matches this package and is flagged as force
                // update; a listed package without the flag counts as no force update.
                boolean hasForceUpdate = false;
                for (AppInfo item : result.getApps()) {
                    if (item.getPackageName().equals(packageName) && item.isForceUpdate()) {
                        hasForceUpdate = true;
                        break;
                    }
                }

                if (!hasForceUpdate) {
                    Logging.logDebug(packageName + " no force update");
                    // The launcher is told false for this package before the service stops.
                    LauncherUtil.notifyNeedUpdate(SharedUpdateService.this, packageName, false);
                    stopSelf();
                }
                else {
                    startDownload(packageName);
                }
            }
        }, updateInfo);
    }

    private void startDownload(String packageName) {
        AppInfo appInfo = new AppInfo();
        appInfo.setPackageName(packageName);
        appInfo.setName(AppUtils.getAppLabel(this, packageName));
        appInfo.setLocalPath(FetchDataService.getDownloadUrl(appInfo.getPackageName()));
        // The download is queued before the app is killed, and the service stops without waiting
        // for any download events.
        DownloadService.launchDownload(this, appInfo);

        AppUtils.killApp(packageName);

        stopSelf();
    }

    public static void startUpdate(Context ctx, String packageName) {
        Intent intent = new Intent(ctx, SharedUpdateService.class);
        intent.putExtra("package_name", packageName);
        ctx.startService(intent);
    }
}
