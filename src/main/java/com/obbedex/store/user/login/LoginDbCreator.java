/*
 * Builds the SQLBrite database that backs login records: a framework SQLite helper for the file
 * store_login.db, using LoginDbCallback at schema version 1. The helper is wrapped so that query
 * notifications are delivered on the RxJava io scheduler.
 */
package com.obbedex.store.user.login;

import android.content.Context;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.squareup.sqlbrite3.BriteDatabase;
import com.squareup.sqlbrite3.SqlBrite;

import io.reactivex.schedulers.Schedulers;

public class LoginDbCreator {

    public BriteDatabase createDatabase(SqlBrite sqlBrite, Context context) {
        Log.d("LoginDbCreator", "create: " );
        final SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(context)
                .name("store_login.db")
                .callback(new LoginDbCallback(1))
                .build();

        final FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();
        final SupportSQLiteOpenHelper helper = factory.create(configuration);

        final BriteDatabase database = sqlBrite.wrapDatabaseHelper(helper, Schedulers.io());
        // Turns off SQLBrite's per-statement logging for this database.
        database.setLoggingEnabled(false);
        return database;
    }

}
