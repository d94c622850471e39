/*
 * Schema callback for the login database: on first open it creates the single login_record table.
 * A version change only logs, and the existing table is left as it is.
 */
package com.obbedex.store.user.login;

import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public class LoginDbCallback extends SupportSQLiteOpenHelper.Callback {

    public LoginDbCallback(int version) {
        super(version);
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        Log.d("LoginDbCallback", "onCreate: " );
        // The UNIQUE constraint on user_id allows one row per user id, so an insert that repeats
        // an id conflicts; timestamp is stored as an INTEGER.
        db.execSQL("CREATE TABLE login_record(" +
                "_id INTEGER PRIMARY KEY," +
                "user_id INTEGER UNIQUE," +
                "mobile TEXT," +
                "platform_token TEXT," +
                "game_user_id TEXT," +
                "timestamp INTEGER" +
                ")");
    }

    @Override
    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so raising the version number passed to the constructor changes no columns.
        Log.d("LoginDbCallback", "onUpgrade: " );
    }
}
