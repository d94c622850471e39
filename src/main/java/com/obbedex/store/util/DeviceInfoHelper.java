/*
 * Collects the player device's attributes into shared static fields and pushes them to analytics,
 * crash reporting and push binding. loadDeviceInfo picks the source: an asynchronous ROM API
 * callback into applyRomInfo when RomHelper reports virtual addressing, otherwise synchronous
 * system property reads. fetchDeviceInfo is a third source, an HTTP call to the local info
 * endpoint whose side effects run once the caller subscribes. Every path overwrites all twelve
 * fields and then runs the same reporting steps, so getDeviceProperties reflects whichever source
 * ran last. Host and port for the local endpoints switch together on the Nebula version setting.
 */
package com.obbedex.store.util;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import android.os.Build;
import android.text.TextUtils;

import app.login.LoginProvider;

import com.obbedex.app.common.base.AppSettings;
import com.obbedex.app.common.core.rom.RomDeviceInfo;
import com.obbedex.app.common.core.rom.RomHelper;
import com.obbedex.store.AppContainer;
import com.obbedex.store.data.DeviceInfoResponse;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.remote.ApiClient;

import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.util.HashMap;

import kotlin.Unit;

import app.apk.AppLog;
import app.apk.SystemPropertyReader;

import org.json.JSONException;
import org.json.JSONObject;

import push.PushManager;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

public abstract class DeviceInfoHelper {

    /**
     * Cached result of isSupported64Bit; it is public and mutable, so reading it directly before
     * that method has run yields false.
     */
    public static boolean is64Bit = false;
    /**
     * Becomes true once isSupported64Bit has computed is64Bit, so later calls return the cached
     * value instead of reading the ABI list again.
     */
    private static boolean abiChecked = false;

    /**
     * The device fields start as empty strings so getDeviceProperties can put them before any load
     * has run; every load path later replaces all of them.
     */
    public static String uuid = "";
    public static String deviceChannel = "";
    public static String deviceFChannel = "";
    public static String deviceEngine = "";
    public static String devicePackage = "";
    public static String deviceVersion = "";
    public static String deviceUsage = "";
    public static String deviceArch = "";
    public static String deviceLanguage = "";
    public static String deviceCountry = "";
    public static String deviceProduct = "";
    public static String deviceProductVersion = "";

    /**
     * When the Nebula version setting is exactly "1" the socket port is used; any other value,
     * including null, selects the frontend port.
     */
    private static int getPort() {
        return "1".equals(AppSettings.getNebulaVersion())
                ? AppSettings.getFrontendSocketPort()
                : AppSettings.getFrontendPort();
    }

    // "10.0.2.2" is the emulator's alias for the host machine
    private static String getHost() {
        // Uses the same "1" test as getPort, so the host and port always switch together.
        return "1".equals(AppSettings.getNebulaVersion())
                ? "127.0.0.1"
                : "10.0.2.2";
    }

    public static String getChannelUrl() {
        return String.format(
                "http://%s:%d/player/channel",
                getHost(),
                getPort()
        );
    }

    /**
     * Unlike the other URLs, the port here is fixed and only the host follows the version setting.
     */
    public static String getBaseUrl() {
        return "http://" + getHost() + ":22471";
    }

    /**
     * Endpoint queried by fetchDeviceInfo; it is rebuilt on every call, so a settings change takes
     * effect on the next fetch.
     */
    public static String buildInfoUrl() {
        return String.format(
                "http://%s:%d/player/info",
                getHost(),
                getPort()
        );
    }

