/*
 * Relaunches the store after it has been replaced, when a settings flag asks for it. The flag is
 * checked first. The package name then comes from a pkg extra for two custom actions, both treated
 * as a replacement, or from the data URI for standard package broadcasts. Only a replacement of
 * the store's own package starts its launch activity.
 */
package com.obbedex.store.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.obbedex.store.util.AccountPrefs;

public class InstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // Defaults to false, so without the stored setting nothing happens.
        boolean autoStartApp = AccountPrefs.getSettingsPrefs(context)
                .getBoolean("app_store_force_update_finished_open_self", false);
        Log.d("InstalledReceiver", "onReceive: " + autoStartApp);
        if (!autoStartApp) {
            return;
        }

        String packageName = null, action = intent.getAction();
        if ("android.intent.action.MUMU_PACKAGE_REPLACED".equals(action)) {
            packageName = intent.getStringExtra("pkg");
            action = Intent.ACTION_PACKAGE_REPLACED;
        } else if ("android.intent.action.MUMU_PACKAGE_INSTALL".equals(action)) {
            packageName = intent.getStringExtra("pkg");
            action = Intent.ACTION_PACKAGE_REPLACED;
        } else { // normal
            Uri data = intent.getData();
            if (null != data) {
                // For a package URI such as package:com.example.app this yields com.example.app.
                packageName = data.getSchemeSpecificPart();
            }
        }
        Log.d("InstalledReceiver", "onReceive: action = " + action + "; packageName = " + packageName);
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            if ("com.obbedex.store".equals(packageName)) {//安装自己
                Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(start);
            }
        }
    }
}
