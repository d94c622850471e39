package com.obbedex.store.downloader;

import com.obbedex.store.services.bean.AppInfo;

/**
 * Told each change of a download that DownloaderHelper runs, on the main thread.
 */
public interface DownloadObserver {
    void onAppChanged(AppInfo appInfo);
}
