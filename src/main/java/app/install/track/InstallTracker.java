/*
 * Reports app-store download and install events to the DataTracker analytics SDK and sends a
 * matching set of events through SensorTrackHelper. Callers store per-package extras and a JSON
 * object with cacheTrackState. Both are held in two static maps keyed by PkgData and also written
 * to private files, so loadCache can put them back into memory. Each report method builds a flat
 * map of fixed keys, merges in the cached extras, sends it through sendEvent and passes the cached
 * JSON to SensorTrackHelper. clearCache drops both copies once an install has ended. Timings
 * depend on paired calls on the same PkgData: recordInstallStart before reportInstallSuccess, and
 * markDownloadStart before reportDownloadSuccess.
 */
package app.install.track;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.StoreManager;
import com.obbedex.store.DownloadConfigs;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.util.FileUtils;
import com.netease.mobidroid.DataTracker;
import com.netease.mobidroid.TrackerConfig;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.config.AppStoreModel;
import app.tracking.PositionedTrackEvent;
import app.tracking.TrackEvent;

import org.json.JSONObject;

public abstract class InstallTracker {

    /**
     * Per-package extra key/value pairs, merged last into report maps so that they override the
     * fixed keys written before them. Restored by loadCache and removed by clearCache.
     */
    private static final Map extraParams = new HashMap();
    /**
     * Per-package JSON handed to SensorTrackHelper; a package with no entry yields null. Its keys
     * are also the only packages that handleInstallCallback scans.
     */
    private static final Map jsonParamsByPkg = new HashMap();

    /**
     * File names are built from hashCode alone, so loadCache finds a package's files only when
     * given a PkgData with the same hashCode as the one that was cached.
     */
    private static String sensorCacheFileName(PkgData pkg) {
        return "sensor_track_pkg." + pkg.hashCode();
    }

    private static String trackCacheFileName(PkgData pkg) {
        return "track_pkg." + pkg.hashCode();
    }

