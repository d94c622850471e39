/*
 * Reports download, install, local-install and exposure events to the DataTracker analytics SDK,
 * and most download and install outcomes also to SensorTrackHelper, with per-package extra
 * properties added. Those extras live in two static maps keyed by the PkgData object: one holds
 * plain params and one holds JSON. saveCache fills the maps and mirrors them into app-private
 * files, loadCache restores them from those files, and clearCache empties them on install success,
 * a matching external result or a download abort. Timing depends on call order: markInstallStart
 * must come before onInstallSucceeded, and the PkgData time fields are reset after each report.
 * Every analytics event goes through sendEvent, which flushes only when more than a second has
 * passed since the last flush.
 */
package app.tracking;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.common.collect.ImmutableMap;
import com.obbedex.store.DownloadConfigs;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.distribAd.AdDispatcher;
import com.obbedex.store.distribAd.DistribAdData;
import com.obbedex.store.util.FileUtils;
import com.netease.mobidroid.DataTracker;
import com.netease.mobidroid.TrackerConfig;
import app.config.AppStoreModel;
import app.install.track.SensorTrackHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

// 下载、安装及曝光等埋点事件上报
public abstract class AppInstallTracker {

    /**
     * Time of the last flush in sendEvent. A value of 0 means nothing has been flushed yet, so the
     * first event always flushes.
     */
    private static long lastUploadTime = 0L;
    /**
     * Per-package extra params (HashMap values) merged into download and install events. Lookups
     * depend on PkgData's equals and hashCode, since the PkgData object itself is the key.
     */
    private static final Map extraParamsByPkg = new HashMap();
    /**
     * Per-package JSON properties passed to SensorTrackHelper. Its key set is also what
     * onExternalResult scans to match a finished install by file path.
     */
    private static final Map extraJsonByPkg = new HashMap();

