/*
 * Client side of the install service. It sends commands as startService intents that carry an
 * action string and extras such as apk_path. It learns outcomes from broadcasts, which its
 * receiver forwards to every registered listener. registerReceiver must be called before any
 * result can reach listeners, and listeners added later receive only broadcasts delivered after
 * they join.
 */
package com.obbedex.store.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.obbedex.store.StoreManager;

import java.util.ArrayList;
import java.util.List;

public class InstallServiceClient {
    InstallResultReceiver receiver = new InstallResultReceiver();
    /**
     * Initial capacity 1; addListener keeps entries unique by equals, and each broadcast is
     * dispatched in insertion order.
     */
    List<InstallListener> listeners = new ArrayList(1);

    public interface InstallListener {
        void onInstallStart(String apkPath);
        void onInstallSuccess(String apkPath);
        void onInstallFailure(String apkPath, Throwable e);
    }

    class InstallResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            String apkPath = null;
            switch (action) {
                case "ACTION_INSTALL_FAILURE":
                    apkPath = intent.getStringExtra("apk_path");
                    // If the broadcast carries no install_error extra, listeners receive a null
                    // Throwable.
                    Throwable throwable = (Throwable)intent.getSerializableExtra("install_error");
                    for (InstallListener listener : listeners) {
                        listener.onInstallFailure(apkPath, throwable);
                    }
                    break;
                case "ACTION_INSTALL_SUCCESS":
                    apkPath = intent.getStringExtra("apk_path");
                    for (InstallListener listener : listeners) {
                        listener.onInstallSuccess(apkPath);
                    }
                    break;
                case "ACTION_START_INSTALLING":
                    apkPath = intent.getStringExtra("apk_path");
                    for (InstallListener listener : listeners) {
                        listener.onInstallStart(apkPath);
                    }
                    break;
            }
            // apkPath stays null for any action not handled above, so the log shows null for it.
            Log.d("InstallReceiver", "onReceive "+action+" "+apkPath);
        }
    }

    public void addListener(InstallListener listener) {
        // Adding the same listener twice has no effect, so it is notified once per broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Only the path is sent; the service has to match it against the path given to installApk.
     */
    public void cancelInstall(String apkPath) {
        Context context = StoreManager.getApplication();
        Intent intent = new Intent(context, InstallService.class);
        intent.setAction("ACTION_CANCEL_INSTALLING");
        intent.putExtra("apk_path", apkPath);
        context.startService(intent);
    }

    public void installApk(String apkPath, String pkgName, int userId) {
        Log.d("InstallServiceClient", "install "+apkPath);
        Context context = StoreManager.getApplication();
        Intent intent = new Intent(context, InstallService.class);
        intent.setAction("ACTION_INSTALL_APK");
        intent.putExtra("apk_path", apkPath);
        // MD5 checking is always turned off for installs started through this client.
        intent.putExtra("check_md5", false);
        intent.putExtra("user_id", userId);
        // pkg_name is omitted entirely when null rather than sent as a null extra.
        if (pkgName != null) {
            intent.putExtra("pkg_name", pkgName);
        }
        context.startService(intent);
    }

    /**
     * Registers on the application context, so delivery does not depend on any activity being
     * alive.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_INSTALL_FAILURE");
        intentFilter.addAction("ACTION_START_INSTALLING");
        intentFilter.addAction("ACTION_INSTALL_SUCCESS");
        StoreManager.getApplication().registerReceiver(this.receiver, intentFilter);
    }
}