    /**
     * Copies the tracker's current super properties, adds the user id, and sends the whole set
     * back so that existing properties are kept. A null profile goes to clearUserProfile instead.
     */
    public static void updateUserProfile(UserProfile profile) {
        if (profile == null) {
            clearUserProfile();
        } else {
            try {
                Map oldProfileProperties = DataTracker.getInstance().getTrackerHandler().getSuperProperties();
                HashMap newProfileProperties = new HashMap(oldProfileProperties);
                newProfileProperties.put("mumu_user_id", String.valueOf(profile.getUserId()));
                DataTracker.getInstance().sendSuperProperties(newProfileProperties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearUserProfile() {
        try {
            DataTracker.getInstance().setIdentity("mumu_user_id");
            DataTracker.getInstance().setIdentity("store_user_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HashMap buildTrackParams(TrackEvent trackEvent) {
        // Keys are added to the map the trackEvent returns, and that same map is returned. If
        // getTrackParams returns null, the first put throws, the exception is caught, and null is
        // returned.
        HashMap params = trackEvent.getTrackParams();
        try {
            params.put("所在", trackEvent.getModuleName());
            AppData app = trackEvent.getTrackApp();
            String position;
            if (app != null) {
                params.put("应用名字", app.getName());
                PkgData pkg = app.getPrimaryPkgData();
                if (pkg != null) {
                    params.put("包名", pkg.getPkgName());
                    params.put("渠道名字", pkg.getDisplayChannelName());
                }
            }

            if (trackEvent instanceof PositionedTrackEvent) {
                position = Integer.toString(((PositionedTrackEvent)trackEvent).getPosition());
                params.put("位置", position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static void trackEventFromSource(String name, TrackEvent listener) {
        // When buildTrackParams fails and returns null, sendEvent is still called with null
        // properties.
        HashMap params = buildTrackParams(listener);

        sendEvent(name, params);
    }

    private static long lastSendTime = 0;
    /**
     * Hands every event to the tracker at once, but flushes at most about once a second. For
     * example, calls at t=0, 500 and 1200 ms flush at 0 (lastSendTime still 0) and at 1200 (1200 >
     * 1000), while the event at 500 waits in the tracker until the next flush. Any Throwable,
     * tracker failures included, is only printed.
     */
    public static void sendEvent(String name, Map properties) {
        try {
            DataTracker.getInstance().track(name, properties);
            // 增加每次最短间隔1秒的UpLoad
            long currTime = System.currentTimeMillis();
            if (lastSendTime == 0 || currTime - lastSendTime > 1000) {
                DataTracker.getInstance().flush();
                lastSendTime = currTime;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(String name) {
        InstallTracker.sendEvent(name, null);
    }

    /**
     * Makes sure the app-center version key is present without touching the caller's map. Null
     * becomes a one-entry immutable map, and a map that already has the key is sent unchanged.
     * Otherwise a copy is made with the version added; putAll cannot replace it because the key is
     * known to be absent.
     */
    public static void sendEventWithAppVersion(String name, Map properties) {
        try {
            if (properties == null) {
                InstallTracker.sendEvent(name, ImmutableMap.of("应用中心版本号","9.1.4"));
            } else if (properties.containsKey("应用中心版本号")) {
                InstallTracker.sendEvent(name, properties);
            } else {
                HashMap p = new HashMap();
                p.put("应用中心版本号", "9.1.4");
                p.putAll(properties);
                InstallTracker.sendEvent(name, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEventWithAppVersion(String name) {
        InstallTracker.sendEventWithAppVersion(name, null);
    }

    public static void recordInstallStart(PkgData pkg) {
        pkg.setInstallStartTime(System.currentTimeMillis());
    }

    public static void reportInstallSuccess(PkgData pkg) {
        try {
            // Elapsed install time in seconds: a start of 10000 ms and a now of 12500 ms give 2.5.
            float cost = (System.currentTimeMillis() - pkg.getInstallStartTime()) / 1000.0f;
            pkg.setInstallStartTime(0);

            Map params = new HashMap(10);
            params.put("应用名字", pkg.getFilePathOrEmpty());
            params.put("渠道名字", pkg.getDisplayChannelName());
            params.put("包名", pkg.getPkgName());
            params.put("文件路径", pkg.getFilePath());
            params.put("耗时", Float.toString(cost));

            // Extras are merged after the fixed keys, so a cached extra with the same key replaces
            // the fixed value.
            Map map = ((HashMap) extraParams.get(pkg));
            if (map != null) {
                params.putAll(map);
            }

            InstallTracker.sendEvent("安装完成", params);
            SensorTrackHelper.trackInstallSuccess((JSONObject) jsonParamsByPkg.get(pkg), pkg);
            clearCache(pkg);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reset again outside the try, so the start time is cleared even when building or sending
        // the event throws before the reset inside it.
        pkg.setInstallStartTime(0);
    }

    public static void reportInstallFailed(PkgData pkg, boolean retry, String msg, String logs) {

        try {
            Map params = new HashMap(6);
            params.put("应用名字", pkg.getFilePathOrEmpty());
            params.put("渠道名字", pkg.getDisplayChannelName());
            params.put("包名", pkg.getPkgName());
            params.put("文件路径", pkg.getFilePath());
            params.put("重新下载", Boolean.toString(retry));
            params.put("错误", msg);
            // Null and empty logs are both reported as the text "null", so the detail key is
            // always present.
            if (!TextUtils.isEmpty(logs)) {
                params.put("错误详情", logs);
            } else {
                params.put("错误详情", "null");
            }

            Map map = ((HashMap) extraParams.get(pkg));
            if (map != null) {
                params.putAll(map);
            }

            sendEvent("安装失败", params);
            SensorTrackHelper.trackInstallFailed((JSONObject) jsonParamsByPkg.get(pkg), pkg, retry, msg, logs);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        pkg.setInstallStartTime(0);
    }

    /**
     * Sends no event. It only resets the download timing and drops the cached extras, JSON and
     * files.
     */
    public static void reportInstallCancel(PkgData pkg) {
        pkg.resetDownloadTimes();
        clearCache(pkg);
    }

    /**
     * Only codes 11 (reported as install success) and 12 (reported as install failure) are
     * handled, and only through SensorTrackHelper; no DataTracker event is sent here.
     */
    public static void handleInstallCallback(String path, int code, Throwable error) {
        if (path == null) {
            return;
        }
        if (code != 12 && code != 11) {
            return;
        }

        try {
            // Iterates over a copy of the keys because clearCache removes entries from
            // jsonParamsByPkg inside the loop, which would otherwise make the HashMap iterator
            // throw ConcurrentModificationException.
            Iterator it = new HashMap(jsonParamsByPkg).keySet().iterator();
            while (it.hasNext()) {
                PkgData pkg = (PkgData) it.next();
                // A package matches when it is pending and its file path equals the reported path
                // exactly. Every matching package is reported, not just the first.
                if (pkg != null && pkg.isPending() && path.equals(pkg.getFilePath())) {
                    switch (code) {
                        case 11:
                            SensorTrackHelper.trackInstallSuccess((JSONObject) jsonParamsByPkg.get(pkg), pkg);
                            clearCache(pkg);
                            break;
                        case 12:
                            // Failure is reported without retry and without logs; the message
                            // comes from the error, or is null when no error was passed.
                            SensorTrackHelper.trackInstallFailed((JSONObject) jsonParamsByPkg.get(pkg), pkg, false, error != null ? error.getMessage() : null, null);
                            clearCache(pkg);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportFileInfo(PkgData pkg) {
        // Only preinstall packages are reported; null or other packages return silently.
        if (pkg == null || !pkg.isPreinstall()) {
            return;
        }

        try {
            HashMap params = new HashMap(10);
            params.put("应用名字", pkg.getFilePathOrEmpty());
            params.put("渠道名字", pkg.getDisplayChannelName());
            params.put("包名", pkg.getPkgName());
            params.put("文件大小", Long.toString(pkg.getSize()));

            Map map = ((HashMap) extraParams.get(pkg));
            if (map != null) {
                params.putAll(map);
            }

            // Passes both the flat map and the package-enriched JSON to AppStoreModel instead of
            // sending them through DataTracker.
            AppStoreModel.reportPkgStatus(pkg, params, SensorTrackHelper.addPkgProperties((JSONObject) jsonParamsByPkg.get(pkg), pkg, null));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void markDownloadStart(PkgData pkg) {
        pkg.updateDownloadCost(System.currentTimeMillis());
    }

    public static void reportDownloadSuccess(PkgData pkg) {
        try {
            HashMap params = null;
            // Called again at completion so that updateDownloadCost can compute the cost against
            // the stamp set by markDownloadStart; getDownloadCostTime is read as milliseconds and
            // divided into seconds.
            pkg.updateDownloadCost(System.currentTimeMillis());

            float cost = pkg.getDownloadCostTime() / 1000.0f;

            params = new HashMap(10);
            params.put("应用名字", pkg.getFilePathOrEmpty());
            params.put("渠道名字", pkg.getDisplayChannelName());
            params.put("包名", pkg.getPkgName());
            params.put("文件大小", Long.toString(pkg.getSize()));
            params.put("耗时", Float.toString(cost));
            // Skipped when the cost is zero, where float division would give Infinity or NaN. For
            // example, a size of 2097152 and a cost of 4.0 give 2097152 / 1024 / 4 = 512.0.
            if (cost > 0) {
                params.put("速度", Float.toString(pkg.getSize() / 1024.0f / cost));
            }

            Map map = ((HashMap) extraParams.get(pkg));
            if (map != null) {
                params.putAll(map);
            }

            // An index of -1 means the primary URL was used; any other index means a backup URL
            // was used. These keys come after the extras merge, so extras cannot override them.
            boolean useBackupUrl = (pkg.getCurrentBackupUrlIndex() != -1);
            params.put("使用备份链接", useBackupUrl ? "是" : "否");
            params.put("has_backup_download_url", Boolean.toString(pkg.hasBackupUrls()));
            DownloadConfigs.putExtraPatternMap(pkg, params);

            SensorTrackHelper.trackDownloadSuccess((JSONObject) jsonParamsByPkg.get(pkg), pkg, useBackupUrl);

            sendEvent("下载完成", params);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Runs outside the try, so download timing is reset even when reporting fails.
        pkg.resetDownloadTimes();
    }

    public static void reportDownloadFailed(PkgData pkg, int reason, String desc, boolean skipOptimize) {
        try {
            HashMap params = new HashMap();

            params.put("应用名字", pkg.getFilePathOrEmpty());
            params.put("渠道名字", pkg.getDisplayChannelName());
            params.put("包名", pkg.getPkgName());
            params.put("文件大小", Long.toString(pkg.getSize()));
            // Reason and description are joined with a colon, for example reason 3 and "timeout"
            // give "3:timeout".
            params.put("错误", reason + ":" + desc);
            params.put("使用备份链接", skipOptimize ? "是" : "否");
            params.put("下载备份链接索引", String.valueOf(pkg.getCurrentBackupUrlIndex()));
            // Reports the primary URL when no backup index is set (-1), otherwise the backup URL
            // currently in use.
            params.put("下载失败链接", pkg.getCurrentBackupUrlIndex() == -1 ? pkg.getDownloadUrl() : pkg.getCurrentBackupUrl());

            Map map = ((HashMap) extraParams.get(pkg));
            if (map != null) {
                params.putAll(map);
            }

            params.put("has_backup_download_url", Boolean.toString(pkg.hasBackupUrls()));
            DownloadConfigs.putExtraPatternMap(pkg, params);

            sendEvent("下载失败", params);
            SensorTrackHelper.trackDownloadFailed((JSONObject) jsonParamsByPkg.get(pkg), pkg, reason, desc, skipOptimize);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        pkg.resetDownloadTimes();
    }

    public static void markUnzipStart(PkgData pkg) {
        // Stamps the package's download start time with the current time.
        pkg.setDownloadStartTime(System.currentTimeMillis());
    }

    /**
     * Adds its keys directly to the caller's map, which is then sent; a null map sends nothing,
     * and a null pkg only leaves out the backup-URL flag.
     */
    public static void reportDownloadTime(PkgData pkg, Map params, long during) {
        if (params == null) {
            return;
        }

        params.put("download_time", String.valueOf(during));
        if (pkg != null) params.put("has_backup_download_url", Boolean.toString(pkg.hasBackupUrls()));
        sendEvent("下载", params);
    }

    public static void reportExposure(TrackEvent listener) {
        // Null listeners are ignored; otherwise the exposure goes through the same parameter
        // building as trackEventFromSource.
        if (listener != null) {
            InstallTracker.trackEventFromSource("曝光", listener);
        }
    }

    public static void reportExposureMap(Map map) {
        InstallTracker.sendEvent("曝光", map);
    }

    /**
     * Null app and package names become empty strings, while props is stored as given, null
     * included. Returns the same map that was sent, so later changes by the caller affect that
     * object.
     */
    public static HashMap reportLocalInstall(String props, String appName, String pkgName) {
        String empty = "";
        if (appName == null) {
            appName = empty;
        }

        if (pkgName == null) {
            pkgName = empty;
        }

        HashMap params = new HashMap(3);
        params.put("所在", "本地安装");
        params.put("动作", props);
        params.put("应用名字", appName);
        params.put("包名", pkgName);

        InstallTracker.sendEvent("本地安装", params);
        return params;
    }

    public static void initTracker(Context context, boolean debug) {
        try {
            // The key passed to the SDK is chosen by the store's debug or channel flags,
            // separately from the debug argument, which only turns on the tracker's debug mode.
            boolean debugBuild = StoreManager.isDebug || StoreManager.isWoaChannel;
            DataTracker.initWithDefaults(context.getApplicationContext(),
                    debugBuild ? "xxx" : "YOUR_APP_KEY", "mumuos", "9.1.4");

            if (debug) {
                TrackerConfig.getInstance().setDebugEnabled(true);
            }
            // The timeout is given in milliseconds: 20000L is twenty seconds.
            DataTracker.getInstance().setTimeout(20000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackFragment(Fragment fragment) {
    }

    /**
     * The fragment callbacks forward to the tracker and catch every Throwable, so a tracker
     * failure never escapes into the fragment lifecycle.
     */
    public static void onFragmentVisibilityChanged(Fragment fragment, boolean visibility) {
        try {
            DataTracker.getInstance().onFragmentUserVisibleHint(fragment, visibility);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onFragmentResume(Fragment fragment) {
        try {
            DataTracker.getInstance().onFragmentResume(fragment);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onFragmentPause(Fragment fragment) {
        try {
            DataTracker.getInstance().onFragmentPause(fragment);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onFragmentHiddenChanged(Fragment fragment, boolean hidden) {
        try {
            DataTracker.getInstance().onFragmentHiddenChanged(fragment, hidden);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void cacheTrackState(Context context, PkgData pkg, HashMap extras, JSONObject json) {
        try {
            // Memory is updated before the files are written, so an IOException while writing
            // still leaves the in-memory state in place for later reports.
            extraParams.put(pkg, extras);
            jsonParamsByPkg.put(pkg, json);

            File f = context.getFileStreamPath(trackCacheFileName(pkg));
            // Each file is deleted before being written again, so it always holds the latest
            // state. The JSON is stored as its string form and parsed back by loadCache.
            f.delete();
            FileUtils.writeObjectToFile(f, extras);

            f = context.getFileStreamPath(sensorCacheFileName(pkg));
            f.delete();
            FileUtils.writeObjectToFile(f, json.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void clearCache(PkgData pkg) {
        try {
            extraParams.remove(pkg);
            jsonParamsByPkg.remove(pkg);
            // Uses the application from StoreManager rather than a passed Context, so it can be
            // called from report methods that have no Context.
            StoreManager.getApplication().getFileStreamPath(trackCacheFileName(pkg)).delete();
            StoreManager.getApplication().getFileStreamPath(sensorCacheFileName(pkg)).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadCache(Context context, PkgData pkg) {
        JSONObject json = null;
        HashMap map = null;
        try {
            // Both reads share one try: if the first read throws, the JSON file is not read
            // either. Content of an unexpected type is ignored.
            Serializable serializable = FileUtils.readObjectFromFile(context.getFileStreamPath(
                    trackCacheFileName(pkg)));
            if (serializable instanceof HashMap) {
                map = (HashMap) serializable;
            }

            serializable = FileUtils.readObjectFromFile(context.getFileStreamPath(
                    sensorCacheFileName(pkg)));
            if (serializable instanceof String) {
                // JSON parse errors are caught separately so that a corrupt JSON file does not
                // stop the extras map from being restored.
                try {
                    json = new JSONObject((String) serializable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only values that were read successfully are stored, so a failed read never replaces an
        // existing in-memory entry with null.
        if (map != null) {
            extraParams.put(pkg, map);
        }
        if (json != null) {
            jsonParamsByPkg.put(pkg, json);
        }
    }


}
