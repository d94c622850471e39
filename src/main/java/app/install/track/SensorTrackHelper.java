/*
 * Builds event properties as JSON and reports app-store analytics events through the Sensors
 * Analytics SDK. Public track methods assemble a JSONObject, usually through buildEventProperties,
 * buildTrackProperties or addPkgProperties, and each of these ends in normalizeResourceKey. They
 * then hand the object to trackEvent, which calls the SDK. initSensors must run first: it picks
 * the server URL, draws localSampleId, starts the SDK, registers the common properties and
 * installs shouldTrackEvent as the event callback. That callback forwards some events to
 * InstallTracker and samples exposure events against serverExposureSampleId. The static A/B bucket
 * fields are filled by setUuid and onUserLogin, and addPlayerProperties attaches them to events.
 */
package app.install.track;

import android.content.Context;

import com.google.android.material.tabs.TabLayout;
import com.obbedex.store.StoreManager;
import com.obbedex.store.DownloadConfigs;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.CommonPackageInfo;
import com.obbedex.store.data.Coupon;
import com.obbedex.store.data.Gift;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.miniapp.MiniAppData;
import com.obbedex.store.user.login.LogInfo;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.util.DeviceInfoManager;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.plugin.property.SAPropertyPlugin;
import com.sensorsdata.analytics.android.sdk.plugin.property.beans.SAPropertiesFetcher;
import com.sensorsdata.analytics.android.sdk.plugin.property.beans.SAPropertyFilter;

import io.sentry.android.core.SentryLogcatAdapter;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import app.login.LoginProvider;
import app.download.PkgTrackingHelper;
import com.google.common.hash.Hashing;
import app.tracking.PositionedTrackEvent;
import app.tracking.TrackEvent;

import org.json.JSONObject;

/**
 * Every member is static, so the class is used only through its name and acts as a holder of
 * shared tracking state and helpers.
 */
public abstract class SensorTrackHelper {

    /**
     * Set by initSensors and read back through isTestEnv; it chooses between the test and product
     * project constants.
     */
    private static boolean testEnv;

    /*
    ab test
     */
    private static int uuidAbTestKey = -2;
    /**
     * Bucket values run from 0 to 9999. -2 means not computed yet (or reset), and -1 means the
     * computation threw. uuidAbTestKey is derived from the UUID's numeric value, while this field
     * comes from a murmur3 hash of the same string.
     */
    private static int uuidAbBucketId = -2;
    /**
     * Filled from the logged-in user id in onUserLogin and reset to -2 in onUserLogout, so
     * addPlayerProperties drops the key while nobody is logged in.
     */
    private static int userIdAbBucketId = -2;

    /*
    随机分桶取样: 0 ~ 9999
     */
    private static int localSampleId = 0;
    /**
     * Threshold that shouldTrackEvent compares with localSampleId for exposure events. With the
     * default 5000, installs that draw 5000 to 9999 report ResourceShow and DetailShow to Sensors
     * and those that draw 0 to 4999 do not, which is about half.
     */
    private static int serverExposureSampleId = 5000;

