/*
 * Holds one distribution channel of an app: identity, version, download details, gift and coupon
 * lists, plus local download progress and install state. The generated mapper fills the annotated
 * keys from JSON and also reads and writes the private progress fields through their accessors.
 * equals decides identity in two ways: by package name for local or special entries, and by app id
 * plus channel id otherwise. mergeFrom folds in another entry only when it is equal under that
 * rule. checkUpdate must run before isUpdatable or getInstalledVersionCode give anything but their
 * defaults.
 */
package com.obbedex.store.data;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import app.util.Logger;

import java.util.List;

/**
 * 某个渠道的信息<br>
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class ChannelData {

    /*
     * 渠道名
     * */
    @JsonField(name = "name")
    String name;

    /*
     * 图标链接
     * */
    @JsonField(name = "icon")
    String icon;

    /*
     * 该渠道APP的包名，
     * */
    @JsonField(name = "package_name")
    String packageName;

    /*
     * 该渠道APP的版本号，
     * */
    @JsonField(name = "version_code")
    int versionCode;

    /*
     * 该渠道APP的版本名，
     * */
    @JsonField(name = "version_name")
    String versionName;

    /*
     * 渠道APP的下载链接
     * */
    @JsonField(name = "download_url")
    String downloadUrl;

    /*
     * app文件大小
     * */
    @JsonField(name = "download_size")
    int downloadSize;

    /*
     * app文件校验码
     * */
    @JsonField(name = "md5")
    String md5;

    /*
     * 礼包信息列表
     * */
    @JsonField(name = "gifts_info")
    List<Gift> gifts;

    /*
     * 代金券信息列表
     * */
    @JsonField(name = "coupons_info")
    List<Coupon> coupons;

    /*
     * 是否为默认渠道
     * */
    @JsonField(name = "default")
    boolean defaultFlag;

    /*
    * 扫码下载的二维码链接
    * */
    @JsonField(name = "download_qrcode_url")
    String downloadQrcodeUrl;

    /*
    * 渠道ID
    * */
    @JsonField(name = "channel_id")
    int channelId = -1;

    /**
     * mergeFrom keeps the larger of the two values, so a merge never lowers it.
     */
    @JsonField(name = "force_update_version")
    int forceUpdateVersion = 0;

    /**
     * Not annotated, but picked up through its accessors under the key mAppId; together with
     * channelId it identifies non-local entries in equals.
     */
    int appId;

    /**
     * Private, so it is mapped as mPercent through its accessors; mergeFrom copies the other value
     * only while this one is 0.
     */
    private int percent;
    /**
     * Volatile, so a status set on one thread is visible to others; it starts at 3, and mergeFrom
     * keeps the larger of the two statuses.
     */
    private volatile int status = 3;
    /**
     * Set only by checkUpdate and read by isUpdatable; the mapper neither reads nor writes it.
     */
    private boolean updatable;
    /**
     * Defaults to -1. mergeFrom copies the other download id only when this one is -1, so an entry
     * still at -1 adopts the other entry's download id after a merge.
     */
    private long downloadId = -1L;
    private String filePath = null;

    /*
     * 该渠道包的应用信息，
     * */
    AppData appData;

    /*
    * 是否为本地应用
    * */
    boolean local;

    /*
    * 该应用本地的图标
    * */
    Drawable localIcon;

    /**
     * Set by checkUpdate, and 0 when no package info was given; the mapper does not write it.
     */
    private int installedVersionCode;

    /*
     * Minus value for special channel type
     * */
    static final int SPECIAL_CHANNEL_TYPE_LOCAL  = -2;

    /**
     * Does nothing unless other equals this, so a null or unrelated entry is ignored. status,
     * versionCode and forceUpdateVersion take the larger value. appData, downloadId, filePath and
     * percent are filled only while unset here. Strings are taken when other's is non-empty, lists
     * when other's is non-null, and downloadSize when other's is above 0. Example: status 3 merged
     * with 5 becomes 5, while percent 40 stays 40. Identity, local flags and timing fields are
     * never merged.
     */
    public void mergeFrom(ChannelData other) {
        if (this.equals(other)) {
            if (other.status > status) {
                status = other.status;
            }

            if (appData == null) {
                appData = other.appData;
            }

            if (downloadId == -1L) {
                downloadId = other.downloadId;
            }

            if (!TextUtils.isEmpty(other.downloadUrl)) {
                downloadUrl = other.downloadUrl;
            }

            if (!TextUtils.isEmpty(other.md5)) {
                md5 = other.md5;
            }

            if (other.versionCode > versionCode) {
                versionCode = other.versionCode;
            }

            if (!TextUtils.isEmpty(other.versionName)) {
                versionName = other.versionName;
            }

            if (filePath == null) {
                filePath = other.filePath;
            }

            if (percent == 0) {
                percent = other.percent;
            }

            if (!TextUtils.isEmpty(other.name)) {
                name = other.name;
            }

            if (!TextUtils.isEmpty(other.icon)) {
                icon = other.icon;
            }

            if (other.gifts != null) {
                gifts = other.gifts;
            }

            if (other.coupons != null) {
                coupons = other.coupons;
            }

            if (!TextUtils.isEmpty(other.downloadQrcodeUrl)) {
                downloadQrcodeUrl = other.downloadQrcodeUrl;
            }

            if (other.downloadSize > 0) {
                downloadSize = other.downloadSize;
            }

            if (other.forceUpdateVersion > forceUpdateVersion) {
                forceUpdateVersion = other.forceUpdateVersion;
            }
        }
    }

    /**
     * Uses the raw name field, so a null name prints as "null" and a local entry shows its stored
     * name rather than getName's label.
     */
    @Override
    public String toString() {
        return name + "/" + packageName;
    }

    /**
     * Changed here only by incrementRedownloadCount; the mapper assigns it directly from
     * mRedownloadCount.
     */
    int redownloadCount;

    /**
     * 当前渠道的app是否比已安装的版本新
     */
    public boolean checkUpdate(PackageInfo packageInfo) {
        // A missing package means nothing is installed, which is recorded as version 0.
        installedVersionCode = packageInfo != null ? packageInfo.versionCode : 0;
        // True only when the app is installed and strictly older: installed 10 with channel
        // version 12 gives true, 12 with 12 gives false, and a null package gives false.
        updatable = packageInfo != null && packageInfo.versionCode < this.versionCode;

        AppData appData = getAppData();
        // the app data may suppress the update
        updatable = appData != null && appData.isUpgradeIgnored() ? false : updatable;
        return updatable;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    /**
     * Never returns null: a local entry always shows a fixed label whatever its name field holds,
     * and a null name becomes an empty string.
     */
    public String getName() {
        if (local) {
            return "拖包";
        } else {
            return name != null ? name : "";
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getInstalledVersionCode() {
        return installedVersionCode;
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    public void setGifts(List<Gift> gifts) {
        this.gifts = gifts;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns whether the value changed, so setting 3 over 3 gives false; the new value is stored
     * and logged either way.
     */
    public boolean setStatus(int status) {
        boolean changed = this.status != status;
        this.status = status;

        Logger.logDebug("Channel", "setStatus " + channelId + " " + this.status + " " + changed + " " + this.downloadId + " " + appData);
        return changed;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isDefault() {
        return defaultFlag;
    }

    public void setDefault(boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public AppData getAppData() {
        return appData;
    }

    public void setAppData(AppData appData) {
        this.appData = appData;
    }

    public String getDownloadQrcodeUrl() {
        return downloadQrcodeUrl;
    }

    public void setDownloadQrcodeUrl(String downloadQrcodeUrl) {
        this.downloadQrcodeUrl = downloadQrcodeUrl;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public Drawable getLocalIcon() {
        return localIcon;
    }

    public void setLocalIcon(Drawable localIcon) {
        this.localIcon = localIcon;
    }

    /**
     * Two entries can match only when they agree on local and on being special. Local or special
     * entries then compare by package name, and a null package name matches only the same
     * instance. All others compare by appId and channelId alone, so entries with equal ids but
     * different package names are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object instanceof ChannelData) {
            ChannelData other = (ChannelData) object;
            if (other.isLocal() != local) {
                return false;
            }

            if (other.isSpecialChannel() != this.isSpecialChannel()) {
                return false;
            }

            if (local || isSpecialChannel()) {
                return packageName != null && packageName.equals(other.getPackageName());
            } else {
                return other.getAppId() == appId && other.getChannelId() == channelId;
            }
        } else {
            return false;
        }
    }

    /**
     * Only channelId -2 counts; the default of -1 does not.
     */
    public boolean isSpecialChannel() {
        return channelId == SPECIAL_CHANNEL_TYPE_LOCAL;
    }

    /**
     * Falls back to an empty string when appData or its name is null.
     */
    public String getAppName() {
        AppData appData = getAppData();
        String name = appData != null ? appData.getName() : null;
        return name != null ? name : "";
    }

    long downloadStartTime;
    public void setDownloadStartTime(long startTime) {
        downloadStartTime = startTime;
    }

    public long getDownloadStartTime() {
        return downloadStartTime;
    }

    public void resetDownloadTimes() {
        downloadStartTime = 0;
        downloadCostTime = 0;
    }

    long downloadCostTime;
    /**
     * Adds the time since downloadStartTime to the running total, so separate spans accumulate: a
     * start of 1000 and an end of 4000 add 3000. A start of 0 means none was recorded, and nothing
     * is added. Calling again without a new start adds the span from the same start once more.
     */
    public void updateDownloadCostTime(long endTime) {
        if (downloadStartTime > 0) {
            downloadCostTime += (endTime - downloadStartTime);
        }
    }

    public long getDownloadCostTime() {
        return downloadCostTime;
    }

    long installStartTime;
    public void setInstallStartTime(long startTime) {
        installStartTime = startTime;
    }

    public long getInstallStartTime() {
        return installStartTime;
    }

    public int getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public int getRedownloadCount() {
        return redownloadCount;
    }

    public void incrementRedownloadCount() {
        redownloadCount++;
    }
}
