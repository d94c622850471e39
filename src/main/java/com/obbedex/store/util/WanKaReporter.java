/*
 * Sends distribution reports (exposure, download start, download success and install) for apps
 * that pass isWankaTypeOne. Each URL is the store base URL plus a path plus commonParams.
 * commonParams is a query string built once by initCommonParams from device, network and screen
 * data, then cached in a static field. The request body holds package names: a JSON array string
 * for exposure, or the bare name for the other reports. Responses are given to DisposingObserver,
 * except that getDownloadInfo returns its Observable to the caller.
 */
package com.obbedex.store.util;

import app.deviceinfo.DeviceInfo2;
import app.deviceinfo.HashUtil;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.data.remote.DisposingObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;


public abstract class WanKaReporter {
    /**
     * An empty value means the query string has not been built. Once set it is reused as is until
     * initCommonParams runs again.
     */
    private static String commonParams = "";
    /**
     * The hashed client id, set by initCommonParams and sent as the cuid query value.
     */
    public static String cuid;

    public static void reportExposure(Context context, AppData appData, StoreApi dataSource) {
        // A null app, or one failing the type check, sends nothing.
        if(null != appData && appData.isWankaTypeOne()) {

            String url = buildReportUrl(context, "distrib/report/exposure/");
            String body = buildExposureBody(appData);
            dataSource.reportWanKaExposure(url, body).subscribe(new DisposingObserver());
        }
    }

    /**
     * Sends every given app without checking isWankaTypeOne, so callers filter first, as
     * reportExposureBatch does.
     */
    public static void reportExposureList(final Context context, List<AppData> appDataList, StoreApi dataSource) {
        // A null or empty list sends no request.
        if (null != appDataList && appDataList.size() > 0) {

            String url = buildReportUrl(context, "distrib/report/exposure/");
            String body = buildPackageNamesJson(appDataList);

            dataSource.reportWanKaExposure(url, body).subscribe(new DisposingObserver());
        }
    }

    public static void reportExposureBatch(final Context context, List<AppData> appDataList, StoreApi dataSource) {
        if (null != appDataList && appDataList.size() > 0) {
            List<AppData> dataSourceList = new ArrayList<>();
            // Matching apps are copied into a new list, so the caller's list is left unchanged. If
            // none match, reportExposureList receives an empty list and sends nothing.
            filterDownloadable(appDataList, dataSourceList);
            reportExposureList(context, dataSourceList, dataSource);
        }
    }

    public static void filterDownloadable(List<AppData> originList, List<AppData> destList) {
        for (AppData data : originList) {
            if (data.isWankaTypeOne()) {
                destList.add(data);
            }
        }
    }

    public static String buildExposureBody(final AppData data) {
        // Wraps one name in a JSON array string; for example, "a.b" becomes ["a.b"], and an app
        // without primary package data gives [""].
        return "[\"" + getPackageName(data) + "\"]";
    }

    public static String buildPackageNamesJson(List<AppData> appDataList) {
        if (null != appDataList && appDataList.size() > 0) {
            JSONArray jsonArray = new JSONArray();

            for (AppData appData : appDataList) {
                // Only the first channel package is used. An app with none adds "", so the array
                // keeps one entry per app; for example, two apps where the second has no channels
                // give ["x",""].
                String pkgName = "";
                List<PkgData> pkgDataList = appData.getChannelsPackageInfo();
                if (pkgDataList != null && pkgDataList.size() > 0) {
                    PkgData pkgData = pkgDataList.get(0);
                    pkgName = pkgData.getPkgName();
                }
                jsonArray.put(pkgName);
            }

            return jsonArray.toString();
        }

        // Returns an empty string, not "[]", for a null or empty list.
        return "";
    }

    public static String getPackageName(final AppData data) {
        String packageName = "";

        // Reads the primary package data, not the channel list that buildPackageNamesJson uses.
        PkgData pkgData = data.getPrimaryPkgData();
        if (null != pkgData) {
            packageName = pkgData.getPkgName();
        }

        return packageName;
    }

    public static Observable getDownloadInfo(Context context, final AppData data, StoreApi dataSource) {
        // Returns null for ineligible apps, so callers must check before subscribing. The returned
        // Observable is observed on the main thread but not subscribed here.
        if (null != data && data.isWankaTypeOne()) {

            String url = buildReportUrl(context, "distrib/report/download_start/");
            String body = getPackageName(data);

            return dataSource.getWanKaDownloadInfo(url, body).observeOn(AndroidSchedulers.mainThread());
        }

        return null;
    }