    /**
     * Written as a user profile property with profileSet, so each call overwrites the previous
     * count; any failure is only printed.
     */
    public static void setGameCount(int gameCount) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("game_count", gameCount);
            SensorsDataAPI.sharedInstance().profileSet(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setRealNameProfile() {
        try {
            LoginProvider loginProvider = StoreManager.getLoginInfo();
            if (loginProvider != null) {
                if (loginProvider.getUserInfo() != null) {
                    // A profile property is written only when both a login provider and its user
                    // info exist; otherwise the call does nothing.
                    JSONObject properties = buildSinglePropJson("is_real_name", loginProvider.isRealNameVerified());
                    SensorsDataAPI.sharedInstance().profileSet(properties);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ab-test: get bucket id
    public static void setUuid(String uuid) {
        // A null or empty uuid leaves both bucket fields at their previous values instead of
        // resetting them.
        if (uuid == null || uuid.isEmpty()) {
            return;
        }
        // Both buckets are computed from the same string but by different methods, so the two
        // values generally differ for one device.
        uuidAbTestKey = uuidToBucket(uuid);
        uuidAbBucketId = hashToBucket(uuid);
    }

    public static void identifyUser(String distinctId) {
        // Skipping null or empty ids leaves the SDK's current distinct id in place.
        if (distinctId == null || distinctId.isEmpty()) {
            return;
        }
        try {
            SensorsDataAPI.sharedInstance().identify(distinctId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setServerExposureSampleId(int id) {
        // Any int is accepted. 0 lets every exposure through because localSampleId is never
        // negative, and 10000 or more blocks them all because localSampleId is at most 9999.
        serverExposureSampleId = id;
        SentryLogcatAdapter.d("SensorTrackHelper", "setServerExposureSampleId: local = " + localSampleId + " ; server = " + serverExposureSampleId);
    }

    /**
     * Reads the UUID's 32 hex digits as one non-negative number and takes it mod 10000. For
     * example, "00000000-0000-0000-0000-0000000030d9" is 0x30d9 = 12505, which gives bucket 2505.
     * Returns -2 for null or empty input and -1 when parsing fails.
     */
    private static int uuidToBucket(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return -2;
        }
        try {
            // UUID.fromString throws IllegalArgumentException on malformed text, which the catch
            // turns into -1. Round-tripping through toString yields the canonical lowercase,
            // zero-padded 36-character form before the dashes are stripped.
            UUID uuidObj = UUID.fromString(uuid);
            // ab 桶为 1 万个（0~9999）
            return new BigInteger(uuidObj.toString().replace("-", ""), 16).abs().mod(BigInteger.valueOf(10000)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Hashes the UTF-8 bytes with murmur3_128 and reduces the 128-bit result mod 10000 to a bucket
     * from 0 to 9999. Returns -2 for null or empty keys and -1 if anything throws.
     */
    private static int hashToBucket(String key) {
        if (key == null || key.isEmpty()) {
            return -2;
        }

        try {
            // 128-bit hash as two longs
            ByteBuffer hashBuffer = ByteBuffer.wrap(Hashing.murmur3_128().hashBytes(key.getBytes(StandardCharsets.UTF_8)).asBytes()).order(ByteOrder.LITTLE_ENDIAN);
            // The 16 hash bytes are read as two little-endian longs: the first eight bytes become
            // hashLongs[0] and the last eight become hashLongs[1].
            long[] hashLongs = {hashBuffer.getLong(), hashBuffer.getLong()};
            // Convert two longs (128 bits) to BigInteger
            if (hashLongs.length == 2) {
                byte[] hash1Bytes = ByteBuffer.allocate(8).putLong(hashLongs[0]).array();
                byte[] hash2Bytes = ByteBuffer.allocate(8).putLong(hashLongs[1]).array();
                // The signum of 1 makes each 8-byte big-endian array an unsigned value from 0 to
                // 2^64-1, so a negative long does not turn into a negative BigInteger.
                BigInteger hash1 = new BigInteger(1, hash1Bytes);
                BigInteger hash2 = new BigInteger(1, hash2Bytes);
                // Combine: hash2 (high bits) | hash1 (low bits)
                BigInteger fullHash = hash1.or(hash2.shiftLeft(64));
                // The combined value is hash2 * 2^64 + hash1. For example, hash1 = 1 and hash2 = 1
                // give 18446744073709551617, whose bucket is 1617.
                return fullHash.mod(BigInteger.valueOf(10000)).intValue();
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * May return the sentinels -2 (not set) or -1 (failed) rather than a bucket, so callers should
     * check for values below 0.
     */
    public static int getUuidAbTestKey() {
        return uuidAbTestKey;
    }

    public static int getUuidAbBucketId() {
        return uuidAbBucketId;
    }

    public static int getUserIdAbBucketId() {
        return userIdAbBucketId;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    /**
     * 注册通用属性
     */
    public static void registerCommonProperties() {
        // The property values are read at this call. A/B fields that change later still reach
        // events through the property plugin in initSensors, which runs addPlayerProperties again.
        try {
            JSONObject prop = new JSONObject();
            // addPlayerProperties fills the object passed in and returns it; a null argument would
            // make it create a new one.
            prop = addPlayerProperties(prop); //播放器信息
            SensorsDataAPI.sharedInstance().registerSuperProperties(prop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态公共属性：登录状态与用户 id
     */
    public static void registerDynamicProperties() {
        try {
            // The SDK evaluates this supplier at event time, so login state and user id follow the
            // current login rather than the state at registration.
            SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(() -> buildUserProfileProps());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing null makes addUserProperties build a fresh object on every evaluation, so no
     * properties leak between events.
     */
    private static JSONObject buildUserProfileProps() {
        return addUserProperties(null);
    }

    /**
     * 活动中心
     */
    public static void trackStoreActivityClick(TrackEvent trackEvent, String activityId, String activityName) {
        try {
            // If buildTrackProperties gets a null trackEvent, it returns these two keys unchanged,
            // without conversion_type or app data.
            JSONObject properties = buildPairPropJson("activity_id", activityId, "activity_name", activityName);
            trackEvent("StoreActivityClick", buildTrackProperties(properties, trackEvent, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动商店 # LaunchStore
     */
    public static void trackLaunch(String from, String fromId) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("from", from);
            properties.put("fromid", fromId);
            // normalizeResourceKey copies the non-empty "from" value into "resource"; if from is
            // empty, neither app_channel nor at is present, so no resource key is added.
            normalizeResourceKey(properties);
            trackEvent("LaunchStore", properties);

            Timestamp now = new Timestamp(System.currentTimeMillis());
            JSONObject firstEnterTimeProperties = new JSONObject();
            firstEnterTimeProperties.put("first_enter_time", now);
            JSONObject lastEnterTimeProperties = new JSONObject();
            lastEnterTimeProperties.put("last_enter_time", now);
            // profileSetOnce keeps the first value ever stored for first_enter_time, while the
            // profileSet below overwrites last_enter_time on every launch with the same instant.
            SensorsDataAPI.sharedInstance().profileSetOnce(firstEnterTimeProperties);
            SensorsDataAPI.sharedInstance().profileSet(lastEnterTimeProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预约触发 ReserveAPP、CancelReserveAPP
     *
     * @param json
     * @param trackEvent
     * @param appData
     * @param extraFrom
     * @param isReserve
     * @param isAppointSilently
     */
    public static void trackReserveApp(JSONObject json, TrackEvent trackEvent, AppData appData, String extraFrom, boolean isReserve, boolean isAppointSilently) {
        try {
            // A caller-supplied json is modified in place; only a null json is replaced by a new
            // object.
            if (json == null) {
                json = new JSONObject();
            }
            // 是否静默打底
            json.put("is_appoint_silently", isAppointSilently);
            // The null PkgData makes buildEventProperties fall back to appData's primary package;
            // extraFrom becomes "from" and, when non-empty, takes priority as "resource".
            JSONObject finalJson = buildEventProperties(json, trackEvent, appData, null, extraFrom);
            // One property set is reported under either the reserve or the cancel event name,
            // depending on isReserve.
            if (isReserve) {
                trackEvent("ReserveAPP", finalJson);
            } else {
                trackEvent("CancelReserveAPP", finalJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预约成功、预约取消
     *
     * @param json
     * @param trackEvent
     * @param appData
     * @param extraFrom
     * @param fromId
     * @param isReserve
     * @param isSuccess
     * @param isAppointSilently
     * @param reason
     */
    public static void trackReserveFinish(
            JSONObject json,
            TrackEvent trackEvent,
            AppData appData,
            String extraFrom,
            String fromId,
            boolean isReserve,
            boolean isSuccess,
            boolean isAppointSilently,
            String reason) {
        try {
            if (json == null) {
                json = new JSONObject();
            }
            // 是否静默打底
            json.put("is_appoint_silently", isAppointSilently);
            JSONObject finalJson = buildEventProperties(json, trackEvent, appData, null, extraFrom);
            // fromid is added only when non-empty, so an existing fromid inside json is not
            // overwritten with blank.
            if (fromId != null && !fromId.isEmpty()) {
                finalJson.put("fromid", fromId);
            }

            // The failure reason is added only on failure, even if it is null; a null reason
            // leaves the key out.
            if (!isSuccess) {
                finalJson.put("reserve_failure_reason", reason);
            }

            // The success flag goes under a different key for reserve and for cancel, matching the
            // two finish event names.
            if (isReserve) {
                finalJson.put("is_reserve_successful", isSuccess);
                trackEvent("ReserveFinish", finalJson);
            } else {
                finalJson.put("is_cancel_reserve_successful", isSuccess);
                trackEvent("CancelReserveFinish", finalJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏点击 # ResourceClick
     */
    public static void trackResourceClickAtPosition(AppData appData, String at, int position) {
        try {
            // Without a TrackEvent, buildEventProperties sets conversion_type to 1 and derives the
            // package from appData's primary package.
            JSONObject properties = buildPairPropJson("position", position, "at", at);
            // The same "at" value also goes in as click_at further down the chain.
            trackResourceClickWithProps(buildEventProperties(properties, null, appData, null, null), at);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with no app name, so the event carries only click_at (when entry is non-empty).
     */
    public static void trackResourceClickFrom(String entry) {
        trackResourceClickWithAppName(entry, null);
    }

    public static void trackResourceClickWithAppName(String clickAt, String appName) {
        try {
            JSONObject json = new JSONObject();
            // A null appName leaves store_app_name out instead of storing a JSON null.
            if (appName != null) {
                json.put("store_app_name", appName);
            }
            trackResourceClickWithProps(json, clickAt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackResourceClickWithProps(JSONObject json, String clickAt) {
        trackResourceClickWithTrack(json, clickAt, null);
    }

    /**
     * With a null trackEvent, buildTrackProperties returns the properties unchanged, so no
     * conversion_type or resource key is added here. A non-null trackEvent adds its app, package
     * and module fields.
     */
    public static void trackResourceClickWithTrack(JSONObject properties, String clickAt, TrackEvent trackEvent) {
        try {
            if (properties == null) {
                properties = new JSONObject();
            }
            // An empty clickAt is skipped, so an existing click_at in the properties survives.
            if (clickAt != null && !clickAt.isEmpty()) {
                properties.put("click_at", clickAt);
            }

            JSONObject props = buildTrackProperties(properties, trackEvent, null);
            trackEvent("ResourceClick", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 详情页展示
     */
    public static void trackDetailShow(JSONObject json, TrackEvent trackEvent, String detailsId, String detailName) {
        try {
            if (json == null) {
                json = new JSONObject();
            }
            // details_id and detail_name are overwritten even when null; a null value removes any
            // earlier key of that name.
            json.put("details_id", detailsId);
            json.put("detail_name", detailName);
            JSONObject finalJson = buildTrackProperties(json, trackEvent, null);
            // DetailShow passes through shouldTrackEvent, which forwards it to InstallTracker and
            // reports it to Sensors only when localSampleId reaches the server threshold.
            trackEvent("DetailShow", finalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载 # DownLoadAPP
     */
    public static void trackDownloadTime(PkgData pkgData, JSONObject json, long downloadTime) {
        // Unlike the other track methods, a null json skips the event entirely instead of starting
        // from an empty object.
        if (json == null) {
            return;
        }
        try {
            json.put("download_time", downloadTime);
            if (pkgData != null) {
                // The null check guards only this key; pkgData is still passed to
                // appendDownloadInfo as is.
                json.put("has_backup_download_url", pkgData.hasBackupUrls());
            }
            PkgTrackingHelper.appendDownloadInfo(pkgData, json);
            trackEvent("DownLoadAPP", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载失败 # DownLoadFinish
     */
    public static void trackDownloadFailed(JSONObject json, PkgData pkgData, int failureCode,
                                           String failureReason, boolean isBackupUrl) {
        // PkgTrackingHelper.appendCommonInfo runs first, so pkg properties and the failure fields
        // below can overwrite any key it set.
        try {
            if (json == null) {
                json = new JSONObject();
            }
            PkgTrackingHelper.appendCommonInfo(json);
            if (pkgData != null) {
                json = addPkgProperties(json, pkgData, null); // 添加 PkgData 信息
                json.put("file_size", pkgData.getSize());
                // Download cost is stored in milliseconds and reported in seconds, so 4000 ms
                // becomes 4.0.
                json.put("cost_time", pkgData.getDownloadCostTime() / 1000f); // 耗时
                float recTime = pkgData.getDownloadCostTime() / 1000f;
                // The speed is skipped when no time was recorded, which avoids a float division by
                // zero. For example, 10485760 bytes over 4 s gives 10485760 / 1024 / 4 = 2560
                // KB/s.
                if (recTime > 0) {
                    json.put("download_speed", pkgData.getSize() / 1024f / recTime); // KB
                }
                json.put("backup_index", pkgData.getCurrentBackupUrlIndex());
                // Backup index -1 means the primary URL is in use; any other index reports the
                // current backup URL.
                json.put("download_url", pkgData.getCurrentBackupUrlIndex() == -1 ? pkgData.getDownloadUrl() : pkgData.getCurrentBackupUrl()); // 当前下载的 url
                json.put("has_backup_download_url", pkgData.hasBackupUrls());
                DownloadConfigs.putExtraPatternJson(pkgData, json);
            }
            // The failure and success paths share the DownLoadFinish event name and are told apart
            // by is_download_successful.
            json.put("is_download_successful", false);
            json.put("load_failure_code", failureCode);
            json.put("download_failure_reason", failureReason);// 失败原因
            json.put("is_download_url_backup", isBackupUrl);

            trackEvent("DownLoadFinish", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载按钮浮层的 ButtonClick
     */
    public static void trackDownloadButtonClick(String type, PkgData pkgData) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("button_type", type);
            // The fixed "from" value "下载按钮浮层" ties this click to the float shown in
            // trackDownloadFloatShow. A null pkgData returns the properties without normalization,
            // so normalizeResourceKey runs again below.
            JSONObject finalJson = addPkgProperties(properties, pkgData, "下载按钮浮层");
            finalJson = normalizeResourceKey(finalJson); // 把 from 、app_channel 、at 字段统一归类到 resource
            trackEvent("ButtonClick", finalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackDownloadFloatShow() {
        try {
            JSONObject properties = new JSONObject();
            // The same "from" value is used by trackDownloadButtonClick, so shows and clicks of
            // the float share one resource key.
            properties.put("from", "下载按钮浮层");
            properties = normalizeResourceKey(properties); // 将 from 、app_channel 、at 字段统一归类到 resource 字段内
            trackEvent("ResourceShow", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载成功 DownLoadFinish
     */
    public static void trackDownloadSuccess(JSONObject json, PkgData pkgData, boolean isBackupUrl) {
        try {
            if (json == null) {
                json = new JSONObject();
            }
            PkgTrackingHelper.appendCommonInfo(json);
            if (pkgData != null) {
                json = addPkgProperties(json, pkgData, null); // 添加 PkgData 信息
                // File size is reported in bytes, as PkgData returns it, while the speed below is
                // in KB/s.
                json.put("file_size", pkgData.getSize());
                float recTime = pkgData.getDownloadCostTime() / 1000f;
                json.put("cost_time", recTime); // 耗时
                if (recTime > 0) {
                    json.put("download_speed", pkgData.getSize() / 1024f / recTime); // KB
                }
                json.put("download_url", pkgData.getCurrentBackupUrlIndex() == -1 ? pkgData.getDownloadUrl() : pkgData.getCurrentBackupUrl()); // 下载的 url
                json.put("has_backup_download_url", pkgData.hasBackupUrls());
                DownloadConfigs.putExtraPatternJson(pkgData, json);
            }
            json.put("is_download_successful", true);
            json.put("is_download_url_backup", isBackupUrl);

            // The success info is appended after the common and pkg fields, so its keys win on a
            // clash; it receives pkgData even when that is null.
            PkgTrackingHelper.appendDownloadSuccessInfo(pkgData, json);
            trackEvent("DownLoadFinish", json);

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            JSONObject firstDownloadTime = new JSONObject();
            firstDownloadTime.put("first_download_time", timestamp);
            JSONObject lastDownloadTime = new JSONObject();
            lastDownloadTime.put("last_download_time", timestamp);
            // First download time is written once per user profile; the last download time is
            // refreshed on every successful download.
            SensorsDataAPI.sharedInstance().profileSetOnce(firstDownloadTime);
            SensorsDataAPI.sharedInstance().profileSet(lastDownloadTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an event with no custom properties; a null name is ignored so the SDK is never called
     * with it.
     */
    public static void trackEventName(String eventName) {
        if (eventName == null) return;
        try {
            SensorsDataAPI.sharedInstance().track(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every named event in this class goes through here, and the SDK then runs shouldTrackEvent on
     * it before reporting.
     */
    public static void trackEvent(String eventName, JSONObject json) {
        if (eventName == null) return;
        try {
            SensorsDataAPI.sharedInstance().track(eventName, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏列表展示 # ResourceShow
     */
    public static void trackResourceShowAtPosition(String at, int position, AppData mAppData) {
        // Without app data nothing is reported; a missing "at" or position does not stop the
        // event.
        if (mAppData == null) return;
        try {
            JSONObject properties = buildPairPropJson("at", at, "position", position);
            JSONObject finalJson = buildEventProperties(properties, null, mAppData, null, null);

            // Show info is taken from the app's primary package even though buildEventProperties
            // already derived package fields from it.
            PkgTrackingHelper.appendShowInfo(mAppData.getPrimaryPkgData(), finalJson);
            trackEvent("ResourceShow", finalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackResourceShowWithExtras(String name, String at, int position, JSONObject json) {
        try {
            if (json == null) {
                json = new JSONObject();
            }
            // name, at and position overwrite any same-named keys the caller already placed in
            // json.
            json.put("name", name);
            json.put("at", at);
            json.put("position", position);
            JSONObject finalJson = normalizeResourceKey(json);
            // A null package is passed, so only package-independent show info can be added.
            PkgTrackingHelper.appendShowInfo(null, finalJson);
            trackEvent("ResourceShow", finalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加播放器通用属性
     */
    public static JSONObject addPlayerProperties(JSONObject json) {
        // Copies device fields from DeviceInfoManager and hard-coded store identifiers into json,
        // modifying and returning the same object.
        try {
            if (json == null) {
                json = new JSONObject();
            }

            json.put("player_version", DeviceInfoManager.deviceVersion);
            json.put("player_channel", DeviceInfoManager.deviceChannel);
            json.put("player_uuid", DeviceInfoManager.deviceUuid);
            json.put("player_fchannel", DeviceInfoManager.deviceFChannel);
            json.put("player_engine", DeviceInfoManager.deviceEngine);
            json.put("player_package", DeviceInfoManager.devicePackage);
            json.put("player_architecture", DeviceInfoManager.deviceArch);

            // player_usage stays 0 when the usage string is null, empty or not an integer, so the
            // key is always numeric.
            int usage = 0;
            if (DeviceInfoManager.deviceUsage != null && !DeviceInfoManager.deviceUsage.isEmpty()) {
                try {
                    usage = Integer.parseInt(DeviceInfoManager.deviceUsage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            json.put("player_usage", usage);
            json.put("player_language", DeviceInfoManager.deviceLanguage);

            json.put("player_product", DeviceInfoManager.deviceProduct);
            json.put("player_product_version", DeviceInfoManager.deviceProductVersion);

            // 增加商店信息
            json.put("store_version", String.valueOf(1004));
            // The store identifiers are constants in this method, so they do not change between
            // events of one build.
            json.put("store_package", "com.obbedex.store");
            json.put("store_version_name", "9.1.4");

            // ab-test
            if (uuidAbTestKey >= -1) {
                json.put("uuid_ab_test_key", uuidAbTestKey);
            }
            // Each A/B key is added when its value is at least -1: a failed bucket (-1) is
            // reported, while an unset one (-2) is left out.
            if (uuidAbBucketId >= -1) {
                json.put("uuid_ab_bucket_id", uuidAbBucketId);
            }
            if (userIdAbBucketId >= -1) {
                json.put("user_id_ab_bucket_id", userIdAbBucketId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 添加用户登录属性
     */
    public static JSONObject addUserProperties(JSONObject json) {
        // Modifies and returns the given object; when no one is logged in, the user id key is left
        // untouched and is_login becomes false.
        try {
            if (json == null) {
                json = new JSONObject();
            }
            LoginProvider loginProvider = StoreManager.getLoginInfo();
            UserProfile profile;
            boolean isLogin;
            // The profile is fetched once inside the condition, so it is read only when the
            // provider exists.
            if (loginProvider != null && (profile = loginProvider.getProfile()) != null) {
                json.put("mumu_user_id", String.valueOf(profile.getUserId()));
                isLogin = true;
            } else {
                isLogin = false;
            }
            // is_login is written in both branches, so this key is present on every object this
            // method returns without an exception.
            json.put("is_login", isLogin);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return json;
        }
    }

    /**
     * 登录模块埋点
     */

    public static void trackLoginPageView(int pageType, String pageTitle, LogInfo logEntryProvider) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("page_type", pageType);
            properties.put("page_title", pageTitle);
            // Without a LogInfo the three entry keys are left out, unlike addLoginProperties,
            // which writes empty strings.
            if (logEntryProvider != null) {
                properties.put("app_call_entry", logEntryProvider.getLogAppCallEntry());
                properties.put("detail_call_entry", logEntryProvider.getLogDetailCallEntry());
                properties.put("detail_id", logEntryProvider.getLogDetailId());
            }

            trackEvent("LoginPageView", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackPopUpLoginWindow(LogInfo logEntryProvider) {
        try {
            // addLoginProperties writes empty call entries when logEntryProvider is null, so the
            // event always carries both entry keys.
            JSONObject properties = addLoginProperties(new JSONObject(), logEntryProvider);
            trackEvent("PopUpLoginWindow", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackLoginButtonClick(String resource, String buttonType, LogInfo logEntryProvider) {
        // Fixes is_remember_account to true for plain button clicks.
        trackLoginButton(resource, buttonType, true, logEntryProvider);
    }

    /**
     * Reported as ButtonClick, so shouldTrackEvent also forwards it to InstallTracker.
     */
    public static void trackLoginButton(String resource, String buttonType, boolean isRememberAccount, LogInfo provider) {
        try {
            JSONObject json = new JSONObject();
            json.put("resource", resource);
            json.put("button_type", buttonType);
            json.put("is_remember_account", isRememberAccount);

            if (provider != null) {
                json.put("app_call_entry", provider.getLogAppCallEntry());
                json.put("detail_call_entry", provider.getLogDetailCallEntry());
                json.put("detail_id", provider.getLogDetailId());
            }

            trackEvent("ButtonClick", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isSuccess is a boxed Boolean and is unboxed by the negation below; a null value throws
     * there, is caught, and no event is sent.
     */
    public static void trackLoginResult(int loginMethod, Boolean isSuccess, int errorCode, String failReason, boolean isAgainAgree, LogInfo provider) {
        try {
            JSONObject json = new JSONObject();
            json.put("login_method", loginMethod);
            json.put("is_login_success", isSuccess);
            json.put("is_privacy_agree_again", isAgainAgree);
            // error_code and failure reason are included only for failed logins; successful ones
            // carry just the method and privacy flag.
            if (!isSuccess) {
                json.put("error_code", errorCode);
                json.put("login_failure_reason", failReason);
            }
            JSONObject finalJson = addLoginProperties(json, provider);
            trackEvent("ReturnLoginResult", finalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackLoginSuccess(int loginMethod, boolean isAgainAgree, LogInfo provider) {
        // Success is reported with error code -1 and no reason, and both are left out because
        // isSuccess is true.
        trackLoginResult(loginMethod, true, -1, null, isAgainAgree, provider);
    }

    public static void trackLoginFailure(int loginMethod, Throwable throwable, boolean isAgainAgree, LogInfo provider) {
        int errorCode = -1;
        if (throwable != null) {
            // The error code comes from ApiErrorObserver; without a throwable it stays -1.
            errorCode = ApiErrorObserver.getErrCode(throwable);
        }
        // The reason stays "" when there is no throwable, but getMessage itself may return null,
        // which drops the key.
        String reason = "";
        if (throwable != null) {
            reason = throwable.getMessage();
        }
        trackLoginResult(loginMethod, false, errorCode, reason, isAgainAgree, provider);
    }

    /**
     * Adds the login entry fields from LogInfo, using empty strings when there is none; detail_id
     * is added only when non-empty.
     */
    public static JSONObject addLoginProperties(JSONObject json, LogInfo logEntryProvider) {
        try {
            if (json == null) {
                json = new JSONObject();
            }
            String appCallEntry = "";
            String detailCallEntry = "";
            String detailId = null;
            if (logEntryProvider != null) {
                appCallEntry = logEntryProvider.getLogAppCallEntry();
                detailCallEntry = logEntryProvider.getLogDetailCallEntry();
                detailId = logEntryProvider.getLogDetailId();
            }
            json.put("app_call_entry", appCallEntry);
            json.put("detail_call_entry", detailCallEntry);

            // An empty or null detail id leaves any detail_id already in json unchanged.
            if (detailId != null && !detailId.isEmpty()) {
                json.put("detail_id", detailId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 小游戏点击
     */
    public static void trackMiniAppClick(MiniAppData miniAppData) {
        try {
            JSONObject json = new JSONObject();
            // The returned object is ignored here because json is non-null and is modified in
            // place.
            addMiniAppProperties(miniAppData, json);
            normalizeResourceKey(json);
            trackEvent("MiniAPPClick", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null miniAppData returns json unchanged, even when json is null.
     */
    public static JSONObject addMiniAppProperties(MiniAppData miniAppData, JSONObject json) {
        if (miniAppData == null) {
            return json;
        }
        try {
            if (json == null) {
                json = new JSONObject();
            }
            json.put("app_id", miniAppData.getId());
            json.put("store_app_name", miniAppData.getName());
            // from and at are copied only when non-null, so normalizeResourceKey can choose among
            // them without clearing keys the caller set.
            if (miniAppData.getFrom() != null) {
                json.put("from", miniAppData.getFrom());
            }
            if (miniAppData.getAt() != null) {
                json.put("at", miniAppData.getAt());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * PC 下载
     */
    public static void trackPcDownloadClick(TrackEvent trackEvent, String from) {
        try {
            // If building the properties fails and returns null, buildTrackProperties passes that
            // null on or replaces it with a new object.
            JSONObject properties = buildSinglePropJson("button_type", "PC下载");
            // The from argument becomes "from" and, when non-empty, the resource key.
            JSONObject finalJson = buildTrackProperties(properties, trackEvent, from);
            trackEvent("ButtonClick", finalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags an arbitrary event with call_entry; a null event name is dropped later in trackEvent.
     */
    public static void trackCallEntry(String eventName, String callEntry, JSONObject json) {
        try {
            if (json == null) {
                json = new JSONObject();
            }
            json.put("call_entry", callEntry);
            trackEvent(eventName, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装完成
     */
    public static void trackInstallSuccess(JSONObject json, PkgData pkgData) {
        try {
            if (json == null) {
                json = new JSONObject();
            }

            PkgTrackingHelper.appendCommonInfo(json);
            if (pkgData != null) {
                json = addPkgProperties(json, pkgData, null); // 添加 PkgData 信息
                json.put("file_path", pkgData.getFilePath());
                // Install duration is measured from the recorded start time to now, in seconds;
                // for example, a start 2500 ms ago gives 2.5.
                json.put("cost_time", (System.currentTimeMillis() - pkgData.getInstallStartTime()) / 1000f); // 耗时
            }
            json.put("is_install_successful", true);
            trackEvent("InstallFinish", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装失败
     */
    public static void trackInstallFailed(JSONObject json, PkgData pkgData, boolean isAgainDowload, String reason, String detailReason) {
        try {
            if (json == null) {
                json = new JSONObject();
            }
            PkgTrackingHelper.appendCommonInfo(json);
            if (pkgData != null) {
                json = addPkgProperties(json, pkgData, null);
                json.put("file_path", pkgData.getFilePath());
                json.put("cost_time", (System.currentTimeMillis() - pkgData.getInstallStartTime()) / 1000f);
            }
            // These three keys start with a capital I, so they differ from the lowercase
            // is_install_successful key.
            json.put("Install_is_download_again", isAgainDowload);
            json.put("Install_failure_reason", reason);
            json.put("Install_failure_detail", detailReason);
            json.put("is_install_successful", false);
            trackEvent("InstallFinish", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏启动 # GameLaunch
     */
    public static void trackGameLaunch(JSONObject json) {
        // Passes json through without adding anything; a null json is forwarded to the SDK as is.
        try {
            trackEvent("GameLaunch", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制礼包码、领取礼包
     * @param gift 礼包
     * @param isPickSuccess 领取是否成功
     * @param isCopySucess  是否为复制事件
     * @param resource      触发来源
     */
    public static void trackGiftEvent(Gift gift, boolean isPickSuccess, boolean isCopySucess, String resource) {
        // No event is reported without a gift.
        if (gift == null) {
            return;
        }
        try {
            // 创建属性对象
            JSONObject properties = new JSONObject();
            // Copy events carry no pick status or receive time; only pick events do.
            if (!isCopySucess) {
                // 领取
                properties.put("is_pick_success", isPickSuccess);
                properties.put("gift_receive_time", new Timestamp(System.currentTimeMillis()));
            }
            properties.put("gift_id", String.valueOf(gift.getGiftId()));
            properties.put("gift_name", gift.getName());
            properties.put("gift_content", gift.getContent());
            try {
                // Valid-from and valid-to are Unix seconds turned into milliseconds. Each is in
                // its own try, so a failure in one still lets the other and the event go out.
                properties.put("valide_time_from", new Timestamp(gift.getValidTimeFromTs() * 1000L));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                properties.put("valide_time_to", new Timestamp(gift.getValidTimeToTs() * 1000L));
            } catch (Exception e) {
                e.printStackTrace();
            }
            properties.put("resource", resource);

            if (isCopySucess) {
                // 埋点
                trackEvent("GiftCopy", properties);
            } else {
                trackEvent("GiftPick", properties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 领取优惠券
     * @param coupon 优惠券
     * @param isPickSuccess 领取是否成功
     * @param resource 触发来源
     */
    public static void trackCouponPick(Coupon coupon, boolean isPickSuccess, String resource) {
        // No event is reported without a coupon.
        if (coupon == null) {
            return;
        }
        try {
            // 创建属性对象
            JSONObject properties = new JSONObject();
            properties.put("is_pick_success", isPickSuccess);
            properties.put("coupon_name", coupon.getName());
            properties.put("coupon_id", String.valueOf(coupon.getCouponId()));
            properties.put("coupon_type", coupon.getType());
            properties.put("coupon_receive_time", new Timestamp(System.currentTimeMillis()));
            properties.put("expire_time_str", coupon.getValidTimeTo());
            // The expiry is sent both as the coupon's text (expire_time_str) and as its raw
            // timestamp value.
            properties.put("expire_time", coupon.getValidTimeToTs());
            properties.put("valid_time_type", coupon.getValidTimeType());
            properties.put("valid_days", coupon.getValidDays());
            properties.put("par_value", coupon.getValue());
            properties.put("minimum_charges", coupon.getMinimumCharges());
            properties.put("resource", resource);

            // 埋点
            trackEvent("CouponPick", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type is set first; addMiniAppProperties then adds app fields only when miniAppData is
     * non-null.
     */
    public static void trackAntiAddictionWindow(MiniAppData miniAppData, String type) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("type", type);
            JSONObject finalJson = addMiniAppProperties(miniAppData, properties);
            trackEvent("AntiAddictionWindow", finalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackViewMore(String resourceValue, JSONObject json) {
        try {
            if (json == null) {
                json = new JSONObject();
            }
            // The button type is fixed, and resource is set directly instead of through
            // normalizeResourceKey.
            json.put("button_type", "查看更多");

            if (resourceValue != null) {
                json.put("resource", resourceValue);
            }

            trackEvent("ButtonClick", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a WebView load error with its URL, page and code; the SDK callback lets it through
     * unchanged.
     */
    public static void trackWebViewError(String webUrl, String at, int errorCode, String reason) {
        try {
            JSONObject json = new JSONObject();
            json.put("web_url", webUrl);
            json.put("at", at);
            json.put("error_code", errorCode);
            json.put("error_reason", reason);
            trackEvent("WebViewShowError", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records which feedback entry was used, together with the VIP level and a type string.
     */
    public static void trackFeedbackEntryClick(String entry, int vipLevel, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("fb_entry", entry);
            json.put("vip_level", vipLevel);
            json.put("type", type);
            trackEvent("FeedBackEntryClick", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackQrCodeExposure(String from, PkgData pkgData) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("detail_name", "二维码曝光");
            // A null pkgData returns the properties unnormalized, so normalizeResourceKey runs
            // again here.
            JSONObject finalJson = addPkgProperties(properties, pkgData, from);
            finalJson = normalizeResourceKey(finalJson);
            trackEvent("DetailShow", finalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports cancel_reason 1 or 2 for a cover-package prompt, with "from" fixed to "洗包".
     */
    public static void trackCoverPackageCancel(PkgData pkgData, boolean isClosed) {
        if (pkgData == null) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties = addPkgProperties(properties, pkgData, "洗包");
            // Reports 1 when isClosed is true and 2 otherwise.
            properties.put("cancel_reason", isClosed ? 1 : 2);
            trackEvent("CoverPackageCancel", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a click tied to the "洗包" source; nothing is sent for a null package.
     */
    public static void trackPkgResourceClick(PkgData pkgData) {
        if (pkgData == null) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties = addPkgProperties(properties, pkgData, "洗包");
            trackEvent("ResourceClick", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 包展示 # ResourceShow，at 为展示所在的页面
     */
    public static void trackPkgShown(String at, PkgData pkgData) {
        // Unlike trackPkgResourceShow, this returns early for a null package, so every reported
        // event carries package fields.
        if (pkgData == null) {
            return;
        }
        try {
            JSONObject properties = buildSinglePropJson("at", at);
            properties = addPkgProperties(properties, pkgData, null);
            PkgTrackingHelper.appendShowInfo(pkgData, properties);
            // normalizeResourceKey runs again after appendShowInfo, so a from or at key added
            // there can still become resource.
            trackEvent("ResourceShow", normalizeResourceKey(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开网页应用 # ResourceClick
     */
    public static void trackOpenWebApp(TrackEvent trackEvent, String from) {
        // With a null trackEvent the event is sent with an empty object, because
        // buildTrackProperties returns its input unchanged.
        try {
            JSONObject finalJson = buildTrackProperties(new JSONObject(), trackEvent, from);
            trackEvent("ResourceClick", finalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no null check: a null pkgData leaves the properties empty apart from whatever
     * appendShowInfo adds.
     */
    public static void trackPkgResourceShow(PkgData pkgData) {
        try {
            JSONObject properties = new JSONObject();
            properties = addPkgProperties(properties, pkgData, "洗包");
            PkgTrackingHelper.appendShowInfo(pkgData, properties);
            trackEvent("ResourceShow", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the TrackEvent, app and package fields into json and then derives "resource". Later
     * steps overwrite earlier keys: the module name replaces "at", and a non-empty from replaces
     * "from".
     */
    public static JSONObject buildEventProperties(
            JSONObject json,
            TrackEvent trackEvent,
            AppData mAppData,
            PkgData mPkgData,
            String from) {
        try {
            // An explicit mPkgData wins; otherwise the app's primary package supplies the package
            // fields.
            if (mPkgData == null && mAppData != null) {
                mPkgData = mAppData.getPrimaryPkgData();
            }
            if (json == null) {
                json = new JSONObject();
            }
            if (trackEvent != null) {
                // The TrackEvent may return a different object, and later puts go to whatever it
                // returns.
                json = trackEvent.addExtraProperties(json);
                json.put("conversion_type", trackEvent.getConversionType());

                String moduleName = trackEvent.getModuleName();
                if (moduleName != null && !moduleName.isEmpty()) {
                    json.put("at", moduleName);
                }
                if (trackEvent instanceof PositionedTrackEvent) {
                    json.put("position", ((PositionedTrackEvent) trackEvent).getPosition());
                }
            } else {
                // Without a TrackEvent, conversion_type defaults to 1, the same default
                // addPkgProperties uses.
                json.put("conversion_type", 1);
            }

            if (mAppData != null) {
                json.put("store_app_name", mAppData.getName());
                json.put("app_id", mAppData.getAppId());
                json.put("is_miniapp", mAppData.isWankaTypeFour());
                // is_miniapp mirrors isWankaTypeFour. Type four gets app_type "小游戏", type five
                // gets "PC分发" plus the common package URL, and other apps get no app_type.
                if (mAppData.isWankaTypeFour()) {
                    json.put("app_type", "小游戏");
                } else if (mAppData.isWankaTypeFive()) {
                    json.put("app_type", "PC分发");
                    CommonPackageInfo info = mAppData.getCommonPackageInfo();
                    if (info != null) {
                        json.put("download_url", info.getUrl());
                    }
                }
            }

            if (mPkgData != null) {
                json.put("app_package", mPkgData.getPkgName());
                json.put("app_channel_id", mPkgData.getId());
                json.put("download_type", mPkgData.getUpgradeType());

                // An empty channel name is skipped, so a channel already in json is kept.
                String channelName = mPkgData.getDisplayChannelName();
                if (channelName != null && !channelName.isEmpty()) {
                    json.put("app_channel", channelName);
                }
            }
            if (from != null && !from.isEmpty()) {
                json.put("from", from);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Normalization runs even after an exception inside the try, so whatever was already added
        // still gets a resource key.
        return normalizeResourceKey(json);
    }

    public static JSONObject buildTrackProperties(JSONObject json, TrackEvent trackEvent, String from) {
        // Without a TrackEvent the input is returned untouched and not even normalized, so it
        // lacks conversion_type and resource unless the caller added them.
        if (trackEvent == null) {
            return json;
        }
        AppData appData = trackEvent.getTrackApp();
        // The app comes from the TrackEvent itself, so callers cannot supply a different app here.
        return buildEventProperties(json, trackEvent, appData, appData != null ? appData.getPrimaryPkgData() : null, from);
    }

    /**
     * 添加 PkgData 信息
     */
    public static JSONObject addPkgProperties(JSONObject json, PkgData pkgData, String from) {
        // Fills package-level fields and returns the normalized object; a null pkgData returns
        // json as given, unnormalized and possibly null.
        if (pkgData == null) {
            return json;
        }
        try {
            if (json == null) {
                json = new JSONObject();
            }
            // Pending packages are marked as local installs and get the "at" value "本地安装" only
            // when no at was set.
            if (pkgData.isPending()) {
                json.put("is_local_install", true);
                if (!json.has("at")) {
                    json.put("at", "本地安装");
                }
            }
            if (from != null && !from.isEmpty()) {
                json.put("from", from);
            }
            String channelName = pkgData.getDisplayChannelName();
            if (channelName != null && !channelName.isEmpty()) {
                json.put("app_channel", channelName);
            }
            json.put("app_package", pkgData.getPkgName());
            // download_type and conversion_type are filled only when absent, so values from
            // buildEventProperties or the caller take precedence.
            if (!json.has("download_type")) {
                json.put("download_type", pkgData.getUpgradeType());
            }
            String coverPackage = pkgData.getCoverPackageName();
            if (coverPackage != null && !coverPackage.isEmpty()) {
                json.put("cover_app_package", coverPackage);
            }
            AppData appData = pkgData.getAppData();
            if (appData != null) {
                json.put("app_id", appData.getAppId());
                json.put("store_app_name", appData.getName());
            }
            if (!json.has("conversion_type")) {
                json.put("conversion_type", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Because "from" and "app_channel" are set above, normalization picks from first, then a
        // "预安装" channel, then at.
        return normalizeResourceKey(json);
    }

    /**
     * 把 from 、app_channel（预安装）、at 字段统一归类到 resource
     */
    public static JSONObject normalizeResourceKey(JSONObject json) {
        // Picks one source for "resource" in priority order: a non-empty from, then an app_channel
        // equal to "预安装" (also copied into from), then a non-empty at. For example, at "本地安装" with
        // channel "预安装" yields resource "预安装".
        String resource = null;
        if (json == null) {
            return null;
        }
        try {
            // optString returns "" for a JSON null, so a from that is present but null or empty
            // falls through to the next source.
            if (json.has("from")) {
                String from = json.optString("from");
                if (!from.isEmpty()) {
                    resource = from;
                }
            }
            if (resource == null && json.has("app_channel")) {
                String channel = json.optString("app_channel");
                // Other channel names are ignored here; only this exact value is treated as a
                // source.
                if (channel.equals("预安装")) {
                    json.put("from", channel);
                    resource = channel;
                }
            }
            if (resource == null && json.has("at")) {
                String at = json.optString("at");
                if (!at.isEmpty()) {
                    resource = at;
                }
            }
            // When no source qualifies, any existing resource key is left as it was.
            if (resource != null) {
                json.put("resource", resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns an object holding at most one pair; a null key gives an empty object, and an
     * exception gives null.
     */
    public static JSONObject buildSinglePropJson(String key, Object value) {
        try {
            JSONObject json = new JSONObject();
            if (key != null) {
                json.put(key, value);
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each pair with a null key is skipped; if key2 equals key1, the second value overwrites the
     * first.
     */
    public static JSONObject buildPairPropJson(String key1, Object value1, String key2, Object value2) {
        try {
            JSONObject json = new JSONObject();
            if (key1 != null) {
                json.put(key1, value1);
            }
            if (key2 != null) {
                json.put(key2, value2);
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same rules as buildPairPropJson with a third pair; the last pair wins on a repeated key.
     */
    public static JSONObject buildTriplePropJson(String key1, Object value1, String key2, Object value2, String key3, Object value3) {
        try {
            JSONObject json = new JSONObject();
            if (key1 != null) {
                json.put(key1, value1);
            }
            if (key2 != null) {
                json.put(key2, value2);
            }
            if (key3 != null) {
                json.put(key3, value3);
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the builders, this modifies the given object in place; on an exception it returns
     * null rather than the partly filled object.
     */
    public static JSONObject addPairProps(JSONObject json, String key1, Object value1, String key2, Object value2) {
        try {
            if (json == null) {
                json = new JSONObject();
            }
            if (key1 != null) {
                json.put(key1, value1);
            }
            if (key2 != null) {
                json.put(key2, value2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Returns a raw map of every key as a string, or null for null input or on any exception. For
     * example, position 3 becomes "3" and a JSON null becomes "null".
     */
    public static Map toStringMap(JSONObject json) {
        Map map = null;
        if (json == null) {
            return null;
        }
        try {
            JSONObject finalJson = new JSONObject();
            // addUserProperties and addPlayerProperties write into and return the same object they
            // receive, so the caller's json gains the user and player keys and finalJson refers to
            // it.
            finalJson = addUserProperties(json);
            finalJson = addPlayerProperties(finalJson);
            map = new HashMap();
            Iterator iterator = finalJson.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Values are read back from json, which holds the same object as finalJson here,
                // so the added user and player keys are included.
                map.put(key, String.valueOf(json.get(key)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return map;
    }

    /**
     * A null profile is handled as a logout. InstallTracker.updateUserProfile is still called
     * afterwards with null, after onUserLogout has cleared it.
     */
    public static void onUserLogin(UserProfile profile) {
        try {
            if (profile == null) {
                onUserLogout();
            } else {
                String userId = String.valueOf(profile.getUserId());
                // The SDK login id and the user A/B bucket both use the decimal string of the user
                // id.
                SensorsDataAPI.sharedInstance().login(userId);
                userIdAbBucketId = hashToBucket(userId);
            }
            InstallTracker.updateUserProfile(profile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onUserLogout() {
        try {
            SensorsDataAPI.sharedInstance().logout();
            // Resetting to -2 makes addPlayerProperties leave the user A/B key off later events.
            userIdAbBucketId = -2;
            InstallTracker.clearUserProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: the sample id and test flag are set before the SDK starts, and the
     * properties and callback are registered only after startWithConfigOptions has created the
     * shared instance.
     */
    public static void initSensors(Context context, boolean isTest) {
        testEnv = isTest;
        initLocalSampleId();

        String PROJECT_STORE_TEST = "https://sa-api.example/sa?project=store_test";
        String PROJECT_STORE_PRODUCT = "https://sa-api.example/sa?project=store_prod";

        // When the store base-URL system property is set, the scheme and authority come from it
        // and the path becomes /sa, while the project query of the chosen constant is kept.
        String projectUrl = isTest ? PROJECT_STORE_TEST : PROJECT_STORE_PRODUCT;
        // With the store's base-URL setting, the Sensors server is that host's /sa.
        String apiBase = System.getProperty(com.obbedex.store.data.remote.ApiUrls.STORE_API_URL_PROPERTY);
        if (apiBase != null) {
            android.net.Uri api = android.net.Uri.parse(apiBase);
            projectUrl = api.getScheme() + "://" + api.getEncodedAuthority() + "/sa?" + android.net.Uri.parse(projectUrl).getEncodedQuery();
        }

        try {
            if (StoreManager.isDebug || StoreManager.isWoaChannel) {
                projectUrl = "xxx";
            }
            // Any failure from here on is caught and printed, so the SDK may stay unstarted and
            // later sharedInstance calls fall into each method's catch.
            SAConfigOptions options = new SAConfigOptions(projectUrl);
            options.enableLog(false);
            // The interval is in milliseconds, so batched events are flushed about every 20
            // seconds.
            options.setFlushInterval(20000);
            options.enableVisualizedAutoTrack(true);
            options.setAutoTrackEventType(
                    SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN
            );
            // Adds user and player properties to events the plugin matches, including the SDK's
            // own events; it runs the same helpers as the super properties but reads the current
            // values each time.
            options.registerPropertyPlugin(new SAPropertyPlugin() {
                @Override
                public void properties(SAPropertiesFetcher saPropertiesFetcher) {
                    try {
                        JSONObject properties = saPropertiesFetcher.getProperties();
                        // addUserProperties creates an object if the fetched one is null, so
                        // setProperties receives a non-null object unless an exception is thrown.
                        saPropertiesFetcher.setProperties(addPlayerProperties(addUserProperties(properties)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean isMatchedWithFilter(SAPropertyFilter saPropertyFilter) {
                    if (saPropertyFilter != null) {
                        try {
                            String event = saPropertyFilter.getEvent();
                            // App start and end events always match this plugin; other events fall
                            // back to the default filter.
                            if ("$AppStart".equals(event) || "$AppEnd".equals(event)) {
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return super.isMatchedWithFilter(saPropertyFilter);
                }
            });
            // 增加 Android WebView 打通，打通 SDK 与 H5 之间的数据
            options.enableJavaScriptBridge(true);

            SensorsDataAPI.startWithConfigOptions(context, options);
            // 设置 uuid
            identifyUser(DeviceInfoManager.deviceUuid);

            // Registered after identifyUser, so these registrations apply to the started instance
            // and carry the device uuid id.
            registerCommonProperties();
            registerDynamicProperties();
            // Fragment page views are added to the APP_VIEW_SCREEN auto-track chosen in the
            // options.
            SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();

            // 不采集 TabLayout 的点击埋点
            SensorsDataAPI.sharedInstance().ignoreViewType(TabLayout.class);
            // Both the layout and its tab views are ignored, so clicks on a tab produce no
            // auto-tracked click event.
            SensorsDataAPI.sharedInstance().ignoreViewType(TabLayout.TabView.class);

            // 事件回调：决定事件是否上报
            SensorsDataAPI.sharedInstance().setTrackEventCallBack((eventName, properties) -> {
                // Returning false drops the event before the SDK reports it; InstallTracker still
                // receives what shouldTrackEvent forwarded before deciding.
                return shouldTrackEvent(eventName, properties);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void initLocalSampleId() {
        try {
            // Random.nextInt(10000) draws from 0 to 9999, matching the bucket range; the value is
            // fixed until this is called again.
            localSampleId = new Random().nextInt(10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards ResourceClick, ResourceShow, DetailShow, StoreActivityClick and ButtonClick to
     * InstallTracker. Only ResourceShow and DetailShow can be held back from Sensors; every other
     * event returns true.
     */
    private static boolean shouldTrackEvent(String eventName, JSONObject properties) {
        if (eventName != null && eventName.equals("ResourceClick")) {
            // toStringMap adds user and player keys to the properties object it receives before
            // copying it into the map.
            InstallTracker.sendEvent(eventName, toStringMap(properties));
        } else if (eventName != null && eventName.equals("ResourceShow")) {
            InstallTracker.sendEvent(eventName, toStringMap(properties));
            if (properties != null) {
                // 桌面相关的曝光不上报
                try {
                    // Launcher-related exposures are still forwarded to InstallTracker above but
                    // are never reported to Sensors.
                    if (properties.has("at")) {
                        String at = properties.optString("at");
                        switch (at) {
                            case "桌面推荐":
                            case "桌面banner占位图":
                            case "searchLauncherBanner": {
                                return false;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 按本地取样 id 与服务端阈值控制曝光上报
            return localSampleId >= serverExposureSampleId;
        } else if (eventName != null && eventName.equals("DetailShow")) {
            InstallTracker.sendEvent(eventName, toStringMap(properties));
            // Same sampling as ResourceShow. For example, with localSampleId 4321 and the default
            // threshold 5000, detail shows reach InstallTracker but not Sensors.
            return localSampleId >= serverExposureSampleId;
        } else if (eventName != null && eventName.equals("StoreActivityClick")) {
            InstallTracker.sendEvent(eventName, toStringMap(properties));
        } else if (eventName != null && eventName.equals("ButtonClick")) {
            InstallTracker.sendEvent(eventName, toStringMap(properties));
        }
        // Events not named above, and every null event name, are always reported.
        return true;
    }

}
