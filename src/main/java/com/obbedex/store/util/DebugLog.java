/*
 * Writes a debug message only when Log.isLoggable allows DEBUG for the tag.
 */
package com.obbedex.store.util;

import android.util.Log;

public abstract class DebugLog {
    public static void logDebug(String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }
}
