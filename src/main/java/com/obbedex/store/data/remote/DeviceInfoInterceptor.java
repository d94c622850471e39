/*
 * Decorates each outgoing OkHttp request with client, session and device fields, collects the same
 * fields in a sorted map, and signs that map before letting the request continue. For one
 * device-info URL, when the virtual-address flag or a debug or WOA build flag is set, it skips the
 * network and returns a locally built JSON reply instead. Device fields come from static state on
 * DeviceInfoHelper, and user fields from the profile held by the app status manager. The signature
 * is computed last, so every field it covers must be in the map by then.
 */
package com.obbedex.store.data.remote;

import android.text.TextUtils;

import appstatus.AppStatusManager;
import com.bluelinelabs.logansquare.LoganSquare;
import com.obbedex.app.common.core.rom.RomHelper;
import com.obbedex.store.AppContainer;
import com.obbedex.store.config.ApiConfig;
import com.obbedex.store.data.DeviceInfo;
import com.obbedex.store.data.DeviceInfoResponse;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.user.login.SignUtils;
import com.obbedex.store.util.DeviceInfoHelper;
import app.deviceinfo.DeviceInfo2;
import app.json.AppLogger;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Keeps no state of its own; every value is read fresh from static helpers on each call, so one
 * instance can serve all requests.
 */
public class DeviceInfoInterceptor implements Interceptor {
    /**
     * Builds a success reply (code 0, message "success") whose data mirrors the current
     * DeviceInfoHelper fields.
     */
    private DeviceInfoResponse buildDeviceInfoResponse() {
        DeviceInfoResponse response = new DeviceInfoResponse();
        response.setCode(0);
        response.setMessage("success");
        com.obbedex.store.data.DeviceInfo info = new com.obbedex.store.data.DeviceInfo();
        // Loads device info only when the uuid is still empty, so later calls reuse the
        // already-loaded values.
        if (TextUtils.isEmpty(DeviceInfoHelper.uuid)) {
            DeviceInfoHelper.loadDeviceInfo();
        }
        info.setUuid(DeviceInfoHelper.uuid);
        info.setDeviceVersion(DeviceInfoHelper.deviceVersion);
        info.setDeviceEngine(DeviceInfoHelper.deviceEngine);
        info.setDevicePackage(DeviceInfoHelper.devicePackage);
        info.setDeviceChannel(DeviceInfoHelper.deviceChannel);
        info.setDeviceFChannel(DeviceInfoHelper.deviceFChannel);
        info.setDeviceArch(DeviceInfoHelper.deviceArch);
        info.setDeviceUsage(DeviceInfoHelper.deviceUsage);
        info.setDeviceLanguage(DeviceInfoHelper.deviceLanguage);
        info.setDeviceCountry(DeviceInfoHelper.deviceCountry);
        info.setDeviceProduct(DeviceInfoHelper.deviceProduct);
        info.setDeviceProductVersion(DeviceInfoHelper.deviceProductVersion);
        response.setData(info);
        return response;
    }

