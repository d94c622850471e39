package com.obbedex.store.recommend.banner.app;

import android.content.Context;

import com.obbedex.store.StoreManager;
import com.obbedex.store.data.AppData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Loads a banner app's data from the app store model (with its packages and download state) and
 * hands it to the banner view on the main thread.
 */
public class AppDownloadTracker {
    private final BannerAppHost.AppDataCallback callback;

    public AppDownloadTracker(BannerAppHost.AppDataCallback callback, Context context) {
        this.callback = callback;
    }

    public void loadApp(int appId, String pkgName) {
        StoreManager.getConfigInfo().getAppDataAsync(appId, pkgName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object app) {
                        callback.onAppDataUpdated((AppData) app);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }
}
