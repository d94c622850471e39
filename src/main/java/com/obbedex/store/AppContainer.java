/*
 * Exposes the store's shared services and build flags through static methods that each forward one
 * call to StoreManager, so callers need no StoreManager reference of their own.
 */
package com.obbedex.store;

import app.config.AppStoreModel;
import app.download.AppDownloadManager;
import app.login.LoginProvider;

import android.app.Application;
import android.content.Context;

import com.obbedex.store.base.ActivityTracker;
import com.obbedex.store.base.LoginCallback;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.Cookie;
import com.obbedex.store.install.InstallServiceClient;
import com.obbedex.store.view.ToastUtil;

import java.util.List;

/**
 * Facade onto StoreManager: the objects it hands out are the ones StoreManager.init started.
 */
public class AppContainer {
    /**
     * Read once when this class initializes; being final, they keep that value for the life of the
     * process.
     */
    public static final boolean isDebugBuild = StoreManager.isDebug;
    public static final boolean isWoaBuild = StoreManager.isWoaChannel;
    /** Set while the store runs restricted: web apps are then not opened. */
    public static volatile boolean restrictedMode;

    public static void init(Context context) {
        StoreManager.init(context);
    }

    public static ActivityTracker getActivityTracker() {
        return StoreManager.getActivityCallbacks();
    }

    public static Application getApplication() {
        return StoreManager.getApplication();
    }

    /**
     * Returns the AppStoreModel from StoreManager.getConfigInfo. InstallationReceiver uses it for
     * app data lookups and install requests.
     */
    public static AppStoreModel getInstallManager() {
        return StoreManager.getConfigInfo();
    }

    public static void setCookies(LoginCallback listener) {
        StoreManager.setCookies(listener);
    }

    /**
     * Returns a raw Observable, so subscribers cast what it emits themselves.
     */
    public static io.reactivex.Observable getCookies() {
        return StoreManager.fetchCookies();
    }

    public static StoreApi getRepository() {
        return StoreManager.getAppComponent();
    }

    public static com.squareup.sqlbrite3.BriteDatabase getDatabase() {
        return StoreManager.getDatabase();
    }

    public static AppDownloadManager getCacheManager() {
        return StoreManager.getCacheManager();
    }

    /**
     * Not the same object as getInstallManager: this returns the InstallServiceClient from
     * StoreManager.getInstallManager.
     */
    public static InstallServiceClient getInstaller() {
        return StoreManager.getInstallManager();
    }

    public static LoginProvider getAppStatusManager() {
        return StoreManager.getLoginInfo();
    }

    public static boolean isForeground() {
        return StoreManager.isForeground();
    }

    /** Tells the user that web apps are not opened in restricted mode. */
    public static void showRestrictedTip(Context context) {
        // The text is resolved through the given context, which must be non-null.
        ToastUtil.showPlainToast(context, context.getString(R.string.restricted_web_app_tip));
    }

    public static void setCookiesToWebView(Context context, List<Cookie> cookies) {
        StoreManager.setCookiesToWebView(context, cookies);
    }
}
