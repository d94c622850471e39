/*
 * Adds signing and device headers to outgoing OkHttp requests, or answers the device-info request
 * locally. intercept first checks whether the URL is the device-info URL with one of three flags
 * set. If so, it serializes the result of buildDeviceInfoResponse and returns without touching the
 * network. Otherwise it puts every header it adds into a sorted map, merges the POST form fields
 * or GET query parameters into that map, and passes the map to SignUtils.sign. The resulting
 * signature is added as one more header before the request goes on down the chain.
 */
package com.obbedex.store.data.remote;

import android.text.TextUtils;

import device.ChannelInfo;

import com.bluelinelabs.logansquare.LoganSquare;
import com.obbedex.app.common.core.rom.RomApiProvider;
import com.obbedex.store.StoreManager;
import com.obbedex.store.config.StoreConfigManager;
import com.obbedex.store.data.DeviceInfo;
import com.obbedex.store.data.DeviceInfoResponse;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.user.login.SignUtils;
import com.obbedex.store.util.DeviceInfoManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import app.apk.AppLog;
import app.login.LoginProvider;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AppInfoInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();
        // TreeMap keeps keys in natural string order, so both SignUtils.sign and the config-URL
        // query string see them sorted. A later put under an existing key replaces the earlier
        // value.
        Map<String, String> signParams = new TreeMap<>();
        String url = originalRequest.url().toString();
        // The URL must match the device-info URL exactly, so a query string makes it miss. A match
        // is answered locally when isVaddressEnabled, isDebug or isWoaChannel is true.
        if (url.equals(DeviceInfoManager.getDeviceInfoUrl()) && (RomApiProvider.isVaddressEnabled() || StoreManager.isDebug || StoreManager.isWoaChannel)) {
            AppLog.logDebug("AppInfoInterceptor intercept device info request");
            DeviceInfoResponse deviceInfoResponse = buildDeviceInfoResponse();
            String jsonStr = LoganSquare.serialize(deviceInfoResponse);
            ResponseBody responseBody = ResponseBody.create(MediaType.get("application/json"), jsonStr);
            // A synthetic 200 response tied to the original request. chain.proceed is not called
            // on this path, so later interceptors and the network never see the call.
            Response.Builder builder = new Response.Builder()
                    .code(200)
                    .message("OK")
                    .request(originalRequest)
                    .protocol(Protocol.HTTP_1_1)
                    .body(responseBody);
            return builder.build();
        }
        String cv = Integer.toString(1008);
        requestBuilder.addHeader("cv", cv);
        signParams.put("cv", cv);
        String nonce = SignUtils.nonce();
        requestBuilder.addHeader("mumu-nonce", nonce);
        signParams.put("mumu-nonce", nonce);
        // The timestamp is in seconds, not milliseconds: 12,345 ms gives "12".
        String time = String.valueOf((System.currentTimeMillis() / 1000L));
        requestBuilder.addHeader("mumu-ts", time);
        signParams.put("mumu-ts", time);

		// fill token header
        LoginProvider loginProvider = StoreManager.getLoginInfo();
		UserProfile up = null;
		if (loginProvider != null)
			up = loginProvider.getProfile();
        // Token and user id are sent together and only for a positive platform user id. A missing
        // provider, profile or token leaves both out of the headers and out of the signature.
        if (up != null && up.getToken() != null && up.getPlatformUserId() > 0) {
			requestBuilder.addHeader("mumu-token", up.getToken());
			signParams.put("mumu-token", up.getToken());
            String userId = String.valueOf(up.getPlatformUserId());
            requestBuilder.addHeader("mumu-platform-user-id", userId);
            signParams.put("mumu-platform-user-id", userId);
		}

		// fill device info
		if (!TextUtils.isEmpty(DeviceInfoManager.deviceUuid)) {
            // Each value is encoded once, and the same encoded string goes into both the header
            // and the signature map, so the signature covers exactly what is sent.
            String uuid = SignUtils.encode(DeviceInfoManager.deviceUuid);
            String version = SignUtils.encode(DeviceInfoManager.deviceVersion);
            String engine = SignUtils.encode(DeviceInfoManager.deviceEngine);
            String pkg = SignUtils.encode(DeviceInfoManager.devicePackage);
            String channel = SignUtils.encode(DeviceInfoManager.deviceChannel);
            String fchannel = SignUtils.encode(DeviceInfoManager.deviceFChannel);
            String architecture = SignUtils.encode(DeviceInfoManager.deviceArch);
            String usage = SignUtils.encode(DeviceInfoManager.deviceUsage);
            String language = SignUtils.encode(DeviceInfoManager.deviceLanguage);
            String country = SignUtils.encode(DeviceInfoManager.deviceCountry);
            String product = SignUtils.encode(DeviceInfoManager.deviceProduct);
            String productVersion = SignUtils.encode(DeviceInfoManager.deviceProductVersion);

            requestBuilder.addHeader("uuid", uuid);
            requestBuilder.addHeader("version", version);
            requestBuilder.addHeader("engine", engine);
            requestBuilder.addHeader("package", pkg);
            requestBuilder.addHeader("channel", channel);
            requestBuilder.addHeader("fchannel", fchannel);
            requestBuilder.addHeader("architecture", architecture);
            requestBuilder.addHeader("usage", usage);
            requestBuilder.addHeader("language", language);
            requestBuilder.addHeader("country", country);
            requestBuilder.addHeader("product", product);
            requestBuilder.addHeader("product-version", productVersion);

            signParams.put("uuid", uuid);
            signParams.put("version", version);
            signParams.put("engine", engine);
            signParams.put("package", pkg);
            signParams.put("channel", channel);
            signParams.put("fchannel", fchannel);
            signParams.put("architecture", architecture);
            signParams.put("usage", usage);
            signParams.put("language", language);
            signParams.put("country", country);
            signParams.put("product", product);
            signParams.put("product-version", productVersion);

		    // For the config URL, every entry collected so far (cv, nonce, timestamp, token fields
		    // and device fields) is also appended as a query parameter in sorted key order.
		    // Because this sits inside the uuid check, it only happens once device info is loaded.
		    if (url.startsWith(StoreConfigManager.getConfigUrl())) {
                HttpUrl.Builder newUrl = originalRequest.url().newBuilder();
                for (Map.Entry<String, String> item : signParams.entrySet()) {
                    newUrl.addQueryParameter(item.getKey(), item.getValue());
                }
                requestBuilder = requestBuilder.url(newUrl.build());
            }
        }

        // Request fields also join the signature: form fields for POST, query parameters of the
        // original URL for GET. A field named like a header key overwrites that map entry, while
        // the header keeps its own value. Non-form POST bodies and other methods add nothing.
        if (originalRequest.method().toUpperCase().equals("POST")) {
            FormBody oldBody = originalRequest.body() instanceof FormBody ? (FormBody) originalRequest.body() : null;
            if (oldBody != null && oldBody.size() > 0) {
                for (int i = 0; i < oldBody.size(); i++) {
                    signParams.put(oldBody.name(i), oldBody.value(i));
                }
            }
        } else if (originalRequest.method().toUpperCase().equals("GET")) {
            // For a repeated query key, queryParameter gives only the first value.
            for (String key : originalRequest.url().queryParameterNames()) {
                signParams.put(key, originalRequest.url().queryParameter(key));
            }
        }

        // These entries are put after the request fields, so in the signature they override any
        // form or query field with the same name.
        requestBuilder.addHeader("arch-bits", String.valueOf(DeviceInfoManager.is64Bit()?1:2));
        signParams.put("arch-bits", String.valueOf(DeviceInfoManager.is64Bit()?1:2));
        requestBuilder.addHeader("imei", "");
        signParams.put("imei", "");
        requestBuilder.addHeader("oaid", "");
        signParams.put("oaid", "");

        requestBuilder.addHeader("mumu-caller", "com.obbedex.store");
        signParams.put("mumu-caller", "com.obbedex.store");
        // The user-agent is replaced only when ChannelInfo returns a non-empty string; removing it
        // first leaves a single value. Any exception, including one from a null agent, keeps the
        // existing header. The user-agent is not signed.
        try {
            String ua = ChannelInfo.getUserAgent();
            if (!ua.isEmpty()) {
                requestBuilder.removeHeader("user-agent");
                requestBuilder.addHeader("user-agent", ua);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Signing runs last so it covers every entry above. If the digest algorithm is
        // unavailable, the request still proceeds, without mumu-sign.
        try {
            String mumuSign = SignUtils.sign(signParams);
            signParams.put("mumu-sign", mumuSign);
            requestBuilder.addHeader("mumu-sign", mumuSign);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return chain.proceed(requestBuilder.build());
    }

    /**
     * Builds the errcode-0 payload from DeviceInfoManager's static fields, loading them first when
     * deviceUuid is empty. intercept serializes the result as the JSON body.
     */
    private DeviceInfoResponse buildDeviceInfoResponse() {
        DeviceInfoResponse ret = new DeviceInfoResponse();
        ret.setErrcode(0);
        ret.setMessage("success");

        DeviceInfo deviceInfo = new DeviceInfo();
        if (TextUtils.isEmpty(DeviceInfoManager.deviceUuid)) {
            DeviceInfoManager.loadDeviceInfo();
        }
        deviceInfo.setUuid(DeviceInfoManager.deviceUuid);
        deviceInfo.setVersion(DeviceInfoManager.deviceVersion);
        deviceInfo.setEngine(DeviceInfoManager.deviceEngine);
        deviceInfo.setPackage(DeviceInfoManager.devicePackage);
        deviceInfo.setChannel(DeviceInfoManager.deviceChannel);
        deviceInfo.setFchannel(DeviceInfoManager.deviceFChannel);
        deviceInfo.setArchitecture(DeviceInfoManager.deviceArch);
        deviceInfo.setUsage(DeviceInfoManager.deviceUsage);
        deviceInfo.setLanguage(DeviceInfoManager.deviceLanguage);
        deviceInfo.setCountry(DeviceInfoManager.deviceCountry);
        deviceInfo.setProduct(DeviceInfoManager.deviceProduct);
        deviceInfo.setProductVersion(DeviceInfoManager.deviceProductVersion);
        ret.setDeviceInfo(deviceInfo);
        return ret;
    }
}
