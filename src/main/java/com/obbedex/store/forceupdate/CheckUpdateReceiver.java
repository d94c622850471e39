/*
 * Broadcast receiver that acts only on the CHECK_FOR_UPDATE action and routes it: with autoUpdate
 * false it starts the general update check, otherwise it updates the named package through the
 * overlay service or the background service depending on showDialog.
 */
package com.obbedex.store.forceupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbedex.store.utils.Logging;

public class CheckUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logging.logDebug("onReceive()" + action);

        if (action == null || !action.equals("com.obbedex.store.action.CHECK_FOR_UPDATE")){
            return;
        }

        // Both extras default to true, so an intent carrying only pkgName gets the overlay update.
        Boolean autoUpdate = intent.getBooleanExtra("autoUpdate", true);

        if (!autoUpdate) {
            CheckAndNotifyService.launch(context);
        }
        else {
            String pkgName = intent.getStringExtra("pkgName");
            Boolean showDialog = intent.getBooleanExtra("showDialog", true);
            if (pkgName != null) {
                if (showDialog) {
                    ExclusiveUpdateService.startUpdate(context, pkgName);
                }
                else {
                    SharedUpdateService.startUpdate(context, pkgName);
                }
            }
        }

    }
}
