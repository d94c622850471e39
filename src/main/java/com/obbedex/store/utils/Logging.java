/*
 * Wraps Android logging with a fixed minimum level and a tag built from the calling class. With
 * the level at INFO, logDebug output is suppressed and logError output is written. logDebugWithTag
 * adds its tag to the message and passes the same debug check.
 */
package com.obbedex.store.utils;

import android.util.Log;

public class Logging {

    private static int level = Log.INFO;

    /**
     * Finds the first stack frame outside this class that directly follows a frame inside it, and
     * appends that class name with its package removed. For example, a call from an anonymous task
     * in DownloadLog gives mumu_log_DownloadLog$1. If no such frame exists, the tag is only the
     * prefix.
     */
    public static final String callerTag() {
        StackTraceElement[] e = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder("mumu_log_");
        for(int i=1; i<e.length; ++i) {
            if (e[i-1].getClassName().equals(Logging.class.getName())
                    && !e[i].getClassName().equals(Logging.class.getName())) {
                sb.append(e[i].getClassName().replaceAll("^.*\\.", ""));
                break;
            }
        }
        return sb.toString();
    }

    public static final void logDebug(String msg) {
        if (isLoggable(Log.DEBUG))
            Log.d(callerTag(), msg);
    }

    public static final void logError(String msg) {
        if (isLoggable(Log.ERROR))
            Log.e(callerTag(), msg);
    }

    public static boolean isLoggable(int priority) {
        // With level Log.INFO (4), the check for Log.DEBUG fails and the check for Log.ERROR passes.
        return level <= priority;
    }

    public static void logDebugWithTag(String tag, String msg){
        logDebug(tag + ": " + msg);
    }
}