    /**
     * Runs once per request; the only path that does not call chain.proceed is the local
     * device-info reply.
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.d();
        Request.Builder builder = request.i();
        // A TreeMap keeps keys sorted, so both the query-string order and the input to
        // SignUtils.sign come out in key order, whatever order the puts happen in.
        Map<String, String> map = new TreeMap<>();
        String url = request.k().toString();
        // Answer the device info request locally instead of sending it
        if (url.equals(DeviceInfoHelper.buildInfoUrl()) && (RomHelper.isVirtualAddressEnabled() || AppContainer.isDebugBuild || AppContainer.isWoaBuild)) {
            AppLogger.log("AppInfoInterceptor intercept device info request");
            // The reply body is the LoganSquare JSON form of buildDeviceInfoResponse, sent as
            // "application/json".
            String infoString = LoganSquare.serialize(buildDeviceInfoResponse());
            ResponseBody responseBody = ResponseBody.create(MediaType.g("application/json"), infoString);
            // A synthetic 200 over HTTP/1.1 tied to the original request; no network call is made
            // for it.
            return new Response.Builder().g(200).m("OK").request(request).protocol(Protocol.HTTP_1_1).body(responseBody).c();
        }
        // Each field below is passed to the builder and put into the map under the same key, so
        // the two stay in step for signing.
        String cvString = Integer.toString(1004);
        builder.a("cv", cvString);
        map.put("cv", cvString);

        String nonce = SignUtils.nonce();
        builder.a("mumu-nonce", nonce);
        map.put("mumu-nonce", nonce);

        // Seconds, not milliseconds: 5,123 ms since the epoch becomes "5" by integer division.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        builder.a("mumu-ts", timestamp);
        map.put("mumu-ts", timestamp);

        // user info
        UserProfile userProfile = null;
        // Either the manager or its profile may be absent; in both cases the token and user-id
        // fields are left out.
        AppStatusManager appStatusMgr = AppContainer.getAppStatusManager();
        if (appStatusMgr != null) {
            userProfile = appStatusMgr.getUserProfile();
        }
        // A profile with a null token or a platform user id of 0 or below counts as not signed in.
        if (userProfile != null && userProfile.getToken() != null &&
                userProfile.getPlatformUserId() > 0) {
            builder.a("mumu-token", userProfile.getToken());
            map.put("mumu-token", userProfile.getToken());

            String platformUserId = String.valueOf(userProfile.getPlatformUserId());
            builder.a("mumu-platform-user-id", platformUserId);
            map.put("mumu-platform-user-id", platformUserId);
        }

        // There is no loadDeviceInfo call here, so until the uuid has been loaded elsewhere, all
        // twelve device fields and the query-string copy are skipped.
        if (!TextUtils.isEmpty(DeviceInfoHelper.uuid)) {
            String deviceUUID = SignUtils.encode(DeviceInfoHelper.uuid);
            String deviceVersion = SignUtils.encode(DeviceInfoHelper.deviceVersion);
            String deviceEngine = SignUtils.encode(DeviceInfoHelper.deviceEngine);
            String devicePackage = SignUtils.encode(DeviceInfoHelper.devicePackage);
            String deviceChannel = SignUtils.encode(DeviceInfoHelper.deviceChannel);
            String deviceFChannel = SignUtils.encode(DeviceInfoHelper.deviceFChannel);
            String deviceArch = SignUtils.encode(DeviceInfoHelper.deviceArch);
            String deviceUsage = SignUtils.encode(DeviceInfoHelper.deviceUsage);
            String language = SignUtils.encode(DeviceInfoHelper.deviceLanguage);
            String country = SignUtils.encode(DeviceInfoHelper.deviceCountry);
            String product = SignUtils.encode(DeviceInfoHelper.deviceProduct);
            String productVersion = SignUtils.encode(DeviceInfoHelper.deviceProductVersion);

            builder.a("uuid", deviceUUID);
            builder.a("version", deviceVersion);
            builder.a("engine", deviceEngine);
            builder.a("package", devicePackage);
            builder.a("channel", deviceChannel);
            builder.a("fchannel", deviceFChannel);
            builder.a("architecture", deviceArch);
            builder.a("usage", deviceUsage);
            builder.a("language", language);
            builder.a("country", country);
            builder.a("product", product);
            builder.a("product-version", productVersion);

            map.put("uuid", deviceUUID);
            map.put("version", deviceVersion);
            map.put("engine", deviceEngine);
            map.put("package", devicePackage);
            map.put("channel", deviceChannel);
            map.put("fchannel", deviceFChannel);
            map.put("architecture", deviceArch);
            map.put("usage", deviceUsage);
            map.put("language", language);
            map.put("country", country);
            map.put("product", product);
            map.put("product-version", productVersion);

            // Requests to the store's own API also carry the parameters in the query string
            if (url.startsWith(ApiConfig.getBaseUrl())) {
                // Copies every map entry gathered so far, including the user and timing fields,
                // not just the device fields, since the loop walks the whole map.
                HttpUrl.Builder urlBuilder = request.k().k();
                for (Map.Entry<String, String> item : map.entrySet()) {
                    urlBuilder.b(item.getKey(), item.getValue());
                }
                builder = builder.url(urlBuilder.c());
            }
        }

        // Existing form fields (POST) or query parameters (GET) join the map after the added
        // fields, so a same-named key from the request replaces the added value in the signing
        // input.
        if (request.h().toUpperCase().equals("POST")) {
            if (request.a() instanceof FormBody && ((FormBody) request.a()).l() > 0) {
                for (int i = 0; i < ((FormBody) request.a()).l(); i++) {
                    String key = ((FormBody) request.a()).k(i);
                    String value = ((FormBody) request.a()).m(i);
                    map.put(key, value);
                }
            }
        } else if (request.h().toUpperCase().equals("GET")) {
            Set<String> queryNames = request.k().q();
            for (String item : queryNames) {
                String value = request.k().p(item);
                map.put(item, value);
            }
        }

        // 1 when 64-bit is supported, otherwise 2.
        builder.a("arch-bits", String.valueOf(DeviceInfoHelper.isSupported64Bit() ? 1 : 2));
        map.put("arch-bits", String.valueOf(DeviceInfoHelper.isSupported64Bit() ? 1 : 2));

        builder.a("imei", "");
        map.put("imei", "");

        builder.a("oaid", "");
        map.put("oaid", "");

        builder.a("mumu-caller", "com.obbedex.store");
        map.put("mumu-caller", "com.obbedex.store");
        // Any exception here, including a null user agent failing at isEmpty, is printed and the
        // request continues with its original user agent. The user agent is never put into the
        // map, so it is not signed.
        try {
            String ua = DeviceInfo2.getUserAgent();
            if (!ua.isEmpty()) {
                builder.f("user-agent");
                builder.a("user-agent", ua);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must stay after every map.put above; a field added later would be missing from the
        // signature. If the algorithm is unavailable, the request goes out with no mumu-sign
        // field.
        try {
            String sign = SignUtils.sign(map);
            map.put("mumu-sign", sign);
            builder.a("mumu-sign", sign);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The rebuilt request replaces the original, so the next interceptor sees all the added
        // fields.
        request = builder.b();
        return chain.proceed(request);
    }
}