    /**
     * Wraps body in a JSON envelope with a fixed sender and the type "open_url". A JSONException
     * from put is only printed, so a partial envelope is still sent as the request body.
     */
    public static okhttp3.RequestBody createOpenUrlRequest(String body) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("sender", "nemu-app-center");
            payload.put("type", "open_url");
            payload.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttp3.MediaType mediaType =
                okhttp3.MediaType.parse("application/json");
        return okhttp3.RequestBody.create(
                mediaType,
                payload.toString()
        );
    }

    /**
     * Snapshot of the twelve device fields plus a fixed app version entry, and the signed-in
     * user's platform id when AppContainer has a session with a profile, at most 14 entries. Any
     * exception is printed and the map built so far is returned, so callers get a non-null map,
     * possibly partial.
     */
    public static HashMap getDeviceProperties() {
        HashMap<String, String> props = new HashMap<>(15);
        try {
            props.put("UUID", uuid);
            props.put("DeviceChannel", deviceChannel);
            props.put("DeviceFChannel", deviceFChannel);
            props.put("DeviceEngine", deviceEngine);
            props.put("DevicePackage", devicePackage);
            props.put("DeviceVersion", deviceVersion);
            props.put("DeviceUsage", deviceUsage);
            props.put("DeviceArch", deviceArch);
            props.put("DeviceLanguage", deviceLanguage);
            props.put("DeviceCountry", deviceCountry);
            props.put("DeviceProduct", deviceProduct);
            props.put("DeviceProductVersion", deviceProductVersion);
            props.put("应用中心版本号", "9.1.4");
            LoginProvider session =
                    AppContainer.getAppStatusManager();
            // The session and the profile are both optional; without them the user id key is
            // simply absent from the map.
            if (session != null) {
                UserProfile profile =
                        session.getProfile();
                if (profile != null) {
                    props.put(
                            "mumu_user_id",
                            String.valueOf(profile.getPlatformUserId())
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return props;
    }

    /**
     * Reporting sequence run after the fields are set: super properties to DataTracker, then the
     * Sentry user, the sensor tracking identity and the push binding, all keyed by uuid.
     */
    private static void reportDeviceInfo() {
        // A null uuid, which the ROM callback can leave, becomes empty so the map and every
        // downstream call receive a string.
        if (uuid == null) {
            uuid = "";
        }
        HashMap props = getDeviceProperties();
        com.netease.mobidroid.DataTracker
                .getInstance()
                .sendSuperProperties(props);

        // The Sentry user is set only for a non-empty uuid; an empty uuid leaves any earlier
        // Sentry user in place.
        if (!TextUtils.isEmpty(uuid)) {
            User sentryUser =
                    new User();
            sentryUser.setId(uuid);
            Sentry.setUser(sentryUser);
        }

        // Unlike Sentry, the sensor helper and the push binding are called even when uuid is
        // empty.
        SensorTrackHelper
                .setUuid(uuid);
        SensorTrackHelper
                .registerCommonProperties();
        SensorTrackHelper
                .identifyUser(uuid);
        PushManager
                .bindDevice(uuid);
    }

    /**
     * Callback passed to RomHelper.getDeviceInfo by loadDeviceInfo: copies every field from the
     * ROM result, then reports. The Unit return carries nothing, so null is returned.
     */
    private static Unit applyRomInfo(
            RomDeviceInfo info) {
        uuid = info.getDeviceUuid();
        deviceChannel = info.getDeviceChannel();
        deviceFChannel = info.getDeviceFChannel();
        deviceEngine = info.getDeviceEngine();
        devicePackage = info.getDevicePackage();
        deviceVersion = info.getDeviceVersion();
        deviceUsage = info.getDeviceUsage();
        deviceArch = info.getDeviceArch();
        deviceLanguage = info.getDeviceLanguage();
        deviceCountry = info.getDeviceCountry();
        deviceProduct = info.getDeviceProduct();
        deviceProductVersion = info.getDeviceProductVersion();
        reportDeviceInfo();
        return null;
    }

    /**
     * The caller must subscribe; subscribeOn moves the subscription to the io scheduler, and
     * doOnNext updates the fields and reports before each response reaches the subscriber.
     */
    public static Observable fetchDeviceInfo() {
        return ApiClient.INSTANCE.getDeviceApi()
                .getDeviceInfo(buildInfoUrl())
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer() {
                    // Inline copy of applyRomInfo plus reportDeviceInfo. The null check on uuid
                    // comes before reporting, so the later calls see an empty string. Anything
                    // thrown here, such as from a null device info, reaches the subscriber as an
                    // error.
                    public void handleResponse(DeviceInfoResponse response) {
                        uuid = response.getDeviceInfo().getUuid();
                        deviceChannel = response.getDeviceInfo().getChannel();
                        deviceFChannel = response.getDeviceInfo().getFchannel();
                        deviceEngine = response.getDeviceInfo().getEngine();
                        devicePackage = response.getDeviceInfo().getPackage();
                        deviceVersion = response.getDeviceInfo().getVersion();
                        deviceUsage = response.getDeviceInfo().getUsage();
                        deviceArch = response.getDeviceInfo().getArchitecture();
                        deviceLanguage = response.getDeviceInfo().getLanguage();
                        deviceCountry = response.getDeviceInfo().getCountry();
                        if (uuid == null) {
                            uuid = "";
                        }
                        deviceProduct = response.getDeviceInfo().getProduct();
                        deviceProductVersion = response.getDeviceInfo().getProductVersion();
                        HashMap props = getDeviceProperties();
                        com.netease.mobidroid.DataTracker
                                .getInstance()
                                .sendSuperProperties(props);

                        if (!TextUtils.isEmpty(uuid)) {
                            User sentryUser =
                                    new User();
                            sentryUser.setId(uuid);
                            Sentry.setUser(sentryUser);
                        }

                        SensorTrackHelper
                                .setUuid(uuid);
                        SensorTrackHelper
                                .registerCommonProperties();
                        SensorTrackHelper
                                .identifyUser(uuid);
                        PushManager
                                .bindDevice(uuid);
                    }

                    @Override
                    public void accept(Object obj) {
                        handleResponse((DeviceInfoResponse) obj);
                    }
                });
    }

    /**
     * In the ROM API branch the fields keep their previous values until the callback fires. The
     * property branch runs synchronously and reports before returning.
     */
    public static void loadDeviceInfo() {
        if (RomHelper.isVirtualAddressEnabled()) {
            AppLog.logDebug("fetchDeviceInfoFromRomApi");
            RomHelper
                    .withSender("nemu-app-center")
                    .getDeviceInfo(info -> applyRomInfo(info));
        } else {
            AppLog.logDebug("fetchDeviceInfoFromRom");
            // Each read passes an empty default, so a missing property leaves its field empty.
            uuid = SystemPropertyReader.INSTANCE.getProperty(
                    "nemud.player_uuid",
                    ""
            );
            deviceChannel = SystemPropertyReader.INSTANCE.getProperty(
                    "nemud.player_channel",
                    ""
            );
            deviceFChannel = SystemPropertyReader.INSTANCE.getProperty(
                    "nemud.player_fchannel",
                    ""
            );
            deviceEngine = SystemPropertyReader.INSTANCE.getProperty(
                    "nemud.player_engine",
                    ""
            );
            devicePackage = SystemPropertyReader.INSTANCE.getProperty(
                    "nemud.player_package",
                    ""
            );
            deviceVersion = SystemPropertyReader.INSTANCE.getProperty(
                    "nemud.player_version",
                    ""
            );
            deviceUsage = SystemPropertyReader.INSTANCE.getProperty(
                    "nemud.player_usage",
                    ""
            );
            deviceArch = SystemPropertyReader.INSTANCE.getProperty(
                    "nemud.player_architecture",
                    ""
            );
            deviceLanguage = SystemPropertyReader.INSTANCE.getProperty(
                    "nemud.player_language",
                    ""
            );
            deviceCountry = SystemPropertyReader.INSTANCE.getProperty(
                    "nemud.player_country",
                    ""
            );
            deviceProduct = SystemPropertyReader.INSTANCE.getProperty(
                    "nemud.player_product",
                    ""
            );
            deviceProductVersion = SystemPropertyReader.INSTANCE.getProperty(
                    "nemud.player_product_version",
                    ""
            );
            // Called only after all twelve reads, so the reported snapshot is complete.
            reportDeviceInfo();
        }
    }

    /**
     * Sends one RecommendAssistant event that describes a package. A null pkg is ignored, and any
     * exception while building or sending is printed and dropped.
     */
    public static void reportAppRecommend(
            PkgData pkg) {
        if (pkg == null) {
            return;
        }
        try {
            HashMap<String, String> props =
                    new HashMap<>();
            props.put(
                    "app_id",
                    String.valueOf(pkg.getAppId())
            );
            // The store name falls back to empty when the package has no AppData.
            props.put(
                    "store_app_name",
                    pkg.getAppData() == null ? "" : pkg.getAppData().getName()
            );
            props.put(
                    "app_channel_id",
                    String.valueOf(pkg.getId())
            );
            props.put(
                    "app_package",
                    pkg.getPkgName()
            );
            props.put(
                    "app_channel",
                    pkg.getDisplayChannelName()
            );
            props.put(
                    "app_state",
                    String.valueOf(
                            pkg.getStateValue()
                    )
            );
            InstallTracker.sendEvent(
                    "RecommendAssistant",
                    props
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily caches whether the device lists any 64-bit ABI; an empty array gives false.
     */
    public static boolean isSupported64Bit() {
        if (!abiChecked) {
            is64Bit = Build.SUPPORTED_64_BIT_ABIS.length > 0;
            abiChecked = true;
        }
        return is64Bit;
    }
}
