package fake.com.android.providers.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The app's side of the download provider: enqueue, pause, resume, restart and remove downloads.
 * Progress and results are read from the download's row (DownloadInfo), whose URI
 * DownloadObserver watches.
 */
public class DownloadManager {
    private static volatile DownloadManager instance;
    private final ContentResolver resolver;

    private DownloadManager(Context context) {
        this.resolver = context.getApplicationContext().getContentResolver();
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    /** What to download and where to. */
    public static class Request {
        private final Uri uri;
        private Uri destinationUri;
        private String title;
        private String description;
        private String mimeType;
        private int visibility;

        public Request(Uri uri) {
            this.uri = uri;
        }

        /** A file: URI of the target file. */
        public Request setDestinationUri(Uri destinationUri) {
            this.destinationUri = destinationUri;
            return this;
        }

        public Request setTitle(String title) {
            this.title = title;
            return this;
        }

        public Request setDescription(String description) {
            this.description = description;
            return this;
        }

        public Request setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Request setNotificationVisibility(int visibility) {
            this.visibility = visibility;
            return this;
        }
    }

    /** Returns the new download id. */
    public long enqueue(Request request) {
        // A new download starts a new file: a file left at the target (an old download's) is not resumed.
        new File(request.destinationUri.getPath()).delete();
        ContentValues values = new ContentValues();
        values.put(DownloadsContract.COLUMN_URI, request.uri.toString());
        values.put(DownloadsContract.COLUMN_DATA, request.destinationUri.getPath());
        values.put(DownloadsContract.COLUMN_TITLE, request.title);
        values.put(DownloadsContract.COLUMN_DESCRIPTION, request.description);
        values.put(DownloadsContract.COLUMN_MIME_TYPE, request.mimeType);
        values.put(DownloadsContract.COLUMN_VISIBILITY, request.visibility);
        Uri row = resolver.insert(DownloadsContract.CONTENT_URI, values);
        return row == null ? -1 : ContentUris.parseId(row);
    }

    private int update(long id, ContentValues values) {
        return resolver.update(ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, id), values, null, null);
    }

    /** The running thread stops at its next check and the row becomes paused (193). */
    public void pauseDownload(long id) {
        ContentValues values = new ContentValues();
        values.put(DownloadsContract.COLUMN_CONTROL, DownloadsContract.CONTROL_PAUSED);
        update(id, values);
    }

    /** Goes on from the bytes already in the file. */
    public void resumeDownload(long id) {
        ContentValues values = new ContentValues();
        values.put(DownloadsContract.COLUMN_CONTROL, DownloadsContract.CONTROL_RUN);
        values.put(DownloadsContract.COLUMN_STATUS, DownloadsContract.STATUS_PENDING);
        update(id, values);
    }

    /** Same row, new URL (for example a backup URL): resumes from the file. */
    public void resumeDownload(long id, String url) {
        ContentValues values = new ContentValues();
        values.put(DownloadsContract.COLUMN_URI, url);
        values.put(DownloadsContract.COLUMN_CONTROL, DownloadsContract.CONTROL_RUN);
        values.put(DownloadsContract.COLUMN_STATUS, DownloadsContract.STATUS_PENDING);
        update(id, values);
    }

    /** Downloads the file again from its first byte. */
    public void restartDownload(long id) {
        DownloadInfo info = DownloadInfo.query(resolver, id);
        if (info == null) {
            return;
        }
        if (info.mFileName != null) {
            new File(info.mFileName).delete();
        }
        resolver.delete(Uri.withAppendedPath(info.getMyDownloadsUri(), "chunks"), null, null);
        ContentValues values = new ContentValues();
        values.put(DownloadsContract.COLUMN_CURRENT_BYTES, 0L);
        values.put(DownloadsContract.COLUMN_TOTAL_BYTES, -1L);
        values.putNull(DownloadsContract.COLUMN_ETAG);
        values.putNull(DownloadsContract.COLUMN_ERROR_MSG);
        values.put(DownloadsContract.COLUMN_CONTROL, DownloadsContract.CONTROL_RUN);
        values.put(DownloadsContract.COLUMN_STATUS, DownloadsContract.STATUS_PENDING);
        update(id, values);
    }

    /** Stops the download and removes its row and its file. */
    public void remove(long id) {
        DownloadInfo info = DownloadInfo.query(resolver, id);
        ContentValues values = new ContentValues();
        values.put(DownloadsContract.COLUMN_STATUS, DownloadsContract.STATUS_CANCELED);
        update(id, values);
        resolver.delete(ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, id), null, null);
        if (info != null && info.mFileName != null) {
            new File(info.mFileName).delete();
        }
    }

    /** Removes the row only; the file stays. */
    public void removeRecord(long id) {
        resolver.delete(ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, id), null, null);
    }

    public DownloadInfo query(long id) {
        return DownloadInfo.query(resolver, id);
    }
}
