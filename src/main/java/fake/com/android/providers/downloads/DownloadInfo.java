/*
 * Holds one downloads-table row in memory and loads it from a ContentResolver cursor. query
 * fetches a single row by id and closes its cursor. Reader copies whatever row the cursor is
 * positioned on, so callers iterating a larger cursor keep ownership of it. DownloadManager uses
 * query before restarting or removing a download, to find the file to delete.
 */
package fake.com.android.providers.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

/**
 * One row of the downloads table.
 */
public class DownloadInfo {
    /**
     * Stays -1 until a row is read.
     */
    public long mId = -1;
    public String mUri;
    /** Local file path. */
    public String mFileName;
    public String mMimeType;
    public String mTitle;
    public String mDescription;
    public int mVisibility;
    public int mControl;
    public int mStatus;
    public String mErrorMsg;
    /**
     * Defaults to -1, but a NULL or absent column read through getLong becomes 0, not -1.
     */
    public long mTotalBytes = -1;
    public long mCurrentBytes;
    public String mETag;
    public long mLastMod;

    /**
     * For example, mId 42 gives CONTENT_URI with "/42" appended.
     */
    public Uri getMyDownloadsUri() {
        return ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, mId);
    }

    /**
     * Reads rows of a cursor on the downloads table into DownloadInfo objects.
     */
    public static class Reader {
        private final ContentResolver resolver;
        private final Cursor cursor;

        public Reader(ContentResolver resolver, Cursor cursor) {
            this.resolver = resolver;
            this.cursor = cursor;
        }

        /** Copies the cursor's current row into info. */
        public void updateFromDatabase(DownloadInfo info) {
            // Reads the cursor's current position. The caller must have moved to a valid row
            // first, and the cursor is neither moved nor closed here.
            info.mId = getLong(DownloadsContract._ID);
            info.mUri = getString(DownloadsContract.COLUMN_URI);
            info.mFileName = getString(DownloadsContract.COLUMN_DATA);
            info.mMimeType = getString(DownloadsContract.COLUMN_MIME_TYPE);
            info.mTitle = getString(DownloadsContract.COLUMN_TITLE);
            info.mDescription = getString(DownloadsContract.COLUMN_DESCRIPTION);
            // Integer columns are read as long and narrowed.
            info.mVisibility = (int) getLong(DownloadsContract.COLUMN_VISIBILITY);
            info.mControl = (int) getLong(DownloadsContract.COLUMN_CONTROL);
            info.mStatus = (int) getLong(DownloadsContract.COLUMN_STATUS);
            info.mErrorMsg = getString(DownloadsContract.COLUMN_ERROR_MSG);
            info.mTotalBytes = getLong(DownloadsContract.COLUMN_TOTAL_BYTES);
            info.mCurrentBytes = getLong(DownloadsContract.COLUMN_CURRENT_BYTES);
            info.mETag = getString(DownloadsContract.COLUMN_ETAG);
            info.mLastMod = getLong(DownloadsContract.COLUMN_LAST_MODIFICATION);
        }

        public DownloadInfo newDownloadInfo() {
            DownloadInfo info = new DownloadInfo();
            updateFromDatabase(info);
            return info;
        }

        private String getString(String column) {
            int index = cursor.getColumnIndex(column);
            // A missing column (index -1) and a SQL NULL both give null.
            return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
        }

        private long getLong(String column) {
            int index = cursor.getColumnIndex(column);
            // A missing column or NULL gives 0. That is why, for example, mTotalBytes can read
            // back as 0.
            return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
        }
    }

    /** Reads the row of one download, or null when it is gone. */
    public static DownloadInfo query(ContentResolver resolver, long id) {
        // A null projection asks for every column, so each getColumnIndex lookup can find its
        // column.
        Cursor cursor = resolver.query(ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, id), null, null, null, null);
        // Null and empty cursors both end as null. An empty result means the row was deleted.
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new Reader(resolver, cursor).newDownloadInfo() : null;
        } finally {
            // Closed even when reading throws. The returned DownloadInfo keeps no reference to the
            // cursor.
            cursor.close();
        }
    }
}