    public static void reportDownloadComplete(Context context, final AppData data, StoreApi dataSource) {
        if (null != data && data.isWankaTypeOne()) {

            // Only the path differs from reportInstall; both go through
            // reportWanKaDownloadComplete.
            String url = buildReportUrl(context, "distrib/report/download_success/");
            String body = getPackageName(data);

            dataSource.reportWanKaDownloadComplete(url, body).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposingObserver());
        }
    }

    public static void reportInstall(Context context, final AppData data, StoreApi dataSource) {
        if (null != data && data.isWankaTypeOne()) {

            String url = buildReportUrl(context, "distrib/report/install/");
            String body = getPackageName(data);

            dataSource.reportWanKaDownloadComplete(url, body).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposingObserver());
        }
    }

    public static String buildReportUrl(Context context, String path) {
        // The first report builds the cached parameters with user id "0"; a later call to
        // initCommonParams with another id replaces them.
        if (TextUtils.isEmpty(commonParams)) {
            initCommonParams(context, "0");
        }

        Log.d("WanKa", "commonParams " + commonParams);

        StringBuilder sb = new StringBuilder();
        // The URL is the base URL, then the path, then commonParams starting with "?cuid=".
        sb.append(ApiClient.requireRequestServer().getStoreUrl())
                .append(path)
                .append(commonParams);

        return sb.toString();
    }

    public static void initCommonParams(Context context, String wanKaUserId) {

        String androidId = PhoneInfoUtil.getAndroidId(context);
        String imei = DeviceInfo2.getImei(context);
        if(TextUtils.isEmpty(imei)){
            imei = "0";
        }
        // The three parts are joined with no separator; for example, imei "0", android id "ab" and
        // user id "0" give "0ab0", which is hashed into cuid.
        String uid = imei + androidId + wanKaUserId;

        try {
            cuid = HashUtil.hash(uid.getBytes(), true);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // If hashing fails or yields empty text, a random UUID is used, so cuid then changes with
        // each rebuild.
        if (TextUtils.isEmpty(cuid)) {
            cuid = UUID.randomUUID().toString();
        }

        // Screen metrics load only while the density is still 0, so width, height and dpi are
        // filled in before being appended.
        if (ScreenMetrics.screenDensityDpi == 0) {
            ScreenMetrics.loadScreenMetrics(context);
        }

        String mac = PhoneInfoUtil.getMacAddress();
        // Empty lookups are replaced with "0" so each query value below is non-empty.
        if (TextUtils.isEmpty(mac)) {
            mac = "0";
        }

        String imsi = PhoneInfoUtil.getSubscriberId(context);
        if (TextUtils.isEmpty(imsi)) {
            imsi = "0";
        }

        String mcc = PhoneInfoUtil.getMcc(context);
        if (TextUtils.isEmpty(mcc)) {
            mcc = "0";
        }

        String mnc = PhoneInfoUtil.getMnc(context);
        if (TextUtils.isEmpty(mnc)) {
            mnc = "0";
        }

        // lac and cellId are numbers turned into text, so they get no "0" fallback.
        String lac = String.valueOf(PhoneInfoUtil.getLac(context));
        String cellId = String.valueOf(PhoneInfoUtil.getCellId(context));
        String bssid = NetworkUtil.getBssid(context);

        if (TextUtils.isEmpty(bssid)) {
            bssid = "0";
        }

        String userAgent = DeviceInfo2.getUserAgent();
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "0";
        }

        String netAddress = NetworkUtil.getIpAddress(context);
        if (TextUtils.isEmpty(netAddress)) {
            netAddress = "0";
        }

        StringBuilder sb = new StringBuilder(120);
        sb.append("?cuid=").append(cuid)
                .append("&ovr=").append(Build.VERSION.RELEASE)
                .append("&os_level=").append(Build.VERSION.SDK_INT)
                .append("&device=").append(Build.BRAND).append("_").append(Build.MODEL)
                .append("&svr=").append(1004)
                .append("&svr_name=").append("9.1.4")

                .append("&net_type=").append(toNetTypeCode(NetworkUtil.getNetworkType(context)))
                .append("&resolution=").append(ScreenMetrics.screenWidth).append("_").append(ScreenMetrics.screenHeight)
                .append("&info_ma=").append(mac)
                .append("&info_ms=").append(imsi)
                .append("&client_id=").append(imei)
                .append("&dpi=").append(ScreenMetrics.screenDensityDpi)
                .append("&mcc=").append(mcc)
                .append("&mno=").append(mnc)
                .append("&info_la=").append(lac)
                .append("&info_ci=").append(cellId)
                .append("&os_id=").append(androidId)
                .append("&bssid=").append(bssid)
                .append("&ua=").append(userAgent)
                .append("&client_ip=").append(netAddress);

        commonParams = sb.toString();
    }

    /**
     * Maps 1 to 1, 2 to 4, 3 to 3 and 4 to 2; any other value, including 0 or a negative, gives 5.
     */
    private static int toNetTypeCode(int networkType) {
        int code;

        switch(networkType) {
            case 1:
                code = 1;
                break;
            case 2:
                code = 4;
                break;
            case 3:
                code = 3;
                break;
            case 4:
                code = 2;
                break;
            default:
                code = 5;
                break;
        }

        return code;
    }
}
