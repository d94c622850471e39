/*
 * Describes one app in two layers. Fields tagged with @Expose and @SerializedName are mapped from
 * server JSON, while the untagged fields (progress, local, cache, install and save paths, status,
 * download id, downloaded size) hold local download state set through setters. The class is
 * Serializable because the DAOs write whole instances with ObjectOutputStream into database blobs
 * and read them back. With no serialVersionUID declared, the JVM derives one from the class shape,
 * so adding or removing fields makes rows stored earlier fail to deserialize, which those DAOs
 * turn into a null result.
 */
package com.obbedex.store.services.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppInfo implements Serializable {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("pkg_name")
    private String packageName;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("version_name")
    private String versionName;
    @Expose
    @SerializedName("version_code")
    private int versionCode;
    @Expose
    @SerializedName("size")
    private long size;
    /**
     * Read by DownLoadRepository.getAllApps, where a value of exactly 100 selects status 12 and
     * any other value selects status 4.
     */
    private int progress;
    @Expose
    @SerializedName("force_update")
    private int forceUpdate;
    @Expose
    @SerializedName("md5")
    private String md5;
    /**
     * Defaults to 0 when the key is absent and has no setter, so only deserialization changes it.
     */
    @Expose
    @SerializedName("tag")
    private int tag = 0;

    private String localPath;
    /**
     * Starts at 0. Every entry that DownLoadRepository.getAllApps returns has this overwritten
     * with 4 or 12, so a stored value does not survive that path.
     */
    private int status = 0;
    /**
     * Copied into DownloadInfo by its AppInfo constructor, then saved to the download_id column.
     */
    private int downloadId;
    private String cachePath;
    private String installPath;
    private String savePath;

    private long downloadedSize;


    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(final String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(final int versionCode) {
        this.versionCode = versionCode;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(final String localPath) {
        this.localPath = localPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(final int progress) {
        this.progress = progress;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Only the raw value 1 counts as true: force_update 0, 2 or a missing key (default 0) all read
     * as false.
     */
    public boolean isForceUpdate() {
        return forceUpdate == 1;
    }

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getTag() {
        return tag;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
