/*
 * Keeps the store's app records in a local SQLite file through sqlbrite and serves them as a
 * StoreApi. DbCallback creates three tables on first open: apps, channels with a unique package,
 * and search_history with a unique keyword. Reads that must follow later writes use createQuery,
 * so they emit again whenever the named table changes through the same BriteDatabase. One-off
 * reads run inside fromCallable on the io scheduler. saveAppData writes an app and its package
 * rows in one transaction, and the other writers replace any row that clashes on a unique column.
 */
package storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.obbedex.store.StoreManager;
import com.obbedex.store.base.StoreApi;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AppViewUtils;
import com.squareup.sqlbrite3.BriteDatabase;
import com.squareup.sqlbrite3.SqlBrite;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Local half of CompositeStoreApi: the sqlbrite database store_apps.db with the tables apps (one
 * row per app: _id, name, icon) and channels (one row per package, columns as
 * AppViewUtils.writePkgData writes them). Only the record reads and writes reach this source;
 * every list, search, account and report request belongs to the server, so here it completes
 * without items.
 */
public class LocalDataSource implements StoreApi {
    /**
     * The one wrapped database behind every query and write here. getDatabase hands out this same
     * instance, so writes callers make through it also wake the createQuery observers of this
     * class.
     */
    private final BriteDatabase database;

    /**
     * Builds the helper for store_apps.db in the application's context. The file is not opened
     * here: DbCallback.onCreate runs on the first open that finds no database.
     */
    public LocalDataSource() {
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration
                .builder(StoreManager.getApplication())
                .name("store_apps.db")
                .callback(new DbCallback())
                .build();
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(configuration);
        // Query notifications from createQuery are delivered on Schedulers.io(), so subscribers
        // that touch views need their own observeOn.
        database = new SqlBrite.Builder().build().wrapDatabaseHelper(helper, Schedulers.io());
    }

