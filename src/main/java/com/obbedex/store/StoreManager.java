/*
 * Process-wide registry of the store's shared services, all held in one instance built by init.
 * init creates them in a fixed order: analytics, the AppStoreModel, icon dimensions, activity
 * tracking, the login provider, the API client and composite data source, the data repository and
 * the install client. It then starts device info setup and clears the video cache. Every getter
 * dereferences the instance, so calling one before init throws a NullPointerException. The cookie
 * methods fetch cookies from the API, copy them into the WebView cookie store and announce them on
 * the EventBus.
 */
package com.obbedex.store;

import app.config.AppStoreModel;
import account.DataRepository;
import app.login.LoginProvider;
import booking.BookedDownloadHandler;
import app.download.AppDownloadManager;
import event.CardEvent;
import storage.LocalDataSource;
import app.tracking.AppInstallTracker;
import app.install.track.SensorTrackHelper;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.webkit.CookieManager;

import com.bluelinelabs.logansquare.LoganSquare;
import com.squareup.sqlbrite3.BriteDatabase;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.obbedex.app.common.base.AppSettings;
import com.obbedex.app.common.base.NemuPlatform;
import com.obbedex.app.common.core.rom.RomApiProvider;
import com.obbedex.store.base.ActivityTracker;
import com.obbedex.store.base.CompositeStoreApi;
import com.obbedex.store.base.LoginCallback;
import com.obbedex.store.data.Cookie;
import com.obbedex.store.data.Cookies;
import com.obbedex.store.data.DeviceInfoResponse;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.data.remote.ApiErrorObserver;
import com.obbedex.store.data.remote.ApiUrls;
import com.obbedex.store.data.remote.AppInfoInterceptor;
import com.obbedex.store.data.remote.DisposingObserver;
import com.obbedex.store.data.remote.RemoteDataSource;
import com.obbedex.store.install.InstallServiceClient;
import com.obbedex.store.util.AccountPrefs;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.DeviceInfoManager;
import com.obbedex.store.util.VideoCacheManager;

import java.io.IOException;
import java.util.List;

public class StoreManager {
    /**
     * Both flags are fixed when the class loads, and they choose the local or network path in
     * initDeviceInfo.
     */
    public static final boolean isDebug;
    public static final boolean isWoaChannel;
    static {
        isDebug = AppSettings.isMacPro();
        isWoaChannel = AppSettings.getPlayerEngine() == NemuPlatform.WOA;
    }
    private AppStoreModel appConfig;
    private Application application;
    private com.obbedex.store.base.StoreApi appComponent;
    private AppDownloadManager cacheManager;
    private DataRepository dataRepo;
    private LoginProvider loginInfo;
    private InstallServiceClient installManager;
    private ActivityTracker activityCallbacks;

    /**
     * Set only by init; a second init call replaces it together with every service it holds.
     */
    private static StoreManager instance;

