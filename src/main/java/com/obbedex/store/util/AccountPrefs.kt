/*
 * Keeps account and consent state in one private SharedPreferences file named "settings", and
 * every read and write here opens it through getSettingsPrefs. The generic getPreference and
 * putPreference choose the typed accessor from the runtime type of the value and use the
 * application from StoreManager, while the other methods take a Context from the caller. Login
 * account lists are saved per login type as JSON text under a shared key prefix, so
 * saveLoginAccounts and getLoginAccounts must agree on that prefix. All writes go through apply.
 */
package com.obbedex.store.util

import android.content.Context
import android.content.SharedPreferences
import app.apk.JsonUtil
import com.obbedex.store.StoreManager

object AccountPrefs {

    private const val PREF_IS_PRIVACY_POLICY_AGREE = "is_privacy_policy_agree"
    private const val SETTINGS_PREF = "settings"

    /**
     * Get a preference value by key with default value
     */
    fun getPreference(key: String, defaultValue: Any?): Any? {
        val prefs = getSettingsPrefs(StoreManager.getApplication())
        // The default's runtime type decides which accessor runs, so a null or unsupported default
        // skips storage entirely and is returned as is; a StrictStringSet default yields a new
        // StrictStringSet filled from the stored set.
        return when (defaultValue) {
            is String -> prefs.getString(key, defaultValue)
            is Int -> prefs.getInt(key, defaultValue)
            is Boolean -> prefs.getBoolean(key, defaultValue)
            is Float -> prefs.getFloat(key, defaultValue)
            is Long -> prefs.getLong(key, defaultValue)
            is StrictStringSet -> StrictStringSet(prefs.getStringSet(key, defaultValue) as HashSet<String>)
            else -> defaultValue
        }
    }

    @JvmStatic
    fun getSettingsPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getLoginAccounts(context: Context?, loginType: String?): List<String>? {
        return try {
            context ?: return null
            loginType ?: return null
            // One entry per login type, stored as a JSON list. Null comes back when context, login
            // type or the entry is missing, or when parsing throws.
            val key = "login_share_account_$loginType"
            getSettingsPrefs(context).getString(key, null)?.let { json ->
                JsonUtil.fromJsonList(json, String::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun getNmaAccountKey(userId: String, i: Int): String {
        // The key is the user id's String hash times 13 plus i, in wrapping Int arithmetic: for
        // "a" (hash 97) and i = 1 it is 97 * 13 + 1 = 1262, giving "nma1262". Different ids can
        // share a key when their sums collide.
        return "nma${userId.hashCode() * 13 + i}"
    }

    @JvmStatic
    fun getTestAccountKey(userId: String, i: Int): String {
        // Same arithmetic as getNmaAccountKey with a different prefix, so "a" and 1 give
        // "n_test1262".
        return "n_test${userId.hashCode() * 13 + i}"
    }

    // ==================== Boolean Preferences ====================

    /**
     * Always returns false
     */
    fun isFeatureEnabled(context: Context?): Boolean {
        return false
    }

    /**
     * Privacy policy agreement status
     */
    fun isPrivacyPolicyAgreed(context: Context): Boolean {
        return getSettingsPrefs(context).getBoolean(PREF_IS_PRIVACY_POLICY_AGREE, false)
    }

    /**
     * Always returns false
     */
    @JvmStatic
    fun isAutoLoginEnabled(context: Context?): Boolean {
        return false
    }

    fun putPreference(key: String, value: Any) {
        val prefs = getSettingsPrefs(StoreManager.getApplication()).edit()
        // Types with no typed setter fall back to toString, so a Double 1.5 is stored as the
        // string "1.5" and can only be read back with a String default.
        when (value) {
            is String -> prefs.putString(key, value)
            is Int -> prefs.putInt(key, value)
            is Boolean -> prefs.putBoolean(key, value)
            is Float -> prefs.putFloat(key, value)
            is Long -> prefs.putLong(key, value)
            is StrictStringSet -> prefs.putStringSet(key, value)
            else -> prefs.putString(key, value.toString())
        }
        prefs.apply()
    }

    @JvmStatic
    fun saveLoginAccounts(context: Context?, loginType: String?, accounts: List<String>?) {
        try {
            context ?: return
            loginType ?: return
            // Must match the key built in getLoginAccounts, e.g. loginType "phone" gives
            // "login_share_account_phone".
            val key = "login_share_account_$loginType"
            val list = accounts?.toList()
            getSettingsPrefs(context).edit().putString(key, JsonUtil.toJsonList(list)).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setPrivacyPolicyAgreed(context: Context, agreed: Boolean) {
        getSettingsPrefs(context).edit()
            .putBoolean(PREF_IS_PRIVACY_POLICY_AGREE, agreed)
            .apply()
    }

    class StrictStringSet : HashSet<String> {
        constructor() : super()
        constructor(collection: Collection<String>) : super(collection)
    }

}
