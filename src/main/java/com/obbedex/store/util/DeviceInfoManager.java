/*
 * Holds the player device's identity in static string fields and fills them from one of three
 * sources: an asynchronous ROM API callback, system properties read at once, or an HTTP request to
 * the local player endpoint. After each fill, the same fields are packed by buildDeviceParams and
 * pushed to the analytics tracker, the Sentry user, sensor tracking and push binding. The class
 * also builds player endpoint URLs from app settings, makes an open-url JSON request body, and
 * sends a recommend-app tracking event. Any code that reads the fields before a load finishes sees
 * the initial empty strings.
 */
package com.obbedex.store.util;

import android.os.Build;
import android.text.TextUtils;

import app.login.LoginProvider;

import kotlin.Unit;

import com.obbedex.app.common.base.AppSettings;
import com.obbedex.app.common.core.rom.RomApiProvider;
import com.obbedex.app.common.core.rom.RomDeviceInfo;
import com.obbedex.store.StoreManager;
import com.obbedex.store.data.DeviceInfoResponse;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.data.remote.ApiUrls;

import com.netease.mobidroid.DataTracker;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import device.ChannelInfo;

import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.util.HashMap;

import app.apk.AppLog;
import app.apk.SystemPropertyReader;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import push.PushManager;


import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

public abstract class DeviceInfoManager {

    /**
     * Cached result of is64Bit. It is public, but it is only meaningful after is64Bit has run
     * once; before that it reads false.
     */
    public static boolean supports64Bit;
    private static boolean abiChecked;
    /**
     * The twelve device fields start as empty strings, so reads before any load never see null
     * from the initializer. Each loader overwrites all twelve of them.
     */
    public static String deviceUuid = "";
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
     * Callback target for the ROM API path. It copies all twelve values from the ROM info and then
     * runs the shared apply step. It returns null as its Unit result.
     */
    private static Unit applyRomInfo(RomDeviceInfo info) {
        deviceUuid = info.getDeviceUuid();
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
        applyDeviceInfo();
        return null;
    }

