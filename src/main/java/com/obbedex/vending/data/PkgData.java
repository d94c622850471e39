/*
 * Holds one installable package: catalog fields bound to snake_case JSON keys, plus download and
 * install progress that the PkgData mapper also writes under the Java field names. The channel id
 * decides identity. Channel -1 and channel -2 mark special packages, which compare by package name
 * and get fixed labels in getDisplayName. Other channel ids compare by app id, which falls back to
 * the attached AppData2. hashCode branches on the channel id in a similar way.
 */
package com.obbedex.vending.data;

import android.graphics.drawable.Drawable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.obbedex.vending.core.statemachine.State;

/**
 * Under this policy LoganSquare picks up non-private fields and private fields reached through
 * accessors, while the JsonField names below replace the Java names as JSON keys.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class PkgData {

    @JsonField(name = "icon")
    String icon;

    @JsonField(name = "name")
    String name;

    @JsonField(name = "package_name")
    String packageName;

    /**
     * Bound to the key default and reached through isDefault() and setDefault.
     */
    @JsonField(name = "default")
    boolean isDefault;

    /**
     * Defaults to 0, which is treated like any ordinary channel; -1 and -2 switch equals, hashCode
     * and getDisplayName to package-name and fixed-label handling.
     */
    @JsonField(name = "channel_id")
    int channelId = 0;
    @JsonField(name = "version_code")
    int versionCode;
    @JsonField(name = "version_name")
    String versionName;

    @JsonField(name = "download_qrcode_url")
    String qrcodeUrl;
    @JsonField(name = "download_url")
    String downloadUrl;
    @JsonField(name = "download_size")
    long downloadSize;
    @JsonField(name = "md5")
    String md5;
    @JsonField(name = "force_update_version")
    int forceUpdateVersion = 0;

    Throwable mError;
    private int mTempStateValue;
    private int mPercent;
    /**
     * Starts at -1 rather than 0, and the mapper always writes it, so an object that never
     * received a download id still holds -1 after a round trip.
     */
    private long mDownloadId = -1;

    private String mFilePath = null;
    int appId;
    long mDownloadStartTime;
    long mDownloadCostTime;
    long mInstallStartTime;
    AppData2 mAppData;
    Drawable mLocalIcon;
    int mRedownloadCount;

    @Override
    public String toString() {
        final AppData2 appData = this.getAppData();
        // Example: with no app data and package a.b, the result is null/a.b, because string
        // concatenation prints a null name as null.
        return (appData != null ? appData.getName() : null) + "/" + packageName;
    }

    public String getDisplayName() {
        // The drag and preinstall checks come first, so those packages show a fixed label even
        // when name is set. Otherwise a null name becomes an empty string, so the result is never
        // null.
        if (this.isDragPackage()) {
            return "拖包";
        }

        if (this.isPreinstall()) {
            return "预安装";
        }

        return name != null ? name : "";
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

    /**
     * volatile, so a state set on one thread is seen by other threads that read it without
     * locking; it does not make a read followed by a write atomic.
     */
    private volatile State state;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public int getTempStateValue() {
        return mTempStateValue;
    }

    public void setTempStateValue(int mTempStateValue) {
        this.mTempStateValue = mTempStateValue;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    public void setDownloadId(long downloadId) {
        this.mDownloadId = downloadId;
    }

    public int getPercent() {
        return mPercent;
    }

    public void setPercent(int percent) {
        this.mPercent = percent;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public long getDownloadSize() {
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

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    // Falls back to the id of the attached app data when no own id is set
    public int getAppId() {
        // Only a positive own id wins. Example: with appId 0 or -1 and app data id 7 the result is
        // 7; with no app data the result is 0.
        return appId > 0 ? appId : mAppData != null ? mAppData.appId : 0;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public AppData2 getAppData() {
        return mAppData;
    }

    public void setAppData(AppData2 appData) {
        this.mAppData = appData;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    // Channel id -1 marks a dragged-in package
    public boolean isDragPackage() {
        return this.channelId == -1;
    }

    public Drawable getLocalIcon() {
        return mLocalIcon;
    }

    public void setLocalIcon(Drawable localIcon) {
        this.mLocalIcon = localIcon;
    }

    // Channel id -2 marks a preinstalled package
    public boolean isPreinstall() {
        return this.channelId == -2;
    }

    public void setError(Throwable error) {
        mError = error;
    }

    public Throwable getError() {
        return mError;
    }

    public void setDownloadStartTime(long downloadTime) {
        mDownloadStartTime = downloadTime;
    }

    public long getDownloadStartTime() {
        return mDownloadStartTime;
    }

    public long getDownloadCostTime() {
        return mDownloadCostTime;
    }

    public void setInstallStartTime(long installTime) {
        mInstallStartTime = installTime;
    }

    public long getInstallStartTime() {
        return mInstallStartTime;
    }

    public int getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public int getRedownloadCount() {
        return mRedownloadCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PkgData)) return false;
        final PkgData pkg = (PkgData)o;
        // Objects of different special kinds are never equal, so a drag package never matches a
        // preinstall that has the same package name.
        if (pkg.isDragPackage() != isDragPackage()) return false;
        if (pkg.isPreinstall() != isPreinstall()) return false;

        if (isDragPackage() || isPreinstall()) {
            // Special packages match by package name alone; a null package name matches nothing
            // except the object itself.
            return packageName != null && packageName.equals(pkg.getPackageName());
        } else {
            // Both sides use getAppId, so a package with appId 0 and app data id 7 equals a
            // package with appId 7 on the same channel.
            return pkg.getAppId() == getAppId() && pkg.getChannelId() == getChannelId();
        }
    }

    @Override
    public int hashCode() {
        // Resolves the id much like getAppId, except that with no app data a zero or negative
        // appId is used as it is rather than becoming 0.
        int h = appId <= 0 && mAppData != null ? mAppData.getAppId() : appId;
        // For channel 0 and above, the id is shifted left by seven bits and combined with the
        // channel by bitwise OR. Example: appId 5 on channel 3 gives 640 | 3 = 643. Negative
        // channels hash the package name, or use the channel id itself when the name is null.
        return getChannelId() >= 0 ? (h << 7 | getChannelId()) : (packageName != null ? packageName.hashCode() : getChannelId());
    }
}
