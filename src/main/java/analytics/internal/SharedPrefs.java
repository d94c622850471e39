/*
 * Process-wide singleton over Context.getSharedPreferences: each call opens the group's file by
 * name in private mode. Writes use apply, so they reach disk in the background while reads in the
 * same process see the new value at once.
 */
package analytics.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tracker's small key/value store: each group ("da_session", "da_activate", ...) is its own
 * SharedPreferences file.
 */
public class SharedPrefs {
    private static SharedPrefs instance;
    private final Context context;

    private SharedPrefs(Context context) {
        // The application context is kept when available, so the singleton does not hold on to an
        // activity; otherwise the given context is used as is.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context of the first call wins; contexts passed later are ignored.
     */
    public static synchronized SharedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefs(context);
        }
        return instance;
    }

    private SharedPreferences prefs(String group) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public String getString(String group, String key, String defaultValue) {
        return prefs(group).getString(key, defaultValue);
    }

    public void putString(String group, String key, String value) {
        prefs(group).edit().putString(key, value).apply();
    }

    public long getLong(String group, String key, long defaultValue) {
        return prefs(group).getLong(key, defaultValue);
    }

    public void putLong(String group, String key, long value) {
        prefs(group).edit().putLong(key, value).apply();
    }
}
