package fake.com.android.providers.downloads;

import android.net.Uri;

/**
 * Table, columns and status codes of the embedded download provider (the store's own copy of the
 * platform downloads provider).
 */
public final class DownloadsContract {

    public static final String AUTHORITY = "com.obbedex.store.downloads";

    /** One row per download; a row's own URI is this one with the id appended. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");

    public static final String _ID = "_id";
    public static final String COLUMN_URI = "uri";
    /** Local file path of the download. */
    public static final String COLUMN_DATA = "_data";
    public static final String COLUMN_MIME_TYPE = "mimetype";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_VISIBILITY = "visibility";
    /** 0 run, 1 paused by the app. */
    public static final String COLUMN_CONTROL = "control";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_ERROR_MSG = "errorMsg";
    public static final String COLUMN_TOTAL_BYTES = "total_bytes";
    public static final String COLUMN_CURRENT_BYTES = "current_bytes";
    public static final String COLUMN_ETAG = "etag";
    public static final String COLUMN_LAST_MODIFICATION = "lastmod";

    /** Chunk rows: one byte range of a download, kept so a paused chunked download resumes. */
    public static final String CHUNK_DOWNLOAD_ID = "download_id";
    public static final String CHUNK_START = "start_offset";
    public static final String CHUNK_END = "end_offset";

    public static final int CONTROL_RUN = 0;
    public static final int CONTROL_PAUSED = 1;

    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED_BY_APP = 193;
    public static final int STATUS_WAITING_TO_RETRY = 194;
    public static final int STATUS_WAITING_FOR_NETWORK = 195;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_CANNOT_RESUME = 489;
    public static final int STATUS_CANCELED = 490;
    public static final int STATUS_UNKNOWN_ERROR = 491;
    public static final int STATUS_FILE_ERROR = 492;
    public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
    public static final int STATUS_HTTP_DATA_ERROR = 495;
    public static final int STATUS_HTTP_EXCEPTION = 496;
    public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;

    private DownloadsContract() {
    }

    /** Success or error: the download will not run again by itself. */
    public static boolean isStatusCompleted(int status) {
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    /** Pending, running, paused or waiting. */
    public static boolean isStatusInformational(int status) {
        return status >= 100 && status < 200;
    }
}
