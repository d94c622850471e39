/*
 * Runs a forced update of one installed app while a full-screen system overlay shows its label,
 * icon, a progress bar and a skip button. A start request stores the package, waits for the data
 * service, and asks it whether that package has a force update at its installed version code; if
 * so, the overlay is shown and the download is handed to the download service. Download progress
 * then arrives as EventBus events, which drive the bar and, on certain status codes, remove the
 * overlay, relaunch the app when it was updated, and stop the service. packageName is the shared
 * state: non-null while an update is in progress, and it blocks further start requests.
 */
package com.obbedex.store.forceupdate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.store.AppUtils;
import com.obbedex.store.Events;
import com.obbedex.store.services.CacheService;
import com.obbedex.store.services.DownloadService;
import com.obbedex.store.services.Envelope.AppEnvelope;
import com.obbedex.store.services.Envelope.UpdateInfoEnvelope;
import com.obbedex.store.services.FetchDataService;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.Logging;
import com.obbedex.store.utils.TimeUtil;
import com.obbedex.store.widget.UpdateProgressBar;
import com.obbedex.store.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Subscriber;

public class ExclusiveUpdateService extends Service {
    private String packageName;
    /**
     * Non-null exactly while the overlay is attached to the window manager, which keeps
     * showOverlay and hideOverlay from adding or removing it twice.
     */
    private View overlayView;
    /**
     * Assigned when the overlay is inflated and not cleared on hide, so onEvent also relies on
     * packageName to ignore events after an update ends.
     */
    private UpdateProgressBar progressBar;

    @Override
    public void onCreate() {
        super.onCreate();
        FetchDataService.initAppId(this);
        // Pairs with unregister in onDestroy; without registration onEvent never receives download
        // status.
        EventBus.getDefault().register(this);
        Logging.logDebug("onCreate()");
    }

    @Override
    public void onDestroy() {
        Logging.logDebug("onDestroy()");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this for status changes of any download; only events for the package under
     * update, once the overlay exists, are acted on.
     */
    public void onEvent(Events.DownloadStatusChanged e) {
        Logging.logDebug("onEvent() status:" + e.appInfo.getStatus() + "progress:" + e.appInfo.getProgress());
        AppInfo appInfo = e.appInfo;

        if (progressBar == null || !TextUtils.equals(packageName, appInfo.getPackageName())) {
            return;
        }

        // The reported progress is applied first; the status switch below may then override it or
        // end the update.
        progressBar.setProgress(appInfo.getProgress());

        // Raw download status codes of AppInfo
        switch (appInfo.getStatus()) {
            // Codes 5, 12 and 13 end the update without relaunching the app.
            case 5:
            case 12:
            case 13:
                finishUpdate(false);
                break;
            // Codes 6 and 7 only pin the bar at 100.
            case 6:
            case 7:
                progressBar.setProgress(100);
                break;
            // Code 8 records the package as updated in the cache, then finishes and relaunches the
            // app.
            case 8:
                CacheService.getInstance().markUpdated(appInfo.getPackageName());
                finishUpdate(true);
                break;
            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.logDebug("onStartCommand()");

        // A non-null packageName means an update is already running, so this request is ignored
        // rather than replacing it.
        if (intent == null || packageName != null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String tmpPkg = intent.getStringExtra("package_name");
        if (tmpPkg == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // Assigned before the asynchronous wait so that start requests arriving during the wait
        // are already rejected.
        packageName = tmpPkg;

        new TimeUtil.WaitFor(10, 10000) {

            @Override
            public boolean isSatisfied() {
                return FetchDataService.isInitialized();
            }

            @Override
            public void onSatisfied() {
                checkForceUpdate();
            }
        };

        return super.onStartCommand(intent, flags, startId);
    }


    private void showOverlay() {
        if (overlayView == null) {
            // Full-screen translucent system-alert window that does not take key focus; adding
            // this window type needs the system alert window permission.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because the window manager, not a view hierarchy, hosts
            // this view.
            overlayView = inflater.inflate(R.layout.force_update_overlay, null);
            progressBar = (UpdateProgressBar)overlayView.findViewById(R.id.progress);
            overlayView.findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipUpdate();
            }
        });

        ((TextView) overlayView.findViewById(R.id.title)).setText(String.format("《%s》版本更新", AppUtils.getAppLabel(this, packageName)));
        // When no icon is found the icon view is left unchanged.
        Drawable icon = AppUtils.getAppIcon(this, packageName);
        if (icon != null) {
            ((ImageView) overlayView.findViewById(R.id.icon)).setImageDrawable(icon);
        }

            windowManager.addView(overlayView, params);
        }
    }

    private void hideOverlay() {
        if (overlayView != null) {
            WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
            // Clearing the field lets a later showOverlay add a fresh view.
            windowManager.removeView(overlayView);
            overlayView = null;
        }
    }

    private void checkForceUpdate() {
        // A version code of 0 ends the service without querying for updates.
        int localVersion = AppUtils.getVersionCode(this, packageName);
        if (localVersion == 0) {
            stopSelf();
            return;
        }

        // The request lists only this package with its installed version code.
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

            // Looks for a returned entry with this package flagged as force update; for example, a
            // result that lists the package without the flag stops the service.
            public void handleEnvelope(AppEnvelope result) {

                boolean hasForceUpdate = false;
                for (AppInfo item : result.getApps()) {
                    if (item.getPackageName().equals(packageName) && item.isForceUpdate()) {
                        hasForceUpdate = true;
                        break;
                    }
                }

                if (!hasForceUpdate) {
                    Logging.logDebug(packageName + " no force update");
                    stopSelf();
                }
                else {
                    startDownload();
                }
            }
        }, updateInfo);
    }

    private void startDownload() {
        // The overlay is shown before the download is launched, so the progress bar exists when
        // the first status event arrives.
        showOverlay();
        AppInfo appInfo = new AppInfo();
        appInfo.setPackageName(packageName);
        appInfo.setName(AppUtils.getAppLabel(this, packageName));
        // The download URL from the data service is stored as the local path of the AppInfo passed
        // to the download service.
        appInfo.setLocalPath(FetchDataService.getDownloadUrl(appInfo.getPackageName()));
        DownloadService.launchDownload(this, appInfo);
    }

    /**
     * packageName is cleared only after launchApp has used it; once cleared, later download events
     * for the package are ignored.
     */
    private void finishUpdate(boolean updated) {
        Logging.logDebug("finishUpdate()" + updated);
        hideOverlay();
        if (updated) {
            launchApp(packageName);
        }
        packageName = null;
        stopSelf();
    }

    /**
     * Asks the download service to pause this package's download, removes the overlay and stops,
     * without clearing packageName.
     */
    private void skipUpdate() {
        AppInfo appInfo = new AppInfo();
        appInfo.setPackageName(packageName);
        appInfo.setName(AppUtils.getAppLabel(this, packageName));
        appInfo.setLocalPath(FetchDataService.getDownloadUrl(appInfo.getPackageName()));
        DownloadService.launchPause(this, appInfo);
        hideOverlay();
        stopSelf();
    }

    private void launchApp(String pkgName) {
        Logging.logDebug("startApp():" + pkgName);
        AppUtils.launchAppByPackage(this, pkgName);
    }

    /**
     * The extra key package_name must match the one read in onStartCommand.
     */
    public static void startUpdate(Context ctx, String packageName) {
        Intent intent = new Intent(ctx, ExclusiveUpdateService.class);
        intent.putExtra("package_name", packageName);
        ctx.startService(intent);
    }
}
