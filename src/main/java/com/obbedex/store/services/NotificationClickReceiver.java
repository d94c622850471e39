/*
 * Reacts to a notification click by launching the app, but only when the "pkgName" extra matches
 * the serialized AppInfo and its status is 8.
 */
package com.obbedex.store.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obbedex.store.services.bean.AppInfo;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("pkgName");
        Log.d("ClickReceiver", "onReceive: " + packageName);

        AppInfo appInfo = (AppInfo) intent.getSerializableExtra("AppInfo");
        // 8: installed
        if (packageName.equals(appInfo.getPackageName()) && appInfo.getStatus() == 8) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                // A BroadcastReceiver context is not an Activity, so starting one needs a new
                // task; a null launch intent means no launcher activity and nothing happens.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        }

    }
}
