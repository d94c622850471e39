package fake.com.android.providers.downloads;

import android.util.Log;

import java.io.File;

/**
 * Storage checks and the log around file writes of the download threads.
 */
public class Logger {

    /** Fails with 498 when the file's disk has less room than the bytes about to be written. */
    public void beforeWrite(long downloadId, String filename, long byteCount) throws StopRequestException {
        File dir = new File(filename).getParentFile();
        if (dir != null && dir.exists() && dir.getUsableSpace() < byteCount) {
            throw new StopRequestException(DownloadsContract.STATUS_INSUFFICIENT_SPACE_ERROR,
                    "insufficient space for download " + downloadId);
        }
    }

    public void onWriteFailed(long downloadId, String filename, long byteCount) {
        Log.w(Constants.TAG, "write of " + byteCount + " bytes failed for " + downloadId + " " + filename);
    }

    public void log(String name, String message) {
        if (Constants.DEBUG) {
            Log.d(Constants.TAG, name + " " + message);
        }
    }
}
