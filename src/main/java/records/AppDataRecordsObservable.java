/*
 * Rebuilds the stored app list each time it is subscribed to. It reads every channel row,
 * reconciles those rows with the download provider, loads the apps the channels point to, attaches
 * the channels to the apps and loads each channel's tracking cache. It then emits one list and
 * completes. If either the channel query or the app query yields nothing, an empty list is emitted
 * instead.
 */
package records;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.store.AppContainer;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AppViewUtils;
import com.squareup.sqlbrite3.BriteDatabase;

import fake.com.android.providers.downloads.DownloadManager;
import fake.com.android.providers.downloads.DownloadInfo;
import fake.com.android.providers.downloads.DownloadsContract;
import app.install.track.InstallTracker;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class AppDataRecordsObservable implements ObservableOnSubscribe {
    /**
     * 去除应用下载地址中包含的存储目录和文件类型的前后缀
     */
    private String stripPackageFileName(String packageFileName) {
        // Null or empty input, and names without a recognised extension, give an empty string; the
        // extension check ignores case, e.g. the prefix plus "game.XAPK" becomes "game".
        if (!TextUtils.isEmpty(packageFileName)) {
            // 去除绝对目录和文件扩展名的前后缀
            String ret = packageFileName.replace("file:///data/mumu_store_apps/", "");
            if (ret.toLowerCase().endsWith(".apk")) {
                return ret.substring(0, ret.length() - ".apk".length());
            } else if (ret.toLowerCase().endsWith(".xapk")) {
                return ret.substring(0, ret.length() - ".xapk".length());
            } else if (ret.toLowerCase().endsWith(".apks")) {
                return ret.substring(0, ret.length() - ".apks".length());
            }
        }
        return "";
    }

    private List<AppData> loadAppsByIds(BriteDatabase db, List<PkgData> packageRecords) {
        // Builds an IN list such as "(3,7)" from the app ids; the list must be non-empty, which
        // subscribe ensures before calling this.
        StringBuilder sb = new StringBuilder("(");
        for (PkgData record : packageRecords) {
            sb.append(record.getAppId()).append(',');
        }
        // For ids 3 and 7 the builder holds "(3,7," here, and this step and the next turn it into
        // "(3,7)".
        sb.deleteCharAt(sb.length() - 1); // delete last ','
        sb.append(')');

        Cursor cursor = db.query("SELECT * FROM apps WHERE _id in " + sb.toString());
        List<AppData> apps = new ArrayList<>(cursor.getCount());
        // The cursor is closed in finally even if reading a row throws; the apps come back in
        // query order, not channel order.
        try {
            while (cursor.moveToNext()) {
                AppData app = new AppData();
                AppViewUtils.readAppData(cursor, app);
                apps.add(app);
            }
        } finally {
            cursor.close();
        }
        return apps;
    }

    private List<PkgData> loadChannels(Context context, BriteDatabase db) {
        // load channel datas from channel database
        Cursor cursor = null;
        try {
            // Reads every channel row; the result may be empty but is never null.
            cursor = db.query("SELECT * FROM channels");
            List<PkgData> channels = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PkgData channel = new PkgData();
                AppViewUtils.readPkgData(cursor, channel);
                channels.add(channel);
            }
            return channels;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void restoreDownloads(Context context, List<PkgData> restoredChannelDatas) {
        // restore download status from the downloads provider
        Log.d("AppDataRecordsObservabl", "restoreChannelDatas: ");
        ContentResolver contentResolver = context.getContentResolver();
        // A null cursor from the provider leaves every channel unsynced.
        Cursor cursor = contentResolver.query(DownloadsContract.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            // A single DownloadInfo is overwritten for each row, so it must not be kept between
            // iterations.
            DownloadInfo.Reader reader = new DownloadInfo.Reader(contentResolver, cursor);
            DownloadInfo info = new DownloadInfo();
            DownloadManager downloadManager = DownloadManager.getInstance(AppContainer.getApplication());
            while (cursor.moveToNext()) {
                reader.updateFromDatabase(info);

                boolean isDownloadIdFound = false;
                // Stops at the first channel whose download id matches this row, and copies the
                // download state into it.
                for (PkgData channel : restoredChannelDatas) {
                    if (info.mId == channel.getDownloadId()) {
                        AppViewUtils.syncPkgWithDownload(info, channel);
                        isDownloadIdFound = true;
                        break;
                    }
                }

                Log.d("AppDataRecordsObservabl", "restoreDownloads: " + info.mFileName);
                String packageFileName = stripPackageFileName(info.mFileName);
                // When the install manager lacks the file, the download is deleted: through remove
                // if a channel owned it, otherwise through removeRecord.
                if (!AppContainer.getInstallManager().containsPackageFile(packageFileName)) {
                    if (isDownloadIdFound) {
                        downloadManager.remove(info.mId);
                    } else {
                        downloadManager.removeRecord(info.mId);
                    }
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        BriteDatabase db = AppContainer.getDatabase();
        Application context = AppContainer.getApplication();
        List<PkgData> channels = loadChannels(context, db);
        if (channels == null || channels.size() == 0) {
            emitter.onNext(new ArrayList<>());
            emitter.onComplete();
            return;
        }
        // Download state is synced into the channels before they are bound to apps, so the apps
        // receive the restored state.
        restoreDownloads(context, channels);
        List<AppData> apps = loadAppsByIds(db, channels);
        if (apps == null || apps.size() == 0) {
            emitter.onNext(new ArrayList<>());
            emitter.onComplete();
            return;
        }
        // After channels are attached, each channel's tracking cache is loaded before the list is
        // emitted.
        AppViewUtils.bindPkgsToApps(apps, channels);
        for (AppData app : apps) {
            for (PkgData channel : (List<PkgData>) app.getChannelsPackageInfo()) {
                InstallTracker.loadCache(context, channel);
            }
        }
        emitter.onNext(apps);

        emitter.onComplete();
    }
}
