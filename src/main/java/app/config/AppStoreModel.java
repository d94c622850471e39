/*
 * Tracks each package through download and install by giving its PkgData one of eleven
 * AppStoreState objects held in a StateMachine, and delivers numbered Message objects to the
 * package's current state. Public entry points wrap a request in PkgAction or PkgLookupAction and
 * run it on the single worker thread; the action finds or builds the PkgData and dispatches a
 * message whose what is the action code. States react by calling the private helpers here, which
 * start, resume, pause or release downloads through the download manager, hand files to the
 * install manager and move the package on with transitionTo. DownloadCallback turns
 * download-manager callbacks into messages 3 to 7, the InstallListener callbacks become messages
 * 10 to 12, and package add or remove events become 15 and 16. The repository, the
 * downloadCallbacks map and the notification queue are shared by all of these paths.
 */
package app.config;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.DownloadConfigs;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.base.UpgradeNotifier;
import com.obbedex.store.core.statemachine.State;
import com.obbedex.store.core.statemachine.StateMachine;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.DownloadOptions;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.WankaDownloadInfo;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.data.remote.DisposingObserver;
import com.obbedex.store.install.InstallServiceClient;
import com.obbedex.store.miniapp.MiniAppManager2;
import com.obbedex.store.util.FileUtils;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.AutoDownloader;
import com.obbedex.store.util.GiftNotifier;
import com.obbedex.store.util.ImageLoadUtil;
import com.obbedex.store.util.ErrorHelper;
import com.obbedex.store.util.PackageUtils;
import com.obbedex.store.util.AccountPrefs;
import com.obbedex.store.util.WanKaReporter;
import com.obbedex.store.distribAd.AdDispatcher;
import com.obbedex.store.view.ToastUtil;
import com.obbedex.vending.installing.ApkInstaller;

import records.AppDataRecordsObservable;
import app.download.DownloadErrorPolicy;
import app.download.AppDownloadManager;
import app.download.PkgDownloadListener;
import event.RefreshEvent;
import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;
import app.download.PkgTrackingHelper;

import fake.com.android.providers.downloads.DownloadManager;
import fake.com.android.providers.downloads.DownloadStatus;
import fake.com.android.providers.downloads.DownloadsContract;

import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the install-service listener: onInstallStart, onInstallSuccess and onInstallFailure
 * each queue a PkgLookupAction that finds the package by file path and sends it message 10, 11 or
 * 12.
 */
public class AppStoreModel implements InstallServiceClient.InstallListener {

    /**
     * When true, releasePkgResources, PkgLookupAction, onPackageRemoved and dispatchPostInstall do
     * extra repository lookups, and onInstallError shows no throwable toast.
     */
    public static final boolean DEBUG = StoreManager.isDebug;

    /**
     * The handler and the RxJava scheduler both run on this one looper, so work queued through
     * either runs one item at a time on the same thread, in posting order.
     */
    public static final HandlerThread workerThread;
    public static final Handler workerHandler;
    public static final Scheduler workerScheduler;

    static {
        // Started in the static initializer, before any instance exists, so getLooper below
        // returns a running looper for both the handler and the scheduler.
        workerThread = new HandlerThread("app-store-worker");
        workerThread.start();

        workerHandler = new Handler(workerThread.getLooper());
        workerScheduler = AndroidSchedulers.from(workerThread.getLooper());
    }

    /**
     * Package and app lists are read and changed through repo: lookups by name, id or file path,
     * the pending and upgradeable lists, installed versions and per-user versions.
     */
    private final AppRepository repo = new AppRepository();

    /**
     * Holds the listener registered with the cache manager for each package's current download id;
     * bindDownloadCallback and unbindDownloadCallback keep this map and the registrations in step.
     * Keys are PkgData, so lookups rely on its equals and hashCode.
     */
    ArrayMap<PkgData, DownloadCallback> downloadCallbacks = new ArrayMap<>(0);
    /**
     * Filled by addDownloadingPkg and scanned in order by isDownloadingTask; a name added twice is
     * stored twice.
     */
    private final ArrayList<String> downloadingPkgNames = new ArrayList<>(0);

    /**
     * Built in the constructor with subscribeOn(workerScheduler) and returned by
     * getInitObservable, so the repository's loading runs on the worker thread once a caller
     * subscribes.
     */
    Observable initObservable;

    /**
     * Called on every progress report; a package already listed is not added again, but the
     * notification is refreshed in both cases so it shows the latest percent. contains relies on
     * PkgData.equals.
     */
    private void addToDownloadQueue(PkgData data){
        if(downloadQueue.contains(data)){
            updateDownloadNotification();
            return;
        }
        downloadQueue.add(data);
        updateDownloadNotification();
    }

    /**
     * Called when a download finishes, fails or pauses; the refresh then shows the remaining
     * entries, or cancels the notification once the queue is empty.
     */
    private void removeFromDownloadQueue(PkgData data){
        downloadQueue.remove(data);
        updateDownloadNotification();
    }

    /**
     * Only an ApkInstaller.InstallError whose message contains INSTALL_FAILED_USER_RESTRICTED or
     * "Permission" sends the local ACTION_CALL_SYSTEM_INSTALLER broadcast with apk_path set to the
     * file; a null throwable, another type or a null message does nothing. Example: an
     * InstallError with message "INSTALL_FAILED_USER_RESTRICTED: ..." broadcasts filePath.
     */
    private void launchSystemInstaller(String filePath, Throwable throwable) {
        if (throwable == null) {
            return;
        }
        if (!(throwable instanceof ApkInstaller.InstallError)) {
            return;
        }

        String msg = throwable.getMessage();
        if (msg == null) {
            return;
        }

        // contains is case-sensitive, so a message holding only "permission" in lower case does
        // not match.
        if (msg.contains("INSTALL_FAILED_USER_RESTRICTED")
                || msg.contains("Permission")) {
            Intent broadcast = new Intent("ACTION_CALL_SYSTEM_INSTALLER");
            broadcast.putExtra("apk_path", filePath);
            LocalBroadcastManager.getInstance(StoreManager.getApplication()).sendBroadcast(broadcast);
        }
    }

    /**
     * Shared handler for message 14 in the states that accept removal; notify is true so the
     * package falls back to InstalledState, UpgradeableState or DownloadableState.
     */
    private void releasePkg(PkgData pkgData) {
        releasePkgResources(pkgData, true);
    }

    /**
     * Returns true only when the status is recoverable and another backup URL remains: the index
     * moves on (-1, meaning the main URL, becomes 0; otherwise it goes up by one), the download
     * restarts and the record is written again. Example: a recoverable error on the main URL with
     * two backups sets index 0, resumes on the first backup and returns true; with no backup left
     * it returns false and onDownloadError carries on.
     */
    private boolean retryDownload(PkgData pkgData, int code, String message) {
        // The status object is built only to carry the code so DownloadErrorPolicy can classify
        // it.
        DownloadStatus downloadStatus = new DownloadStatus();
        downloadStatus.code = code;
        if (pkgData != null && DownloadErrorPolicy.isPermanentError(downloadStatus)) {
            if (pkgData.hasNextBackupUrl()) {
                // mainUrl is true while the index is still -1; the report's last argument is its
                // inverse, telling whether the failing URL was a backup.
                boolean mainUrl = pkgData.getCurrentBackupUrlIndex() == -1;
                InstallTracker.reportDownloadFailed(pkgData, code, message, !mainUrl);
            }
        }
        if (DownloadErrorPolicy.isRecoverable(downloadStatus)&&pkgData != null && pkgData.hasNextBackupUrl()) {
            // 切换到下一个备用Url重新下载
            int urlIndex = pkgData.getCurrentBackupUrlIndex();
            if (urlIndex == -1) {
                pkgData.setCurrentBackupUrlIndex(0);
            } else {
                pkgData.incrementCurrentBackupUrlIndex();
            }
            // With a download id still set, startDownload resumes that download on the backup URL
            // just selected; with -1 it fetches download info and starts a new one.
            startDownload(pkgData);
            StoreApi storeApi = StoreManager.getAppComponent();
            ContentValues values = new ContentValues();
            // Written after the index changes, so the record is made from the updated PkgData.
            storeApi.insertPkgRecord(StoreManager.getDatabase(), pkgData, values);

            return true;
        } else {
            return false;
        }
    }

    /**
     * @param notify 是否同时更新状态
     */
    private void releasePkgResources(PkgData data, boolean notify) {
        // The order matters: the listener is unbound while the download id is still set, because
        // unbindDownloadCallback unregisters under the current id, and only then is the id
        // cleared. A null package is ignored.
        if (data == null) {
            return;
        }

        repo.removeDownloadTask(data, notify);

        //清除自动下载的任务
        AutoDownloader.cancelAutoDownload(data);

        //清除下载服务的缓存
        long downloadId = data.getDownloadId();
        // -1 means no download exists; only a real id is removed from the download manager.
        if (downloadId > -1) {
            DownloadManager downloadManager = DownloadManager.getInstance(StoreManager.getApplication());
            downloadManager.remove(downloadId);
        }

        unbindDownloadCallback(data);

        //清除下载ID
        data.setDownloadId(-1);

        InstallTracker.reportInstallCancel(data);

        //删除下载文件
        String filePath = data.getFilePath();

        if (!TextUtils.isEmpty(filePath)) {
            // A file already queued for install is withdrawn from the install manager before the
            // file is deleted; states are compared by identity with the registered instance.
            if (data.getState() == installPendingState) {
                StoreManager.getInstallManager().cancelInstall(filePath);
            }

            try {
                // A pending package keeps its file on disk; only its path is cleared below.
                if (!data.isPending()) {
                    new File(filePath).delete();
                }

            } catch (Throwable ex) {
                ex.printStackTrace();
            } finally {
                // Runs even when deletion throws. In DEBUG builds the path is cleared only when
                // the repository finds no package for it (findVideoByFilePath for multi-user
                // packages, findByFilePath otherwise); in other builds it is always cleared.
                if (DEBUG) {
                    if (!data.isMultiUser() && repo.findByFilePath(data.getFilePath()) == null) {
                        data.setFilePath(null);
                    } else if (data.isMultiUser() && repo.findVideoByFilePath(data.getFilePath()) == null) {
                        data.setFilePath(null);
                    }
                } else {
                    data.setFilePath(null);
                }
            }
        }
        StoreApi storeApi = StoreManager.getAppComponent();
        int appId = data.getAppId();
        if (data.getAppData() != null) {
            appId = data.getAppData().getAppId();
        }
        // Multi-user packages keep their stored record; the others are cleared through StoreApi.
        if (!data.isMultiUser()) {
            storeApi.clearPkg(data);
        }

        // With notify the new state follows install status: installed and upgradeable goes to
        // UpgradeableState, installed goes to InstalledState, anything else to DownloadableState.
        // onInstallComplete passes false because it has already moved the package to
        // InstalledState.
        if (notify) {
            //更新状态
            AppStoreState newState;
            if (data.isInstalled()) {
                newState = data.isUpgradeable() ? upgradeableState : installedState;
            } else {
                newState = downloadableState;
            }
            stateMachine.transitionTo(data, newState);
        }
        // Raised with or without notify, so views keyed by package name refresh after a release.
        RefreshEvent.notifyPkgChanged(data.getPkgName());
    }

