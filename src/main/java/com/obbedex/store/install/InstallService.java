/*
 * Runs APK installs one at a time on a background thread, driven by start commands that carry an
 * action and an apk_path extra. onStart wraps each command in a message, and ServiceHandler
 * handles the messages in order on the worker looper: it queues install requests in
 * pendingIntents, drops cancelled ones and pops the next one on ACTION_INSTALL_NEXT. installApk
 * can check an MD5, then calls ApkInstaller, broadcasts start, success or failure, and starts the
 * service again with ACTION_INSTALL_NEXT to continue. The service stops itself once the queue is
 * empty and the message being handled belongs to the newest start request.
 */
package com.obbedex.store.install;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obbedex.store.StoreManager;
import com.obbedex.store.util.ErrorHelper;
import com.obbedex.store.view.ThrowableDialog;
import com.obbedex.vending.installing.ApkInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import app.util.Md5Hasher;
import io.sentry.instrumentation.file.SentryFileInputStream;
import app.config.AppStoreModel;

public class InstallService extends Service {

    public static final boolean DEBUG = AppStoreModel.DEBUG;
    /**
     * FIFO of queued install Intents. The head is removed before it is installed, so an install in
     * progress is not in this list.
     */
    private List pendingIntents = new ArrayList(0);
    private volatile Looper looper;
    private volatile ServiceHandler serviceHandler;
    /**
     * Written on the main thread in onStart and read on the worker thread in stopIfIdle, hence
     * volatile.
     */
    private volatile int latestStartId = 0;
    /**
     * Start id of the message the handler is processing, which stopIfIdle passes to stopSelf.
     */
    private int currentStartId = 0;

    /**
     * Hashes the file with Md5Hasher and compares the result with the expected hex string ignoring
     * case, so upper- and lower-case digits match.
     */
    private boolean verifyMd5(String apkPath, String md5)
            throws IOException, NoSuchAlgorithmException {
        File file = new File(apkPath);
        String calcMd5 = Md5Hasher.md5Hex(file);

        return md5.equalsIgnoreCase(calcMd5);
    }

    private void cancelPending(String apkPath) {
        // Removes only the first queued intent whose apk_path matches. Breaking right after the
        // removal stops iteration over a list that was just modified.
        for (Object obj : pendingIntents) {
            Intent intent = (Intent) obj;
            if (apkPath.equals(intent.getStringExtra("apk_path"))) {
                pendingIntents.remove(intent);
                break;
            }
        }
        // Cancelling may empty the queue, so the service may stop here if no newer start has
        // arrived.
        stopIfIdle();
    }

    private void enqueue(Intent intent) {
        pendingIntents.add(intent);
        // Installs at once: the head is taken and installed synchronously on this thread, and it
        // is usually the intent just added.
        installNextPending();
    }

    private void installNextPending() {
        Intent intent = null;
        if (!pendingIntents.isEmpty()) {
            intent = (Intent) pendingIntents.remove(0);
        }
        if (intent != null) {
            installApk(intent);
        } else {
            stopIfIdle();
        }
    }

    private void sendInstallBroadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        // Restricting the broadcast to this app's package keeps it from reaching other apps'
        // receivers.
        intent.setPackage(getPackageName());

