/*
 * Forwards package install and removal broadcasts to the store's config info and marks booked
 * downloads done on fresh installs. Standard added and removed actions go to onPackageChanged. A
 * custom action reporting a change under another user carries the real action and user id in
 * extras, goes to notifyPackageChanged and skips the store's own package. Broadcasts without an
 * action or a data URI are ignored.
 */
package com.obbedex.store.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import booking.BookedDownloadHandler;

import com.obbedex.store.StoreManager;

public class PackageReceiver extends BroadcastReceiver {

    private String getPackageNameFromUri(Uri uri) {
        return uri.getSchemeSpecificPart();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        if (!TextUtils.isEmpty(action) && data != null) {
            // Read from the outer intent for all three branches, the other-user one included, and
            // defaults to false.
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            String packageName = getPackageNameFromUri(data);
            Log.d("PackageReceiver", "action: " + action + " data: " + data + " " + packageName + " replacing =" + replacing);
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                StoreManager.getConfigInfo().onPackageChanged(packageName, true, replacing);
                // Only a fresh install, not an update over an existing package, marks the booked
                // download as done.
                if (!replacing) {
                    BookedDownloadHandler.markPackageDownloaded(packageName, true);
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                StoreManager.getConfigInfo().onPackageChanged(packageName, false, replacing);
            } else if ("nemu.intent.action.PACKAGE_OCCUR_ON_NOT_DEVICE_OWNER_USER".equals(action)) {
                String act = intent.getStringExtra("nemu.intent.extra.package.occur.ACTION");
                // A missing user id extra reads as 0.
                int userId = intent.getIntExtra("nemu.intent.extra.package.occur.USERID", 0);
                if (act != null && packageName != null && !packageName.equals("com.obbedex.store")) {//非商店的广播
                    // Removal is handled in the else branch. Of the other inner actions only
                    // ACTION_PACKAGE_ADDED is acted on, and the rest are ignored.
                    if (!act.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                        if (act.equals(Intent.ACTION_PACKAGE_ADDED)) {
                            StoreManager.getConfigInfo().notifyPackageChanged(packageName, true, replacing, userId);
                            if (!replacing) {
                                BookedDownloadHandler.markPackageDownloaded(packageName, true);
                            }
                        }
                    } else {
                        StoreManager.getConfigInfo().notifyPackageChanged(packageName, false, replacing, userId);
                    }
                }
            }
        }
    }
}
