/*
 * Exposes the login_record table through a content provider; the database is opened lazily by
 * LoginDbCreator on first use, and the URI codes are resolved by a lazily built matcher. Queries
 * return the newest records first, while delete and update pass the caller's selection straight to
 * the database. Insert writes the row and, when no profile is stored yet, builds one from the
 * row's mobile, user ID and decrypted platform token and saves it. It then restores the store
 * session, if one exists and is not logged in.
 */
package com.obbedex.store.user.login

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import app.install.track.SensorTrackHelper
import com.obbedex.store.StoreManager
import com.obbedex.store.data.UserProfile
import com.obbedex.store.util.EncryptionUtils
import com.squareup.sqlbrite3.BriteDatabase
import com.squareup.sqlbrite3.SqlBrite
import login.LoginServerManager

/**
 * ContentProvider over the login_record table.
 * An inserted record also restores the local login when no profile is stored yet.
 */
class LoginProvider : ContentProvider() {

    companion object {
        @JvmStatic
        fun getTag(): String {
            return "LoginProvider"
        }

        fun getDirCode(provider: LoginProvider): Int {
            return provider.dirCode
        }

        fun getItemCode(provider: LoginProvider): Int {
            return provider.itemCode
        }
    }

    /**
     * "login" maps to this code and "login/#" to itemCode 0; both differ from UriMatcher.NO_MATCH,
     * which is -1.
     */
    private val dirCode = 1

    private var itemCode = 0

    private val uriMatcher: Lazy<UriMatcher> = lazy {
        val matcher = UriMatcher(UriMatcher.NO_MATCH)
        matcher.addURI("com.obbedex.store.login.provider", "login/#", getItemCode(this@LoginProvider))
        matcher.addURI("com.obbedex.store.login.provider", "login", getDirCode(this@LoginProvider))
        matcher
    }

    /**
     * Built on the first read of db, not in onCreate, so the provider starts without opening the
     * database and uses its context as it is at that first read.
     */
    private val sqlBrite: Lazy<BriteDatabase> = lazy {
        val configuration = SqlBrite.Builder().build()
        val creator = LoginDbCreator()
        creator.createDatabase(configuration, context)
    }

    private val db: BriteDatabase
        get() = sqlBrite.value

    private fun getUriMatcher(): UriMatcher {
        return uriMatcher.value
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        // A null argument array becomes an empty vararg list; the returned count is what the
        // database reports.
        return db.delete("login_record", selection, *(selectionArgs ?: arrayOf()))
    }

    /**
     * Returns null for any URI the matcher does not recognise.
     */
    override fun getType(uri: Uri): String? {
        val matcher = getUriMatcher()
        return when (matcher.match(uri)) {
            itemCode -> "vnd.android.cursor.item/vnd.com.mumu.store.login.provider.login"
            dirCode -> "vnd.android.cursor.dir/vnd.com.mumu.store.login.provider.login"
            else -> null
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (values != null) {
            Log.d(getTag(), "insert: user_id = ${values.get("user_id")}")

            // Insert the record, replacing a conflicting row
            db.insert(
                "login_record",
                SQLiteDatabase.CONFLICT_REPLACE,
                values
            )

            // Restore the local login from the inserted record when no profile is stored yet
            if (context != null && app.login.LoginProvider.restoreProfile(context) == null) {
                Log.d(getTag(), "insert: login app local")
                val userProfile = UserProfile()

                try {
                    userProfile.apply {
                        // A non-empty String mobile becomes the account; a missing, empty or
                        // non-String value leaves it empty.
                        account = if (!TextUtils.isEmpty(values.get("mobile") as? String)) {
                            values.get("mobile") as String
                        } else {
                            ""
                        }
                        // Only an Int user_id is taken; any other type, such as a Long or a
                        // String, gives 0.
                        platformUserId = when (val userId = values.get("user_id")) {
                            is Int -> userId
                            else -> 0
                        }
                        // Exceptions from decrypting or saving are caught below and end the insert
                        // early, so the session restore is skipped.
                        token = if (!TextUtils.isEmpty(values.get("platform_token") as? String)) {
                            EncryptionUtils.decrypt(values.get("platform_token") as String)
                        } else {
                            ""
                        }
                    }
                    // Save the profile built from the inserted record
                    app.login.LoginProvider.saveProfile(context, userProfile)
                } catch (e: Exception) {
                    Log.d(getTag(), "insert: ${e.message}")
                    return uri
                }
                val storeLoginInfo = StoreManager.getLoginInfo()
                // The session is restored, announced and tracked only when store login info exists
                // and reports that it is not logged in.
                if (storeLoginInfo != null && !storeLoginInfo.isLoggedIn) {
                    storeLoginInfo.restoreSession(context, true, true)
                    LoginServerManager.notifyLoginSuccess()
                    SensorTrackHelper.trackLoginSuccess(4, false, LogInfoProvider())
                }
            }
        }
        return uri
    }


    override fun onCreate(): Boolean {
        Log.d(getTag(), "onCreate: ")
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val db = db
        val matcher = getUriMatcher()
        return when (matcher.match(uri)) {
            getItemCode(this) -> {
                // The selection arguments are bound in order; the first one is the LIMIT
                db.query("SELECT * FROM login_record ORDER BY timestamp DESC  LIMIT ?", *(selectionArgs ?: arrayOf()))
            }
            getDirCode(this) -> {
                // Query latest 20 records
                db.query("SELECT * FROM login_record ORDER BY timestamp DESC  LIMIT ?", 20)
            }
            else -> null
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        // Returns 0 without touching the database when values or arguments are null, and also when
        // the update throws.
        if (values != null && selectionArgs != null) {
            try {
                return db.update(
                    "login_record",
                    SQLiteDatabase.CONFLICT_REPLACE,
                    values,
                    selection,
                    *selectionArgs
                ).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0
    }
}