    /**
     * 应用安装失败。
     */
    public static void onInstallFailed(PkgData pkgData, boolean isRetry, String stage, String error) {
        // The whole report is guarded, so an exception from a getter or the tracker still lets the
        // install start time be reset below.
        try {
            Map params = new HashMap(6);
            params.put("应用名字", pkgData.getAlias());
            params.put("渠道名字", pkgData.getDisplayChannelName());
            params.put("包名", pkgData.getPkgName());
            params.put("文件路径", pkgData.getFilePath());
            params.put("重新下载", Boolean.toString(isRetry));
            params.put("错误", stage);
            // A null or empty error detail is sent as the text "null", so the detail key is always
            // present.
            if (!TextUtils.isEmpty(error)) {
                params.put("错误详情", error);
            } else {
                params.put("错误详情", "null");
            }
            // Extras are merged after the fields above, so a cached key with the same name
            // overrides them.
            HashMap extra = (HashMap) extraParamsByPkg.get(pkgData);

            if (extra != null) {
                params.putAll(extra);
            }
            sendEvent("安装失败", params);

            // Unlike the success path, the cache is not cleared here, so a retry reports with the
            // same extras.
            SensorTrackHelper.trackInstallFailed((JSONObject) extraJsonByPkg.get(pkgData), pkgData, isRetry, stage, error);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Placed outside the try so the reset happens even when reporting throws.
        pkgData.setInstallStartTime(0L);
    }

    /**
     * Sets the start time that onInstallSucceeded subtracts to get the duration.
     */
    public static void markInstallStart(PkgData pkgData) {
        pkgData.setInstallStartTime(System.currentTimeMillis());
    }

    public static void onInstallSucceeded(PkgData pkgData) {
        try {
            // After a reset the start time is 0, so a success without markInstallStart reports the
            // current epoch millis as the duration.
            long duration = System.currentTimeMillis() - pkgData.getInstallStartTime();
            pkgData.setInstallStartTime(0L);
            Map params = new HashMap(10);
            params.put("应用名字", pkgData.getAlias());
            params.put("渠道名字", pkgData.getDisplayChannelName());
            params.put("包名", pkgData.getPkgName());
            params.put("文件路径", pkgData.getFilePath());
            // Milliseconds are converted to seconds as text; for example, 2500 ms is sent as
            // "2.5".
            params.put("耗时", Float.toString(duration / 1000.0f));
            HashMap extra = (HashMap) extraParamsByPkg.get(pkgData);
            if (extra != null) {
                params.putAll(extra);
            }
            sendEvent("安装完成", params);

            SensorTrackHelper.trackInstallSuccess((JSONObject) extraJsonByPkg.get(pkgData), pkgData);
            // Success ends tracking for this package, so both the in-memory entries and the cache
            // files are removed.
            clearCache(pkgData);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        pkgData.setInstallStartTime(0L);
    }

    /**
     * Null names become empty strings. The same map that was sent is returned, so callers can
     * reuse it.
     */
    public static HashMap reportLocalInstall(String status, String appName, String pkgName) {
        if (appName == null) {
            appName = "";
        }
        if (pkgName == null) {
            pkgName = "";
        }
        HashMap params = new HashMap(3);
        params.put("所在", "本地安装");
        params.put("动作", status);
        params.put("应用名字", appName);
        params.put("包名", pkgName);
        sendEvent("本地安装", params);
        return params;
    }

    /**
     * 安装结果回调。
     */
    public static void onExternalResult(String filePath, int status, Throwable error) {
        // Only statuses 11 and 12 are handled: 11 is reported as install success and 12 as
        // failure. Any other status, or a null path, is ignored.
        if (filePath == null || (status != 12 && status != 11)) {
            return;
        }
        try {
            // Iterates over a copy of the key set because clearCache removes entries from the map
            // during the loop.
            Iterator iterator = new ArrayList(extraJsonByPkg.keySet()).iterator();
            while (iterator.hasNext()) {
                PkgData pkgData = (PkgData) iterator.next();
                if (pkgData != null) {
                    // Only packages flagged as pending whose stored file path equals the reported
                    // path match. Every matching package is reported and cleared.
                    if (pkgData.isPending() && filePath.equals(pkgData.getFilePath())) {
                        switch (status) {
                            case 11:
                                SensorTrackHelper.trackInstallSuccess(
                                    (JSONObject) extraJsonByPkg.get(pkgData), pkgData);
                                clearCache(pkgData);
                                break;
                            case 12:
                                SensorTrackHelper.trackInstallFailed(
                                    (JSONObject) extraJsonByPkg.get(pkgData), pkgData, false,
                                    error != null ? error.getMessage() : null, null);
                                clearCache(pkgData);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportDownloadStart(PkgData pkgData) {
        // Nothing is reported for null packages or for packages that are not preinstalled.
        if (pkgData != null && pkgData.isPreinstall()) {
            try {
                HashMap params = new HashMap(10);
                params.put("应用名字", pkgData.getAlias());
                params.put("渠道名字", pkgData.getDisplayChannelName());
                params.put("包名", pkgData.getPkgName());
                params.put("文件大小", Long.toString(pkgData.getSize()));
                HashMap extra = (HashMap) extraParamsByPkg.get(pkgData);
                if (extra != null) {
                    params.putAll(extra);
                }
                // Unlike the other events, this one goes through AppStoreModel.reportPkgStatus,
                // with JSON built by SensorTrackHelper.addPkgProperties from the cached JSON.
                AppStoreModel.reportPkgStatus(pkgData, params, SensorTrackHelper.addPkgProperties(
                    (JSONObject) extraJsonByPkg.get(pkgData), pkgData, null));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void initAnalytics(Context context, boolean isDebug) {
        boolean mobidroidDebug;
        try {
            Context appContext = context.getApplicationContext();
            // StoreManager's debug or channel flags choose which key the SDK is initialised with.
            // The isDebug argument only turns on the SDK's debug output.
            if (StoreManager.isDebug || StoreManager.isWoaChannel) {
                mobidroidDebug = true;
            } else {
                mobidroidDebug = false;
            }
            if (mobidroidDebug) {
                DataTracker.initWithDefaults(appContext, "xxx", "mumuos", "9.1.8");
            } else {
                DataTracker.initWithDefaults(appContext, "YOUR_ANALYTICS_APP_KEY", "mumuos", "9.1.8");
            }
            if (isDebug) {
                TrackerConfig.getInstance().setDebugEnabled(true);
            }
            DataTracker.getInstance().setTimeout(20000L).enableAbExperiment(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes into the event's own params map and returns that same object. It adds module, app and
     * package fields, and the position for a PositionedTrackEvent.
     */
    public static HashMap buildTrackParams(TrackEvent trackEvent) {
        HashMap trackParams = trackEvent.getTrackParams();
        try {
            trackParams.put("所在", trackEvent.getModuleName());
            AppData appData = trackEvent.getTrackApp();
            if (appData != null) {
                trackParams.put("应用名字", appData.getName());
                // Package fields come from the primary or first package. If there is none, only
                // the app name is added.
                PkgData pkgData = appData.getPrimaryOrFirstPkg();
                if (pkgData != null) {
                    trackParams.put("包名", pkgData.getPkgName());
                    trackParams.put("渠道名字", pkgData.getDisplayChannelName());
                }
            }
            if (trackEvent instanceof PositionedTrackEvent) {
                PositionedTrackEvent positionedEvent = (PositionedTrackEvent) trackEvent;
                trackParams.put("位置", Integer.toString(positionedEvent.getPosition()));
            }
            // When the params describe a distributed ad, the package type is set to the
            // distributed-ad marker.
            DistribAdData adData = AdDispatcher.fromMap(trackParams);
            if (adData != null) {
                trackParams.put("store_pkg_type", "pkg_type_distrib_ad");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackParams;
    }

    /**
     * File name for a package's cached JSON. The name depends only on the PkgData hash code.
     */
    private static String sensorTrackKey(PkgData pkgData) {
        return "sensor_track_pkg." + pkgData.hashCode();
    }

    /**
     * File name for a package's cached params. The name depends only on the PkgData hash code.
     */
    private static String trackKey(PkgData pkgData) {
        return "track_pkg." + pkgData.hashCode();
    }

    /**
     * A null profile clears the user id instead. Otherwise the current super properties are
     * copied, the user id is added, and the full set is sent back so existing properties are kept.
     */
    public static void setUserId(UserProfile userProfile) {
        if (userProfile == null) {
            clearUserId();
            return;
        }
        try {
            HashMap superProperties = new HashMap(DataTracker.getInstance().getTrackerHandler().getSuperProperties());
            superProperties.put("mumu_user_id", String.valueOf(userProfile.getPlatformUserId()));
            DataTracker.getInstance().sendSuperProperties(superProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearUserId() {
        try {
            DataTracker.getInstance().setIdentity("mumu_user_id");
            DataTracker.getInstance().setIdentity("store_user_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the extras in memory and writes them to two app-private files, from which loadCache
     * can rebuild the maps later.
     */
    public static void saveCache(Context context, PkgData pkgData, HashMap extra, JSONObject json) {
        try {
            extraParamsByPkg.put(pkgData, extra);
            extraJsonByPkg.put(pkgData, json);
            File trackFile = context.getFileStreamPath(trackKey(pkgData));
            // Each old file is deleted before writing, so the new content replaces it.
            trackFile.delete();
            FileUtils.writeObjectToFile(trackFile, extra);

            File sensorFile = context.getFileStreamPath(sensorTrackKey(pkgData));
            sensorFile.delete();
            // The JSON is stored in its string form, which loadCache parses back.
            FileUtils.writeObjectToFile(sensorFile, json.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void trackFragment(Fragment fragment) {
    }

    /**
     * This and the other fragment hooks forward to the SDK and swallow any Throwable, so a
     * tracking error does not escape the lifecycle callback.
     */
    public static void setFragmentUserVisible(Fragment fragment, boolean visible) {
        try {
            DataTracker.getInstance().onFragmentUserVisibleHint(fragment, visible);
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

    /**
     * Removes both map entries and both files. It uses the application context from StoreManager,
     * so no caller context is needed.
     */
    public static void clearCache(PkgData pkgData) {
        try {
            extraParamsByPkg.remove(pkgData);
            extraJsonByPkg.remove(pkgData);
            StoreManager.getApplication().getFileStreamPath(trackKey(pkgData)).delete();
            StoreManager.getApplication().getFileStreamPath(sensorTrackKey(pkgData)).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores what saveCache wrote. Each part is put into its map only when it was read and has
     * the expected type, so a missing or corrupt file leaves the existing entry unchanged.
     */
    public static void loadCache(Context context, PkgData pkgData) {
        HashMap extra = null;
        JSONObject json = null;
        try {
            Serializable extraData = FileUtils.readObjectFromFile(context.getFileStreamPath(trackKey(pkgData)));
            if (extraData instanceof HashMap) {
                extra = (HashMap) extraData;
            }
            Serializable jsonData = FileUtils.readObjectFromFile(context.getFileStreamPath(sensorTrackKey(pkgData)));
            if (jsonData instanceof String) {
                // A bad JSON string is dropped on its own, and the params already read are kept.
                try {
                    json = new JSONObject((String) jsonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (extra != null) {
            extraParamsByPkg.put(pkgData, extra);
        }
        if (json != null) {
            extraJsonByPkg.put(pkgData, json);
        }
    }

    public static void setFragmentHidden(Fragment fragment, boolean hidden) {
        try {
            DataTracker.getInstance().onFragmentHiddenChanged(fragment, hidden);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the download time and backup-URL flag to the caller's map, changing that map, then
     * sends it. A null map sends nothing.
     */
    public static void reportDownloadTime(PkgData pkgData, Map params, long downloadTime) {
        if (params == null) {
            return;
        }
        params.put("download_time", String.valueOf(downloadTime));
        if (pkgData != null) {
            params.put("has_backup_download_url", Boolean.toString(pkgData.hasBackupUrls()));
        }
        sendEvent("下载", params);
    }

    public static void onDownloadFailed(PkgData pkgData, int errorCode, String errorMsg, boolean isBackupUrl) {
        try {
            HashMap params = new HashMap();
            params.put("应用名字", pkgData.getAlias());
            params.put("渠道名字", pkgData.getDisplayChannelName());
            params.put("包名", pkgData.getPkgName());
            params.put("文件大小", Long.toString(pkgData.getSize()));
            params.put("错误", errorCode + ":" + errorMsg);
            params.put("使用备份链接", isBackupUrl ? "是" : "否");
            params.put("下载备份链接索引", String.valueOf(pkgData.getCurrentBackupUrlIndex()));
            String failedUrl = null;
            // Index -1 means the main URL was in use, so it is reported as the failed URL.
            // Otherwise the current backup URL is reported.
            if (pkgData.getCurrentBackupUrlIndex() == -1) {
                failedUrl = pkgData.getDownloadUrl();
            } else {
                failedUrl = pkgData.getCurrentBackupUrl();
            }
            params.put("下载失败链接", failedUrl);
            // Extras are merged before the backup flag and the pattern map, so those two win over
            // cached keys with the same name.
            HashMap extra = (HashMap) extraParamsByPkg.get(pkgData);
            if (extra != null) {
                params.putAll(extra);
            }
            params.put("has_backup_download_url", Boolean.toString(pkgData.hasBackupUrls()));
            DownloadConfigs.putExtraPatternMap(pkgData, params);
            sendEvent("下载失败", params);

            SensorTrackHelper.trackDownloadFailed((JSONObject) extraJsonByPkg.get(pkgData),
                pkgData, errorCode, errorMsg, isBackupUrl);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Download timing is reset even if reporting threw.
        pkgData.resetDownloadTimes();
    }

    public static void markDownloadStart(PkgData pkgData) {
        pkgData.updateDownloadCost(System.currentTimeMillis());
    }

    /**
     * An aborted download loses its timing and cached extras, so a later attempt starts with none.
     */
    public static void onDownloadAbort(PkgData pkgData) {
        pkgData.resetDownloadTimes();
        clearCache(pkgData);
    }

    public static void markUnzipStart(PkgData pkgData) {
        pkgData.setDownloadStartTime(System.currentTimeMillis());
    }

    public static void onDownloadSucceeded(PkgData pkgData) {
        try {
            pkgData.updateDownloadCost(System.currentTimeMillis());
            // Milliseconds converted to seconds.
            float downloadTime = pkgData.getDownloadCostTime() / 1000.0f;
            HashMap params = new HashMap(10);
            params.put("应用名字", pkgData.getAlias());
            params.put("渠道名字", pkgData.getDisplayChannelName());
            params.put("包名", pkgData.getPkgName());
            params.put("文件大小", Long.toString(pkgData.getSize()));
            params.put("耗时", Float.toString(downloadTime));
            // Speed in KB/s is added only for a positive time, which avoids dividing by zero. For
            // example, 10485760 bytes in 4.0 s gives 10240 KB / 4 = 2560.0.
            if (downloadTime > 0.0f) {
                float speed = ((pkgData.getSize() / 1024.0f) / downloadTime);
                params.put("速度", Float.toString(speed));
            }
            HashMap extra = (HashMap) extraParamsByPkg.get(pkgData);
            if (extra != null) {
                params.putAll(extra);
            }
            boolean isBackupUrl = (pkgData.getCurrentBackupUrlIndex() != -1);
            params.put("使用备份链接", isBackupUrl ? "是" : "否");
            params.put("has_backup_download_url", Boolean.toString(pkgData.hasBackupUrls()));
            DownloadConfigs.putExtraPatternMap(pkgData, params);

            SensorTrackHelper.trackDownloadSuccess((JSONObject) extraJsonByPkg.get(pkgData),
                pkgData, isBackupUrl);
            sendEvent("下载完成", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        pkgData.resetDownloadTimes();
    }

    public static void reportEvent(String eventName) {
        sendEvent(eventName, null);
    }

    public static void sendEvent(String eventName, Map params) {
        try {
            DataTracker.getInstance().track(eventName, params);
            // Events are always queued by track, but only flushed under the throttle. For example,
            // with events at 0, 500 and 1200 ms, the first and third flush; the second waits in
            // the queue for the third flush.
            long now = System.currentTimeMillis();
            long lastTime = lastUploadTime;
            // 距上次上传超过一秒才触发上传
            if (lastTime == 0L || now - lastTime > 1000L) {
                DataTracker.getInstance().flush();
                lastUploadTime = now;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void reportEventWithVersion(String eventName) {
        reportEventWithVersion(eventName, null);
    }

    /**
     * Makes sure the version key is present. Null params get a one-entry immutable map, and params
     * that already have the key are sent unchanged. Other params are copied into a new map, so the
     * caller's map is not modified.
     */
    public static void reportEventWithVersion(String eventName, Map params) {
        try {
            if (params == null) {
                sendEvent(eventName, ImmutableMap.of("应用中心版本号", "9.1.8"));
            } else if (params.containsKey("应用中心版本号")) {
                sendEvent(eventName, params);
            } else {
                HashMap newParams = new HashMap();
                newParams.put("应用中心版本号", "9.1.8");
                newParams.putAll(params);
                sendEvent(eventName, newParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null event is ignored. Otherwise params are built from the event and sent as an exposure.
     */
    public static void reportTrackEvent(TrackEvent trackEvent) {
        if (trackEvent != null) {
            HashMap params = buildTrackParams(trackEvent);
            reportExposure(params);
        }
    }

    /**
     * 包曝光
     */
    public static void reportExposure(Map params) {
        // For distributed-ad params, the request id and price are written into the caller's map
        // before sending. Null params are still sent as an exposure with no properties.
        if (params != null) {
            DistribAdData adData = AdDispatcher.fromMap(params);
            if (adData != null) {
                params.put("ad_request_id", adData.getRequestId());
                params.put("ad_price", adData.getAdPrice());
            }
        }
        sendEvent("曝光", params);
    }
}
