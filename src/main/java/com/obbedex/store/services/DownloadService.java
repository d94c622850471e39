/*
 * Runs downloads and installs in an Android Service, driven by intents that the static launch
 * helpers build. onStartCommand hands each action to DownloaderHelper or InstallerManager. The
 * downloader reports back through onAppChanged, which updates the shared Cache, posts a
 * DownloadStatusChanged event, informs the launcher and refreshes a per-package notification. A
 * finished download goes straight into installation, and the installer callback then either
 * completes the app through onInstalled or resets it through markPaused. All packages share one
 * notification builder, so settings made for one notification carry over to the next unless they
 * are reset.
 */
package com.obbedex.store.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import com.obbedex.store.R;
import com.obbedex.store.Events;
import com.obbedex.store.downloader.DownloadException;
import com.obbedex.store.downloader.DownloadObserver;
import com.obbedex.store.downloader.DownloaderHelper;
import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.services.data.local.DownLoadRepository;
import com.obbedex.store.services.data.local.DownloadInfo;
import com.obbedex.store.services.install.InstallerManager;
import com.obbedex.store.utils.DownloadLog;
import com.obbedex.store.utils.LauncherUtil;
import com.obbedex.store.widget.Toaster;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 处理于应用下载的service
 */
public class DownloadService extends Service implements DownloadObserver {

