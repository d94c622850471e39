/*
 * Provides only the installed_list schema, with a text _id key and package, version and name
 * columns; AppDBOpenHelper.onCreate calls createTable, which is static and needs no instance, and
 * the class adds no queries.
 */
package com.obbedex.store.services.data.local;

import android.database.sqlite.SQLiteDatabase;

import com.obbedex.store.services.bean.AppInfo;

public class InstalledAppDao extends AbstractDao<AppInfo> {

    static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append("installed_list");
        sb.append(" (");
        sb.append("_id TEXT  PRIMARY KEY, ");
        sb.append("pkg_name TEXT , ");
        sb.append("version_name TEXT , ");
        sb.append("version_code INTEGER , ");
        sb.append("app_name TEXT ");
        sb.append(" )");
        String sql = sb.toString();
        db.execSQL(sql);
    }


    protected InstalledAppDao() {
        super(null);
    }
}
