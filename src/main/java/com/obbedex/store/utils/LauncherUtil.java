/*
 * Sends launcher broadcasts about app install progress, pending updates and the update count. The
 * five install methods differ only in the action code they pass to broadcastInstallAction: 100
 * start, 101 progress, 102 pause, 103 fail, 200 complete. Only progress broadcasts carry a
 * progress value, and the two notify methods log an error and send nothing when a required
 * argument is null.
 */
package com.obbedex.store.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.obbedex.store.services.bean.AppInfo;

public class LauncherUtil {

    public static void sendInstallStart(Context context, AppInfo info) {
        broadcastInstallAction(context, 100, info);
    }

    public static void sendInstallProgress(Context context, AppInfo info) {
        broadcastInstallAction(context, 101, info);
    }

    public static void sendInstallComplete(Context context, AppInfo info) {
        broadcastInstallAction(context, 200, info);
    }

    public static void sendInstallPause(Context context, AppInfo info) {
        broadcastInstallAction(context, 102, info);
    }

    public static void sendInstallFail(Context context, AppInfo info) {
        broadcastInstallAction(context, 103, info);
    }

    private static void broadcastInstallAction(Context context, int action, AppInfo info) {
        Intent progress = new Intent("com.obbedex.launcher.action.INSTALL_APP_PROGRESS");
        progress.putExtra("name", info.getName());
        progress.putExtra("icon", info.getIcon());
        progress.putExtra("pkgName", info.getPackageName());
        progress.putExtra("action", action);
        if (action == 101) {
            // Converts a percentage into a fraction, so progress 45 is sent as 0.45.
            progress.putExtra("progress", ((float)info.getProgress()) / 100.0f);
        }
        context.sendBroadcast(progress);
        Logging.logDebug("sendBroadCast:com.obbedex.launcher.action.INSTALL_APP_PROGRESS pkgName:"
                + info.getPackageName() + "action:" + action);
    }

    public static void notifyNeedUpdate(Context context, String pkgName, boolean needUpdate) {
        if (context == null || pkgName == null) {
            Logging.logError("context:" + context + " pkgName:" + pkgName);
            return;
        }
        Intent progress = new Intent("com.obbedex.launcher.action.NOTIFY_UPDATE");
        progress.putExtra("pkgName", pkgName);
        progress.putExtra("needUpdate", needUpdate);
        // Stamps the broadcast with the time since boot in milliseconds.
        progress.putExtra("upTime", SystemClock.elapsedRealtime());
        context.sendBroadcast(progress);
        Logging.logDebug("sendBroadCast:com.obbedex.launcher.action.NOTIFY_UPDATE pkgName:" + pkgName
                + " needUpdate:" + needUpdate);
    }

    /**
     * Uses a separate action from the install broadcasts, marked with type "notification".
     */
    public static void notifyUpdateCount(Context context, int count) {
        if(context == null){
            Logging.logError("notifyNeedUpdateNum: context is null");
            return;
        }
        Intent intent = new Intent("com.obbedex.launcher.action.APP_STORE");
        intent.putExtra("type", "notification");
        intent.putExtra("count", count);
        context.sendBroadcast(intent);
        Logging.logDebug("sendBroadcast:com.obbedex.launcher.action.APP_STORE count:" + count);
    }
}
