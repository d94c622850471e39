/*
 * Static helpers built on PackageManager for installed apps: launching by package name, reading
 * the version code, label and icon, and force-stopping an app through a su process. A lookup that
 * finds no app gives a fallback instead of throwing: an error toast for launches, 0 for the
 * version code, an empty label and a null icon.
 */
package com.obbedex.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.Logging;
import com.obbedex.store.widget.Toaster;

import java.io.DataOutputStream;
import java.io.IOException;

public class AppUtils {

    public static void launchApp(Context context, AppInfo appInfo) {
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and the else branch shows an error toast.
        Intent intent = packageManager.getLaunchIntentForPackage(appInfo.getPackageName());
        if (intent != null) {
            context.startActivity(intent);
        } else {
            new Toaster(context).showMessage(context.getString(R.string.string_unkown_error));
        }
    }

    public static void launchAppByPackage(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Same flow as launchApp, but takes the package name directly.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            new Toaster(context).showMessage(context.getString(R.string.string_unkown_error));
        }
    }

    public static int getVersionCode(Context context, String packageName) {
        int version = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            Log.d("Download", "versioncode:" + packageInfo.versionCode);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d("Download", "versioncode:0");
        }
        return version;
    }

    /**
     * @param context current context
     * @param packageName app package name
     * @return app name(localized). or empty string if app not found.
     */
    public static String getAppLabel(Context context, String packageName) {

        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        String name = "";
        try {
            // A missing package leaves applicationInfo null, so the empty name is returned.
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        if (applicationInfo != null) {
            name = packageManager.getApplicationLabel(applicationInfo).toString();
        }
        return name;
    }

    /**
     * @param context  Context
     * @param uwtPack app package name
     * @return Drawable, or null if app not found.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable icon = null;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return icon;
    }


    public static void killApp(String packageName) {
        // Only plain package names may reach the root shell
        if (packageName == null || !packageName.matches("[A-Za-z0-9_.]+")) {
            Logging.logError("kill app failed!: " + packageName);
            return;
        }
        Process su = null;
        try {
            // The commands are written to the su process's standard input one line at a time, each
            // flushed so the shell gets it before the next.
            su = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(su.getOutputStream());
            os.writeBytes("adb shell\n");
            os.flush();
            String cmd = "am force-stop " + packageName + "\n";
            os.writeBytes(cmd);
            os.flush();
            // exit ends the shell, and closing the stream sends end of input, so waitFor can
            // return.
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            su.waitFor();
        } catch (IOException e) {
            Logging.logError("kill app failed!: " + packageName);
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
            Logging.logError("kill app failed!: " + packageName);
        } finally {
            if (su != null) {
                // The process is destroyed on every path, including after an exception.
                su.destroy();
            }
        }
    }


}
