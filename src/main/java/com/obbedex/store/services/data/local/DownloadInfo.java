/*
 * Pairs an AppInfo with its package name and download id, and converts the AppInfo to and from
 * bytes with Java object streams so DownloadDao can store it in one column. The AppInfo
 * constructor copies the package and id from the app, while the no-arg constructor serves
 * DownloadDao.getAll, which fills the fields from a row.
 */
package com.obbedex.store.services.data.local;

import com.obbedex.store.services.bean.AppInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DownloadInfo {
    private String packageName;

    public DownloadInfo() {

    }

    public DownloadInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        // Throws NullPointerException when appInfo is null, since the package name is read at
        // once.
        this.packageName = appInfo.getPackageName();
        this.downloadId = appInfo.getDownloadId();
    }

    /**
     * 下载Id
     */
    private int downloadId;
    private AppInfo appInfo;

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Only appInfo is written, because packageName and downloadId are kept in their own columns.
     * Returns null on IOException.
     */
    public byte[] serialize() {
        byte[] b = null;
        try {
            //序列化
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(appInfo);
            //将流序列化成byte数组
            oo.flush();
            b = bo.toByteArray();
            oo.close();
            bo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * b must not be null: the ByteArrayInputStream is built before the try, so a null array throws
     * instead of returning null. Any read or cast failure, including a class mismatch, is caught
     * and yields null.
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
