/*
 * Loads saved package records and their apps from the local database, reconciles the download
 * provider's rows with those packages, and emits the result once to an Emitter. subscribe runs the
 * steps in order: read channels, restore downloads, query the matching apps, bind channels to
 * apps, load each package's install cache, then emit. When the channels or apps query yields
 * nothing, an empty list is emitted and the emitter completes early.
 */
package app.download;

import app.tracking.AppInstallTracker;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.store.StoreManager;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AppViewUtils;
import com.squareup.sqlbrite3.BriteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.downloader.DownloadManager;
import app.downloader.DownloadRequest;
import app.mapper.AppDataMapper;
import app.mapper.PkgDataMapper;
import app.provider.NetworkErrors;
import app.rx.Emitter;
import app.rx.OnSubscribe;
import app.util.StreamCloser;
import fake.com.android.providers.downloads.DownloadInfo;

public class AppRecordsLoader implements OnSubscribe {

    /**
     * Strips the fixed download-directory URI prefix, then the first extension that matches,
     * checked in the order .apk, .xapk, .apks. For example, that prefix plus com.demo.app.xapk
     * gives com.demo.app. An empty path or any other extension gives an empty string.
     */
    private String extractFileName(String path) {
        if (!TextUtils.isEmpty(path)) {
            String result = path.replace("file:///data/mumu_store_apps/", "");
            if (result.toLowerCase().endsWith(".apk")) {
                return result.replace(".apk", "");
            } else if (result.toLowerCase().endsWith(".xapk")) {
                return result.replace(".xapk", "");
            } else if (result.toLowerCase().endsWith(".apks")) {
                return result.replace(".apks", "");
            }
        }
        return "";
    }

    /**
     * Builds an SQL IN list from each package's app id, so ids 5 and 9 give (5,9). Callers pass
     * only a non-empty list, because on an empty list deleting the last character would remove the
     * opening parenthesis. The cursor is closed even if mapping throws.
     */
    private List queryAppsByPkgs(BriteDatabase db, List<PkgData> chs) {
        StringBuilder sbuf = new StringBuilder();
        sbuf.append('(');
        for (PkgData ch : chs) {
            sbuf.append(ch.getAppId());
            sbuf.append(',');
        }
        sbuf.deleteCharAt(sbuf.length() - 1);
        sbuf.append(')');
        String sql = "SELECT * FROM apps WHERE _id in " + sbuf.toString();

        Cursor cursor = db.query(sql);
        List<AppData> list = new ArrayList<>(cursor.getCount());
        AppDataMapper reader = new AppDataMapper();
        try {
            while (cursor.moveToNext()) {
                AppData app = reader.map(cursor);
                list.add(app);
            }
        } finally {
            StreamCloser.closeQuietly(cursor);
        }
        return list;
    }

    private List queryChannels(Context context, BriteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("SELECT * FROM channels");
            PkgDataMapper reader = new PkgDataMapper();
            List<PkgData> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PkgData ch = reader.map(cursor);
                list.add(ch);
            }
            return list;
        } finally {
            StreamCloser.closeQuietly(cursor);
        }
    }

    /**
     * For each row of the provider at NetworkErrors.CONTENT_URI, finds the package whose download
     * id matches and binds the download to it. Unless the row's file is being installed, matched
     * downloads are resumed and unmatched ones are removed. A null cursor skips all of this.
     */
    private void restoreChannelDownloads(Context context, List<PkgData> channels) {
        Log.d("AppDataRecordsObservabl", "restoreChannelDatas: ");
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(NetworkErrors.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            DownloadInfo.Reader reader = new DownloadInfo.Reader(resolver, cursor);
            // One DownloadInfo is overwritten for every row, so it holds only the current row's
            // values.
            DownloadInfo download = new DownloadInfo();
            DownloadRequest request = DownloadManager.getInstance(StoreManager.getApplication());
            while (cursor.moveToNext()) {
                reader.updateFromDatabase(download);
                boolean exits = false;
                for (PkgData channel : channels) {
                    if (download.mId == channel.getDownloadId()) {
                        exits = true;
                        AppViewUtils.bindDownload(download, channel);
                        break;
                    }
                }
                Log.d("AppDataRecordsObservabl", "restoreDownloads: " + download.mHint);
                // The installing check is keyed on the bare file name, so the prefix and extension
                // are stripped from the hint first.
                String fileName = extractFileName(download.mHint);
                if (!StoreManager.getConfigInfo().isInstalling(fileName)) {
                    if (exits) {
                        request.resume(download.mId);
                    } else {
                        request.remove(download.mId);
                    }
                }
            }
        } finally {
            StreamCloser.closeQuietly(cursor);
        }
    }

    @Override
    public void subscribe(Emitter out) {
        BriteDatabase db = StoreManager.getDatabase();
        Application application = StoreManager.getApplication();
        List channels = queryChannels(application, db);
        if (channels == null || channels.size() == 0) {
            out.onNext(new ArrayList());
            out.onComplete();
            return;
        }

        // Runs before the apps query, so the packages already carry their bound download state
        // when bindChannels attaches them to apps.
        restoreChannelDownloads(application, channels);

        List<AppData> list = queryAppsByPkgs(db, channels);
        if (list == null || list.size() == 0) {
            out.onNext(new ArrayList());
            out.onComplete();
            return;
        }

        AppViewUtils.bindChannels(list, channels);
        // Loads the cached install state for every package of every app before the list is
        // emitted.
        for (AppData app : list) {
            List<PkgData> pkgData = app.getChannelsPackageInfo();
            for (PkgData pkg : pkgData) {
                AppInstallTracker.loadCache(application, pkg);
            }
        }
        out.onNext(list);
        out.onComplete();
    }
}
