/*
 * A static logging front. Each call passes only when enabled is set and msg is neither null nor
 * empty. The tag is not checked, and a throwable sent with no message is dropped.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

public abstract class Logger {

    /**
     * Starts false, and no code in this class assigns it.
     */
    private static boolean enabled = false;

    public static void logVerbose(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
        }
    }

    public static void logVerboseWithThrowable(String tag, String msg, Throwable tb) {
        if (enabled && !TextUtils.isEmpty(msg)) {
        }
    }

    public static void logDebug(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            // Debug and error levels go through SentryLogcatAdapter; info goes through android.util.Log.
            SentryLogcatAdapter.d(tag, msg);
        }
    }

    public static void logDebugWithThrowable(String tag, String msg, Throwable tb) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            SentryLogcatAdapter.d(tag, msg, tb);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    /**
     * Log.i with a throwable appends its stack trace to the message.
     */
    public static void logInfoWithThrowable(String tag, String msg, Throwable tb) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg, tb);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
        }
    }

    public static void logError(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            SentryLogcatAdapter.e(tag, msg);
        }
    }

    /**
     * The throwable is passed on only with a non-empty msg; with an empty msg the throwable is
     * dropped as well.
     */
    public static void logErrorWithThrowable(String tag, String msg, Throwable tb) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            SentryLogcatAdapter.e(tag, msg, tb);
        }
    }
}
