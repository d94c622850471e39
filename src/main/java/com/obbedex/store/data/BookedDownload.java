/*
 * Plain holder for an app id, a long download_time value and a package name, read and written
 * through its accessors by the LoganSquare mapper.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class BookedDownload {
    private int appId;
    /**
     * A long, so it holds values larger than an int can.
     */
    private long downloadTime;
    private String packageName;

    public int getAppId() {
        return appId;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
