/*
 * Stores one row per saved DownloadInfo in DOWNLOAD_INFO, holding the download id, the package
 * name and the Java-serialized AppInfo. save writes rows, deleteByPackage removes them by package,
 * and getAll rebuilds DownloadInfo objects from them for DownLoadRepository.
 */
package com.obbedex.store.services.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao extends AbstractDao<DownloadInfo> {

    public DownloadDao(Context context) {
        super(context);
    }

    static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append("DOWNLOAD_INFO");
        sb.append("(");
        sb.append("_id integer primary key autoincrement, ");
        sb.append("download_id INTEGER , ");
        sb.append("pkg_name TEXT , ");
        // info is declared TEXT but receives a byte array. SQLite keeps blob values as blobs
        // whatever the column affinity, which is why getAll reads it with getBlob.
        sb.append("info TEXT " + ")");
        String sql = sb.toString();
        db.execSQL(sql);
    }

    void save(DownloadInfo downloadInfo) {
        // No _id is supplied and pkg_name has no unique constraint, so replace finds no
        // conflicting row and inserts a new one. Repeated saves for a package leave several rows,
        // and the repository keeps one per package.
        getWritableDatabase().replace("DOWNLOAD_INFO", null, toContentValues(downloadInfo));
    }

    void deleteByPackage(String packageName) {
        // Removes all rows for the package, however many saves produced them.
        getWritableDatabase().delete("DOWNLOAD_INFO", "pkg_name = ? ", new String[]{packageName});
    }

    List<DownloadInfo> getAll() {
        List<DownloadInfo> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + "DOWNLOAD_INFO", null);
        while (cursor.moveToNext()) {
            DownloadInfo info = new DownloadInfo();
            info.setDownloadId(cursor.getInt(cursor.getColumnIndex("download_id")));
            // deserialize returns null when the blob cannot be read back as an AppInfo, for
            // example after AppInfo's fields change.
            info.setAppInfo(info.deserialize(cursor.getBlob(cursor.getColumnIndex("info"))));
            if (info.getAppInfo() != null) {
                // The package name comes from the deserialized AppInfo, not from the pkg_name
                // column, and rows that fail to deserialize are skipped entirely.
                info.setPackageName(info.getAppInfo().getPackageName());
                list.add(info);
            }
        }
        cursor.close();
        return list;
    }

    private ContentValues toContentValues(DownloadInfo downloadInfo) {
        ContentValues values = new ContentValues();
        values.put("pkg_name", downloadInfo.getPackageName());
        values.put("download_id", downloadInfo.getDownloadId());
        // serialize returns null if writing fails, and the info column is then stored as NULL.
        values.put("info", downloadInfo.serialize());
        return values;
    }
}