    public static void init(Context context) {
        // One feature setting from AccountPrefs drives both analytics setups, which run before the
        // instance exists.
        boolean isEnabled = AccountPrefs.INSTANCE.isFeatureEnabled(context);
        AppInstallTracker.initAnalytics(context, isEnabled);
        SensorTrackHelper.initSensors(context, isEnabled);

        instance = new StoreManager();
        // The application context is kept instead of the caller's context, so an Activity passed
        // in is not retained.
        instance.application = (Application) context.getApplicationContext();
        instance.appConfig = new AppStoreModel();


        // Icon size and span are read from dimension resources into AppViewUtils. A
        // NullPointerException here is only printed, and the AppViewUtils fields keep their
        // previous values.
        try {
            Resources resources = context.getResources();
            int defaultIconSize = resources.getDimensionPixelSize(R.dimen.app_icon_size_default);
            int defaultSpan = resources.getDimensionPixelSize(R.dimen.app_icon_span_default);
            AppViewUtils.defaultIconSize = defaultIconSize;
            AppViewUtils.defaultSpan = defaultSpan;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // Registered on the application so that isForeground can answer from this tracker.
        instance.activityCallbacks = new ActivityTracker();
        instance.application.registerActivityLifecycleCallbacks(instance.activityCallbacks);

        // loginInfo and appConfig must exist before initDeviceInfo, whose callbacks call
        // restoreSession and refreshInstalledPackages on them.
        instance.loginInfo = new LoginProvider();
        // The API client is configured first because RemoteDataSource takes its API objects from
        // it on the next lines.
        ApiClient.INSTANCE.setup(ApiUrls.createDefault(), new AppInfoInterceptor());
        LocalDataSource localDataSource = new LocalDataSource();
        RemoteDataSource remoteDataSource = new RemoteDataSource(ApiClient.INSTANCE.getApi(), ApiClient.INSTANCE.getAdminApi());
        // getDatabase and the cookie fetch both go through this composite of the local and remote
        // sources.
        instance.appComponent = new CompositeStoreApi(localDataSource, remoteDataSource);
        instance.dataRepo = new DataRepository();

        instance.installManager = new InstallServiceClient();
        // appConfig is wired to the install client's callbacks and to the default EventBus, so it
        // must already exist here.
        instance.installManager.addListener(instance.appConfig);
        instance.installManager.registerReceiver();
        EventBus.getDefault().register(instance.appConfig);

        // Runs only after every service above is set, because both branches call into the login
        // provider, appConfig and BookedDownloadHandler.
        initDeviceInfo(context);

        VideoCacheManager.clearVideoCache(context);
    }

    public static com.obbedex.store.base.ActivityTracker getActivityCallbacks() {
        return instance.activityCallbacks;
    }

    public static Application getApplication() {
        return instance.application;
    }

    public static DataRepository getDataRepo() {
        return instance.dataRepo;
    }

    public static AppStoreModel getConfigInfo() {
        return instance.appConfig;
    }

    public static BriteDatabase getDatabase() {
        return instance.appComponent.getDatabase();
    }



    /**
     * Created lazily on the first call rather than in init, then reused.
     */
    public static AppDownloadManager getCacheManager() {
        if (instance.cacheManager == null) {
            instance.cacheManager = new AppDownloadManager();
        }
        return instance.cacheManager;
    }

    public static com.obbedex.store.base.StoreApi getAppComponent() {
        return instance.appComponent;
    }

    public static InstallServiceClient getInstallManager() {
        return instance.installManager;
    }

    public static LoginProvider getLoginInfo() {
        return instance.loginInfo;
    }

    /**
     * Delegates to the activity tracker registered in init.
     */
    public static boolean isForeground() {
        return instance.activityCallbacks.isInForeground();
    }

    /**
     * A null Cookies is ignored, and any exception is only printed, so a failed copy does not end
     * the fetch stream.
     */
    private static void syncCookies(Cookies cookies) {
        if (cookies == null) {
            return;
        }
        try {
            List<Cookie> cookiesList = cookies.getCookies();
            setCookiesToWebView(getApplication(), cookiesList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes to fetchCookies, so the WebView copy happens first. For a non-empty list it then
     * posts a CardEvent carrying the cookies as LoganSquare JSON, or an empty string if
     * serializing fails. onSetCookiesFinish runs after each delivered value, including an empty
     * one, and onSetCookiesFailure runs after ApiErrorObserver has handled the error.
     */
    public static void setCookies(final LoginCallback callback) {
        fetchCookies().subscribe(new ApiErrorObserver<Cookies>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.onSetCookiesFailure();
                }
            }

            @Override
            public void onNext(Cookies cookies) {
                List<Cookie> cookiesList = cookies != null ? cookies.getCookies() : null;
                if (cookiesList != null && !cookiesList.isEmpty()) {
                    String payload;
                    try {
                        payload = LoganSquare.serialize(cookies);
                    } catch (IOException e) {
                        payload = "";
                        e.printStackTrace();
                    }
                    CardEvent event = new CardEvent();
                    event.setCookies(payload);
                    EventBus.getDefault().post(event);
                }
                if (callback != null) {
                    callback.onSetCookiesFinish();
                }
            }
        });
    }

    /**
     * doOnNext copies each cookie set into WebView before the subscriber's onNext sees it.
     */
    public static Observable fetchCookies() {
        return getAppComponent().getCookies()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnNext(cookies -> syncCookies((Cookies) cookies));
    }

    /**
     * Debug builds, the WOA channel and an enabled RomApiProvider vaddress take the local path at
     * once. Otherwise device info is fetched, and each response triggers the same session restore,
     * package refresh and booking refresh, but without loadDeviceInfo.
     */
    private static void initDeviceInfo(Context context) {
        if (isDebug || isWoaChannel ||
                RomApiProvider.isVaddressEnabled()) {
            initAfterDeviceInfo(context);
        } else {
            DeviceInfoManager.fetchDeviceInfo().subscribe(new DisposingObserver<DeviceInfoResponse>() {
                // The count is checked before it is incremented, so errors 1 through 10
                // resubscribe and the 11th stops, giving at most 11 attempts.
                int retryCount = 0;

                @Override
                public void onNext(DeviceInfoResponse deviceInfoResponse) {
                    onDeviceInfo(deviceInfoResponse);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (retryCount++ < 10) {
                        // The same observer is resubscribed, so retryCount carries over across
                        // attempts.
                        DeviceInfoManager.fetchDeviceInfo().subscribe(this);
                    }
                }

                public void onDeviceInfo(DeviceInfoResponse deviceInfoResponse) {
                    StoreManager.getLoginInfo().restoreSession(context, false, false);
                    StoreManager.getConfigInfo().refreshInstalledPackages();
                    BookedDownloadHandler.requestRefresh();
                }
            });
        }
    }

    private static void initAfterDeviceInfo(Context context) {
        DeviceInfoManager.loadDeviceInfo();
        boolean toRefresh = false;
        // Both restoreSession flags are false, matching the call on the fetched path.
        StoreManager.getLoginInfo().restoreSession(context, toRefresh, toRefresh);
        StoreManager.getConfigInfo().refreshInstalledPackages();
        BookedDownloadHandler.requestRefresh();
    }

    /**
     * 将Cookie同步到WebView
     */
    public static void setCookiesToWebView(Context context, List<Cookie> cookies) {
        // A null context or an empty list leaves the WebView cookies unchanged.
        if (null == context) {
            return;
        }
        if (null == cookies || cookies.isEmpty()) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        if (null == cookieManager) {
            return;
        }
        // Cookies are accepted before setting. Each cookie is stored under its own URL, and flush
        // then writes them to persistent storage.
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : cookies) {
            cookieManager.setCookie(cookie.getUrl(), cookie.getValue());
        }
        cookieManager.flush();

    }
}