    /**
     * Clears the restart flag and removes a queued restart runnable from the worker handler, but
     * keeps restartTask itself so DownloadingState can post the same runnable again;
     * onDownloadFinished nulls it afterwards.
     */
    private void resetReDownloadState(PkgData pkgData) {
        pkgData.restartRequested = false;
        if (pkgData.restartTask != null) {
            Log.d("AppStoreModel", "resetPkgReDownloadState: ");
            workerHandler.removeCallbacks(pkgData.restartTask);
        }

    }

    /**
     * A download id of -1 means no download exists yet, so fetchDownloadInfo creates one.
     * Otherwise the existing download is resumed on the backup URL at the current index, or on
     * getDownloadUrl when the index is -1, once DownloadConfigs returns a config for that URL.
     */
    private void startDownload(final PkgData data) {
        long downloadId = data.getDownloadId();
        if (downloadId == -1) {
            fetchDownloadInfo(data);
        } else {
            String url;
            boolean backupUrl = data.getCurrentBackupUrlIndex() != -1;
            if (backupUrl) {
                url = data.getCurrentBackupUrl();
            } else {
                url = data.getDownloadUrl();
            }
            // backupUrl, downloadId and url are captured as they are now, so the resume uses these
            // values even if the package's index changes before the callback runs.
            DownloadConfigs.fetchConfig(url, config -> AppStoreModel.this.downloadWithOptions(data, backupUrl, downloadId, url, config));
        }
    }

    /**
     * 先设置成Installable，再发送安装消息
     */
    private void onDownloadFinished(PkgData pkgData, String filePath) {
        // Reached through message 6 in DownloadPendingState and DownloadingState. A null package
        // or a null path does nothing, leaving the state unchanged. The transition to
        // InstallableState comes before message 8 so the message reaches InstallableState, whose
        // case 8 calls installPkgFile.
        if (pkgData != null && filePath != null) {
            resetReDownloadState(pkgData);
            pkgData.restartTask = null;
            // Unbinding here stops further callbacks for the finished download id.
            unbindDownloadCallback(pkgData);

            //设置下载完成的文件
            pkgData.setFilePath(filePath);

            // Multi-user packages also have the downloaded file saved in the repository.
            if (pkgData.isMultiUser()) {
                repo.saveDownloadedFile(pkgData);
            }
            WanKaReporter.reportDownloadComplete(StoreManager.getApplication(), pkgData.getAppData(), StoreManager.getAppComponent());
            AdDispatcher.trackDownloadFinishAndInstallDistribAd(pkgData.getPkgName());
            InstallTracker.reportDownloadSuccess(pkgData);
            stateMachine.transitionTo(pkgData, installableState);

            // The handler only supplies the Message object; delivery goes through
            // stateMachine.dispatchMessage.
            Message message = workerHandler.obtainMessage(8);
            stateMachine.dispatchMessage(pkgData, message);
        }
    }

    /**
     * 安装成功
     *
     * @param pkgData Package data
     */
    private void onInstallComplete(PkgData pkgData) {
        pkgData.getPkgName();

        InstallTracker.reportInstallSuccess(pkgData);

        WanKaReporter.reportInstall(StoreManager.getApplication(), pkgData.getAppData(), StoreManager.getAppComponent());
        AdDispatcher.trackInstallFinishDistribAd(pkgData.getPkgName());

        // 更新状态
        stateMachine.transitionTo(pkgData, installedState);

        repo.removeFromList(pkgData);

        releasePkgResources(pkgData, false);

    }

    /**
     * Handles message 10, which onInstallStart sends through PkgLookupAction: the package is
     * listed as pending, moved to InstallingState and stamped with the start time that tracking
     * uses.
     */
    private void startInstalling(PkgData pkgData) {
        repo.addToPending(pkgData);
        stateMachine.transitionTo(pkgData, installingState);

        pkgData.setInstallStartTime(System.currentTimeMillis());
        InstallTracker.recordInstallStart(pkgData);
    }

    /**
     * Raw list of PkgData shown in the download notification; updateDownloadNotification renders
     * only its first entries, at most two rows.
     */
    ArrayList downloadQueue = new ArrayList();
    /**
     * Starts a new download. For app data whose isWankaTypeOne is true,
     * WanKaReporter.getDownloadInfo supplies the APK URL and backup list first; otherwise the ad
     * link from AdDispatcher, else the package's own URL, is used. Both paths continue in
     * fetchConfigThenDownload; a null package returns at once.
     */
    private void fetchDownloadInfo(final PkgData data) {
        if (data == null) {
            return;
        }
        AppData appData = data.getAppData();
        if (appData != null && appData.isWankaTypeOne()) {
            StoreApi storeApi = StoreManager.getAppComponent();
            WanKaReporter.getDownloadInfo(StoreManager.getApplication(), appData, storeApi).subscribe(new ApiErrorObserver() {

                public void onInfoLoaded(WankaDownloadInfo info) {
                    List urls = info.getDownloadUrlBackups();
                    // The backup list is replaced only when the info carries one; an empty or null
                    // list leaves any earlier list on the package.
                    if (urls != null && !urls.isEmpty()) {
                        data.setDownloadBackupUrlLists(urls);
                    }
                    fetchConfigThenDownload(data, info.getApkUrl());
                }

                @Override
                public void onNext(Object info) {
                    onInfoLoaded((WankaDownloadInfo) info);
                }
            });
        } else {
            // A distribution package downloads from its ad's link (AdDispatcher); a later merge of its app puts the plain URL back.
            String adUrl = AdDispatcher.findDownloadUrl(data);
            // A non-null ad URL always wins over the package's own download URL.
            String url = adUrl != null ? adUrl : data.getDownloadUrl();
            // When both URLs are missing or empty nothing is started, and the package stays in its
            // current state without any report.
            if (!TextUtils.isEmpty(url)) {
                fetchConfigThenDownload(data, url);
            }
        }
    }

