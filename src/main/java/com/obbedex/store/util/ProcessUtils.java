/*
 * Checks whether any process reported by ActivityManager.getRunningAppProcesses has a given name,
 * either exactly or as a substring. Null inputs, a missing service or list, and any exception all
 * yield false.
 */
package com.obbedex.store.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public abstract class ProcessUtils {

    public static boolean isProcessRunning(Context context, String processName, boolean exactEquals){
        if(context==null || processName==null){
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
            if (appProcessList == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appInfo : appProcessList) {
                String name=appInfo.processName;
                if(name==null){
                    continue;
                }
                if(exactEquals  && name.equals(processName)){
                    return true;
                }
                // With exactEquals false, a search for "game" also matches "game:remote" or
                // "minigame". Null process names are skipped before either test.
                if (!exactEquals  && name.contains(processName)) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }
}
