/*
 * Watches one download row through a ContentObserver and turns each change into listener
 * callbacks. On onChange it re-queries the row, fills a reused DownloadInfo, classifies the status
 * with the static predicates and notifies every listener. The listeners sit in a copy-on-write
 * list, so they can be added or removed while a notification loop runs. lastPercent carries
 * progress between refreshes.
 */
package app.download;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

import fake.com.android.providers.downloads.DownloadInfo;
import fake.com.android.providers.downloads.DownloadsContract;
import fake.com.android.providers.downloads.StreamCloser;

public class DownloadObserver extends ContentObserver {
    private final String tag = DownloadObserver.class.getSimpleName();
    ContentResolver resolver;
    Uri uri;
    /**
     * -1 means no progress reported yet. Every non-progress state resets it to -1, so the next run
     * of progress may start from any percent.
     */
    private int lastPercent = -1;
    DownloadInfo download = new DownloadInfo();
    private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public DownloadObserver(Handler handler, ContentResolver resolver, Uri uri) {
        super(handler);
        this.resolver = resolver;
        this.uri = uri;
    }

    private void notifyFailure(long id, String reason) {
        for (DownloadListener listener : listeners) {
            listener.onFailure(id, reason);
        }
    }

    private void notifyFinish(long id, int status, String path) {
        for (DownloadListener listener : listeners) {
            listener.onFinish(id, status, path);
        }
    }

    private void notifyPaused(long id) {
        for (DownloadListener listener : listeners) {
            listener.onPaused(id);
        }
    }

    private void notifyPending(long id) {
        for (DownloadListener listener : listeners) {
            listener.onPending(id);
        }
    }

    private void notifyProgress(long id, float progress) {
        for (DownloadListener listener : listeners) {
            listener.onProgress(id, progress);
        }
    }


    public static boolean isFinished(DownloadInfo info) {
        // Besides the statuses the contract calls completed, four specific status codes are also
        // treated as finished.
        return DownloadsContract.isStatusCompleted(info.mStatus) || info.mStatus == 195 || info.mStatus == 196 || info.mStatus == 198 || info.mStatus == 199;
    }

    public static boolean isInProgressStatus(DownloadInfo info) {
        return DownloadsContract.isStatusInformational(info.mStatus);
    }

    public static boolean isPausedStatus(DownloadInfo info) {
        // Pause is detected from either the status or the control column, so a running row whose
        // control is paused counts as paused.
        return info.mStatus == DownloadsContract.STATUS_PAUSED_BY_APP || info.mControl == DownloadsContract.CONTROL_PAUSED;
    }

    public static boolean isPendingStatus(DownloadInfo info) {
        return info.mStatus == DownloadsContract.STATUS_PENDING;
    }

    public static boolean isDownloading(DownloadInfo info) {
        if (info.mStatus == DownloadsContract.STATUS_RUNNING || info.mStatus == DownloadsContract.STATUS_WAITING_TO_RETRY) {
            if (info.mControl != DownloadsContract.CONTROL_PAUSED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isErrorStatus(DownloadInfo info) {
        return DownloadsContract.isStatusError(info.mStatus);
    }

    /**
     * States are checked in order: finished, error, paused, pending, then progress, so a row
     * matching several is reported once, under the earliest. Returns false only for errors.
     * Progress needs a known total: 512 of 2048 bytes gives 25, which is sent only if it is not
     * below lastPercent. A repeated 25 is sent again, while a drop to 20 is suppressed.
     */
    private boolean updateStatus(DownloadInfo info) {
        Log.d(tag,"updateAppStatus: status = "+info.mStatus);
        if (isFinished(info)) {
            notifyFinish(info.mId, info.mStatus, info.mFileName);
            lastPercent = -1;
        } else {
            if (isErrorStatus(info)) {
                notifyFailure(info.mId, info.mErrorMsg);
                lastPercent = -1;
                return false;
            } else if (isPausedStatus(info)) {
                notifyPaused(info.mId);
                lastPercent = -1;
            } else if (isPendingStatus(info)) {
                notifyPending(info.mId);
                lastPercent = -1;
            } else if (isDownloading(info) && info.mTotalBytes > 0) {
                int percent = (int) (info.mCurrentBytes * 100.0F / info.mTotalBytes);
                Log.d(tag,"updateAppStatus: percent = "+percent);
                if (percent >= lastPercent) {
                    notifyProgress(info.mId, percent);
                    lastPercent = percent;
                }
            }
        }
        return true;
    }

    /**
     * Overwrites the shared DownloadInfo in place from the cursor's current row.
     */
    private void readRow(DownloadInfo.Reader reader, DownloadInfo download, long now) {
        reader.updateFromDatabase(download);
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * Reads every row the URI returns into the same DownloadInfo and reports each one in turn. The
     * finally block closes the cursor even if a listener throws.
     */
    public void refresh() {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            DownloadInfo.Reader reader = new DownloadInfo.Reader(resolver, cursor);
            boolean flag = false;
            while (cursor.moveToNext()) {
                readRow(reader, download, 0);
                if (updateStatus(download)) {
                    flag = true;
                } else if (!flag) {
                    flag = false;
                }
            }
        } finally {
            StreamCloser.close(cursor);
        }
    }

    /**
     * Returns true once no listeners remain, which the caller takes as the signal to unregister
     * this observer.
     */
    public boolean removeListener(DownloadListener listener) {
        listeners.remove(listener);
        return listeners.isEmpty();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.d(tag, "onChange: ");
        refresh();
    }
}
