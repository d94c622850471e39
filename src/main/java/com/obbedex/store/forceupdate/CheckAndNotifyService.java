/*
 * Background service that, on its first start, primes the downloader and cache singletons, waits
 * until the data service reports it is initialized, asks the cache service to fetch the list of
 * apps with updates, and then stops itself whether the wait is satisfied or times out.
 */
package com.obbedex.store.forceupdate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obbedex.store.downloader.DownloaderHelper;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.FetchDataService;
import com.obbedex.store.utils.Logging;
import com.obbedex.store.utils.TimeUtil;

public class CheckAndNotifyService extends Service {
    /**
     * Set by the first start command and cleared in onDestroy, so repeated start requests during a
     * running check do nothing.
     */
    private boolean started;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both singletons are prepared here so they exist before onStartCommand reaches
        // fetchUpdateApps.
        DownloaderHelper.getInstance(this);
        CacheService.getInstance().init(this);
        Logging.logDebug("onCreate()");
    }

    @Override
    public void onDestroy() {
        started = false;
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

        if (started) {
            return super.onStartCommand(intent, flags, startId);
        }
        started = true;

        FetchDataService.initAppId(this);
        // Poll until the data service is ready, then refresh the update list
        new TimeUtil.WaitFor(10, 10000) {

            @Override
            public boolean isSatisfied() {
                return FetchDataService.isInitialized();
            }

            @Override
            public void onSatisfied() {
                CacheService.getInstance().fetchUpdateApps();
                // Stopping on both outcomes means the next launch gets a fresh instance whose
                // started flag is false.
                stopSelf();
            }

            @Override
            public void onTimeout() {
                stopSelf();
            }
        };

        return super.onStartCommand(intent, flags, startId);
    }


    public static void launch(Context context) {
        context.startService(new Intent(context, CheckAndNotifyService.class));
    }
}
