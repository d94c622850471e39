/*
 * Starts downloads into a chosen directory, names package files by type, and shares one change
 * observer per download id among its listeners. startDownload gets its directory from
 * getDownloadDir and returns the enqueued id or -1. registerObserver and unregisterObserver
 * maintain the observers map, so each id has one registered DownloadObserver that stays registered
 * until its last listener is removed.
 */
package app.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import androidx.collection.LongSparseArray;

import app.config.AppStoreModel;

import com.obbedex.store.StoreManager;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.view.ToastHelper;

import java.io.File;

import fake.com.android.providers.downloads.DownloadManager;
import fake.com.android.providers.downloads.DownloadsContract;

public class AppDownloadManager {
    /**
     * Maps a download id to the single DownloadObserver watching that download's row. An entry is
     * dropped only when its last listener goes.
     */
    LongSparseArray observers = new LongSparseArray(2);

    /**
     * Returns -1 on either exception path: an IllegalStateException while building the
     * destination, or a NullPointerException from enqueue. Each one is reported to the user as a
     * broadcast toast.
     */
    public static long startDownload(String url, String name, String description) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        long res = -1;
        try {
            Uri uri = Uri.fromFile(new File(getDownloadDir(StoreManager.getApplication()), name));
            request.setDestinationUri(uri);
            request.setNotificationVisibility(0);
            request.setDescription(description);
            try {
                res = DownloadManager.getInstance(StoreManager.getApplication()).enqueue(request);
            } catch (NullPointerException e) {
                e.printStackTrace();
                ToastHelper.broadcastToast(StoreManager.getApplication(), "下载文件位置错误");
            }
        } catch (IllegalStateException e) {
            ToastHelper.broadcastToast(StoreManager.getApplication(), "下载失败，安装目录失效");
        }

        return res;
    }

    /**
     * ext is matched with endsWith("xapk") or endsWith("apks"), so it may have a leading dot or
     * not, while the URL must end in ".xapk" or ".apks". For example, ext "apks" with a URL ending
     * ".xapk" still gives ".xapk", and when neither type matches the result is ".apk".
     */
    public static String buildFileName(PkgData pkgData, String url) {
        String ext = pkgData != null ? pkgData.getExtension() : null;
        // xapk is tested first. A match on either the extension or the URL suffix picks it,
        // e.g. a URL ending ".xapk" gives base + ".xapk".
        if (isXapkSuffix(url, ext)) {
            ext = ".xapk";
        } else if (isApksSuffix(url, ext)) {
            ext = ".apks";
        } else {
            ext = ".apk";
        }
        return pkgData.getFileBaseName() + ext;
    }

    /**
     * 优先使用 /data/mumu_store_apps，无法创建时改用应用私有目录下的 apps
     *
     * @param context
     * @return
     */
    public static File getDownloadDir(Context context) {
        // A directory that already exists counts as success. Otherwise mkdirs decides, and a
        // SecurityException leaves res false, so the private fallback is used.
        File downloads = new File("/data/mumu_store_apps");
        boolean res = downloads.exists();
        if (!res) {
            try {
                res = downloads.mkdirs();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        if (!res) {
            downloads = new File(context.getFilesDir(), "apps");
            downloads.mkdirs();
        }
        return downloads;
    }


    public static boolean isApksSuffix(String url, String ext) {
        if ((ext != null && ext.endsWith("apks"))) {
            return true;
        }
        if (url != null && url.endsWith(".apks")) {
            return true;
        }
        return false;
    }

    public static boolean isXapkSuffix(String url, String ext) {
        if ((ext != null && ext.endsWith("xapk"))) {
            return true;
        }
        if (url != null && url.endsWith(".xapk")) {
            return true;
        }
        return false;
    }

    /**
     * The ContentObserver is created and registered only on the first call for an id. It watches
     * just that row's URI, with no descendants, and gets onChange on the worker handler. Later
     * calls add listeners to the same observer, and a null listener still makes sure the observer
     * exists.
     */
    public void registerObserver(long id, DownloadListener observer) {
        ContentResolver resolver = StoreManager.getApplication().getContentResolver();
        DownloadObserver downloadObserver = (DownloadObserver) observers.get(id);
        Uri uri = ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, id);
        if (downloadObserver == null) {
            downloadObserver = new DownloadObserver(AppStoreModel.workerHandler, resolver, uri);
            resolver.registerContentObserver(uri, false, downloadObserver);
        }
        if (observer != null) {
            downloadObserver.addListener(observer);
        }
        observers.put(id, downloadObserver);

    }

    /**
     * The observer is unregistered and its map entry dropped only when removeListener reports that
     * no listeners remain, so other listeners on the same id keep getting updates.
     */
    public void unregisterObserver(long id, DownloadListener observer) {
        DownloadObserver downloadObserver = (DownloadObserver) observers.get(id);
        if (downloadObserver != null) {
            if (downloadObserver.removeListener(observer)) {
                StoreManager.getApplication().getContentResolver().unregisterContentObserver(downloadObserver);
                observers.remove(id);
            }
        }
    }
}
