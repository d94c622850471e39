/*
 * Manages APP_DOWNLOAD_LIST, where each row holds a tag, a Java-serialized AppInfo and a package
 * name. getAll restores every readable row into a map keyed by the hashed package name, and
 * removeByTag deletes rows by that same key. DownLoadRepository uses both to drop pending entries
 * once a download record exists. tag has no unique constraint, so one delete clears every row that
 * shares it.
 */
package com.obbedex.store.services.data.local;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

public class PrepareDownloadListDao extends AbstractDao<AppInfo> {

    public PrepareDownloadListDao(Context context) {
        super(context);
    }

    static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append("APP_DOWNLOAD_LIST");
        sb.append("(");
        sb.append("_id integer primary key autoincrement, ");
        sb.append("tag TEXT , ");
        sb.append("info TEXT , ");
        sb.append("pkg_name TEXT " + ")");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    void removeByTag(String tag) {
        // hasTag runs first, so a tag with no rows skips both the delete and the log line. The
        // logged count is the number of rows removed.
        if (hasTag(tag)) {
            int result = getWritableDatabase().delete("APP_DOWNLOAD_LIST", "tag = ? ", new String[]{tag});
            Log.d("delete", "delete = " + result + "," + tag);
        }
    }


    HashMap<String, AppInfo> getAll() {
        HashMap<String, AppInfo> map = new HashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + "APP_DOWNLOAD_LIST", null);
        while (cursor.moveToNext()) {
            // An unreadable blob gives null, and that row is left out of the map.
            AppInfo appInfo = deserialize(cursor.getBlob(cursor.getColumnIndex("info")));
            if (appInfo != null && appInfo.getPackageName() != null) {
                // Every restored entry is set to status 4, whatever status was stored with it.
                appInfo.setStatus(4);
                // Two rows for the same package map to one key, and the row read later replaces
                // the earlier one.
                map.put(Utils.toHashString(appInfo.getPackageName()), appInfo);
            }
        }
        cursor.close();
        return map;
    }

    boolean hasTag(String tag) {
        boolean result = false;
        try {
            // The selection already filters by tag; the loop confirms the match and stops at the
            // first hit. Any exception from the query is caught and reported as false.
            Cursor cursor = getReadableDatabase().query("APP_DOWNLOAD_LIST", new String[]{"tag"}, "tag = ?", new String[]{tag}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                if (tag.equals(cursor.getString(cursor.getColumnIndex("tag")))) {
                    result = true;
                    break;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * b must not be null, because the stream is created before the try. On a read or cast failure
     * the stream is closed and null is returned.
     */
    public AppInfo deserialize(byte[] b) {
        ByteArrayInputStream bi = new ByteArrayInputStream(b);
        AppInfo app = null;
        try {
            //反序列化
            ObjectInputStream oi = new ObjectInputStream(bi);
            app = (AppInfo) (oi.readObject());
            bi.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                bi.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return app;
    }
}
