package com.obbedex.store;

import android.content.SharedPreferences;

import com.obbedex.store.util.AccountPrefs;

/**
 * Store-wide settings kept in the "settings" preferences.
 */
public class StoreSettings {
    private static final StoreSettings INSTANCE = new StoreSettings();

    public static StoreSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AccountPrefs.getSettingsPrefs(StoreManager.getApplication());
    }

    /** Marks that the novice policy was agreed and its follow-up work still has to run. */
    public void setPending(boolean pending) {
        prefs().edit().putBoolean("novice_agree_pending", pending).apply();
    }

    public boolean isPending() {
        return prefs().getBoolean("novice_agree_pending", false);
    }
}
