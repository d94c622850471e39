/*
 * Owns the app_store.db schema at version 4. On a fresh install onCreate builds all four tables
 * through the DAOs' static createTable methods, and on an older file onUpgrade adds only the
 * tables that later versions introduced.
 */
package com.obbedex.store.services.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDBOpenHelper extends SQLiteOpenHelper {
    public AppDBOpenHelper(Context context) {
        // Raising this version number is what makes SQLiteOpenHelper call onUpgrade on existing
        // installs, so a new table needs both a bump here and a matching branch below.
        super(context, "app_store.db", null, 4);
    }

    void createTables(SQLiteDatabase db) {
        DownloadDao.createTable(db);
        InstalledAppDao.createTable(db);
        PrepareDownloadListDao.createTable(db);
        PrepareInstallListDao.createTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are independent ifs, not else-ifs, so an old file gets every missing step.
        // From version 1 all three tables are created; from 2, DOWNLOAD_INFO and
        // PREPARE_INSTALL_LIST; from 3, only DOWNLOAD_INFO.
        if (oldVersion < 4) {
            DownloadDao.createTable(db);
        }
        if (oldVersion < 3) {
            PrepareInstallListDao.createTable(db);
        }
        if (oldVersion < 2) {
            PrepareDownloadListDao.createTable(db);
        }
    }
}