    /**
     * Obtained in onCreate; every start, pause and cancel action goes through it.
     */
    private DownloaderHelper downloader;
    private NotificationManagerCompat notificationManager;
    /**
     * Shared by all packages; notifications are told apart only by their id, which is the package
     * name's hashCode.
     */
    private NotificationCompat.Builder notificationBuilder;
    private static final DecimalFormat sizeFormat = new DecimalFormat("0.00");

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloader = DownloaderHelper.getInstance(this);
        DownloadLog.getInstance().init(this);
        CacheService.getInstance().init(this);
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // The Cache is initialized here, before any intent is handled, because every later status
        // change is pushed into it.
        notificationBuilder = new NotificationCompat.Builder(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default return of super.onStartCommand makes the service sticky, and a sticky
        // restart can deliver a null intent, which is ignored here.
        if (intent != null) {
            String action = intent.getAction();
            // The AppInfo comes from the extra_app_info Serializable extra and is passed to
            // whichever handler the action selects; if that extra is absent, the handler receives
            // null.
            AppInfo appInfo = (AppInfo) intent.getSerializableExtra("extra_app_info");
            switch (action) {
                case "com.obbedex.store:action_download":
                    startDownload(appInfo);
                    break;
                case "com.obbedex.store:action_pause":
                    pauseDownload(appInfo);
                    break;
                case "com.obbedex.store:action_cancel":
                    cancelDownload(appInfo);
                    break;
                case "com.obbedex.store:action_install":
                    installApp(appInfo);
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onAppChanged(final AppInfo appInfo) {

        // Only the status codes handled below are acted on; any other status falls through to the
        // empty default.
        switch (appInfo.getStatus()) {
            case 1:
                CacheService.getInstance().getCache().onDownloadUpdate(appInfo);
                break;
            case 3://正在下载
                // Progress is a whole percent: 2,621,440 of 10,485,760 bytes gives 25. A size of 0
                // makes the float division non-finite, which the int cast turns into 0 or
                // Integer.MAX_VALUE.
                int progress = (int) (appInfo.getDownloadedSize() * 100f / appInfo.getSize());
                appInfo.setProgress(progress);
                // Stores the readable size text from formatSize in the cache path field; the
                // example above gives "2.50M/10.00M".
                appInfo.setCachePath(formatSize(appInfo.getDownloadedSize(), appInfo.getSize()));

                // Icon, title and ticker are set again on each progress update so that the shared
                // builder's content belongs to this package.
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                notificationBuilder.setSmallIcon(R.drawable.ic_notification_download).setContentTitle(appInfo.getName())
                        .setTicker(getResources().getString(R.string.downloading_app, appInfo.getName()));
                notificationBuilder.setContentText(getResources().getString(R.string.app_download_progress, appInfo.getName()));
                notificationBuilder.setProgress(100, progress, false);
                showNotification(appInfo.getPackageName());
                CacheService.getInstance().getCache().onDownloadWaiting(appInfo);
                EventBus.getDefault().post(new Events.DownloadStatusChanged(appInfo));
                LauncherUtil.sendInstallProgress(this, appInfo);
                break;
            case 4://暂停
                notificationManager.cancel(appInfo.getPackageName().hashCode());
                CacheService.getInstance().getCache().onDownloadPaused(appInfo);
                EventBus.getDefault().post(new Events.DownloadStatusChanged(appInfo));
                LauncherUtil.sendInstallPause(this, appInfo);
                break;
            case 6://下载完毕
                // Logs completion with the total size before the shared notification is reused for
                // the install step.
                DownloadLog.getInstance().logDownloadFinish(appInfo.getPackageName(), appInfo.getSize());
                notificationBuilder.setContentTitle(appInfo.getName());
                notificationBuilder.setContentText(getString(R.string.app_download_complete, appInfo.getName()));
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setTicker(getString(R.string.app_download_complete, appInfo.getName()));
                showNotification(appInfo.getPackageName());
                // Forces status 6 and progress 100 so that listeners see a full bar even if the
                // last progress update was below 100.
                appInfo.setStatus(6);
                appInfo.setProgress(100);
                CacheService.getInstance().getCache().onDownloadResumed(appInfo);
                EventBus.getDefault().post(new Events.DownloadStatusChanged(appInfo));
                // Starts installation immediately; there is no separate step between a finished
                // download and the install.
                showInstallingNotification(appInfo);
                break;
            case 11://开始或继续下载
                CacheService.getInstance().getCache().onDownloadStart(appInfo);
                EventBus.getDefault().post(new Events.DownloadStatusChanged(appInfo));
                LauncherUtil.sendInstallStart(this, appInfo);
                // Records the download in the local repository; onInstalled and cancelDownload
                // remove the record again.
                DownLoadRepository.getInstance(this).addDownload(new DownloadInfo(appInfo));
                // A downloaded size of zero is logged as a fresh start, and any larger size as a
                // resume.
                if(appInfo.getDownloadedSize() ==0){
                    DownloadLog.getInstance().logDownloadBegin(appInfo.getPackageName(), appInfo.getLocalPath(), appInfo.getSize());
                }else {
                    DownloadLog.getInstance().logDownloadResume(appInfo.getPackageName());
                }
                break;

            case 5://下载出错
                String errorString = getString(R.string.app_download_error);
                new Toaster(getApplicationContext()).showMessage(errorString);

                // Cancels the notification and then reports a DownloadException with a fixed
                // message to the cache, because this callback receives only the AppInfo and no
                // exception.
                notificationManager.cancel(appInfo.getPackageName().hashCode());

                appInfo.setStatus(5);

                CacheService.getInstance().getCache().onDownloadError(new DownloadException("download error"), appInfo);

                EventBus.getDefault().post(new Events.DownloadStatusChanged(appInfo));

                // Logs the error with the same pause entry that launchPause writes.
                DownloadLog.getInstance().logDownloadPause(appInfo.getPackageName());

                break;
            default:
                break;
        }
    }

    private void showInstallingNotification(AppInfo app) {
        notificationBuilder.setContentTitle(app.getName());
        notificationBuilder.setContentText(getResources().getString(R.string.installing_app, app.getName()));
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setTicker(getResources().getString(R.string.installing_app, app.getName()));
        showNotification(app.getPackageName());
        // Sets status 7 before installApp runs, so listeners receive that status while the
        // installer works.
        app.setStatus(7);
        app.setProgress(100);
        LauncherUtil.sendInstallComplete(this, app);
        EventBus.getDefault().post(new Events.DownloadStatusChanged(app));
        installApp(app);
    }

    /**
     * Synchronized so that building from the shared builder and posting the result happen together
     * for each caller. The id is the package name's hashCode, so a later call for the same package
     * replaces its earlier notification.
     */
    private synchronized void showNotification(String packageName) {
        notificationManager.notify(packageName.hashCode(), notificationBuilder.build());
    }

    /**
     * Called after a failed install: it cancels the notification, keeps the status the caller set
     * and passes the app to the cache's onDownloadCancelled.
     */
    public void markPaused(AppInfo app) {
        notificationManager.cancel(app.getPackageName().hashCode());
        app.setProgress(100);
        CacheService.getInstance().getCache().onDownloadCancelled(app);
        EventBus.getDefault().post(new Events.DownloadStatusChanged(app));

    }

    public void onInstalled(AppInfo app) {
        app.setStatus(8);
        app.setProgress(100);

        notificationBuilder.setContentTitle(app.getName());
        notificationBuilder.setContentText(getResources().getString(R.string.install_complete, app.getName()));
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setTicker(getResources().getString(R.string.install_complete, app.getName()));
        // Tapping the notification sends a broadcast carrying the package name and the AppInfo.
        // The package hashCode is the request code, so each package keeps its own PendingIntent,
        // and FLAG_UPDATE_CURRENT replaces that package's earlier extras.
        Intent dismissIntent = new Intent("com.obbedex.store.action.PACKAGE_ADDED");
        dismissIntent.putExtra("pkgName", app.getPackageName());
        dismissIntent.putExtra("AppInfo", app);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(getApplicationContext(), app.getPackageName().hashCode(), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);
        showNotification(app.getPackageName());
        // Clears the tap action and auto-cancel right after posting so that later notifications
        // from the shared builder do not inherit them.
        notificationBuilder.setContentIntent(null);
        notificationBuilder.setAutoCancel(false);

        CacheService.getInstance().getCache().onInstalled(app);

        EventBus.getDefault().post(new Events.DownloadStatusChanged(app));
        // Once local state is updated, tells the emulator host about the install and sends a
        // package-install broadcast that carries the APK path.
        EnumlatorService.getInstance().notifyInstalled(this, app.getPackageName(), app.getName());
        sendInstallBroadcast(app);

        LauncherUtil.notifyNeedUpdate(this, app.getPackageName(), false);
        // Removes the repository record, matching the addDownload made when the download started.
        DownLoadRepository.getInstance(this).removeDownload(app.getPackageName());
    }

    private void sendInstallBroadcast(AppInfo app) {
        Intent intent = new Intent("nemu.intent.action.PACKAGE_INSTALL");
        intent.putExtra("packageName", app.getPackageName());
        intent.putExtra("appName", app.getName());
        // If either path is missing, rebuilds both with the same helpers startDownload uses, so
        // apkPath is the download directory, a separator and the file name.
        if(app.getInstallPath()==null || app.getSavePath() == null){
            app.setInstallPath(DownloaderHelper.getDownloadDir());
            app.setSavePath(DownloaderHelper.buildApkFileName(app));
        }
        intent.putExtra("apkPath", app.getInstallPath() + File.separator + app.getSavePath());
        sendBroadcast(intent);
    }

    private void installApp(final AppInfo appInfo) {
        final InstallerManager installerManager = InstallerManager.getInstance(this);
        // Registers a new listener on the shared InstallerManager for each install request.
        installerManager.addListener(new InstallerManager.OnInstallStateChangedListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(AppInfo app) {
                Log.d("InstallerManager", app.getName() + "onComplete()");
                onInstalled(app);
            }

            @Override
            public void onInstallFailed(AppInfo app, String errorText) {
                Log.d("InstallerManager", app.getName() + "onInstallFailed()");

                new Toaster(getApplicationContext()).showMessage(errorText);

                // Picks the failure status from the error text: 13 if it equals the
                // install_app_exception string, 12 otherwise.
                if(errorText.equals(getString(R.string.install_app_exception))){
                    app.setStatus(13);
                }else{
                    app.setStatus(12);
                }
                markPaused(app);
            }

            @Override
            public void onFinish() {
            }


        });
        installerManager.install(appInfo);

    }

    private void startDownload(AppInfo appInfo) {
        // Sets both paths before the observer is registered and the download starts, so the later
        // install and broadcast steps can use them.
        appInfo.setSavePath(DownloaderHelper.buildApkFileName(appInfo));
        appInfo.setInstallPath(DownloaderHelper.getDownloadDir());
        downloader.addObserver(appInfo, this);
        downloader.startDownload(appInfo);
    }

    private void pauseDownload(AppInfo appInfo) {
        downloader.pause(appInfo);
    }

    private void cancelDownload(AppInfo appInfo) {
        downloader.cancel(appInfo);
        notificationManager.cancel(appInfo.getPackageName().hashCode());
        // Resets status, progress and cache path to their starting values and removes the
        // repository record, so the app can be downloaded again from scratch.
        appInfo.setStatus(0);
        appInfo.setProgress(0);
        appInfo.setCachePath("");
        CacheService.getInstance().getCache().onDownloadComplete(appInfo);
        EventBus.getDefault().post(new Events.DownloadStatusChanged(appInfo));
        LauncherUtil.sendInstallFail(this, appInfo);
        DownLoadRepository.getInstance(this).removeDownload(appInfo.getPackageName());
    }

    /**
     * Converts bytes to megabytes with two decimals: 5,242,880 and 10,485,760 give "5.00M/10.00M".
     */
    public static String formatSize(long downloaded, long totalSize) {
        float modifier = 1024f * 1024f;
        StringBuilder sb = new StringBuilder();
        sb.append(sizeFormat.format(((float) downloaded) / modifier));
        sb.append("M/");
        sb.append(sizeFormat.format(((float) totalSize) / modifier));
        sb.append("M");
        return sb.toString();
    }

    /**
     * Each launch helper starts this service with an action string that onStartCommand must match
     * exactly.
     */
    public static void launchDownload(Context context, AppInfo app) {
        Intent it = new Intent(context, DownloadService.class);
        it.setAction("com.obbedex.store:action_download");
        it.putExtra("extra_position", app.getProgress());
        it.putExtra("extra_app_info", app);
        context.startService(it);
    }

    public static void launchPause(Context context, AppInfo app) {
        Intent it = new Intent(context, DownloadService.class);
        it.setAction("com.obbedex.store:action_pause");
        it.putExtra("extra_app_info", app);
        context.startService(it);
        // Logs the pause when it is requested, not when the downloader confirms it.
        DownloadLog.getInstance().logDownloadPause(app.getPackageName());
    }

    public static void launchInstall(Context context, AppInfo app) {
        Intent it = new Intent(context, DownloadService.class);
        it.setAction("com.obbedex.store:action_install");
        it.putExtra("extra_app_info", app);
        it.putExtra("extra_position", app.getProgress());
        context.startService(it);
    }

    public static void launchCancel(Context context, AppInfo app) {
        Intent it = new Intent(context, DownloadService.class);
        it.setAction("com.obbedex.store:action_cancel");
        it.putExtra("extra_app_info", app);
        context.startService(it);
    }
}