    /**
     * Declares schema version 1, and the tables exist only through onCreate.
     */
    private static class DbCallback extends SupportSQLiteOpenHelper.Callback {
        DbCallback() {
            super(1);
        }

        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY, name TEXT, icon TEXT)");
            // package is UNIQUE, so an insert with CONFLICT_REPLACE for a stored package deletes
            // the old row and adds a new one with a fresh _id. AUTOINCREMENT keeps each new id
            // above every id used before.
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER,"
                    + " channel_id INTEGER, channel_name TEXT, package TEXT UNIQUE, version_code INTEGER,"
                    + " version_name TEXT, status INTEGER, download_id INTEGER, download_url TEXT, md5 TEXT)");
            // keyword is UNIQUE, which lets saveSearchKeyword move a repeated keyword to the
            // newest _id.
            db.execSQL("CREATE TABLE search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT UNIQUE)");
        }

        @Override
        public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Maps only the row the cursor points at; the caller moves and closes the cursor.
     */
    private static AppData readApp(Cursor cursor) {
        AppData data = new AppData();
        AppViewUtils.readAppData(cursor, data);
        return data;
    }

    /**
     * Like readApp, fills a PkgData from the current row only.
     */
    private static PkgData readPkg(Cursor cursor) {
        PkgData data = new PkgData();
        AppViewUtils.readPkgData(cursor, data);
        return data;
    }

    /**
     * The app with the id, or else the app that owns the package, with its package rows; an
     * empty list when neither is stored.
     */
    private List<AppData> queryApp(int appId, String packageName) {
        List<AppData> result = new ArrayList<>(1);
        int id = appId;
        // The package lookup runs only when no positive id is given. For example, appId 0 with a
        // package stored under app_id 7 reads app 7. If the package is not found either, id keeps
        // the caller's value.
        if (id <= 0 && packageName != null) {
            Cursor c = database.query("SELECT app_id FROM channels WHERE package = ?", packageName);
            // Each cursor is closed in finally, so an exception while reading does not leave it
            // open.
            try {
                // Only the first row is read; package is unique, so there is at most one.
                if (c.moveToFirst()) {
                    id = c.getInt(0);
                }
            } finally {
                c.close();
            }
        }
        // With no apps row for the id, the empty list is returned and package rows are not read at
        // all.
        Cursor cursor = database.query("SELECT * FROM apps WHERE _id = ?", String.valueOf(id));
        try {
            if (!cursor.moveToFirst()) {
                return result;
            }
            AppData app = readApp(cursor);
            List<PkgData> pkgs = new ArrayList<>();
            // Every channels row of the app is attached in the order SQLite returns them. An app
            // without package rows still gets an empty list, not null.
            Cursor pc = database.query("SELECT * FROM channels WHERE app_id = ?", String.valueOf(id));
            try {
                while (pc.moveToNext()) {
                    pkgs.add(readPkg(pc));
                }
            } finally {
                pc.close();
            }
            app.setChannelsPackageInfo(pkgs);
            result.add(app);
        } finally {
            cursor.close();
        }
        return result;
    }

    @Override
    public Observable getLocalAppList() {
        // Re-queries and emits a fresh full list each time the apps table changes through this
        // database. Changes to channels alone do not trigger it, and the AppData objects carry no
        // package rows.
        return database.createQuery("apps", "SELECT * FROM apps")
                .mapToList(cursor -> readApp(cursor));
    }

    @Override
    public Observable getStoreConfig() {
        // Completes at once without an item, as does every method here that returns
        // Observable.empty().
        return Observable.empty();
    }

    @Override
    public Observable getRecommendAssistant(PkgData pkgData) {
        return Observable.empty();
    }

    @Override
    public Observable getUpgradeableApps(List installedApps) {
        return Observable.empty();
    }

    @Override
    public void insertPkgRecord(BriteDatabase db, PkgData pkg, ContentValues combine) {
        // Writes into the BriteDatabase the caller passes, so the caller picks the database and
        // any transaction. Entries of combine are applied after writePkgData and override columns
        // with the same key; for example, a status in combine replaces the status taken from pkg.
        ContentValues values = new ContentValues();
        AppViewUtils.writePkgData(pkg, values);
        if (combine != null) {
            values.putAll(combine);
        }
        // CONFLICT_REPLACE on the unique package makes this an upsert that replaces the whole row,
        // so columns missing from values become NULL.
        db.insert("channels", SQLiteDatabase.CONFLICT_REPLACE, values);
    }

    @Override
    public Observable saveAppList(List apps) {
        return Observable.empty();
    }

    @Override
    public Observable getAutoDownloadList() {
        return Observable.empty();
    }

    @Override
    public Observable searchApps(String appType, int firstTagId, int secondTagId, int thirdTagId, String sortType, int page, int pageSize) {
        return Observable.empty();
    }

    @Override
    public void removePkg(PkgData pkg) {
        // Deletes by package alone, whatever the app id; clearPkg also matches the app id.
        database.delete("channels", "package = ?", pkg.getPkgName());
    }

    @Override
    public Observable getAppDetailMerged(int appId, String packageName) {
        return Observable.empty();
    }

    @Override
    public Observable getActivityCenterResult() {
        return Observable.empty();
    }

    @Override
    public Observable getAppOpenTimelineData(int appId) {
        return Observable.empty();
    }

    @Override
    public Observable getAppointments(int lastId, int count) {
        return Observable.empty();
    }

    @Override
    public Observable getBookedDownloads() {
        return Observable.empty();
    }

    @Override
    public Observable getCookies() {
        return Observable.empty();
    }

    @Override
    public Observable getCpaReportWhiteList() {
        return Observable.empty();
    }

    @Override
    public Observable getFilters(String appType) {
        return Observable.empty();
    }

    @Override
    public Observable getFloatingLabels() {
        return Observable.empty();
    }

    @Override
    public Observable getHotSearch() {
        return Observable.empty();
    }

    @Override
    public Observable getLauncherRecommends() {
        return Observable.empty();
    }

    @Override
    public Observable getMainDiscoverData() {
        return Observable.empty();
    }

    @Override
    public Observable getMainPageFirstData() {
        return Observable.empty();
    }

    @Override
    public Observable getMainPageRankList() {
        return Observable.empty();
    }

    @Override
    public Observable getMainPageSecondData() {
        return Observable.empty();
    }

    @Override
    public Observable getMainPageTopBannerData() {
        return Observable.empty();
    }

    @Override
    public Observable getMyAppointments(int lastId, int count) {
        return Observable.empty();
    }

    @Override
    public Observable getMyCoupons(int lastId, int size) {
        return Observable.empty();
    }

    @Override
    public Observable getMyGifts(int lastId, int size) {
        return Observable.empty();
    }

    @Override
    public Observable getRankGames(int rankTypeId, int limit, int lastId) {
        return Observable.empty();
    }

    @Override
    public Observable getRealNameVerifySetting() {
        return Observable.empty();
    }

    @Override
    public Observable getRecommendCardGroupData(int groupId, int limit) {
        return Observable.empty();
    }

    @Override
    public Observable getRedeemCode(int giftId, String ruid) {
        return Observable.empty();
    }

    @Override
    public Observable getSubjectDetail(int subjectId) {
        return Observable.empty();
    }

    @Override
    public Observable getTopBarLabels() {
        return Observable.empty();
    }

    @Override
    public Observable getWanKaDownloadInfo(String url, String reportData) {
        return Observable.empty();
    }

    @Override
    public Observable getWelfareActivities(int lastId, int limit) {
        return Observable.empty();
    }

    @Override
    public Observable getWelfareData() {
        return Observable.empty();
    }

    @Override
    public Observable getWelfareGifts(int lastId, int limit) {
        return Observable.empty();
    }

    @Override
    public Observable getWelfareHotGifts() {
        return Observable.empty();
    }

    @Override
    public Observable getRecentApps() {
        return Observable.empty();
    }

    @Override
    public Observable getUpdateApps() {
        return Observable.empty();
    }

    @Override
    public Observable queryAppByPkg(String pkg) {
        return Observable.empty();
    }

    @Override
    public Observable reportDownload(String reqId, int eventType, int appId, String appName, int channelId, String packageName, String channelName, String resource, String fromId) {
        return Observable.empty();
    }

    /**
     * The blocking queryApp runs once per subscription on the io scheduler, and the result does
     * not follow later table changes.
     */
    @Override
    public Observable getAppsConcat(int appId, String packageName) {
        // An app not stored here gives an empty AppData, so a zip with the remote side still emits.
        return Observable.fromCallable(() -> queryApp(appId, packageName))
                .map(list -> list.isEmpty() ? new AppData() : list.get(0))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public void saveAppData(AppData appData, boolean updateVersionWhenExist) {
        // writeAppData fills the apps row. Because of CONFLICT_REPLACE on the primary key _id,
        // saving an app again replaces its row.
        ContentValues appValues = new ContentValues();
        AppViewUtils.writeAppData(appData, appValues);
        // All writes share one transaction: unless markSuccessful is reached, end() rolls them
        // back. sqlbrite sends table notifications only when the transaction ends, so observers
        // see the app and its package rows together.
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            database.insert("apps", SQLiteDatabase.CONFLICT_REPLACE, appValues);
            // A null package list writes only the apps row and leaves existing channels rows as
            // they are.
            List<PkgData> pkgs = appData.getChannelsPackageInfo();
            if (pkgs != null) {
                for (PkgData pkg : pkgs) {
                    ContentValues values = new ContentValues();
                    AppViewUtils.writePkgData(pkg, values);
                    // An existing row keeps its version unless the caller asks to update it.
                    if (!updateVersionWhenExist) {
                        int updated;
                        // A copy without the two version columns updates an existing row in place,
                        // so its stored version_code and version_name stay. The updated count
                        // shows whether the package was already stored.
                        ContentValues kept = new ContentValues(values);
                        kept.remove("version_code");
                        kept.remove("version_name");
                        updated = database.update("channels", SQLiteDatabase.CONFLICT_NONE, kept, "package = ?", pkg.getPkgName());
                        // A count above 0 means the package row exists and is done. Otherwise, as
                        // for a new package, control falls through to the insert, which also
                        // writes the version.
                        if (updated > 0) {
                            continue;
                        }
                    }
                    // With updateVersionWhenExist true, every package comes straight here and its
                    // row is replaced whole, version included.
                    database.insert("channels", SQLiteDatabase.CONFLICT_REPLACE, values);
                }
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    @Override
    public Observable markAutoDownload(int appId) {
        return Observable.empty();
    }

    @Override
    public Observable markBookedDownloaded(String packageName) {
        return Observable.empty();
    }

    @Override
    public void updateCounter(int appId, int isPause) {
        // No counters are kept in the local tables; the server holds them.
    }

    @Override
    public Observable getPkgInfo(PkgData item) {
        return Observable.empty();
    }

    @Override
    public Observable getDownloadUrl(String appType, int tagId, String sortType, int page, int pageSize) {
        return Observable.empty();
    }

    @Override
    public Observable pickCoupon(int couponId, String ruid) {
        return Observable.empty();
    }

    @Override
    public void clearPkg(PkgData pkg) {
        // Both the app id and the package must match, so a row of the same package under another
        // app id is kept.
        database.delete("channels", "app_id = ? AND package = ?", String.valueOf(pkg.getAppId()), pkg.getPkgName());
    }

    @Override
    public Observable queryByName(String pkg) {
        // Emits again whenever channels changes. The list holds at most one item because package
        // is unique, and it is empty when the package is not stored.
        return database.createQuery("channels", "SELECT * FROM channels WHERE package = ?", pkg)
                .mapToList(cursor -> readPkg(cursor));
    }

    @Override
    public Observable reportWanKaDownloadComplete(String url, String reportData) {
        return Observable.empty();
    }

    @Override
    public Observable reportWanKaExposure(String url, String reportData) {
        return Observable.empty();
    }

    @Override
    public Observable getCategoryApps(int x0, int hi, int lo) {
        return Observable.empty();
    }

    @Override
    public Observable searchMixNoLimited(String keyword, int limit) {
        return Observable.empty();
    }

    @Override
    public Observable searchMoreEmptyRecommend(int lastId, int count) {
        return Observable.empty();
    }

    @Override
    public Observable searchRecommend(int type, int lastId, int count) {
        return Observable.empty();
    }

    @Override
    public BriteDatabase getDatabase() {
        return database;
    }

    @Override
    public Observable getLocalAppById(int id) {
        // mapToOne emits only when the query finds a row, so an unknown id gives no item rather
        // than an error. It emits again on each apps change.
        return database.createQuery("apps", "SELECT * FROM apps WHERE _id = ?", String.valueOf(id))
                .mapToOne(cursor -> readApp(cursor));
    }

    @Override
    public Observable getAppsBySource(int appId, String packageName, boolean fromLocal) {
        // fromLocal does not change the result; both paths read the local tables through
        // getAppsConcat.
        return getAppsConcat(appId, packageName);
    }

    @Override
    public Observable getArticleCards(int appId, int limit, int lastId) {
        return Observable.empty();
    }

    /** A keyword saved again replaces its old row, so its new _id puts it first. */
    @Override
    public Observable getCategories(int limit) {
        return Observable.fromCallable(() -> {
            List<String> keywords = new ArrayList<>();
            // Newest first: saving a, b, then a again leaves b with _id 2 and a with _id 3, so
            // limit 2 gives [a, b]. In SQLite, limit 0 gives no rows and a negative limit means no
            // bound.
            Cursor cursor = database.query("SELECT keyword FROM search_history ORDER BY _id DESC LIMIT ?", limit);
            try {
                while (cursor.moveToNext()) {
                    keywords.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            return keywords;
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void saveSearchKeyword(String keyword) {
        // Runs on an io thread and returns nothing, so the caller cannot tell when the write
        // finished. A keyword already present replaces its row.
        Schedulers.io().scheduleDirect(() -> {
            ContentValues values = new ContentValues();
            values.put("keyword", keyword);
            database.insert("search_history", SQLiteDatabase.CONFLICT_REPLACE, values);
        });
    }

    @Override
    public Observable clearCategories() {
        // Delete with a null where clause removes every row, and the Observable emits that row
        // count, which is 0 when the history was already empty.
        return Observable.fromCallable(() -> database.delete("search_history", null))
                .subscribeOn(Schedulers.io());
    }
}
