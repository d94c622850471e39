/*
 * Manages PREPARE_INSTALL_LIST, which has the same layout as the pending-download table: a tag, a
 * Java-serialized AppInfo and a package name per row. getAll restores rows into a map keyed by the
 * hashed package name and also purges rows whose AppInfo can no longer be read. removeByTag and
 * hasTag work as in the pending-download DAO.
 */
package com.obbedex.store.services.data.local;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obbedex.store.services.bean.AppInfo;
import com.obbedex.store.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class PrepareInstallListDao extends AbstractDao<AppInfo> {
    public PrepareInstallListDao(Context context) {
        super(context);
    }

    static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append("PREPARE_INSTALL_LIST");
        sb.append("(");
        sb.append("_id integer primary key autoincrement, ");
        sb.append("tag TEXT , ");
        sb.append("info TEXT , ");
        sb.append("pkg_name TEXT " + ")");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    void removeByTag(String tag) {
        // As with the download list, nothing is deleted or logged when hasTag finds no row.
        if (hasTag(tag)) {
            int result = getWritableDatabase().delete("PREPARE_INSTALL_LIST", "tag = ? ", new String[]{tag});
            Log.d("delete", "delete = " + result + "," + tag);
        }
    }


    HashMap<String, AppInfo> getAll() {
        HashMap<String, AppInfo> map = new HashMap<>();
        // Tags of unreadable rows are collected during the scan and deleted only after the cursor
        // is closed, so the table is not changed while it is being read.
        ArrayList<String> needDeleteTags = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + "PREPARE_INSTALL_LIST", null);
        while (cursor.moveToNext()) {
            AppInfo appInfo = deserialize(cursor.getBlob(cursor.getColumnIndex("info")));
            if (appInfo != null) {
                // Every restored entry gets status 12; if two rows share a package, the one read
                // later wins.
                appInfo.setStatus(12);
                map.put(Utils.toHashString(appInfo.getPackageName()), appInfo);
            } else {
                String tag = cursor.getString(cursor.getColumnIndex("tag"));
                // A row with an unreadable blob and a null tag cannot be matched by removeByTag,
                // so it stays in the table.
                if (tag != null) {
                    needDeleteTags.add(tag);
                }
            }
        }
        cursor.close();

        for (String tag : needDeleteTags) {
            removeByTag(tag);
        }

        return map;
    }

    boolean hasTag(String tag) {
        boolean result = false;
        try {
            // An exception from the query is caught and turns into false, which makes removeByTag
            // skip the delete.
            Cursor cursor = getReadableDatabase().query("PREPARE_INSTALL_LIST", new String[]{"tag"}, "tag = ?", new String[]{tag}, null, null, null);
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
     * b must not be null, since the stream is created before the try. Any failure to read or cast
     * yields null, which getAll treats as a row to purge.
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
        }
        return app;
    }
}
