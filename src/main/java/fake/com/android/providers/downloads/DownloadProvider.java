/*
 * Stores downloads in SQLite behind a content provider. One table holds a row per download, and a
 * second holds the byte ranges of a chunked download, keyed by the download's id. Three URI shapes
 * are matched: the download list, one download by id, and that download's chunks. Each id-based
 * operation ANDs the id filter onto the caller's selection. Changes to download rows are announced
 * on the URI they were made through, while chunk writes stay silent. Creating the provider,
 * inserting a download, and any update that sets the run control or the pending status ask
 * DownloadService to start, so it scans the table again.
 */
package fake.com.android.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The store's download provider: the downloads table (one row per download) and the chunks table
 * (the byte ranges of a chunked download). Every change of a download row is announced on that
 * row's URI, which DownloadObserver watches. The provider's start, a new row, and a row set
 * running again, start the DownloadService.
 */
public class DownloadProvider extends ContentProvider {

    /** True once the provider has opened its database. */
    public static volatile boolean isReady = false;

    private static final String DB_NAME = "downloads.db";
    private static final String TABLE_DOWNLOADS = "downloads";
    private static final String TABLE_CHUNKS = "chunks";
    /**
     * Match codes for the three patterns below. A URI matching none gets NO_MATCH, which query,
     * insert, update and delete reject with IllegalArgumentException.
     */
    private static final int MY_DOWNLOADS = 1;
    private static final int MY_DOWNLOADS_ID = 2;
    private static final int MY_DOWNLOADS_ID_CHUNKS = 3;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(DownloadsContract.AUTHORITY, "my_downloads", MY_DOWNLOADS);
        // # matches digits only, so segment 1 of a matched id or chunks URI is always a number,
        // which downloadId and Long.parseLong rely on.
        matcher.addURI(DownloadsContract.AUTHORITY, "my_downloads/#", MY_DOWNLOADS_ID);
        matcher.addURI(DownloadsContract.AUTHORITY, "my_downloads/#/chunks", MY_DOWNLOADS_ID_CHUNKS);
    }

    private SQLiteOpenHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Schema version 1; a higher version runs onUpgrade.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Current bytes defaults to 0 and total bytes to -1, which DownloadThread treats as an
            // unknown length.
            db.execSQL("CREATE TABLE " + TABLE_DOWNLOADS + " ("
                    + DownloadsContract._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DownloadsContract.COLUMN_URI + " TEXT, "
                    + DownloadsContract.COLUMN_DATA + " TEXT, "
                    + DownloadsContract.COLUMN_MIME_TYPE + " TEXT, "
                    + DownloadsContract.COLUMN_TITLE + " TEXT, "
                    + DownloadsContract.COLUMN_DESCRIPTION + " TEXT, "
                    + DownloadsContract.COLUMN_VISIBILITY + " INTEGER DEFAULT 0, "
                    + DownloadsContract.COLUMN_CONTROL + " INTEGER DEFAULT 0, "
                    + DownloadsContract.COLUMN_STATUS + " INTEGER DEFAULT " + DownloadsContract.STATUS_PENDING + ", "
                    + DownloadsContract.COLUMN_ERROR_MSG + " TEXT, "
                    + DownloadsContract.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, "
                    + DownloadsContract.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0, "
                    + DownloadsContract.COLUMN_ETAG + " TEXT, "
                    + DownloadsContract.COLUMN_LAST_MODIFICATION + " INTEGER)");
            // Each chunk row points at its download through CHUNK_DOWNLOAD_ID. Start and end are
            // file offsets, and current bytes counts from the start.
            db.execSQL("CREATE TABLE " + TABLE_CHUNKS + " ("
                    + DownloadsContract._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DownloadsContract.CHUNK_DOWNLOAD_ID + " INTEGER, "
                    + DownloadsContract.CHUNK_START + " INTEGER, "
                    + DownloadsContract.CHUNK_END + " INTEGER, "
                    + DownloadsContract.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops both tables and rebuilds them, so every download and its chunk progress is
            // lost on a version change.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHUNKS);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        // Set as soon as the helper exists; SQLiteOpenHelper only opens the database file on the
        // first getReadableDatabase or getWritableDatabase call.
        isReady = true;
        // The provider starts with the app's process: the service goes on with the downloads that
        // an earlier process left pending or running.
        startService();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only a single-download URI is an item; the list, the chunks URI and even an unmatched
        // URI are reported as a directory.
        return matcher.match(uri) == MY_DOWNLOADS_ID ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
    }

    /**
     * Wraps the caller's selection in parentheses so an OR inside it cannot escape the added
     * clause: "status=? OR status=?" with "_id=?" becomes "(status=? OR status=?) AND _id=?". A
     * null or empty selection yields the clause alone.
     */
    private static String and(String selection, String extra) {
        return TextUtils.isEmpty(selection) ? extra : "(" + selection + ") AND " + extra;
    }

    /**
     * Puts the id argument last, matching the placeholder that and() places last; with null args
     * the id becomes the only argument.
     */
    private static String[] append(String[] args, String arg) {
        if (args == null) {
            return new String[] {arg};
        }
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = arg;
        return all;
    }

    /**
     * For my_downloads/7/chunks the segments are my_downloads, 7 and chunks, so index 1 is the
     * download id.
     */
    private static String downloadId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        switch (matcher.match(uri)) {
            case MY_DOWNLOADS:
                cursor = db.query(TABLE_DOWNLOADS, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case MY_DOWNLOADS_ID:
                cursor = db.query(TABLE_DOWNLOADS, projection, and(selection, "_id=?"), append(selectionArgs, downloadId(uri)), null, null, sortOrder);
                break;
            case MY_DOWNLOADS_ID_CHUNKS:
                cursor = db.query(TABLE_CHUNKS, projection, and(selection, DownloadsContract.CHUNK_DOWNLOAD_ID + "=?"), append(selectionArgs, downloadId(uri)), null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Lets observers of the returned cursor be told when a change is announced for this URI,
        // as insert, update and delete do for download rows.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (matcher.match(uri)) {
            case MY_DOWNLOADS: {
                // Copies the caller's values, then forces status pending, control run and a fresh
                // timestamp, so every new download starts runnable whatever the caller passed.
                ContentValues row = new ContentValues(values);
                row.put(DownloadsContract.COLUMN_STATUS, DownloadsContract.STATUS_PENDING);
                row.put(DownloadsContract.COLUMN_CONTROL, DownloadsContract.CONTROL_RUN);
                row.put(DownloadsContract.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
                long id = db.insert(TABLE_DOWNLOADS, null, row);
                // SQLiteDatabase.insert returns -1 on failure; the caller then gets null, and
                // nothing is announced or started.
                if (id < 0) {
                    return null;
                }
                // Built from CONTENT_URI rather than the incoming list URI, so the announcement
                // reaches observers of this single download.
                Uri rowUri = ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, id);
                getContext().getContentResolver().notifyChange(rowUri, null);
                startService();
                return rowUri;
            }
            case MY_DOWNLOADS_ID_CHUNKS: {
                ContentValues row = new ContentValues(values);
                // The download id comes from the URI and overrides any value in the caller's map.
                // Chunk inserts announce nothing and do not start the service.
                row.put(DownloadsContract.CHUNK_DOWNLOAD_ID, Long.parseLong(downloadId(uri)));
                long id = db.insert(TABLE_CHUNKS, null, row);
                return id < 0 ? null : ContentUris.withAppendedId(uri, id);
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (matcher.match(uri)) {
            case MY_DOWNLOADS:
                count = db.update(TABLE_DOWNLOADS, values, selection, selectionArgs);
                break;
            case MY_DOWNLOADS_ID:
                count = db.update(TABLE_DOWNLOADS, values, and(selection, "_id=?"), append(selectionArgs, downloadId(uri)));
                break;
            case MY_DOWNLOADS_ID_CHUNKS:
                // Chunk progress is the writer's own bookkeeping: nobody is told.
                return db.update(TABLE_CHUNKS, values, and(selection, DownloadsContract.CHUNK_DOWNLOAD_ID + "=?"), append(selectionArgs, downloadId(uri)));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A selection that matches no row leaves observers and the service alone.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            Integer status = values.getAsInteger(DownloadsContract.COLUMN_STATUS);
            Integer control = values.getAsInteger(DownloadsContract.COLUMN_CONTROL);
            // Resumed or restarted rows go back to the service.
            if ((control != null && control == DownloadsContract.CONTROL_RUN)
                    || (status != null && status == DownloadsContract.STATUS_PENDING)) {
                startService();
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (matcher.match(uri)) {
            case MY_DOWNLOADS:
                count = db.delete(TABLE_DOWNLOADS, selection, selectionArgs);
                break;
            case MY_DOWNLOADS_ID:
                // Chunk rows of this id go first, filtered by the id alone; then the row itself is
                // deleted with the caller's selection.
                db.delete(TABLE_CHUNKS, DownloadsContract.CHUNK_DOWNLOAD_ID + "=?", new String[] {downloadId(uri)});
                count = db.delete(TABLE_DOWNLOADS, and(selection, "_id=?"), append(selectionArgs, downloadId(uri)));
                break;
            case MY_DOWNLOADS_ID_CHUNKS:
                // Like chunk updates, chunk deletes are not announced.
                return db.delete(TABLE_CHUNKS, and(selection, DownloadsContract.CHUNK_DOWNLOAD_ID + "=?"), append(selectionArgs, downloadId(uri)));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private void startService() {
        try {
            getContext().startService(new Intent(getContext(), DownloadService.class));
        } catch (IllegalStateException e) {
            // Not allowed from the background (API 26+): the running service picks the row up on
            // its next scan.
            e.printStackTrace();
        }
    }
}
