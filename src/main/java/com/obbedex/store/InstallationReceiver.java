/*
 * Receives store broadcasts and turns each into work on the shared AppStoreModel. A query action
 * looks up app data per id or package and passes the matching package data to AutoDownloader.
 * Three installation actions forward the intent's download details to check, remove or start a
 * download, and an install-app action reports an app click. Other actions rebroadcast in-process
 * or open a uri. For a click, or for state 3 outside install-app, a non-empty module extra starts
 * an asynchronous lookup whose result is reported for install tracking.
 */
package com.obbedex.store;

import app.config.AppStoreModel;
import app.tracking.TrackDefaults;
import app.tracking.TrackEvent;
import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obbedex.store.base.AppDetailNavigator;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.AutoDownloader;

import java.util.HashMap;

import org.json.JSONObject;

import com.obbedex.store.data.remote.DisposingObserver;

public class InstallationReceiver extends BroadcastReceiver {
    /**
     * Walks ids and pkgs in parallel, taking the count from ids when present, else from pkgs. A
     * null array gives -1 or null for its slot, so pkgs {"a","b"} alone queries (-1,"a") then
     * (-1,"b"). When both are given, pkgs must be at least as long as ids.
     */
    private void queryApps(int[] ids, String[] pkgs) {
        int arrayLength;
        if (ids != null) {
            arrayLength = ids.length;
        } else {
            arrayLength = pkgs.length;
        }
        AppStoreModel installManager = AppContainer.getInstallManager();
        int i = 0;
        while (i < arrayLength) {
            int appId = ids != null ? ids[i] : -1;
            String pkg = pkgs != null ? pkgs[i] : null;
            // Each lookup gets its own subscriber holding that slot's package, used to pick the
            // matching PkgData from the result.
            installManager.getAppDataAsync(appId, pkg).subscribe(new QueryAppsSubscriber(pkg));
            i++;
        }
    }

