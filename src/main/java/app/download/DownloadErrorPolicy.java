package app.download;

import fake.com.android.providers.downloads.DownloadStatus;
import fake.com.android.providers.downloads.DownloadsContract;

/**
 * Sorts failed downloads: network and server failures are recoverable, so the download may go on
 * from another (backup) URL; failures of the file or the storage are permanent.
 */
public abstract class DownloadErrorPolicy {

    public static boolean isRecoverable(DownloadStatus status) {
        if (status == null) {
            return false;
        }
        int code = status.code;
        return (code >= 400 && code < 488)
                || (code >= 500 && code < 600)
                || code == DownloadsContract.STATUS_CANNOT_RESUME
                || code == DownloadsContract.STATUS_UNHANDLED_HTTP_CODE
                || code == DownloadsContract.STATUS_HTTP_DATA_ERROR
                || code == DownloadsContract.STATUS_HTTP_EXCEPTION
                || code == 497
                || code == DownloadsContract.STATUS_WAITING_FOR_NETWORK;
    }

    public static boolean isPermanentError(DownloadStatus status) {
        return status != null && DownloadsContract.isStatusError(status.code) && !isRecoverable(status);
    }
}
