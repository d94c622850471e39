package fake.com.android.providers.downloads;

import app.config.AppStoreModel;

/**
 * Settings of the download engine.
 */
public final class Constants {
    public static final boolean DEBUG = AppStoreModel.DEBUG;
    public static final String TAG = "DownloadManager";
    /** Downloads at least this large that the server serves in ranges are split into chunks. */
    public static final long MIN_CHUNKED_SIZE = 8L * 1024 * 1024;
    public static final int CHUNK_COUNT = 3;
    /** Size of the buffer each data message carries. */
    public static final int BUFFER_SIZE = 16 * 1024;

    private Constants() {
    }
}
