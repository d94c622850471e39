/*
 * At process start, after the framework's own Application setup, hands this application to
 * FetchDataService.loadAppVersion.
 */
package com.obbedex.store;

import android.app.Application;

import com.obbedex.store.services.FetchDataService;

public class MuMuApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FetchDataService.loadAppVersion(this);
    }
}
