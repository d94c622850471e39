/*
 * Runs auto-downloads of booked apps on a Handler bound to the worker thread's looper. Message 1
 * fetches the booked list and posts the response back as message 2. Message 2 saves the package
 * names and, for each app, schedules message 3 for the first package with a positive auto-download
 * time, or marks it downloaded at once. Message 3 starts the download if the state still allows
 * it, then marks the package downloaded. The pendingPackages set stops duplicate scheduling across
 * refreshes. The refreshPending flag holds back one refresh until flushPendingRefresh is called.
 */
package booking;

import app.config.AppStoreModel;
import app.install.track.SensorTrackHelper;
import com.obbedex.store.data.remote.DisposingObserver;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.collection.ArraySet;

import com.obbedex.store.StoreManager;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.BookedRepsonse;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AccountPrefs;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BookedDownloadHandler implements Handler.Callback {
    /**
     * Built when the class loads, with a fresh instance as its callback, so every message below
     * runs on the worker looper.
     */
    private static volatile Handler handler =
            new Handler(AppStoreModel.workerThread.getLooper(), new BookedDownloadHandler());
    /**
     * Names with a message 3 still queued. Created on first use, added to in handleBookedResponse
     * and cleared entry by entry when message 3 runs.
     */
    private static Set<String> pendingPackages = null;
    /**
     * Only read by flushPendingRefresh, which clears it before refreshing.
     */
    private static boolean refreshPending = false;

    static Handler getHandler() {
        return handler;
    }

    /**
     * Called from message 2. Returns without touching preferences when the response has no app
     * list.
     */
    private static void handleBookedResponse(BookedRepsonse bookedRepsonse) {
        List<AppData> apps = bookedRepsonse.getPkgData();
        if (apps == null) {
            return;
        }

        // Sorts the response's list in place, latest first.
        if (apps.size() > 1) {
            Collections.sort(apps, new AppDataComparator());
        }

        SharedPreferences prefs = AccountPrefs.getSettingsPrefs(StoreManager.getApplication());
        // Starts as a copy of the saved set rather than the set itself, because SharedPreferences
        // sets must not be modified. The saved set therefore only grows with each response.
        Set<String> bookedPkgs = new ArraySet<>();
        Set<String> autoDownloadChecked = prefs.getStringSet("auto_download_booked", null);
        if (autoDownloadChecked != null) {
            bookedPkgs.addAll(autoDownloadChecked);
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (AppData app : apps) {
            List<PkgData> pkgs = app.getChannelsPackageInfo();
            if (pkgs != null) {
                PkgData target = null;
                // Takes the first package with a time above zero, even if a later one has a
                // greater time. Apps with none are skipped entirely.
                for (PkgData pkgData : pkgs) {
                    Log.d("BookedDownload", "receive " + pkgData.getPkgName() + " " + pkgData.getAutoDownloadTime());
                    if (pkgData.getAutoDownloadTime() > 0) {
                        target = pkgData;
                        break;
                    }
                }

                if (target != null) {
                    Log.d("BookedDownload",
                            "receive " + target + " " + target.getState() +
                                    " " + target.getAutoDownloadTime() +
                                    " " + bookedRepsonse.getServerTime());
                    // Recorded in the saved set whether or not the state is downloadable.
                    bookedPkgs.add(target.getPkgName());
                    if (isDownloadable(target)) {
                        // already scheduled
                        if (pendingPackages != null && pendingPackages.contains(target.getPkgName())) {
                            continue;
                        }
                        if (pendingPackages == null) {
                            pendingPackages = new ArraySet<>();
                        }
                        pendingPackages.add(target.getPkgName());
                        Message msg = handler.obtainMessage(3);
                        msg.obj = target;
                        // The time difference is treated as seconds. For example, auto-download
                        // time 1000 and server time 940 give 60 × 1000 = 60000 ms. A time already
                        // past gives a negative delay, which Handler treats as zero.
                        handler.sendMessageDelayed(msg, (target.getAutoDownloadTime() - bookedRepsonse.getServerTime()) * 1000);
                    } else {
                        // Passing false skips the saved-set check, so the mark is sent for any
                        // package in another state.
                        markPackageDownloaded(target.getPkgName(), false);
                    }
                }
            }
        }

        // Written asynchronously with apply, once per response.
        editor.putStringSet("auto_download_booked", bookedPkgs).apply();
    }

    public static void requestRefresh() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Only state values 1, 2 and 3 qualify. The check runs both when scheduling and again when the
     * delayed message fires.
     */
    private static boolean isDownloadable(PkgData target) {
        int state = target.getStateValue();
        Log.d("BookedDownload", "isDownloadableState " + target.getStateValue());
        return state == 3 || state == 1 ||
                state == 2;
    }

    /**
     * The flag is cleared first, so two calls in a row trigger only one refresh.
     */
    public static void flushPendingRefresh() {
        if (refreshPending) {
            setRefreshPending(false);
            requestRefresh();
        }
    }

    /**
     * With the flag true, the mark is sent only if the package is in the saved
     * "auto_download_booked" set. A missing set counts as absent. The request result goes to a
     * DisposingObserver.
     */
    public static void markPackageDownloaded(String pkg, boolean onlyIfAutoDownloadChecked) {
        if (onlyIfAutoDownloadChecked) {
            SharedPreferences prefs = AccountPrefs.getSettingsPrefs(StoreManager.getApplication());
            Set<String> autoDownloadChecked = prefs.getStringSet("auto_download_booked", null);
            if (autoDownloadChecked == null || !autoDownloadChecked.contains(pkg))
                return;
        }
        StoreManager.getAppComponent().markBookedDownloaded(pkg).subscribe(new DisposingObserver());
    }

    public static void setRefreshPending(boolean pending) {
        refreshPending = pending;
    }

    /**
     * Returning false lets the Handler's own handleMessage run afterwards as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.d("BookedDownload", "msg: " + msg.what);
        switch (msg.what) {
            case 1:
                // The response is re-posted as message 2 instead of handled here, so that parsing
                // and pendingPackages updates happen on the worker looper whatever thread the
                // observer is called on.
                StoreManager.getAppComponent().getBookedDownloads()
                        .subscribe(new DisposingObserver() {
                            public void onBookedResponse(BookedRepsonse bookedRepsonse) {
                                super.onNext(bookedRepsonse);

                                Message newMsg = BookedDownloadHandler.getHandler().obtainMessage(2);
                                newMsg.obj = bookedRepsonse;
                                newMsg.sendToTarget();
                            }

                            @Override
                            public void onNext(Object o) {
                                onBookedResponse((BookedRepsonse) o);
                            }
                        });
                break;
            case 2:
                BookedRepsonse bookedRepsonse = (BookedRepsonse) msg.obj;
                handleBookedResponse(bookedRepsonse);
                // When the server asks, the list is polled again after 30 × 60 × 1000 = 1,800,000
                // ms.
                if (bookedRepsonse.getAskLater()) {
                    handler.sendEmptyMessageDelayed(1, 30 * 60 * 1000);
                }
                break;
            case 3:
                PkgData target = (PkgData) msg.obj;
                // The state is checked again because it may have changed during the delay. If it
                // did, nothing is started, but the package is still marked and released below.
                if (isDownloadable(target)) {
                    Log.d("BookedDownload", "start download: " + target);
                    StoreManager.getConfigInfo().startDownloadWithFlag(target, false);
                    // Extra tracking properties: a fixed source label, the app name when the
                    // package has app data, the display channel name and the package name.
                    HashMap extraBundle = new HashMap<>();
                    extraBundle.put("来自", "预约自动下载");
                    AppData appData = target.getAppData();
                    if (appData != null) {
                        extraBundle.put("应用名字", appData.getName());
                    }
                    extraBundle.put("渠道名字", target.getDisplayChannelName());
                    extraBundle.put("包名", target.getPkgName());
                    AppStoreModel.reportPkgStatus(target, extraBundle,
                            SensorTrackHelper.addPkgProperties(null, target, "预约自动下载"));
                }

                // Removing the name lets a later refresh schedule this package again.
                markPackageDownloaded(target.getPkgName(), false);
                if (pendingPackages != null) {
                    pendingPackages.remove(target.getPkgName());
                }

                break;
        }

        return false;
    }

    // Orders apps by the download time of their first package, latest first.
    private static class AppDataComparator implements Comparator<AppData> {
        /**
         * Looks only at each app's first package. Missing or empty package lists, or null first
         * entries, compare as equal. The sign of the difference is inverted and no subtraction
         * result is returned, so large longs can't overflow an int. For example, left 200 and
         * right 100 give a delta of 100, returning -1, so left sorts first.
         */
        public int compareByDownloadTime(AppData left, AppData right) {
            List<PkgData> leftPkgs = left.getChannelsPackageInfo();
            List<PkgData> rightPkgs = right.getChannelsPackageInfo();
            if (leftPkgs == null || leftPkgs.isEmpty() || rightPkgs == null || rightPkgs.isEmpty()) {
                return 0;
            }
            PkgData leftPkg = leftPkgs.get(0);
            PkgData rightPkg = rightPkgs.get(0);
            if (leftPkg == null || rightPkg == null) {
                return 0;
            }

            long delta = leftPkg.getAutoDownloadTime() - rightPkg.getAutoDownloadTime();
            if (delta == 0) return 0;
            if (delta > 0) return -1;
            return 1;
        }

        public int compare(AppData left, AppData right) {
            return compareByDownloadTime(left, right);
        }
    }
}