    /**
     * Looks up by package alone (id -1); the report happens when InstallTrackSubscriber receives
     * the data.
     */
    private void trackInstall(String moduleName, String packageName) {
        AppStoreModel installManager = AppContainer.getInstallManager();
        installManager.getAppDataAsync(-1, packageName).subscribe(new InstallTrackSubscriber(moduleName, packageName));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("InstallationReceiver", "onReceive: action = " + action);
        // A query returns before the install extras below are read, and does nothing when both
        // arrays are absent.
        if ("com.obbedex.ACTION_QUERY_APPS".equals(action)) {
            int[] ids = intent.getIntArrayExtra("ids");
            String[] pkgs = intent.getStringArrayExtra("pkgs");
            if (ids != null || pkgs != null) {
                queryApps(ids, pkgs);
                return;
            }
            return;
        }
        String module = intent.getStringExtra("module");
        String packageName = intent.getStringExtra("package");
        String title = intent.getStringExtra("title");
        String iconUrl = intent.getStringExtra("icon_url");
        // Absent extras default to 0 for download_id, user_id and state, and to null for the
        // strings.
        long downloadId = intent.getLongExtra("download_id", 0);
        String downloadUrl = intent.getStringExtra("download_url");
        String filePath = intent.getStringExtra("file_path");
        String apkSuffix = intent.getStringExtra("apk_suffix");
        int userId = intent.getIntExtra("user_id", 0);
        AppStoreModel installManager = AppContainer.getInstallManager();
        int state = intent.getIntExtra("state", 0);
        // A null or empty path counts as not shared. Only states -1 and 3 count as complete, so
        // state 0 gives false.
        boolean isSharedStorage = !TextUtils.isEmpty(filePath) && filePath.startsWith("/mnt/shared/");
        boolean isComplete = state == -1 || state == 3;
        if ("com.obbedex.ACTION_CLICK_INSTALLATION".equals(action)) {
            Log.d("InstallationReceiver", "onReceive: packageName = " + packageName);
            // The package is marked as downloading before the install check runs.
            installManager.addDownloadingPkg(packageName);
            installManager.checkInstalledWithInfo(packageName, downloadId, filePath, isSharedStorage, isComplete, title, iconUrl, downloadUrl, apkSuffix, userId);
        } else if ("com.obbedex.ACTION_REMOVE_INSTALLATION".equals(action)) {
            installManager.requestRemoveByInfo(packageName, downloadId, filePath, isSharedStorage, isComplete, title, iconUrl, downloadUrl, apkSuffix, userId);
        } else if ("com.obbedex.ACTION_DOWNLOAD_INSTALLATION".equals(action)) {
            installManager.startDownloadByInfo(packageName, downloadId, filePath, isSharedStorage, isComplete, title, iconUrl, downloadUrl, false, apkSuffix, userId);
        } else if ("com.obbedex.action.INSTALL_APP".equals(action)) {
            Log.d("advertise", "onAppsPost: action:install_app  from:store ");
            // app_id defaults to 0 and from_pos to -1; fromid and url enter params only when
            // non-empty.
            int appId = intent.getIntExtra("app_id", 0);
            String pkg = intent.getStringExtra("pkg");
            String from = intent.getStringExtra("from");
            int fromPos = intent.getIntExtra("from_pos", -1);
            String fromid = intent.getStringExtra("fromid");
            String url = intent.getStringExtra("url");
            HashMap params = new HashMap();
            if (!TextUtils.isEmpty(fromid)) {
                params.put("fromid", fromid);
            }
            if (!TextUtils.isEmpty(url)) {
                params.put("url", url);
                // A "from" query parameter in the url overrides the "from" extra
                try {
                    // For a url ending in ?from=banner, from becomes banner. An empty or missing
                    // parameter keeps the extra, and a parse failure is printed and ignored.
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        String queryParam = uri.getQueryParameter("from");
                        if (queryParam != null && !queryParam.isEmpty()) {
                            from = queryParam;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppViewUtils.reportAppClick(appId, pkg, from, fromPos, false, params);
        } else if ("com.obbedex.action.OPERATE_APP".equals(action)) {
            Log.d("advertise", "onAppsPost: action:operate_app  from:store ");
            if ("recommend-assistant".equals(intent.getStringExtra("from"))) {
                // Only intents from recommend-assistant are re-sent, unchanged, to receivers in
                // this process; any other operate-app intent is dropped.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } else if ("com.obbedex.action.SILENCE_ACTION".equals(action)) {
            Log.d("advertise", "onAppsPost: action:ACTION_SILENCE_ACTION  from:store uri = " + intent.getDataString());
            // Opens the intent's data uri with the source vapi; without a uri the intent is only
            // logged.
            if (intent.getData() != null) {
                AppDetailNavigator.gotoUri(context, intent.getData(), "vapi", null);
            } else {
                Log.i("InstallationReceiver", "onReceive: null uri");
            }
        }
        // The install-app action never reaches install tracking, even with a module and state 3.
        if ("com.obbedex.action.INSTALL_APP".equals(action)) {
            return;
        }
        // Track the install source once the installation finished or was clicked
        if ((state == 3 || "com.obbedex.ACTION_CLICK_INSTALLATION".equals(action)) && !TextUtils.isEmpty(module)) {
            trackInstall(module, packageName);
        }
    }

    /**
     * Holds the package of one query so its PkgData can be picked out of the returned AppData.
     */
    private static class QueryAppsSubscriber extends DisposingObserver {
        String packageName;

        public QueryAppsSubscriber(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Runs the DisposingObserver handling first, then hands the PkgData for this package to
         * AutoDownloader.
         */
        public void onNext(AppData appData) {
            super.onNext((Object) appData);
            AutoDownloader.handle(AppViewUtils.findPkgData(appData, packageName));
        }

        @Override
        public void onNext(Object o) {
            onNext((AppData) o);
        }
    }

    private static class InstallTrackSubscriber extends DisposingObserver {
        private final String moduleName;
        private final String packageName;

        public InstallTrackSubscriber(String moduleName, String packageName) {
            this.moduleName = moduleName;
            this.packageName = packageName;
        }

        /**
         * Builds a TrackEvent from this subscriber's module and the received app, and turns it
         * into params. It then adds the package under the key shown and reports the package status
         * with sensor properties.
         */
        public void onNext(AppData appData) {
            super.onNext((Object) appData);
            TrackEvent listener = new TrackEvent() {
                @Override
                public JSONObject addExtraProperties(JSONObject json) {
                    return TrackDefaults.applyExtras(this, json);
                }

                @Override
                public int getConversionType() {
                    return TrackDefaults.defaultConversionType(this);
                }

                @Override
                public String getModuleName() {
                    return InstallTrackSubscriber.this.moduleName;
                }

                @Override
                public AppData getTrackApp() {
                    return appData;
                }

                @Override
                public HashMap getTrackParams() {
                    // The event adds no params of its own; a fresh empty map is returned on each
                    // call.
                    return new HashMap(0);
                }
            };
            HashMap params = InstallTracker.buildTrackParams(listener);
            params.put("渠道名字", packageName);
            PkgData pkgData = AppViewUtils.findPkgData(appData, packageName);
            // Sensor properties start from appData and pkgData, then get at = moduleName and
            // app_package = packageName appended.
            AppStoreModel.reportPkgStatus(pkgData, params, SensorTrackHelper.addPairProps(SensorTrackHelper.buildEventProperties(null, null, appData, pkgData, null), "at", moduleName, "app_package", packageName));
        }

        @Override
        public void onNext(Object o) {
            onNext((AppData) o);
        }
    }
}