        Context context = StoreManager.getApplication();
        context.sendBroadcast(intent);
    }

    /**
     * The next step goes out as a fresh start command, not a direct call. Commands already waiting
     * in the handler's queue, such as cancellations, are therefore handled before the next install
     * begins.
     */
    private void scheduleNext() {
        Intent intent = new Intent(this, getClass());
        intent.setAction("ACTION_INSTALL_NEXT");
        startService(intent);
    }

    private void stopIfIdle() {
        // Example: start 1 installs A and schedules start 2 (ACTION_INSTALL_NEXT). Handling 2
        // finds the queue empty and, if no start 3 has arrived, stops with id 2. If start 3 came
        // in meanwhile, latestStartId is 3 and the service keeps running.
        if (pendingIntents.isEmpty() && (currentStartId == latestStartId)) {
            stopSelf(currentStartId);
        }
    }

    protected void installApk(Intent intent) {
        Bundle extra = intent.getExtras();
        if (extra != null) {
            boolean success = false;
            Throwable error = null;
            // Without extras or an apk_path, the method returns before any broadcast and schedules
            // no next install.
            String apkPath = extra.getString("apk_path", null);
            if (apkPath == null) {
                return;
            }
            int userId = extra.getInt("user_id", 0);
            // With check_md5 unset, md5verify stays true and the install goes ahead without
            // hashing.
            boolean checkMd5 = extra.getBoolean("check_md5", false);
            sendInstallBroadcast("ACTION_START_INSTALLING", extra);
            String source = "server-file-mumu-app-store";
            // Paths under /mnt/shared/ get the second source label and all others keep the first.
            // The label is passed to ApkInstaller.
            if (apkPath.startsWith("/mnt/shared/")) {
                source = "host-file-mumu-app-store";
            }
            boolean md5verify = true;
            if (checkMd5) {
                String md5 = intent.getStringExtra("md5");
                try {
                    md5verify = verifyMd5(apkPath, md5);
                } catch (IOException e) {
                    md5verify = false;
                    error = e;
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    md5verify = false;
                    error = e;
                    e.printStackTrace();
                }
            }
            // A hash mismatch with no exception skips the install and leaves error null, so the
            // failure broadcast carries a null install_error.
            if (md5verify) {
                try {
                    ApkInstaller.installPackage(this, apkPath, source, userId);
                    success = true;
                } catch (ApkInstaller.InstallError e) {
                    error = e;
                    e.printStackTrace();
                    // For these two messages the path is also sent as a local broadcast asking for
                    // the system installer, in addition to the failure broadcast below.
                    if (error.getMessage().contains("INSTALL_FAILED_USER_RESTRICTED")
                            || error.getMessage().contains("Permission denied")) {
                        Intent callSystemIntent = new Intent("ACTION_CALL_SYSTEM_INSTALLER");
                        callSystemIntent.putExtra("apk_path", apkPath);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(callSystemIntent);
                    }
                } catch (Throwable t) {
                    error = t;
                    error.printStackTrace();
                }
            }
            if (success) {
                sendInstallBroadcast("ACTION_INSTALL_SUCCESS", extra);
            } else {
                // The extras bundle received with the command is reused, so listeners see the
                // original fields plus install_error.
                extra.putSerializable("install_error", error);
                sendInstallBroadcast("ACTION_INSTALL_FAILURE", extra);
                if (DEBUG) {
                    // The file name is the last path segment, for example b.apk from
                    // /sdcard/dl/b.apk.
                    String[] split = apkPath.split("/");
                    String fileName = split[split.length - 1];
                    final String pkgName = extra.getString("pkg_name", "");
                    final String finalApkPath = apkPath;
                    // 错误类型，错误码
                    final int[] errorCodes = ErrorHelper.classify(error);
                    // A classified code of 1 at index 1 suppresses the dialog entirely.
                    if (errorCodes[1] != 1) {
                        final String finalFileName = fileName;
                        // Dialog work is posted to the main looper because this method runs on the
                        // worker thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                final ThrowableDialog throwableDialog = new ThrowableDialog(StoreManager.getApplication(), finalFileName, pkgName, finalApkPath, errorCodes[0], errorCodes[1]);
                                ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                                ComponentName topActivity = manager.getRunningTasks(1).get(0).topActivity;
                                // When the top task belongs to the launcher package named here,
                                // the dialog is shown directly. Otherwise the same five values go
                                // as an explicit broadcast to ThrowableReceiver.
                                if ("com.obbedex.launcher".equals(topActivity.getPackageName())) {
                                    throwableDialog.show();
                                } else {
                                    Intent intent = new Intent("android.intent.action.ADD_THROWABLE_DIALOG");
                                    intent.putExtra("file_name", finalFileName);
                                    intent.putExtra("pkg_name", pkgName);
                                    intent.putExtra("apk_path", finalApkPath);
                                    intent.putExtra("error_type", errorCodes[0]);
                                    intent.putExtra("error_code", errorCodes[1]);
                                    intent.setComponent(new ComponentName("com.obbedex.store", "com.obbedex.store.install.ThrowableReceiver"));
                                    Log.d("InstallService", "sendBroadcast android.intent.action.ADD_THROWABLE_DIALOG");
                                    sendBroadcast(intent);
                                }
                            }
                        });
                    }
                }
            }
            // install another apk if there is one.
            scheduleNext();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every install runs on this dedicated thread's looper, which keeps hashing and installing
        // off the main thread.
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        looper = thread.getLooper();
        serviceHandler = new ServiceHandler(looper);
    }

    @Override
    public void onDestroy() {
        // Intents still queued at shutdown are reported as failed, so listeners do not keep
        // waiting for them.
        for (Object obj : pendingIntents) {
            Intent intent = (Intent) obj;
            sendInstallBroadcast("ACTION_INSTALL_FAILURE", intent.getExtras());
        }
        sendBroadcast(new Intent("com.obbedex.ACTION_INSTALL_SERVICE_DESTROYED"));
        super.onDestroy();
        // Quitting the looper ends the worker thread, and messages not yet handled are discarded.
        looper.quit();
        Log.d("InstallService", "onDestroy");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            // Recorded before the message is sent, so stopIfIdle on the worker sees this newer id
            // and does not stop the service while this command is still coming.
            this.latestStartId = startId;
            Message message = this.serviceHandler.obtainMessage();
            message.obj = intent;
            message.arg1 = startId;
            Log.d("InstallSerivce", "onStart " + intent.getStringExtra("apk_path"));
            this.serviceHandler.sendMessage(message);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // With NOT_STICKY the system does not restart the service with a null intent after its
        // process is killed; onStart ignores a null intent anyway.
        return START_NOT_STICKY;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            // Set before dispatch, so stopIfIdle in any branch compares against this message's id.
            currentStartId = msg.arg1;
            String action = intent.getAction();
            if (action != null) {
                String apkPath = intent.getStringExtra("apk_path");
                switch (action) {
                    case "ACTION_INSTALL_APK":
                        // A missing or empty apk_path turns the install request into a no-op.
                        if (!TextUtils.isEmpty(apkPath)) {
                            enqueue(intent);
                            return;
                        }
                        break;
                    case "ACTION_INSTALL_NEXT":
                        installNextPending();
                        break;
                    case "ACTION_CANCEL_INSTALLING":
                        if (!TextUtils.isEmpty(apkPath)) {
                            cancelPending(apkPath);
                        }
                        break;
                }
            }
        }
    }
}
