/*
 * Starts installs for downloaded AppInfos and relays the install service's results for those paths
 * to its listeners. The instance registers itself with the install service once, when it is
 * created. install records the APK path in the installing map before asking for the install, and
 * the callbacks match results by that path. Results for paths it never started are ignored.
 */
package com.obbedex.store.services.install;

import android.content.Context;

import com.obbedex.store.R;
import com.obbedex.store.StoreManager;
import com.obbedex.store.install.InstallServiceClient;
import com.obbedex.store.services.bean.AppInfo;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Installs the old services stack's downloads (AppInfo, at installPath/savePath) through the app's install service
 * (InstallServiceClient) and tells its listeners each result.
 */
public class InstallerManager implements InstallServiceClient.InstallListener {
    private static InstallerManager instance;
    private final Context context;
    private final CopyOnWriteArrayList<OnInstallStateChangedListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Full APK path to its AppInfo; an entry lives from install until its success or failure.
     */
    private final HashMap<String, AppInfo> installing = new HashMap<>();

    public interface OnInstallStateChangedListener {
        void onStart();

        void onComplete(AppInfo appInfo);

        void onInstallFailed(AppInfo appInfo, String errorText);

        void onFinish();
    }

    private InstallerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized InstallerManager getInstance(Context context) {
        if (instance == null) {
            instance = new InstallerManager(context);
            // Registered once, on creation, so each result reaches this instance a single time.
            StoreManager.getInstallManager().addListener(instance);
        }
        return instance;
    }

    public void addListener(OnInstallStateChangedListener listener) {
        listeners.add(listener);
    }

    public void install(AppInfo appInfo) {
        // For example, install path "/sdcard/dl" and save path "a.apk" give "/sdcard/dl/a.apk";
        // the service's callbacks must use exactly this string.
        String apkPath = appInfo.getInstallPath() + File.separator + appInfo.getSavePath();
        // Put in before the request, so even a callback that comes at once finds it; a second
        // install of the same path replaces the earlier AppInfo.
        installing.put(apkPath, appInfo);
        StoreManager.getInstallManager().installApk(apkPath, appInfo.getPackageName(), 0);
    }

    @Override
    public void onInstallStart(String apkPath) {
        // Start does not remove the entry, since a result still has to follow.
        if (installing.containsKey(apkPath)) {
            for (OnInstallStateChangedListener listener : listeners) {
                listener.onStart();
            }
        }
    }

    @Override
    public void onInstallSuccess(String apkPath) {
        // Removing it means each install is reported once; a repeated callback finds nothing.
        AppInfo appInfo = installing.remove(apkPath);
        if (appInfo == null) {
            return;
        }
        for (OnInstallStateChangedListener listener : listeners) {
            listener.onComplete(appInfo);
            // Each listener gets its result and then onFinish, before the next listener is called.
            listener.onFinish();
        }
    }

    @Override
    public void onInstallFailure(String apkPath, Throwable e) {
        AppInfo appInfo = installing.remove(apkPath);
        if (appInfo == null) {
            return;
        }
        // Uses the exception's message, or the app's generic install error text when there is
        // none.
        String errorText = e != null && e.getMessage() != null ? e.getMessage() : context.getString(R.string.install_app_exception);
        for (OnInstallStateChangedListener listener : listeners) {
            listener.onInstallFailed(appInfo, errorText);
            listener.onFinish();
        }
    }
}
