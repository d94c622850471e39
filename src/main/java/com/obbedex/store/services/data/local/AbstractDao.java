/*
 * Base for the SQLite DAOs. Each instance builds its own AppDBOpenHelper from the given context,
 * and subclasses reach the database only through the two protected getters, which open
 * app_store.db and create or upgrade it on first use.
 */
package com.obbedex.store.services.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class AbstractDao<T> {
    private AppDBOpenHelper dbHelper;

    public AbstractDao(Context context) {
        dbHelper = new AppDBOpenHelper(context);
    }

    protected SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }
}
