package com.obbedex.store.recommend.banner.app;

import com.obbedex.store.data.AppData;

/**
 * A view that shows the apps of its banners.
 */
public interface BannerAppHost {

    /**
     * Told when a banner app's data has loaded.
     */
    interface AppDataCallback {
        void onAppDataUpdated(AppData app);
    }
}
