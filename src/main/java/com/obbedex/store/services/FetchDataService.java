/*
 * Wraps a singleton Retrofit client for the store API. Each request method sends appVersion,
 * clientId and the build variant, runs the call on the io scheduler and delivers results to the
 * given Subscriber on the Android main thread. loadAppVersion should run early: it swaps the
 * default version for the installed versionName and then starts initAppId. initAppId sets clientId
 * once, from the device uuid returned through EnumlatorService or else the installation id.
 * Requests made before then carry the default version and client id.
 */
package com.obbedex.store.services;

import com.obbedex.store.data.remote.ApiUrls;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obbedex.store.services.Envelope.AppDetailEnvelope;
import com.obbedex.store.services.Envelope.AppEnvelope;
import com.obbedex.store.services.Envelope.CategoryEnvelope;
import com.obbedex.store.services.Envelope.HotSearchEnvelope;
import com.obbedex.store.services.Envelope.RecommendEnvelope;
import com.obbedex.store.services.Envelope.UpdateInfoEnvelope;
import com.obbedex.store.data.DeviceInfoResponse;
import com.obbedex.store.utils.Installation;
import com.obbedex.store.utils.Logging;
import com.obbedex.store.utils.VersionController;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FetchDataService {

    private Retrofit retrofit;
    private ApiService apiService;
    /**
     * Static so the singleton and getDownloadUrl share it; replaced only through setAppId.
     */
    private static String clientId = "mumu-id";

    private static String appVersion = "1.0";
    /**
     * Set only by setAppId; initAppId skips the device lookup once it is true.
     */
    private static boolean initialized = false;

    /**
     * Bodies are logged in full at BODY level, and only the connect timeout is set, at 10 seconds.
     * The base URL is read from the system property once, here, with a fallback; Retrofit rejects
     * a base URL that does not end in a slash.
     */
    private FetchDataService() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(interceptor);


        //设置超时
        builder.connectTimeout(10, TimeUnit.SECONDS);

        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(System.getProperty(ApiUrls.STORE_API_URL_PROPERTY, "https://store.example/api/"))
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    /**
     * On NameNotFoundException the trace is printed and appVersion keeps its default; initAppId is
     * started only when a versionName was found.
     */
    public static void loadAppVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null && pInfo.versionName != null) {
            appVersion = pInfo.versionName;
            initAppId(context);
        }
    }

    public static FetchDataService getInstance() {
        // The holder class is loaded on first call, so the client is built once, lazily, under JVM
        // class-initialisation rules.
        return SingletonHolder.instance;
    }

    public void getRecommend(Subscriber<RecommendEnvelope> subscriber) {
        // Every request method below uses this same chain: the call starts on subscribe, and
        // unsubscribing is done on the io scheduler.
        apiService.getRecommendInfo(appVersion,
                clientId, VersionController.getVariant())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void getAppList(Subscriber<AppEnvelope> subscriber, String id) {
        apiService.getCategoryApps(id,
                appVersion,
                clientId, VersionController.getVariant())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void getCategory(Subscriber<CategoryEnvelope> subscriber, String appType) {
        apiService.getCategories(appType, appVersion,
                clientId, VersionController.getVariant())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void getAppListByTag(Subscriber<AppEnvelope> subscriber, String id, String tagId) {
        apiService.getIndexCategoryApps(id, tagId,
                appVersion,
                clientId, VersionController.getVariant())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * pageIndex is passed last, after the shared version, client id and variant arguments.
     */
    public void searchApps(Subscriber<AppEnvelope> subscriber, String id, String tag, String pageIndex) {
        apiService.getIndexCategoryAppsPage(id, tag,
                appVersion,
                clientId, VersionController.getVariant(), pageIndex)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void getAppDetail(Subscriber<AppDetailEnvelope> subscriber, String id) {
        apiService.getAppDetail(id,
                appVersion,
                clientId, VersionController.getVariant())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void getHotSearch(Subscriber<HotSearchEnvelope> subscriber) {
        apiService.getHotSearch(appVersion,
                clientId, VersionController.getVariant())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void getAppsByIds(Subscriber<AppEnvelope> subscriber, String ids) {
        apiService.searchApps(appVersion,
                clientId, VersionController.getVariant(), ids)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void checkUpdates(Subscriber<AppEnvelope> subscriber, ArrayList<UpdateInfoEnvelope> updateInfos) {
        apiService.updateMyApps(appVersion,
                clientId, VersionController.getVariant(), updateInfos)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void reportDownload(Subscriber<String> subscriber, String packageName, String type, int status, String downloadUrl, long totalTime, long networkTotalTime, long avgDownloadSpeed, long totalSize
    ) {
        apiService.reportDownloadStats(appVersion,
                clientId, VersionController.getVariant(), packageName, type, status, downloadUrl, totalTime, networkTotalTime, avgDownloadSpeed, totalSize)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    public static String getDownloadUrl(String packageName) {
        // Reads the property on every call, unlike the constructor, and uses the current
        // appVersion and clientId. Example: package "a.b" gives base +
        // "detail/pkg_name/a.b/download?cv=" + version + "&ci=" + id + "&ct=" + variant +
        // "&format=json".
        return System.getProperty(ApiUrls.STORE_API_URL_PROPERTY, "https://store.example/api/") + "detail/pkg_name/" + packageName + "/download?cv=" + appVersion +
                "&ci=" + clientId + "&ct=" + VersionController.getVariant() + "&format=json";
    }

    private static class SingletonHolder {
        private static final FetchDataService instance = new FetchDataService();
    }

    public static void setAppId(String id) {
        // Marks initialization done whichever source supplied the id.
        Logging.logDebug("init app id: " + id);
        clientId = id;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getAppId() {
        return clientId;
    }

    public static void initAppId(final Context context) {
        if (!initialized) {
            // Any error from the device lookup also falls back to the installation id; onCompleted
            // does nothing.
            EnumlatorService.getInstance().fetchDevices(new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    setAppId(Installation.getInstallationId(context));
                }

                @Override
                public void onNext(Object o) {
                    handleDevice((DeviceInfoResponse) o);
                }

                public void handleDevice(DeviceInfoResponse envelop) {
                    // A null envelope, a null deviceInfo or an empty uuid all fall back to the
                    // installation id, so setAppId is always called with one of the two sources.
                    if (envelop == null || envelop.getDeviceInfo() == null || TextUtils.isEmpty(envelop.getDeviceInfo().getUuid())) {
                        setAppId(Installation.getInstallationId(context));
                    } else {
                        setAppId(envelop.getDeviceInfo().getUuid());
                    }
                }
            });
        }
    }
}