    /**
     * Builds a JSON body with three keys: sender, type fixed to "open_url", and body set to the
     * given URL. If a put fails, the exception is printed and the body still holds whatever keys
     * were already added.
     */
    public static RequestBody createOpenUrlBody(String openUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sender","nemu-app-center");
            jsonObject.put("type", "open_url");
            jsonObject.put("body", openUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
    }

    /**
     * Sends one "RecommendAssistant" tracking event for a package. A null package sends nothing. A
     * missing app data object gives an empty store_app_name. Any exception is printed and
     * swallowed, so the caller never sees tracking failures.
     */
    public static void reportRecommendApp(PkgData pkgData) {
        try {
            if (pkgData == null) {
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("app_id", String.valueOf(pkgData.getAppId()));
            params.put("store_app_name", pkgData.getAppData() == null ? "" : pkgData.getAppData().getName());
            params.put("app_channel_id", String.valueOf(pkgData.getId()));
            params.put("app_package", pkgData.getPkgName());
            params.put("app_channel", pkgData.getDisplayChannelName());
            params.put("app_state", String.valueOf(pkgData.getStateValue()));
            InstallTracker.sendEvent("RecommendAssistant", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily checks the device ABIs once. The first call sets the cache from whether
     * Build.SUPPORTED_64_BIT_ABIS is non-empty, and later calls return the cached flag without
     * reading Build again.
     */
    public static boolean is64Bit() {
        if (!abiChecked) {
            supports64Bit = Build.SUPPORTED_64_BIT_ABIS.length > 0;
            abiChecked = true;
        }
        return supports64Bit;
    }

    /**
     * A system property under ApiUrls.PLAYER_HOST_PROPERTY replaces the whole scheme, host and
     * port. Otherwise the value is built from getHost and getPort. For example, with nebula
     * version "1" and a socket port of 8080, the result ends in ":8080/player/channel".
     */
    public static String getChannelUrl() {
        return System.getProperty(ApiUrls.PLAYER_HOST_PROPERTY, String.format("http://%s:%d", getHost(), getPort())) + "/player/channel";
    }

    /**
     * Same host resolution as getChannelUrl, with the "/player/info" path. fetchDeviceInfo
     * requests this URL.
     */
    public static String getDeviceInfoUrl() {
        return System.getProperty(ApiUrls.PLAYER_HOST_PROPERTY, String.format("http://%s:%d", getHost(), getPort())) + "/player/info";
    }

    /**
     * Unlike the two URL builders above, the default here uses a fixed port rather than a settings
     * port, and it adds no path.
     */
    public static String getBaseUrl() {
        return System.getProperty(ApiUrls.PLAYER_HOST_PROPERTY, "http://" + getHost() + ":" + 22471);
    }

    /**
     * Nebula version "1" selects the loopback host. Any other value, including null, selects the
     * alternate host.
     */
    private static String getHost() {
        return "1".equals(AppSettings.getNebulaVersion()) ? "127.0.0.1" : "10.0.2.2";
    }

    /**
     * The port follows the same version test as getHost: the frontend socket port for version "1",
     * and the frontend port otherwise.
     */
    private static int getPort() {
        return "1".equals(AppSettings.getNebulaVersion()) ? AppSettings.getFrontendSocketPort() : AppSettings.getFrontendPort();
    }

    /**
     * Packs the current static fields into an untyped map: twelve device entries, a fixed app
     * version entry and the OAID, plus a user id when one exists. That makes at most 15 entries,
     * matching the initial capacity. It reads whatever the fields hold at call time, so it should
     * run after a load. If an exception occurs, the partly filled map is returned.
     */
    public static HashMap buildDeviceParams() {
        HashMap hashMap = new HashMap(15);

        try {
            hashMap.put("UUID", deviceUuid);
            hashMap.put("DeviceChannel", deviceChannel);
            hashMap.put("DeviceFChannel", deviceFChannel);
            hashMap.put("DeviceEngine", deviceEngine);
            hashMap.put("DevicePackage", devicePackage);
            hashMap.put("DeviceVersion", deviceVersion);
            hashMap.put("DeviceUsage", deviceUsage);
            hashMap.put("DeviceArch", deviceArch);
            hashMap.put("DeviceLanguage", deviceLanguage);
            hashMap.put("DeviceCountry", deviceCountry);
            hashMap.put("DeviceProduct", deviceProduct);
            hashMap.put("DeviceProductVersion", deviceProductVersion);
            hashMap.put("应用中心版本号", "9.1.8");
            hashMap.put("player_oaid", ChannelInfo.getOaid());

            // The user id is added only when both the login provider and its profile are non-null,
            // so logged-out devices get 14 entries.
            LoginProvider loginProvider = StoreManager.getLoginInfo();
            if (loginProvider != null) {
                UserProfile profile = loginProvider.getProfile();
                if (profile != null) {
                    hashMap.put("mumu_user_id", String.valueOf(profile.getPlatformUserId()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Shared apply step for the ROM API and system property paths. It sends the device map as
     * super properties, sets the Sentry user, registers sensor tracking and binds push, all keyed
     * on the UUID.
     */
    private static void applyDeviceInfo() {
        // A null UUID becomes an empty string here, so the map and every tracker below receive ""
        // instead of null.
        if (deviceUuid == null) {
            deviceUuid = "";
        }

        HashMap hashMap = buildDeviceParams();

        DataTracker.getInstance().sendSuperProperties(hashMap);
        // The Sentry user is set only for a non-empty UUID, so an empty one leaves the Sentry user
        // unchanged.
        if (!TextUtils.isEmpty(deviceUuid)) {
            User user = new User();
            user.setId(deviceUuid);
            Sentry.setUser(user);
        }

        SensorTrackHelper.setUuid(deviceUuid);
        SensorTrackHelper.registerCommonProperties();
        SensorTrackHelper.identifyUser(deviceUuid);
        PushManager.bindDevice(deviceUuid);
    }

    /**
     * Chooses the source by RomApiProvider.isVaddressEnabled. Both branches end in
     * applyDeviceInfo. The ROM API branch does so later, from its callback.
     */
    public static void loadDeviceInfo() {
        if (RomApiProvider.isVaddressEnabled()) {
            AppLog.logDebug("fetchDeviceInfoFromRomApi");
            // Asynchronous branch: the fields keep their previous values until the callback runs
            // applyRomInfo.
            RomApiProvider.forSender("nemu-app-center").getDeviceInfo((RomDeviceInfo romDeviceInfo) -> {
                    return applyRomInfo(romDeviceInfo);
            });
        } else {
            AppLog.logDebug("fetchDeviceInfoFromRom");
            // Synchronous branch: each property missing from the system becomes an empty string
            // through the default argument.
            deviceUuid = SystemPropertyReader.INSTANCE.getProperty("nemud.player_uuid", "");
            deviceChannel = SystemPropertyReader.INSTANCE.getProperty("nemud.player_channel", "");
            deviceFChannel = SystemPropertyReader.INSTANCE.getProperty("nemud.player_fchannel", "");
            deviceEngine = SystemPropertyReader.INSTANCE.getProperty("nemud.player_engine", "");
            devicePackage = SystemPropertyReader.INSTANCE.getProperty("nemud.player_package", "");
            deviceVersion = SystemPropertyReader.INSTANCE.getProperty("nemud.player_version", "");
            deviceUsage = SystemPropertyReader.INSTANCE.getProperty("nemud.player_usage", "");
            deviceArch = SystemPropertyReader.INSTANCE.getProperty("nemud.player_architecture", "");
            deviceLanguage = SystemPropertyReader.INSTANCE.getProperty("nemud.player_language", "");
            deviceCountry = SystemPropertyReader.INSTANCE.getProperty("nemud.player_country", "");
            deviceProduct = SystemPropertyReader.INSTANCE.getProperty("nemud.player_product", "");
            deviceProductVersion = SystemPropertyReader.INSTANCE.getProperty("nemud.player_product_version", "");
            applyDeviceInfo();
        }
    }

    /**
     * Returns a cold Observable, so nothing is requested until a caller subscribes. The doOnNext
     * step runs on the io scheduler. It sets all twelve fields from the response and then repeats
     * the same tracker steps as applyDeviceInfo inline.
     */
    public static Observable fetchDeviceInfo() {
        return ApiClient.INSTANCE.getDeviceApi().getDeviceInfo(getDeviceInfoUrl()).observeOn(Schedulers.io()).doOnNext(new Consumer<DeviceInfoResponse>() {

            public void accept(DeviceInfoResponse response) {
                deviceUuid = response.getDeviceInfo().getUuid();
                deviceChannel = response.getDeviceInfo().getChannel();
                deviceFChannel = response.getDeviceInfo().getFchannel();
                deviceEngine = response.getDeviceInfo().getEngine();
                devicePackage = response.getDeviceInfo().getPackage();
                deviceVersion = response.getDeviceInfo().getVersion();
                deviceUsage = response.getDeviceInfo().getUsage();
                deviceArch = response.getDeviceInfo().getArchitecture();
                deviceLanguage = response.getDeviceInfo().getLanguage();
                deviceCountry = response.getDeviceInfo().getCountry();

                // Same null-to-empty UUID rule as applyDeviceInfo, applied before the map is built
                // and the trackers run.
                if (deviceUuid == null) {
                    deviceUuid = "";
                }
                deviceProduct = response.getDeviceInfo().getProduct();
                deviceProductVersion = response.getDeviceInfo().getProductVersion();

                HashMap hashMap = buildDeviceParams();

                DataTracker.getInstance().sendSuperProperties(hashMap);
                if (!TextUtils.isEmpty(deviceUuid)) {
                    User user = new User();
                    user.setId(deviceUuid);
                    Sentry.setUser(user);
                }

                SensorTrackHelper.setUuid(deviceUuid);
                SensorTrackHelper.registerCommonProperties();
                SensorTrackHelper.identifyUser(deviceUuid);
                PushManager.bindDevice(deviceUuid);
            }
        });
    }
}