    /**
     * Both trackers get the same timestamp, taken once. Caching of the report data is deferred to
     * the worker thread through ReportRunnable; if either tracker throws, the exception is printed
     * and the cache post is skipped.
     */
    public static void reportPkgStatus(PkgData pkgData,HashMap map,JSONObject json) {
        try {
            final long infoRequestFinished = System.currentTimeMillis();
            SensorTrackHelper.trackDownloadTime(pkgData, json, infoRequestFinished);
            InstallTracker.reportDownloadTime(pkgData,map,infoRequestFinished);
            //在工作线程中缓存上报数据
            workerHandler.post(new ReportRunnable(pkgData,map,json));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only a package without a download id gets a new download. A returned id of -1 means nothing
     * was started, and the package stays as it is. On success the id is stored, the listener
     * bound, the app data and record saved, and the package moves to DownloadPendingState.
     */
    private void startChannelDownload(PkgData pkgData, String url, String channel) {
        if (pkgData.getDownloadId() == -1) {
            // channel is the request-headers JSON from the download config, or null when no config
            // was found.
            long downloadId = AppDownloadManager.startDownload(url, AppDownloadManager.buildFileName(pkgData, url), channel);
            Log.d("AppStoreModel", "download " + downloadId + " " + pkgData.getId() + " " + pkgData.getPkgName());
            if (downloadId == -1) {
                return;
            }
            // The id must be set before bindDownloadCallback, which registers the listener under
            // pkgData.getDownloadId().
            pkgData.setDownloadId(downloadId);

            bindDownloadCallback(pkgData);
            StoreApi storeApi = StoreManager.getAppComponent();
            storeApi.saveAppData(pkgData.getAppData(), true);
            storeApi.insertPkgRecord(StoreManager.getDatabase(), pkgData, null);
            stateMachine.transitionTo(pkgData, downloadPendingState);
            SharedPreferences prefs = AccountPrefs.getSettingsPrefs(StoreManager.getApplication());
            String badgeKey = UpgradeNotifier.badgeKey(pkgData.getPkgName());
            // The badge key keeps the highest version code seen for this package and only ever
            // rises. Example: stored 120 and package 130 writes 130; stored 140 is left as is.
            // commit writes synchronously.
            if (prefs.getInt(badgeKey, 0) < pkgData.getVersionCode()) {
                prefs.edit().putInt(badgeKey, pkgData.getVersionCode()).commit();
            }
            EventBus.getDefault().post(new RefreshEvent(6));
        } else {
            Log.d("AppCenter", "download channel has been downloading " + pkgData.getDownloadId());
            // With an id already set, startDownload resumes that download instead of creating a
            // second one.
            startDownload(pkgData);
        }
    }

    /**
     * Handles message 7. The listener is unbound first so the failed id sends nothing further;
     * when retryDownload succeeds, startDownload binds again. Error code 489 also clears the id,
     * so the next start creates a new download, while other codes keep it and a retry resumes it.
     * Otherwise the user gets a toast, the failure is reported with whether a backup URL was in
     * use, and the package moves to DownloadFailedState.
     */
    private void onDownloadError(PkgData data, int errorCode, String errorMsg) {
        unbindDownloadCallback(data);
        //如果是可重试错误，并且还有下个备用Url，无需转FailedState
        if (retryDownload(data, errorCode, errorMsg)) return;
        if (errorCode == 489) {
            data.setDownloadId(-1);
        }
        ToastUtil.broadcastToast(StoreManager.getApplication(), ErrorHelper.buildErrorMessage(StoreManager.getApplication(), errorCode, errorMsg));
        InstallTracker.reportDownloadFailed(data, errorCode, errorMsg, data.getCurrentBackupUrlIndex() != -1);
        stateMachine.transitionTo(data, downloadFailedState);
    }

    /**
     * Handles message 12 from InstallingState. A file error from ApkInstaller on a package that is
     * not pending triggers a fresh download while getRedownloadCount is below 5: counts 0 to 4
     * allow five redownloads, and at 5 the package goes to InstallFailedState. Other errors move
     * to InstallFailedState, show a toast outside DEBUG and may ask for the system installer. Both
     * paths report the failure with the described message and the exception message.
     */
    private void onInstallError(PkgData pkgData, Throwable e) {
        String filePath = pkgData.getFilePath();

        boolean redownload = e instanceof ApkInstaller.InstallError
                && ((ApkInstaller.InstallError) e).getCode() == ApkInstaller.InstallError.ERROR_FILE_ERROR
                && !pkgData.isPending()
                && pkgData.getRedownloadCount() < 5;
        // 记录失败消息
        String msg = ErrorHelper.describeError(StoreManager.getApplication(), e);
        String stack = e.getMessage();

        if (redownload) {
            // DownloadableState is set and the id cleared before fetchDownloadInfo, because
            // startChannelDownload creates a download only when the id is -1 and then moves the
            // package on to DownloadPendingState.
            stateMachine.transitionTo(pkgData, downloadableState);
            pkgData.setDownloadId(-1);
            new File(filePath).delete();

            fetchDownloadInfo(pkgData);
            // The count goes up after the new download is requested; it is what stops the loop
            // after five attempts.
            pkgData.incrementRedownloadCount();
            ToastUtil.broadcastToast(StoreManager.getApplication(), StoreManager.getApplication().getString(R.string.download_redownload_tip));
        } else {
            stateMachine.transitionTo(pkgData, installFailedState);

            if (!DEBUG) {
                ToastUtil.showThrowableToast(StoreManager.getApplication(), e);
            }
            launchSystemInstaller(filePath, e);
        }
        InstallTracker.reportInstallFailed(pkgData, redownload, msg, stack);
    }

    /**
     * Looks up the download config for the raw URL; downloadWithConfig then starts the download
     * with the config's pattern and request headers. A null package returns at once.
     */
    private void fetchConfigThenDownload(final PkgData data, String rawUrl) {
        if (data == null) {
            return;
        }
        DownloadConfigs.fetchConfig(rawUrl, config -> AppStoreModel.this.downloadWithConfig(data, rawUrl, config));
    }

    /**
     * The notification manager, builder and content intent are created on the first update with a
     * non-empty queue and reused afterwards.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    PendingIntent notificationIntent;
    /**
     * On API 26 and higher with a non-empty queue, builds or refreshes one custom notification
     * listing up to two queued downloads; in every other case it cancels the notification if a
     * manager exists. Percent values come from getFlags, which handleProgress sets to the whole
     * percent.
     */
    private void updateDownloadNotification() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                && StoreManager.getApplication() != null && downloadQueue.size() > 0) {
            if (notificationBuilder == null) {
                NotificationManager manager = (NotificationManager) StoreManager.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

                // The channel is created once per builder; IMPORTANCE_LOW shows the notification
                // without sound.
                NotificationChannel channel = new NotificationChannel(
                        DOWNLOAD_CHANNEL_ID, "DownloadService",
                        NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(true);
                channel.enableVibration(false);

                manager.createNotificationChannel(channel);

                notificationBuilder = new NotificationCompat.Builder(StoreManager.getApplication(), DOWNLOAD_CHANNEL_ID);
                // Styling failures are printed and ignored; the builder is still used without that
                // styling.
                try {
                    notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                    notificationBuilder.setSmallIcon(R.drawable.ic_notification_download);
                    notificationBuilder.setColor(StoreManager.getApplication().getResources().getColor(R.color.download_notification_accent));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (notificationManager == null) {
                notificationManager = (NotificationManager) StoreManager.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent();
                String scheme = String.format("mumu://store/%s", "appmanage");
                intent.setData(Uri.parse(scheme));

                // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent instead of
                // creating a new one; the notification closes when tapped because of
                // setAutoCancel.
                notificationIntent = PendingIntent.getActivity(StoreManager.getApplication(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(notificationIntent);
                notificationBuilder.setAutoCancel(true);
            }
            // The views are rebuilt from the layout on each update, so the second row hidden for a
            // one-item queue appears again when a second item arrives.
            final RemoteViews remoteViews = new RemoteViews(StoreManager.getApplication().getPackageName(), R.layout.notification_download);
            // Example: a queue of two at 40 and 75 percent fills row one with 40 and row two with
            // 75, each bar out of 100. With one item, row two's three views are hidden below.
            if (downloadQueue.size() >= 1) {
                PkgData pkgData = (PkgData) downloadQueue.get(0);
                remoteViews.setTextViewText(R.id.download_progress_text1, "下载进度: " + pkgData.getFlags() + "%");
                remoteViews.setTextViewText(R.id.download_file_path1, pkgData.getFilePathOrEmpty());
                remoteViews.setProgressBar(R.id.download_progress_bar1, 100, pkgData.getFlags(), false);
            }
            if (downloadQueue.size() == 2) {
                PkgData pkgData = (PkgData) downloadQueue.get(1);
                remoteViews.setTextViewText(R.id.download_progress_text2, "下载进度: " + pkgData.getFlags() + "%");
                remoteViews.setTextViewText(R.id.download_file_path2, pkgData.getFilePathOrEmpty());
                remoteViews.setProgressBar(R.id.download_progress_bar2, 100, pkgData.getFlags(), false);
            }
            if (downloadQueue.size() == 1) {
                remoteViews.setViewVisibility(R.id.download_file_path2, View.GONE);
                remoteViews.setViewVisibility(R.id.download_progress_text2, View.GONE);
                remoteViews.setViewVisibility(R.id.download_progress_bar2, View.GONE);
            }

            // The same views serve the collapsed and expanded layouts; the fixed id
            // Integer.MAX_VALUE makes each update replace the previous notification.
            notificationBuilder.setCustomContentView(remoteViews).setCustomBigContentView(remoteViews);
            if (notificationManager != null) {
                notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notificationBuilder.build());
            }
        } else {
            if (notificationManager != null) {
                notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
            }
        }
    }
    /**
     * One listener per package and download id, registered by bindDownloadCallback. Callbacks
     * become state machine messages (3 pending, 4 progress, 5 paused, 6 finished, 7 failed) and
     * keep the notification queue in step.
     */
    private class DownloadCallback extends PkgDownloadListener {

        public DownloadCallback(PkgData pkgData, long downloadId) {
            super(pkgData, downloadId);
        }

        /**
         * bindDownloadCallback compares this with the package's current id to decide whether the
         * listener must be replaced.
         */
        long getDownloadId() {
            return getId();
        }

        /**
         * A finished download with an error status is a failure carrying that status as its code.
         */
        @Override
        public void handleFinish(PkgData pkgData, long downloadId, int status, String filePath) {
            // A finish with a non-success status takes the failure path. Example: a finish with an
            // error status sends message 7 with arg1 set to that status and obj set to filePath.
            if (!DownloadsContract.isStatusSuccess(status)) {
                onDownloadFailed(pkgData, downloadId, status, filePath);
                return;
            }
            // obj carries the downloaded file path to onDownloadFinished.
            Message message = workerHandler.obtainMessage(6);
            message.obj = filePath;
            stateMachine.dispatchMessage(pkgData, message);
            Log.d("AppStoreModel", "onDownloadComplete: pkgData = "+pkgData.getFilePathOrEmpty()+"   index = "+pkgData.getCurrentBackupUrlIndex());
            removeFromDownloadQueue(pkgData);
        }

        @Override
        public void handleFailure(PkgData pkgData, long downloadId, String reason) {
            // A failure without a status uses -1 as its code; the reason text travels in obj.
            onDownloadFailed(pkgData, downloadId, -1, reason);
        }

        private void onDownloadFailed(PkgData pkgData, long downloadId, int code, String message) {
            Message msg = workerHandler.obtainMessage(7);
            msg.arg1 = code;
            msg.obj = message;
            stateMachine.dispatchMessage(pkgData, msg);
            removeFromDownloadQueue(pkgData);
        }

        @Override
        public void handlePaused(PkgData pkgData, long downloadId) {
            // Progress is zeroed on pause. Both DownloadPendingState and DownloadingState handle
            // message 5; DownloadingState schedules a restart instead of pausing when
            // restartRequested is set.
            pkgData.setProgress(0);
            Message message = workerHandler.obtainMessage(5);
            stateMachine.dispatchMessage(pkgData, message);
            removeFromDownloadQueue(pkgData);
        }

        @Override
        public void handlePending(PkgData pkgData, long downloadId) {
            Log.d("AppStoreModel", "onDownloadPending: pkgData = " + pkgData.toString());
            Message message = workerHandler.obtainMessage(3);
            stateMachine.dispatchMessage(pkgData, message);
        }

        @Override
        public void handleProgress(final PkgData pkgData, long downloadId, final float percent) {

            // The float percent is truncated. Example: 42.7 with flags 40 and size 1000 sends arg1
            // 42, sets progress to (42 - 40) * 1000 / 100 = 20, and stores 42 in flags. Progress
            // therefore holds the share of the size added since the previous report, not a running
            // total. The message is dispatched before flags is updated.
            Message message = workerHandler.obtainMessage(4);
            int realValue = (int) Float.valueOf(percent).floatValue();
            message.arg1 = realValue;
            stateMachine.dispatchMessage(pkgData, message);

            Log.d("AppStoreModel", "onDownloadProgress: pkgData = " + pkgData.getFilePathOrEmpty() + " percent = " + percent + "   pkgData state = " + pkgData.getState());
            int sub = realValue - pkgData.getFlags();
            pkgData.setProgress(sub * pkgData.getSize() / 100.0f);
            pkgData.setFlags(realValue);
            addToDownloadQueue(pkgData);
        }
    }

    /**
     * Carries the tracking data to the worker thread; exceptions from caching are printed and
     * dropped.
     */
    public static class ReportRunnable implements Runnable {
        private final PkgData pkgData;
        private final HashMap map;
        private final JSONObject json;

        public ReportRunnable(PkgData pkgData,HashMap map,JSONObject json) {
            this.pkgData = pkgData;
            this.map = map;
            this.json = json;
        }

        @Override
        public void run() {
            try {
                InstallTracker.cacheTrackState(StoreManager.getApplication(), pkgData, map, json);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each field holds the single instance registered with stateMachine in the constructor. States
     * are compared by identity elsewhere (for example data.getState() == installPendingState), so
     * these must stay the registered instances.
     */
    StateMachine stateMachine;
    AppStoreState downloadableState;
    AppStoreState downloadPendingState;
    AppStoreState downloadingState;
    AppStoreState downloadPausedState;
    AppStoreState downloadFailedState;
    AppStoreState installableState;
    AppStoreState installPendingState;
    AppStoreState installingState;
    AppStoreState installFailedState;
    AppStoreState installedState;
    AppStoreState upgradeableState;


    /**
     * The same id is used to create the channel and to build the notification.
     */
    private static final String DOWNLOAD_CHANNEL_ID = "store-download";
    private static final int DOWNLOAD_NOTIFICATION_ID = Integer.MAX_VALUE;

    /**
     * Creates and registers the eleven states, keeping each in its field, then prepares the init
     * observable. The ids passed to the state constructors, 3 to 13, are the same numbers that
     * processAppList and PkgAction switch on.
     */
    public AppStoreModel() {
        stateMachine = new StateMachine();
        stateMachine.addState(downloadableState = new DownloadableState());
        stateMachine.addState(downloadPendingState = new DownloadPendingState());
        stateMachine.addState(downloadingState = new DownloadingState());
        stateMachine.addState(downloadPausedState = new DownloadPausedState());
        stateMachine.addState(downloadFailedState = new DownloadFailedState());
        stateMachine.addState(installableState = new InstallableState());
        stateMachine.addState(installPendingState = new InstallPendingState());
        stateMachine.addState(installingState = new InstallingState());
        stateMachine.addState(installFailedState = new InstallFailedState());
        stateMachine.addState(installedState = new InstalledState());
        stateMachine.addState(upgradeableState = new UpgradeableState());

        initObservable = repo.createInitObservable().subscribeOn(workerScheduler);

    }
    /**
     * Base for every state. It handles messages 15 and 16 and cancels a scheduled restart on each
     * message. Subclasses call super first, then run their own switch and return the base result
     * for cases they do not handle; for 15 and 16 this means the base update has already run when
     * the subclass case runs.
     */
    abstract class AppStoreState extends State {

        public AppStoreState(String name, int stateId) {
            super(name, stateId);
        }

        @Override
        protected void exit(PkgData data) {
            super.exit(data);
            // A package that leaves a state while it holds a download task, and is not
            // upgradeable, is listed among the downloads; a released one (no task) is not.
            if (!data.isUpgradeable() && data.getDownloadId() != -1) {
                repo.addPendingDownload(data);
            }
        }

        @Override
        protected boolean handleMessage(PkgData data, Message msg) {
            // A message that arrives while no restart is requested removes the queued restart
            // runnable. DownloadingState posts it again on every positive progress, so it fires
            // only after 30 seconds without any message for the package.
            super.handleMessage(data, msg);
            if (data != null && !data.restartRequested) {
                resetReDownloadState(data);
            }
            switch (msg.what) {
                // obj is applied only when it is a PackageInfo; other values are ignored. A
                // package that is upgradeable after the update is marked so in the repository, and
                // subclass cases for 15 then see the updated data.
                case 15:
                    if (data != null) {
                        final Object obj = msg.obj;
                        if (obj instanceof PackageInfo) {
                            PackageInfo info = (PackageInfo) obj;
                            data.updateFromPackage(info);
                        }
                        if (data.isUpgradeable()) {
                            repo.markUpgradeable(data);
                        }
                    }
                    return true;
                // Installed info is cleared by passing null; a package that was upgradeable before
                // the clear is listed again as a pending download.
                case 16:
                    if (data != null) {
                        boolean wasUpgradeable = data.isUpgradeable();
                        data.updateFromPackage(null);

                        if (wasUpgradeable) {
                            repo.addPendingDownload(data);
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }

    }



    /**
     * 下载暂停状态
     */
    class DownloadPausedState extends AppStoreState {

        public DownloadPausedState() {
            super("DownloadPausedState", 6);
        }

        /**
         * Each entry into the paused state calls InstallTracker.markDownloadStart.
         */
        @Override
        protected void enter(PkgData pkgData) {
            super.enter(pkgData);
            InstallTracker.markDownloadStart(pkgData);
        }

        @Override
        protected boolean handleMessage(PkgData pkgData, Message msg) {
            boolean ret = super.handleMessage(pkgData, msg);
            switch (msg.what) {
                // Both 2 and 13 resume through startDownload, which resumes the existing id or
                // fetches new info when the id is -1.
                case 2:
                case 13:
                    startDownload(pkgData);
                    return true;
                case 14:
                    releasePkg(pkgData);
                    return true;
                default:
                    return ret;
            }
        }
    }

    /**
     * 下载失败状态
     */
    class DownloadFailedState extends AppStoreState {

        DownloadFailedState() {
            super("DownloadFailedState", 7);
        }

        @Override
        protected boolean handleMessage(PkgData pkgData, Message msg) {
            boolean ret = super.handleMessage(pkgData, msg);
            switch (msg.what) {
                case 13:
                case 2:
                    // 重试
                    startDownload(pkgData);
                    return true;
                // A progress report in the failed state updates the percent and moves the package
                // back to DownloadingState.
                case 4:
                    // 续传
                    updateDownloadProgress(pkgData, msg.arg1);
                    stateMachine.transitionTo(pkgData, downloadingState);
                    return true;
                case 14:
                    releasePkg(pkgData);
                    return true;
                default:
                    return ret;
            }
        }
    }

    /**
     * 可安装状态
     */
    class InstallableState extends AppStoreState {

        InstallableState() {
            super("InstallableState", 8);
        }

        @Override
        protected void enter(PkgData pkgData) {
            super.enter(pkgData);
        }

        @Override
        protected boolean handleMessage(PkgData pkgData, Message msg) {
            boolean ret = super.handleMessage(pkgData, msg);
            switch (msg.what) {
                // 8 is the message onDownloadFinished sends; 2 and 13 also install. installPkgFile
                // moves to InstallPendingState only when a file path is set.
                case 8:
                case 2:
                    installPkgFile(pkgData);
                    return true;

                case 13:
                    installPkgFile(pkgData);
                    return true;

                case 9:
                    stateMachine.transitionTo(pkgData, installPendingState);
                    return true;

                case 14:
                    releasePkg(pkgData);
                    return true;

                // The base handler has already applied the PackageInfo, so isUpgradeable reflects
                // it: a package that is not upgradeable goes to InstalledState, while an
                // upgradeable one stays here with its downloaded file.
                case 15:
                    if (!pkgData.isUpgradeable()) {
                        stateMachine.transitionTo(pkgData, installedState);
                    }
                    return true;

                default:
                    return ret;
            }
        }
    }

    /**
     * 等待安装状态
     */
    class InstallPendingState extends AppStoreState {

        InstallPendingState() {
            super("InstallPendingState", 10);
        }

        @Override
        protected void enter(PkgData pkgData) {
            // Entering the pending state lists the package as pending in the repository; message
            // 10 then starts installing.
            super.enter(pkgData);
            repo.addToPending(pkgData);
        }

        @Override
        protected boolean handleMessage(PkgData pkgData, Message msg) {
            boolean ret = super.handleMessage(pkgData, msg);
            switch (msg.what) {
                case 10:
                    startInstalling(pkgData);
                    return true;
                case 14:
                    releasePkg(pkgData);
                    return true;
                default:
                    return ret;
            }
        }
    }

    /**
     * 安装成功状态
     */
    class InstalledState extends AppStoreState {

        InstalledState() {
            super("InstalledState", 13);
        }

        @Override
        protected void exit(PkgData pkgData) {
            // Leaving the installed state, for any target, calls repo.markInstalled for the
            // package.
            super.exit(pkgData);
            repo.markInstalled(pkgData);
        }

        @Override
        protected boolean handleMessage(PkgData pkgData, Message msg) {
            boolean ret = super.handleMessage(pkgData, msg);
            switch (msg.what) {
                // In the installed state 2 starts a new download, and 13 opens the app when a
                // launch intent exists; with no intent nothing happens.
                case 2:
                    fetchDownloadInfo(pkgData);
                    return true;
                case 13:
                    Intent runIntent = AppDetailNavigator.createLaunchIntent(pkgData.getPkgName());
                    if (runIntent != null) {
                        StoreManager.getApplication().startActivity(runIntent);
                    }
                    return true;
                case 15:
                    if (pkgData.isUpgradeable()) {
                        stateMachine.transitionTo(pkgData, upgradeableState);
                    }
                    return true;
                // 16, sent by onPackageRemoved, goes to dispatchPostInstall, which picks
                // DownloadableState, or InstallableState in DEBUG builds when the file is still
                // known.
                case 16:
                    dispatchPostInstall(pkgData);
                    return true;
                default:
                    return ret;
            }
        }
    }

    /**
     * Handles only install completion (11) and failure (12, throwable in obj); other messages go
     * to the base handler.
     */
    class InstallingState extends AppStoreState {
        InstallingState() {
            super("InstallingState", 11);
        }

        @Override
        protected boolean handleMessage(PkgData pkgData, Message msg) {
            boolean ret = super.handleMessage(pkgData, msg);
            switch (msg.what) {
                case 11:
                    onInstallComplete(pkgData);
                    return true;
                case 12:
                    onInstallError(pkgData, (Throwable) msg.obj);
                    return true;
                default:
                    return ret;
            }
        }
    }

    /**
     * Install retries on 8, 2 and 13, and also accepts messages 9, 10 and 11, so a start or
     * success reported after a failure still moves the package on.
     */
    class InstallFailedState extends AppStoreState {

        InstallFailedState() {
            super("InstallFailedState", 12);
        }

        @Override
        protected boolean handleMessage(PkgData pkgData, Message msg) {
            boolean ret = super.handleMessage(pkgData, msg);
            switch (msg.what) {
                case 8:
                case 2:
                    // 重试
                    installPkgFile(pkgData);
                    return true;

                case 13:
                    // 重试
                    installPkgFile(pkgData);
                    return true;

                case 14:
                    releasePkg(pkgData);
                    return true;


                case 9:
                    stateMachine.transitionTo(pkgData, installPendingState);
                    return true;

                case 10:
                    startInstalling(pkgData);
                    return true;

                case 11:
                    onInstallComplete(pkgData);
                    return true;

                default:
                    return ret;
            }
        }
    }

    /**
     * Entering marks the package upgradeable in the repository and writes its record; 2 and 13
     * start a download of the new version, and 15 returns to InstalledState once the package is no
     * longer upgradeable.
     */
    class UpgradeableState extends AppStoreState {

        UpgradeableState() {
            super("UpgradeableState", 9);
        }

        @Override
        protected void enter(PkgData pkgData) {
            super.enter(pkgData);
            repo.markUpgradeable(pkgData);
            StoreApi storeApi = StoreManager.getAppComponent();
            storeApi.insertPkgRecord(StoreManager.getDatabase(), pkgData, null);
        }

        @Override
        protected boolean handleMessage(PkgData pkgData, Message msg) {
            boolean ret = super.handleMessage(pkgData, msg);
            switch (msg.what) {
                case 2:
                case 13:
                    InstallTracker.reportFileInfo(pkgData);
                    fetchDownloadInfo(pkgData);
                    return true;
                case 15:
                    if (!pkgData.isUpgradeable()) {
                        stateMachine.transitionTo(pkgData, installedState);
                    }
                    return true;
                case 16:
                    dispatchPostInstall(pkgData);
                    return true;
                default:
                    return ret;
            }
        }
    }

    /**
     * Starting state for packages without one. 15 moves to UpgradeableState or InstalledState by
     * the updated data; 2 and 13 start a download, reporting file info first for preinstalled
     * packages.
     */
    class DownloadableState extends AppStoreState {

        public DownloadableState() {
            super("DownloadableState", 3);
        }


        @Override
        protected boolean handleMessage(PkgData pkgData, Message msg) {
            boolean ret = super.handleMessage(pkgData, msg);
            switch (msg.what) {
                case 15:
                    stateMachine.transitionTo(pkgData, pkgData.isUpgradeable() ? upgradeableState : installedState);
                    return true;
                case 2:
                case 13: {
                    if (pkgData != null && pkgData.isPreinstall()) {
                        InstallTracker.reportFileInfo(pkgData);
                    }
                    fetchDownloadInfo(pkgData);
                    return true;
                }
            }
            return ret;
        }
    }

    /**
     * Waits for the download manager. The first progress (4) moves to DownloadingState; 5 pauses,
     * 6 finishes, 7 fails, 13 asks the manager to pause and 14 releases.
     */
    class DownloadPendingState extends AppStoreState {

        public DownloadPendingState() {
            super("DownloadPendingState", 4);
        }

        @Override
        protected void enter(PkgData pkgData) {
            super.enter(pkgData);
            // Entering lists the package as pending in the repository.
            repo.addToPending(pkgData);
        }

        @Override
        protected boolean handleMessage(PkgData pkgData, Message msg) {
            boolean ret = super.handleMessage(pkgData, msg);
            switch (msg.what) {
                case 4:
                    updateDownloadProgress(pkgData, msg.arg1);
                    stateMachine.transitionTo(pkgData, downloadingState);
                    return true;
                case 5:
                    stateMachine.transitionTo(pkgData, downloadPausedState);
                    return true;
                case 6:
                    onDownloadFinished(pkgData, (String) msg.obj);
                    return true;
                case 7:
                    onDownloadError(pkgData, msg.arg1, (String) msg.obj);
                    return true;
                case 13:
                    pauseDownload(pkgData);
                    return true;

                case 14:
                    releasePkg(pkgData);
                    return true;
            }
            return ret;
        }
    }
    /**
     * Only asks the download manager to pause; the state changes later, when handlePaused sends
     * message 5. An UnsupportedOperationException is printed and the download keeps running.
     */
    private void pauseDownload(PkgData pkgData) {
        Log.d("AppStoreModel", "pauseDownload "+pkgData.getDownloadId());
        long downloadId = pkgData.getDownloadId();
        try {
            DownloadManager downloadManager = DownloadManager.getInstance(StoreManager.getApplication());
            downloadManager.pauseDownload(downloadId);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    class DownloadingState extends AppStoreState {

        public DownloadingState() {
            super("DownloadingState", 5);
        }

        @Override
        protected void enter(PkgData pkgData) {
            super.enter(pkgData);
            // Each entry into DownloadingState calls InstallTracker.markUnzipStart.
            InstallTracker.markUnzipStart(pkgData);
        }


        @Override
        protected boolean handleMessage(PkgData pkgData, Message msg) {
            boolean ret = super.handleMessage(pkgData, msg);
            switch (msg.what) {
                case 4:
                    updateDownloadProgress(pkgData, msg.arg1);
                    // Only a positive progress arms the restart. The task is created once and
                    // reused; removeCallbacks keeps a single copy queued. Example: reports at 0 s,
                    // 10 s and 25 s leave the restart due at 55 s unless another message cancels
                    // it.
                    if(msg.arg1>0) {
                        // 30秒内没有新的进度时重新开始下载
                        if (pkgData.restartTask == null) {
                            pkgData.restartTask = new PkgData.RestartDownloadTask(pkgData);
                        }
                        Log.d("AppStoreModel", "processMessage: post resumeDownloadTask");
                        workerHandler.removeCallbacks(pkgData.restartTask);
                        workerHandler.postDelayed(pkgData.restartTask, 30000);
                    }
                    return true;
                case 7:
                    onDownloadError(pkgData, msg.arg1, (String) msg.obj);
                    return true;
                case 5:
                    // With restartRequested set, the pause is turned into a restart: the package
                    // stays in DownloadingState, startDownload runs 3 seconds later, and
                    // restartTask is nulled so the next progress creates a new one. Without it the
                    // package moves to DownloadPausedState.
                    if (pkgData.restartRequested) {
                        pkgData.restartRequested = false;
                        pkgData.restartTask = null;
                        Log.d("AppStoreModel", "processMessage: resumeDownload excute");
                        workerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("AppStoreModel", "run: resumeDownload form restart download task");
                                startDownload(pkgData);

                            }
                        }, 3000);
                    } else {
                        stateMachine.transitionTo(pkgData, downloadPausedState);
                    }
                    return true;
                case 6:
                    onDownloadFinished(pkgData, (String) msg.obj);
                    return true;

                case 13:
                    pauseDownload(pkgData);
                    return true;
            }
            return ret;
        }
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        switch (event.type) {

            case 8:
                break;
            case 16:
                break;
            default:
                RefreshEvent.dispatch(event);
                break;
        }
    }

    private void updateDownloadProgress(PkgData pkgData, int progress) {
        // The package is posted to its buttons only when the whole percent changes; a repeated value is just
        // logged.
        if (progress != pkgData.getPercent()) {
            pkgData.setPercent(progress);
            EventBus.getDefault().post(pkgData);
        } else {
            app.util.Logger.logDebug("AppStoreModel", "onDownloadProgress donot notify " + " " + progress + " " + pkgData.getAppData());
        }
    }
    /**
     * The lookup runs on the worker thread and emits at most one AppData, marked loaded, then
     * completes; when nothing is found it completes without emitting.
     */
    public Observable getAppDataAsync(final int appId, final String pkgName) {
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                AppData appData = repo.findAppData(appId, pkgName);
                if (appData != null) {
                    appData.setLoaded(true);
                    emitter.onNext(appData);
                }
                emitter.onComplete();
            }
        }).subscribeOn(workerScheduler);
    }

    /**
     * Same lookup as getAppDataAsync, but on the caller's thread and without marking the data
     * loaded.
     */
    public AppData getAppData(int appId, String pkgName) {
        return repo.findAppData(appId, pkgName);
    }

    public

    void addDownloadingPkg(String pkgName){
        if(!TextUtils.isEmpty(pkgName))
            this.downloadingPkgNames.add(pkgName);
    }

    public Observable getInitObservable() {
        return initObservable;
    }

    /**
     * Exact, case-sensitive match against the recorded names; a null pkgName matches nothing.
     */
    public boolean isDownloadingTask(String pkgName) {
        Log.d("AppStoreModel", "checkDownloadingTask: pkg = " + pkgName);
        for (int i = 0; i < downloadingPkgNames.size(); i++) {
            if (!TextUtils.isEmpty(downloadingPkgNames.get(i))) {
                if (downloadingPkgNames.get(i).equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPkgAvailable(PkgData pkgData) {
        return repo.isPkgDownloading(pkgData);
    }

    /**
     * Memory is cleared only when ImageLoadUtil.imageLoaded was set, and the flag is reset, so
     * repeated calls with no image load in between do nothing. Any failure is printed.
     */
    public void clearImageCache() {
        try {
            Glide glide = Glide.get(StoreManager.getApplication());
            if (ImageLoadUtil.imageLoaded) {
                ImageLoadUtil.imageLoaded = false;
                glide.clearMemory();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public void setAppList(List<AppData> appInfoList) {
        repo.setAppList(appInfoList);
    }

    /**
     * Clears the repository's data and then the image memory cache; runs on the worker thread when
     * called from clearAllCachesAsync.
     */
    private void clearAppCaches(ObservableEmitter e) {
        repo.clearAllData();
        clearImageCache();
    }

    /**
     * Deletes the directory only when its size is over 100 MiB (100 * 1024 * 1024 = 104,857,600
     * bytes); a smaller cache is left in place.
     */
    private static void clearVideoCache(File videoCache) {
        long fileSize = FileUtils.getFileSize(videoCache);
        Log.d("AppStoreModel", "clearVideoCache: " + fileSize);
        if (fileSize > 100 * 1024 * 1024) {
            FileUtils.deleteRecursively(videoCache);
        }
    }

    public void clearAllCachesAsync() {
        try {
            // Everything still queued on workerHandler is dropped first, including restart
            // runnables and ReportRunnables not yet run, before the cache clearing is queued.
            workerHandler.removeCallbacksAndMessages(null);

            Observable.create(e -> clearAppCaches(e))
                    .subscribeOn(workerScheduler)
                    .subscribe(new DisposingObserver());

            //Clear image caches (Glide clears its disk cache only off the main thread)
            Glide glide = Glide.get(StoreManager.getApplication());
            workerHandler.post(glide::clearDiskCache);


        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes versionCode 0, so the install or removal handlers take their single-user path.
     */
    public void onPackageChanged(String pkgName, boolean installed, boolean fromVideo) {
        notifyPackageChanged(pkgName, installed, fromVideo, 0);
    }


    /**
     * A null or missing directory returns at once; the size check and deletion run on the worker
     * thread.
     */
    public void clearVideoCacheAsync(final File videoCache) {
        if (videoCache == null || !videoCache.exists()) {
            return;
        }

        workerHandler.post(() -> clearVideoCache(videoCache));

    }

    /**
     * Runs PackageChangeAction on the worker thread; a positive versionCode sends the handlers
     * down their per-user path (isParallelApp in onPackageRemoved).
     */
    public void notifyPackageChanged(String packageName, boolean installed, boolean fromVideo, int versionCode) {
        Observable.create(new PackageChangeAction(packageName, installed, fromVideo, versionCode))
                .subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver());
    }

    /**
     * Collects packages from the package manager and then the preinstalled ones, skipping null
     * entries and repeated names, so the first source wins. It resets each installed package's
     * repository version to 0, updates the game count and checks for upgrades, then loads stored
     * records on the worker thread, refreshes the repository and clears the mini-app cache. The
     * package-manager queries run on the caller's thread.
     */
    public void refreshInstalledPackages() {
        ArrayList<PackageInfo> results = new ArrayList<>();

        PackageManager packageManager = StoreManager.getApplication().getPackageManager();
        List<PackageInfo> pmList = PackageUtils.getVisibleInstalledPackages(packageManager);

        ArrayList<String> pkgNames = new ArrayList<>();
        if (pmList != null) {
            for (PackageInfo pmPkg : pmList) {
                if (pmPkg == null) {
                    continue;
                }

                String pkgName = pmPkg.packageName;
                if (pkgName != null && !pkgNames.contains(pkgName)) {
                    results.add(pmPkg);
                    pkgNames.add(pkgName);
                    // Only packages from the package manager get setInstalledVersion(name, 0);
                    // preinstalled ones are only added to the results.
                    repo.setInstalledVersion(pkgName, 0);
                }
            }
        }

        List<PackageInfo> videoPkgs = repo.getPreinstalled(StoreManager.getApplication());
        if (videoPkgs != null) {
            for (PackageInfo videoPkg : videoPkgs) {
                if (videoPkg == null) {
                    continue;
                }

                String pkgName = videoPkg.packageName;
                if (pkgName != null && !pkgNames.contains(pkgName)) {
                    results.add(videoPkg);
                    pkgNames.add(pkgName);
                }
            }
        }

        //更新数目
        SensorTrackHelper.setGameCount(repo.getGameCount());

        UpgradeNotifier.fetchAndNotify(StoreManager.getAppComponent(),  results);
        // Stored records are loaded on the worker thread; each emitted list is cast to List and
        // passed to processAppList.
        Observable.create(new AppDataRecordsObservable())
                .subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver() {

                    public void onListLoaded(List appDataList) {
                        super.onNext(appDataList);
                        processAppList(appDataList);
                    }

                    @Override
                    public void onNext(Object appDataList) {
                        onListLoaded((List) appDataList);
                    }
                });
        repo.refreshAll();
        clearMiniAppCacheAsync();
        PkgTrackingHelper.refresh();
        DownloadConfigs.prefetch();
    }

    /**
     * Restores stored package states. The values match the state ids: 4 and 5 (pending,
     * downloading) become 6 (paused); 9 (upgradeable) becomes 3 (downloadable) and is queued for
     * auto download; 10 and 11 (install pending, installing) become 8 (installable). After
     * setPkgState, values 6, 7, 8 and 12 are listed as pending and queued for auto download.
     * Example: stored 5 becomes paused, pending and queued; stored 13 is only set. The apps are
     * merged into the registered set before auto downloads are scheduled.
     */
    private void processAppList(List appDataList) {
        List pendingPkgs = new ArrayList<>(appDataList.size());
        for (AppData appData : (List<AppData>) appDataList) {
            List pkgDataList = appData.getChannelsPackageInfo();
            if (pkgDataList != null) {
                for (PkgData pkgData : (List<PkgData>) pkgDataList) {
                    int stateValue = pkgData.getTempStateValue();
                    if (stateValue != 4 && stateValue != 5) {
                        switch (stateValue) {
                            case 9:
                                pendingPkgs.add(pkgData);
                                stateValue = 3;
                                break;
                            case 10:
                            case 11:
                                stateValue = 8;
                                break;
                            default:
                                break;
                        }
                    } else {
                        stateValue = 6;
                    }
                    setPkgState(pkgData, stateValue);
                    if (stateValue != 12) {
                        switch (stateValue) {
                            case 6:
                            case 7:
                            case 8:
                                break;
                            case 9:
                                repo.removeFromList(pkgData);
                                continue;
                            default:
                                continue;
                        }
                    }
                    repo.addToPending(pkgData);
                    pendingPkgs.add(pkgData);
                }
            }
        }
        mergeAllAppData(appDataList);
        AutoDownloader.scheduleAutoDownloads(pendingPkgs);
    }

    /**
     * Registers an unknown app, or merges into the registered one without preferring newer data;
     * callers must use the returned instance.
     */
    public AppData getOrRegisterAppData(AppData appData) {
        return mergeAppData(appData, false);
    }

    /**
     * Looks the app up by id only. Unknown: the candidate is prepared and saved and becomes the
     * registered instance. Same object: returned unchanged. Otherwise the candidate is merged into
     * the registered app, whose package info is refreshed only when mergeFrom reports a change.
     */
    public AppData mergeAppData(AppData candidate, boolean preferNewer) {
        AppData recognized = repo.findAppData(candidate.getAppId(), null);
        if (recognized == null) {
            prepareAppData(candidate);
            return candidate;
        } else if (recognized == candidate) {
            return recognized;
        } else {
            if (recognized.mergeFrom(candidate, preferNewer)) {
                refreshPkgInfo(recognized);
            }

            return recognized;
        }
    }

    private void prepareAppData(AppData pendingApp) {
        // Package info is refreshed before saving, so the saved app's packages already have
        // states.
        refreshPkgInfo(pendingApp);
        repo.saveAppData(StoreManager.getApplication(), pendingApp);
    }

    public void mergeAllAppData(List<AppData> appDataList) {
        mergeAppDataList(appDataList, false);
    }

    /**
     * appDataList is changed in place, so it must support set whenever a candidate is replaced by
     * the registered instance; a null list is ignored.
     */
    public void mergeAppDataList(List<AppData> appDataList, boolean preferNewer) {
        if (appDataList == null) {
            return;
        }
        // Replace all AppData objects with existing AppData objects, ensure that
        // all AppData objects are managed by this model
        for (int index = 0, size = appDataList.size(); index < size; index++) {
            final AppData candidate = appDataList.get(index);
            AppData registered = mergeAppData(candidate, preferNewer);
            if (registered != null && registered != candidate) {
                appDataList.set(index, registered);
            }
        }
    }

    /**
     * A positive versionCode takes the per-user path: the version is stored, a PkgData is built
     * from the per-user PackageInfo for the repository's version, message 15 is sent to it and
     * upgrades are checked. Otherwise the normal PackageInfo is read; when it is missing only a
     * log line is written, else upgrades and gifts are fetched and message 15 goes to every
     * package with that name. A null application context returns at once.
     */
    private void onPackageInstalled(String pkgName, boolean isFromVideo, int versionCode) {
        Application context = StoreManager.getApplication();
        if(context == null)
            return;
        repo.setInstalledVersion(pkgName, versionCode);

        //更新数目
        SensorTrackHelper.setGameCount(repo.getGameCount());
        if (versionCode > 0) {

            // The per-user lookup uses the repository's version for this name, not the versionCode
            // argument.
            int version = repo.getVersionCode(pkgName, false);
            PackageInfo packageInfo = PackageUtils.getPackageInfoAsUser(context, pkgName, version);
            final PkgData data = createPkgDataFromInfo(pkgName, packageInfo, version);
            if (data != null) {
                Message message = workerHandler.obtainMessage();
                message.what = 15;
                message.obj = packageInfo;
                stateMachine.dispatchMessage(data, message);
                if(packageInfo != null) {
                    List<PackageInfo> packageInfos = Collections.singletonList(packageInfo);
                    UpgradeNotifier.fetchAndNotify(StoreManager.getAppComponent(), packageInfos);
                }
            }
            return;
        }

        PackageInfo packageInfo = PackageUtils.getPackageInfo(context, pkgName);

        if (packageInfo == null) {
            Log.d("AppStoreModel", "onPackageInstalled packageInfo is null: " + pkgName);
        } else {
            List<PkgData> pkgDatas = repo.getPkgsByName(pkgName);

            UpgradeNotifier.fetchAndNotify(StoreManager.getAppComponent(),Collections.singletonList(packageInfo));

            GiftNotifier.fetchGiftsForPackages(Collections.singletonList(packageInfo));

            for (PkgData pkgData : pkgDatas) {
                Log.d("AppStoreModel", "onPackageInstalled: onPackageInstalled = " + pkgData);
                final Message message = workerHandler.obtainMessage();
                message.what = 15;
                message.obj = packageInfo;
                stateMachine.dispatchMessage(pkgData, message);
            }

            try {
                PkgData pkgData = new PkgData();
                pkgData.setPkgName(pkgName);
                AppData app = new AppData();
                app.setName(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                pkgData.setAppData(app);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The repository status and game count are updated first. isParallelApp follows versionCode,
     * while pkgVersion comes from the repository. A per-user removal updates the package's
     * multi-user id and label, or removes it when no per-user version remains. A normal removal
     * that is not fromVideo sends 16 to every package with that name and to matching downloading
     * packages, and in DEBUG builds to matching pending ones; it then drops the name, clears the
     * badge and read mark and posts a refresh.
     */
    private void onPackageRemoved(String pkgName, boolean isFromVideo, int versionCode) {
        Application context = StoreManager.getApplication();
        if (context == null) {
            return;
        }

        repo.setPkgStatus(pkgName, versionCode);
        //更新数目
        SensorTrackHelper.setGameCount(repo.getGameCount());
        boolean isParallelApp = versionCode > 0 ? true : false;

        PackageInfo packageInfo = null;
        int pkgVersion = repo.getVersionCode(pkgName, false);
        if (pkgVersion > 0) {
            packageInfo = PackageUtils.getPackageInfoAsUser(context, pkgName, pkgVersion);
            if (packageInfo != null) {
                List<PackageInfo> packageInfos = Collections.singletonList(packageInfo);
                UpgradeNotifier.fetchAndNotify(StoreManager.getAppComponent(), packageInfos);
            }
        }

        // For a normal removal while a per-user copy remains, a PkgData for the name is created if
        // missing, or else merged from the latest package.
        if (!isParallelApp && pkgVersion > 0) {
            PkgData pkgData = repo.findPkgByName(pkgName);
            if (pkgData == null) {
                pkgData = createPkgData(pkgName);
            } else {
                PkgData latest = repo.findLatestPkg(pkgName);
                pkgData.mergeFrom(latest);
            }
        }

        if (isParallelApp) {
            PkgData pkgData = repo.findPkgByName(pkgName);
            if (pkgData != null) {
                if (pkgVersion > 0) {
                    pkgData.setMultiUserId(pkgVersion);
                    if (packageInfo != null) {
                        String extraInfo = PackageUtils.getAppLabel(context, packageInfo);
                        pkgData.setExtraInfo(extraInfo);
                    }
                } else {
                    repo.removePkg(pkgData);
                }
                // The package is merged from the latest one for the name after either change.
                PkgData latest = repo.findLatestPkg(pkgName);
                pkgData.mergeFrom(latest);
            }
        } else if (!isFromVideo) {
            List<PkgData> pkgDataList = repo.getPkgsByName(pkgName);
            if (pkgDataList != null) {
                for (PkgData pkgData : pkgDataList) {
                    if (pkgData != null) {
                        stateMachine.dispatchMessage(pkgData, workerHandler.obtainMessage(16));
                    }
                }
            }

            List<PkgData> downloadingPendingPkgs = repo.getDownloadingPkgs();
            for (PkgData pkgData : downloadingPendingPkgs) {
                if (pkgName.equals(pkgData.getPkgName())) {
                    stateMachine.dispatchMessage(pkgData, workerHandler.obtainMessage(16));
                }
            }


            if (DEBUG) {
                List<PkgData> waitingPendingPkgs = repo.getPendingPkgs();
                for (PkgData pkgData : waitingPendingPkgs) {
                    if (pkgName.equals(pkgData.getPkgName())) {
                        stateMachine.dispatchMessage(pkgData, workerHandler.obtainMessage(16));
                    }
                }
            }

            repo.removePkgName(pkgName);


            SharedPreferences prefs = AccountPrefs.getSettingsPrefs(StoreManager.getApplication());
            SharedPreferences.Editor prefsEditor = prefs.edit();
            String badgeKey = UpgradeNotifier.badgeKey(pkgName);
            prefsEditor.remove(badgeKey);
            Set<String> readDownloads = prefs.getStringSet("read_download", null);
            boolean remove = false;
            if (readDownloads != null && readDownloads.contains(pkgName)) {
                // A copy is edited because the set returned by getStringSet must not be modified
                // in place.
                Set<String> newRead = new ArraySet<>(readDownloads);
                remove = newRead.remove(pkgName);
                if (remove) {
                    prefsEditor.putStringSet("read_download", newRead);
                }
            }

            // apply writes the badge removal and the read-list change in one asynchronous commit.
            prefsEditor.apply();
            // The refresh type depends on whether the name was actually removed from the read
            // list.
            EventBus.getDefault().post(new RefreshEvent(remove ? 6 : 4));

        }
    }
    /**
     * Runs the install or removal handler for one package change on the worker thread.
     */
    private class PackageChangeAction implements ObservableOnSubscribe {

        public PackageChangeAction(String pkgName, boolean installed, boolean fromVideo, int versionCode) {
            this.pkgName = pkgName;
            this.isInstalled = installed;
            this.fromVideo = fromVideo;
            this.versionCode = versionCode;
        }

        private String pkgName;
        private boolean isInstalled;
        private boolean fromVideo;

        private int versionCode;

        @Override
        public void subscribe(ObservableEmitter emitter) {
            try {
                if (isInstalled) {
                    onPackageInstalled(pkgName, fromVideo, versionCode);
                } else {
                    onPackageRemoved(pkgName, fromVideo, versionCode);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            emitter.onComplete();
        }
    }

    public int getPkgVersion(String pkgName, boolean virtual) {
        return repo.getVersionCode(pkgName, virtual);
    }

    /**
     * For each non-null package: one without a state is first placed in DownloadableState so the
     * message below reaches a handler. When the package is installed normally it gets 15 with its
     * PackageInfo; otherwise, if the repository knows a per-user version, a separate PkgData is
     * built for that user, tied to this app and sent 15. A null package list does nothing.
     */
    void refreshPkgInfo(AppData appData) {
        List<PkgData> pkgList = appData.getChannelsPackageInfo();
        if (pkgList != null) {
                Application context = StoreManager.getApplication();

            for(PkgData iPkgData : pkgList) {

                if (iPkgData == null) {
                    continue;
                }

                if (iPkgData.getState() == null) {
                    stateMachine.enterState(iPkgData, downloadableState);
                }

                String pkgName = iPkgData.getPkgName();

                PackageInfo packageInfo = PackageUtils.getPackageInfo(context, pkgName);
                if (packageInfo != null) {
                    final Message message = workerHandler.obtainMessage();
                    message.what = 15;
                    message.obj = packageInfo;
                    stateMachine.dispatchMessage(iPkgData, message);
                } else {
                    int pkgVersion = repo.getVersionCode(pkgName, false);
                    if (pkgVersion > 0) {
                        PackageInfo parallelInfo = PackageUtils.getPackageInfoAsUser(context, pkgName, pkgVersion);
                        PkgData parallelData = buildPkgData(pkgName, parallelInfo, pkgVersion, iPkgData);
                        if (parallelData != null && parallelInfo != null) {
                            parallelData.setAppData(appData);
                            final Message message = workerHandler.obtainMessage();
                            message.what = 15;
                            message.obj = parallelInfo;
                            stateMachine.dispatchMessage(parallelData, message);
                        }
                    }
                }
            }
        }
    }

    public List getPkgDataList() {
        return repo.getPkgDataList();
    }

    /**
     * The management lists (downloads, upgrades, local APKs) as a snapshot, first the current one
     * and then again after every change.
     */
    public Observable<app.login.PackageTracker.StateSnapshot> observeAppList() {
        return repo.observeLists();
    }

    /**
     * The upgradeable packages, for the upgrade notice: first the current list, then after every
     * change.
     */
    public Observable<AppRepository.InstallList> observeState() {
        // Each snapshot is turned into a new InstallList holding a copy of its uniqueQueue.
        // Example: a snapshot with three queued packages gives a list of those three, as a new
        // ArrayList on every emission.
        return repo.observeLists().map(snapshot -> {
            AppRepository.InstallList list = new AppRepository.InstallList();
            list.pkgs = new ArrayList<PkgData>(snapshot.uniqueQueue);
            return list;
        });
    }

    /**
     * The APK files found on this machine, shown in the local-install list.
     */
    public void updateLocalApps(List<PkgData> localApps) {
        repo.setLocalApps(localApps);
    }

    /**
     * Whether the package file with this name (no ".apk"/".xapk"/".apks"; a bare name is in the
     * download folder, else a path or file: URI) is still there; a restored download whose file is
     * gone is dropped.
     */
    public boolean containsPackageFile(String packageFileName) {
        if (TextUtils.isEmpty(packageFileName)) {
            return false;
        }
        File dir = AppDownloadManager.getDownloadDir(StoreManager.getApplication());
        for (String ext : new String[]{".apk", ".xapk", ".apks"}) {
            File file = packageFileName.startsWith("file://") ? new File(Uri.parse(packageFileName + ext).getPath())
                    : packageFileName.startsWith("/") ? new File(packageFileName + ext) : new File(dir, packageFileName + ext);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each public entry point below builds a PkgAction and runs it on the worker thread, with a
     * DisposingObserver as subscriber. Here action 2 starts a download; skipCheck true sends it
     * without the state-based checks in PkgAction.
     */
    public void startDownloadWithFlag(PkgData pkgData, boolean skipCheck){
        PkgAction pkgAction = new PkgAction(2, pkgData);
        pkgAction.skipCheck = skipCheck;
        Observable.create(pkgAction)
                .subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver());
    }

    /**
     * showWarning lets PkgAction show an "already queued" tip when the package is already
     * downloading or downloadable.
     */
    public void startDownloadWithOptions(PkgData pkgData, boolean skipCheck, boolean showWarning){
        PkgAction pkgAction = new PkgAction(2, pkgData);
        pkgAction.skipCheck = skipCheck;
        pkgAction.showWarning = showWarning;
        Observable.create(pkgAction).subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver());
    }

    /**
     * The package is found or created from these fields; a positive versionCode marks a per-user
     * package, resolved again through the repository.
     */
    public void startDownloadByInfo(String pkgName, long downloadId, String filePath, boolean fromFile, boolean fromChannel, String sourceName, String sourceId, String sourceTag,boolean skipCheck,String localFilePath,int versionCode){
        PkgAction pkgAction = new PkgAction(2, pkgName,downloadId,filePath,fromFile,fromChannel,sourceName,sourceId,sourceTag,localFilePath,versionCode);
        pkgAction.skipCheck = skipCheck;
        Observable.create(pkgAction).subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver());
    }

    /**
     * autoInstall makes a package that is already downloading, paused or installing start auto
     * install instead of only getting a tip.
     */
    public void startDownloadAndInstall(PkgData pkgData){
        PkgAction pkgAction = new PkgAction(2, pkgData);
        pkgAction.skipCheck = false;
        pkgAction.showWarning = true;
        pkgAction.autoInstall = true;
        Observable.create(pkgAction)
                .subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver());
    }

    /**
     * Message 8 installs the downloaded file in InstallableState and InstallFailedState.
     */
    public void startInstallPkg(PkgData pkgData){
        Observable.create(new PkgAction(8, pkgData))
                .subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver());
    }
    /**
     * Message 14 releases the package in the states that accept removal.
     */
    public void requestRemove(PkgData pkgData){
        Observable.create(new PkgAction(14, pkgData))
                .subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver());
    }
    public void requestRemoveByInfo(String pkgName, long downloadId, String filePath, boolean fromFile, boolean fromChannel, String sourceName, String sourceId, String sourceTag, String localFilePath,int versionCode){
        Observable.create(new PkgAction(14, pkgName,downloadId,filePath,fromFile,fromChannel,sourceName,sourceId,sourceTag,localFilePath,versionCode))
                .subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver());
    }
    /**
     * Message 13 means different things per state: it launches the app when installed, pauses a
     * running download, resumes a paused or failed one, and installs a downloaded file.
     */
    public void checkInstalled(PkgData pkgData){
        Observable.create(new PkgAction(13, pkgData))
                .subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver());
    }
    public void checkInstalledWithInfo(String pkgName, long downloadId, String filePath, boolean fromFile, boolean fromChannel, String sourceName, String sourceId, String sourceTag, String localFilePath,int versionCode){
        Observable.create(new PkgAction(13, pkgName,downloadId,filePath,fromFile,fromChannel,sourceName,sourceId,sourceTag,localFilePath,versionCode))
                .subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver());
    }

    @Override
    public void onInstallStart(final String path) {
        Observable.create(new PkgLookupAction(
                10,
                path, null))
                .subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver());
    }

    public boolean hasPkg(String pkgName) {
        return repo.containsPkg(pkgName);
    }


    @Override
    public void onInstallSuccess(String path) {
        Observable.create(new PkgLookupAction(11, path, null))
                .subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver());
    }

    @Override
    public void onInstallFailure(String path, Throwable throwable) {
        Observable.create(new PkgLookupAction(12, path, throwable))
                .subscribeOn(workerScheduler)
                .subscribe(new DisposingObserver());
    }

    /**
     * Keeps at most one listener per package. A listener for a different id is unregistered and
     * replaced; one for the same id is kept. Example: listener for id 17, package now at id 23: 17
     * is unregistered and a new listener is registered for 23.
     */
    private void bindDownloadCallback(PkgData pkgData) {
        long downloadId = pkgData.getDownloadId();
        DownloadCallback downloadCallback = downloadCallbacks.get(pkgData);
        AppDownloadManager downloadManager = StoreManager.getCacheManager();
        if (downloadCallback != null) {
            // 下载ID已变化时，换掉旧的监听器
            if (downloadCallback.getDownloadId() != downloadId) {
                downloadManager.unregisterObserver(downloadCallback.getDownloadId(), downloadCallback);
                downloadCallbacks.remove(pkgData);
                downloadCallback = null;
            }
        }

        if (downloadCallback == null) {
            downloadCallback = new DownloadCallback(pkgData, downloadId);
            downloadCallbacks.put(pkgData, downloadCallback);
            downloadManager.registerObserver(downloadId, downloadCallback);
        }

    }

    /**
     * Unregisters under the package's current download id, so it must run before that id changes;
     * releasePkgResources and onDownloadError keep that order. With no listener it does nothing.
     */
    private void unbindDownloadCallback(PkgData pkgData) {
        DownloadCallback downloadCallback = downloadCallbacks.remove(pkgData);

        if (downloadCallback != null) {
            long downloadId = pkgData.getDownloadId();
            StoreManager.getCacheManager().unregisterObserver(downloadId, downloadCallback);
            downloadCallbacks.remove(pkgData);
        }
    }

    /**
     * Needs a file path: the path, package name and multi-user id go to the install manager and
     * the package moves to InstallPendingState. With an empty path only a log line is written and
     * the state is unchanged.
     */
    private void installPkgFile(PkgData pkgData) {
        String filePath = pkgData.getFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            StoreManager.getInstallManager().installApk(pkgData.getFilePath(), pkgData.getPkgName(), pkgData.getMultiUserId());
            stateMachine.transitionTo(pkgData, installPendingState);
        } else {
            Log.d("AppStoreModel", "install path is null: " + pkgData);
        }
    }

    public PkgData findPkgData(PkgData pkgData) {
        return repo.findMatchingPkg(pkgData);
    }

    /**
     * Looks the number up through stateMachine.getState; when it yields null nothing changes and
     * null is returned.
     */
    public State setPkgState(PkgData pkgData, int stateValue) {
        State state = stateMachine.getState(stateValue);
        if (state != null) {
            stateMachine.transitionTo(pkgData, state);
        }
        return state;
    }

    /**
     * Applies the package's stored temporary state value and returns the same object.
     */
    public PkgData syncPkgState(final PkgData pkgData) {
        setPkgState(pkgData, pkgData.getTempStateValue());
        return pkgData;
    }

    public AppData findAppData(int appId, String pkgName) {
        return repo.findAppData(appId, pkgName);
    }

    /**
     * The version comes from the repository's non-virtual lookup and the PackageInfo from the
     * per-user query for it; the latest package with this name serves as the template.
     */
    public PkgData createPkgData(String pkgName) {
        Application context = StoreManager.getApplication();
        int version = getPkgVersion(pkgName, false);
        PackageInfo packageInfo = PackageUtils.getPackageInfoAsUser(context, pkgName, version);
        return createPkgDataFromInfo(pkgName, packageInfo, version);
    }

    public PkgData createPkgDataFromInfo(String pkgName, PackageInfo info, int version) {
        PkgData existing = repo.findLatestPkg(pkgName);
        return buildPkgData(pkgName, info, version, existing);
    }

    /**
     * Needs a PackageInfo and a version above 0; otherwise returns null. A cached package for the
     * name is reused, else one is created from existing for that version. It is merged from
     * existing, given the multi-user id and package info, gets UpgradeableState or InstalledState
     * set directly when it has none, takes the app label as extra info and is added to the
     * repository. Any exception is printed and yields null.
     */
    public PkgData buildPkgData(String pkgName, PackageInfo info, int version, PkgData existing) {
        if (info != null && version > 0) {
            try {
                PkgData pkgData;
                PkgData cached = repo.findPkgByName(pkgName);
                if (cached != null) {
                    pkgData = cached;
                } else {
                    pkgData = AppViewUtils.createFromData(existing, version);
                }

                pkgData.mergeFrom(existing);
                pkgData.setMultiUserId(version);
                pkgData.updateFromPackage(info);
                if (pkgData.getState() == null) {
                    pkgData.setState(pkgData.isUpgradeable() ? upgradeableState : installedState);
                }
                String extraInfo = PackageUtils.getAppLabel(StoreManager.getApplication(), info);
                pkgData.setExtraInfo(extraInfo);
                repo.addPkg(pkgData);
                return pkgData;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * One queued request: an action code that becomes the message's what, plus either a PkgData or
     * the fields used to find or build one.
     */
    private class PkgAction implements ObservableOnSubscribe {

        private boolean skipCheck;
        private boolean showWarning;
        private boolean autoInstall;

        private int action;
        private PkgData pkgData;

        private String pkgName;
        private long downloadId;
        private String filePath;
        private boolean fromFile;
        private boolean fromChannel;
        private String sourceName;
        private String sourceId;
        private String sourceTag;
        private String localPath;
        /**
         * A positive value on entry only marks a per-user request; subscribe replaces it with the
         * repository's version.
         */
        private int versionCode = 0;

        public PkgAction(int action, PkgData pkgData) {
            this.action = action;
            this.pkgData = pkgData;
        }

        public PkgAction(int action, String pkgName, long downloadId, String filePath, boolean fromFile, boolean fromChannel, String sourceName, String sourceId, String sourceTag, String localPath,int versionCode) {
            this.action = action;
            this.pkgName = pkgName;
            this.downloadId = downloadId;
            this.filePath = filePath;
            this.fromFile = fromFile;
            this.fromChannel = fromChannel;
            this.sourceName = sourceName;
            this.sourceId = sourceId;
            this.sourceTag = sourceTag;
            this.localPath = localPath;
            this.versionCode = versionCode;
        }

        @Override
        public void subscribe(ObservableEmitter emitter) {
            // is multi-user PkgData
            if (versionCode > 0) {
                // The caller's versionCode only signals per-user; the value used is the
                // repository's, and if that is 0 the request is treated as a normal one.
                versionCode = getPkgVersion(pkgName, true);
            }
            boolean isMultiUser = versionCode > 0;
            //找出当前需要操作的PkgData
            if (pkgData == null) {
                // Only 13 and 14 search existing packages by name, download id and file path;
                // other actions go straight to the fallbacks below.
                switch (action) {
                    case 13:
                    case 14:
                        if (isMultiUser) {
                            pkgData = repo.findDownloadedPkg(pkgName, downloadId, filePath);
                        } else {
                            pkgData = repo.findPkg(pkgName, downloadId, filePath);
                        }
                        break;
                }
            }

            // Fallback order: build from the file, else from the channel, else take the latest
            // package by name, else (not per-user) build one from the source. Registering its app
            // through getOrRegisterAppData and finding the package again makes the result belong
            // to the registered app.
            if (pkgData == null) {
                if (fromFile) {
                    pkgData = AppViewUtils.createFromFile(filePath, versionCode);
                } else if (fromChannel) {
                    pkgData = AppViewUtils.createFromChannel(sourceName, pkgName, sourceId, sourceTag);
                } else {
                    pkgData = repo.findLatestPkg(pkgName);
                    if (pkgData == null && !isMultiUser) {
                        pkgData = AppViewUtils.createFromSource(sourceName, pkgName, sourceId, sourceTag);
                        AppData appData = getOrRegisterAppData(pkgData.getAppData());
                        pkgData = AppViewUtils.findPkgData(appData, pkgData.getPkgName());
                    }
                }
            }

            // For per-user requests not from a file or channel, a found package is replaced by
            // createPkgData for the per-user info, and a missing one is looked up by name.
            if (isMultiUser && !(fromFile || fromChannel)) {
                if (pkgData != null) {
                    pkgData = AppStoreModel.this.createPkgData(pkgName);
                } else {
                    pkgData = repo.findPkgByName(pkgName);
                }
            }
            if (pkgData != null) {
                pkgData.setLocalPath(localPath);
                // A package without a state gets the one matching its stored value before its
                // state value is checked.
                if (pkgData.getState() == null) {
                    AppStoreModel.this.setPkgState(pkgData, pkgData.getTempStateValue());
                }

                // The case labels are the state ids: 3 downloadable, 5 downloading, 6 paused, 7
                // failed, 8 installable, 9 upgradeable, 11 installing, 12 install failed, 13
                // installed. Example: downloading with showWarning shows a tip, may start auto
                // install and sends nothing; installed turns action into 13, so the app is opened;
                // 4 and 10 hit default and send nothing.
                if (action == 2 && !skipCheck) {
                    switch (pkgData.getStateValue()) {
                        case 3:
                            if (showWarning && !autoInstall) {
                                ToastUtil.showTips(StoreManager.getApplication(), StoreManager.getApplication().getString(R.string.download_already_queued_tip));
                            }
                            break;
                        case 5:
                            if (showWarning) {
                                ToastUtil.showTips(StoreManager.getApplication(), StoreManager.getApplication().getString(R.string.download_already_queued_tip));
                                if (autoInstall) {
                                    AutoDownloader.startAutoInstall(pkgData);
                                }
                            }
                            return;
                        case 6:
                            if (autoInstall) {
                                ToastUtil.showTips(StoreManager.getApplication(),
                                        StoreManager.getApplication().getString(R.string.download_already_queued_tip));
                                AutoDownloader.startAutoInstall(pkgData);
                            }
                            break;
                        case 7:
                        case 8:
                        case 9:
                        case 12:
                            break;
                        case 11:
                            if (autoInstall) {
                                ToastUtil.showTips(StoreManager.getApplication(),
                                        StoreManager.getApplication().getString(R.string.install_already_running_tip));
                                AutoDownloader.startAutoInstall(pkgData);
                            }
                            break;
                        case 13:
                            if (action == 2) {
                                action = 13;
                                break;
                            }
                            return;
                        default:
                            return;
                    }
                }

                // The action code doubles as the message's what.
                Message message = workerHandler.obtainMessage(action);
                stateMachine.dispatchMessage(pkgData, message);
            }
        }
    }

    /**
     * pkgName holds the file path passed by the install callbacks. The package is found by that
     * path, with extra lookups in DEBUG builds by file path, package name and video file path. A
     * multi-user package is moved from its download task back to the pending downloads before the
     * message is sent. With no package found, the callback goes to InstallTracker, and a failure
     * (12) with an error also sends an event with the path and message.
     */
    public class PkgLookupAction implements ObservableOnSubscribe {

        int action;
        String pkgName;
        Throwable error;

        public PkgLookupAction(int action, String pkgName, Throwable throwable) {
            this.action = action;
            this.pkgName = pkgName;
            this.error = throwable;
        }

        @Override
        public void subscribe(ObservableEmitter e) {
            PkgData pkgData;
            pkgData = repo.findPkg(null, -1, pkgName);
            if (DEBUG && pkgData == null) {
                pkgData = repo.findByFilePath(pkgName);
                if (pkgData == null)
                    pkgData = repo.findByPackageName(pkgName);
                if (pkgData == null) {
                    pkgData = repo.findVideoByFilePath(pkgName);
                }

            }
            if (pkgData != null) {
                if (pkgData.isMultiUser()) {
                    repo.removeDownloadTask(pkgData, true);
                    repo.addPendingDownload(pkgData);
                }
                final Message message = workerHandler.obtainMessage(action);
                if (error != null) {
                    message.obj = error;
                }
                stateMachine.dispatchMessage(pkgData, message);
            } else {
                InstallTracker.handleInstallCallback(pkgName, action, error);
                //安装失败时上报失败原因
                if(12==action) {
                    if (error != null) {
                        HashMap map=new HashMap<String,String>();
                        map.put("文件路径", pkgName);
                        map.put("原因", error.getMessage());
                        InstallTracker.sendEvent("其他安装失败", map);
                    }

                }
            }
            // Completes in every case, whether or not a package was found.
            e.onComplete();
        }
    }

    public void clearMiniAppCacheAsync(){
            // The mini-app cache is cleared on the worker thread; exceptions are printed.
            workerHandler.post(AppStoreModel::clearMiniAppCache);
    }

    private static void clearMiniAppCache() {
        try {
            MiniAppManager2.INSTANCE.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes an existing download id. The listener is bound before resuming so no callback is
     * missed; a backup URL is resumed with that URL, the main one without. The config's pattern is
     * stored as the remark. The move to DownloadPendingState runs even when the resume throws, and
     * the exception is printed.
     */
    private void downloadWithOptions(PkgData pkgData, boolean isBackupUrl, long downloadId, String url, DownloadOptions.DownloadConfig config) {
        String channel = null;
        bindDownloadCallback(pkgData);

        try {
            if (config != null) {
                channel = config.getReqHeadersJson();
                pkgData.setRemark(config.getPattern());
            }
            DownloadManager downloadManager = DownloadManager.getInstance(StoreManager.getApplication());
            if (isBackupUrl) {
                downloadManager.resumeDownload(downloadId, url);
            } else {
                downloadManager.resumeDownload(downloadId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stateMachine.transitionTo(pkgData, downloadPendingState);
    }

    /**
     * Stores the config's pattern as remark and passes its request-headers JSON as channel to
     * startChannelDownload; without a config, channel is null. Exceptions are printed.
     */
    private void downloadWithConfig(PkgData pkgData, String rawUrl, DownloadOptions.DownloadConfig config) {
        String channel = null;
        try {
            if (config != null) {
                pkgData.setRemark(config.getPattern());
                channel = config.getReqHeadersJson();
            }
            startChannelDownload(pkgData, rawUrl, channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached through message 16 in InstalledState and UpgradeableState. A normal package still in
     * UpgradeableState has its StoreApi record cleared. The target is DownloadableState, or
     * InstallableState in DEBUG builds when the repository still finds the package's file. A null
     * package is ignored.
     */
    private void dispatchPostInstall(PkgData pkgData) {
        if (pkgData == null) {
            return;
        }
        if (!pkgData.isMultiUser()) {
            if (pkgData.getState() == upgradeableState) {
                StoreApi storeApi = StoreManager.getAppComponent();
                storeApi.clearPkg(pkgData);
            }
        }
        AppStoreState state = downloadableState;
        if (DEBUG) {
            String filePath = pkgData.getFilePath();
            if (repo.findByFilePath(filePath) != null) {
                state = installableState;
            }
        }
        stateMachine.transitionTo(pkgData, state);
    }

}
