package com.obbedex.store;

import appointment.Appointments;
import model.Analytics;
import app.config.AppStoreModel;
import app.config.UserSession;
import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import mainthread.MainThreadScheduler;
import background.IoScheduler;
import bus.EventBus;
import event.CardEvent;
import cache.CacheManager;
import stream.DownloadInfo;
import local.LocalDataSource;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.webkit.CookieManager;

import com.bluelinelabs.logansquare.LoganSquare;
import com.obbedex.app.common.base.AppFlags;
import com.obbedex.app.common.base.Channel;
import com.obbedex.app.common.core.rom.RomHelper;
import com.obbedex.store.base.ActivityTracker;
import com.obbedex.store.base.DataRepository;
import com.obbedex.store.base.DataSource;
import com.obbedex.store.base.LoginResultListener;
import com.obbedex.store.data.Cookie;
import com.obbedex.store.data.Cookies;
import com.obbedex.store.data.DeviceInfoResponse;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.data.remote.ApiConfig;
import com.obbedex.store.data.remote.ApiSubscriber;
import com.obbedex.store.data.remote.AppDataObserver;
import com.obbedex.store.data.remote.DeviceInfoInterceptor;
import com.obbedex.store.data.remote.RemoteDataSource;
import com.obbedex.store.install.InstallManager;
import com.obbedex.store.util.AppCardBinder;
import com.obbedex.store.util.DeviceInfoHelper;
import com.obbedex.store.util.PlayerFactory;
import com.obbedex.store.util.PrefsUtil;

import java.io.IOException;
import java.util.List;

public class AppContainer {
    private static AppContainer instance;
    public static final boolean isDebugBuild = AppFlags.isDebug();
    public static final boolean isWoaBuild = (AppFlags.getChannel() == Channel.WOA);
    private ActivityTracker activityTracker;
    private CacheManager appCache;
    private UserSession appManager;
    private Application application;
    private Analytics analytics;
    private InstallManager installer;
    private AppStoreModel installManager;
    private DataSource repository;

    public static void init(Context context) {
        boolean isTest = PrefsUtil.isTestMode(context);
        InstallTracker.initTracker(context, isTest);
        SensorTrackHelper.initSensors(context, isTest);
        instance = new AppContainer();
        AppContainer appContainer = instance;
        appContainer.application = (Application) context.getApplicationContext();
        appContainer.installManager = new AppStoreModel();
        try {
            Resources res = context.getResources();
            int cardWidth = res.getDimensionPixelSize(2131166171);
            int cardHeight = res.getDimensionPixelSize(2131166145);
            AppCardBinder.cardWidth = cardWidth;
            AppCardBinder.cardHeight = cardHeight;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        AppContainer appContainer2 = instance;
        appContainer2.application.registerActivityLifecycleCallbacks(appContainer2.activityTracker = new ActivityTracker());
        instance.appManager = new UserSession();
        ApiClient.init(ApiConfig.getBaseUrl(), new DeviceInfoInterceptor());
        LocalDataSource local = new LocalDataSource();
        RemoteDataSource remote = new RemoteDataSource(ApiClient.getService(), ApiClient.getHttpClient());
        instance.repository = new DataRepository(local, remote);
        instance.analytics = new Analytics();
        instance.installer = new InstallManager();
        AppContainer appContainer3 = instance;
        appContainer3.installer.attach(appContainer3.installManager);
        instance.installer.start();
        EventBus.getDefault().register(instance.installManager);
        initDevice(context);
        PlayerFactory.init(context);
    }

    public static ActivityTracker getActivityTracker() {
        return instance.activityTracker;
    }

    public static Application getApplication() {
        return instance.application;
    }

    public static Analytics getAnalytics() {
        return instance.analytics;
    }

    public static AppStoreModel getInstallManager() {
        return instance.installManager;
    }

    public static void setCookies(LoginResultListener listener) {
        getCookies2().subscribe(new ApiSubscriber() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                if (listener != null) {
                    listener.onSetCookiesFailure();
                }
            }

            @Override
            public void onNext(Object o) {
                onNext((Cookies) o);
            }

            public void onNext(Cookies cookies) {
                List<Cookie> cookies2 = null;
                if (cookies != null) {
                    cookies2 = cookies.getCookieList();
                }
                if (cookies2 != null && !cookies2.isEmpty()) {
                    String serialized = "";
                    try {
                        serialized = LoganSquare.serialize(cookies);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    CardEvent event = new CardEvent();
                    event.setData(serialized);
                    EventBus.getDefault().post(event);
                }
                if (listener != null) {
                    listener.onSetCookiesFinish();
                }
            }
        });
    }

    public static DownloadInfo getCookies2() {
        return getRepository().getCookies().subscribeOn(MainThreadScheduler.get()).observeOn(IoScheduler.get()).doOnNext(cookies -> syncCookies((Cookies) cookies));
    }

    public static DataSource getRepository() {
        return instance.repository;
    }

    public static com.squareup.sqlbrite3.a_2 getDatabase() {
        return instance.repository.getDatabase();
    }

    public static CacheManager getCacheManager() {
        CacheManager appCache = instance.appCache;
        if (appCache == null) {
            instance.appCache = new CacheManager();
        }
        return instance.appCache;
    }

    public static InstallManager getInstaller() {
        return instance.installer;
    }

    public static UserSession getAppStatusManager() {
        return instance.appManager;
    }

    public static boolean isForeground() {
        return instance.activityTracker.isForeground();
    }

    private static void syncCookies(Cookies cookies) {
        if (cookies != null) {
            try {
                setCookiesToWebView(getApplication(), cookies.getCookieList());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void initDevice(Context context) {
        if (!isDebugBuild && !isWoaBuild && !RomHelper.isVirtualAddressEnabled()) {
            DeviceInfoHelper.fetchDeviceInfo().subscribe(new AppDataObserver() {
                int retryCount = 0;

                public void onNext(DeviceInfoResponse response) {
                    instance.appManager.refresh(context, false, false);
                    instance.installManager.refreshInstalledPackages();
                    Appointments.refresh();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Retry fetching the device info up to 10 times
                    int i = retryCount;
                    retryCount = i + 1;
                    if (i < 10) {
                        DeviceInfoHelper.fetchDeviceInfo().subscribe(this);
                    }
                }

                @Override
                public void onNext(Object o) {
                    onNext((DeviceInfoResponse) o);
                }
            });
        } else {
            finishInit(context);
        }
    }

    private static void finishInit(Context context) {
        DeviceInfoHelper.skipDeviceInfo();
        instance.appManager.refresh(context, false, false);
        instance.installManager.refreshInstalledPackages();
        Appointments.refresh();
    }

    public static void setCookiesToWebView(Context context, List<Cookie> cookies) {
        if (context != null && cookies != null && !cookies.isEmpty()) {
            CookieManager manager = CookieManager.getInstance();
            if (manager != null) {
                manager.setAcceptCookie(true);
                for (Cookie cookie : cookies) {
                    manager.setCookie(cookie.getUrl(), cookie.getValue());
                }
                manager.flush();
            }
        }
    }
}
