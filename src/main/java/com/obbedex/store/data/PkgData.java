/*
 * Describes one downloadable package of an app on one channel. It is filled from JSON by
 * LoganSquare, then given install status, download progress, file paths and a state-machine State
 * at run time. The id also works as a marker, -1 for pending and -2 for preinstalled, and equals,
 * hashCode and the display name branch on it. Records for one package are combined with
 * mergeIfEqual or mergeFrom, which keep local download progress and take fresher server data.
 * Download retries walk downloadBackupUrls through currentBackupUrlIndex, and RestartDownloadTask
 * restarts a download by its downloadId.
 */
package com.obbedex.store.data;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.obbedex.store.StoreManager;
import com.obbedex.store.core.statemachine.State;

import java.util.ArrayList;
import java.util.List;

import app.config.AppStoreModel;
import fake.com.android.providers.downloads.DownloadManager;

/**
 * App 下载包数据
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class PkgData {
    /**
     * Read in equals: when true, pending and preinstalled records must also match on versionName
     * and filePath, not just on pkgName.
     */
    public static final boolean debug = AppStoreModel.DEBUG;
    /**
     * Starts at -1, so a record built without a server id counts as pending until setId,
     * markPreinstall or JSON data give it another value.
     */
    int id = -1;
    String channelName;
    String channelIcon;
    String pkgName;
    int versionCode;
    String versionName;
    String downloadUrl;
    long size; // 安装包大小
    String md5;
    List gifts;
    List coupons;
    List updateTips;
    boolean defaultChannel;
    String qrcode; // 下载二维码
    /**
     * 0 means no threshold; both merges only raise this and remindUpdateVersion, never lower them.
     */
    int forceUpdateVersion = 0; // 强制更新版本
    int remindUpdateVersion = 0; // 提示更新版本
    /**
     * 0 marks it unset, which lets either merge take the other record's time.
     */
    long autoDownloadTime = 0L; // 自动下载时间
    /**
     * Starts as an empty list rather than null, so hasBackupUrls and hasNextBackupUrl are false
     * until a list is set or merged in.
     */
    List downloadBackupUrls = new ArrayList(); // 备用下载链路
    List relatedPkgs = new ArrayList();
    int appId;
    AppData appData;
    private boolean upgradeable = false;
    private boolean installed = false;
    /**
     * -1 until updateFromPackage runs; after that it is 0 when the package is absent, or the
     * installed version code.
     */
    private int localPkgVersion = -1;
    /**
     * -1 means no download has been created; both merges copy the other record's id only while
     * this is still -1.
     */
    private long downloadId = -1;
    private int percent;
    private String filePath = null;
    Drawable localIcon;
    /**
     * -1 means the main downloadUrl is in use; each incrementCurrentBackupUrlIndex moves to the
     * next backup entry.
     */
    private int currentBackupUrlIndex = -1; // 当前备用下载地址索引
    /**
     * Backs getLocalPath and setLocalPath, and is kept apart from filePath, which the merges and
     * getFilePathOrEmpty use.
     */
    private String tempPath = null;
    private int multiUserId = 0; // 多开索引，如无则为0，否则为大于0的值
    /**
     * volatile, so a State set on one thread is seen by readers such as getStateValue on other
     * threads without locking.
     */
    private volatile State state;
    private int tempStateValue;
    private String extraInfo = null;
    int channelType = 0;

    private int flags;
    private String alias;
    int redownloadCount;
    private String remark;
    private String coverPackageName; // 洗包时被覆盖安装的本地包名
    private PkgData original; // 复制来源的包记录
    private float progress;
    long downloadStartTime;
    long downloadCostTime;
    long installStartTime;
    public RestartDownloadTask restartTask;
    /**
     * Set to true by RestartDownloadTask only after restartDownload returns without throwing.
     */
    public boolean restartRequested = false;

    public long getInstallStartTime() {
        return installStartTime;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public Drawable getLocalIcon() {
        return localIcon;
    }

    /**
     * Resets id to -1, the pending marker, which changes how equals, hashCode and
     * getDisplayChannelName treat this record.
     */
    public void markPending() {
        id = -1;
    }

    public int getLocalPkgVersion() {
        return localPkgVersion;
    }

    public void setLocalIcon(Drawable localIcon) {
        this.localIcon = localIcon;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extra) {
        this.extraInfo = extra;
    }

    public int getMultiUserId() {
        return multiUserId;
    }

    public void setMultiUserId(int id) {
        // Negative ids are ignored and the previous value stays. 0 means no multi-user copy, and
        // values above 0 make isMultiUser true.
        if (id < 0) {
            return;
        }
        multiUserId = id;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * A null PackageInfo means not installed and sets the local version to 0. When the owning
     * AppData ignores upgrades, upgradeable is forced false; otherwise the versions are compared,
     * so installed 10 against server 12 gives true. With no install, 0 < versionCode can still set
     * upgradeable, but isUpgradeable also needs installed, so it reports false.
     */
    public boolean updateFromPackage(PackageInfo pi) {
        installed = pi != null;
        localPkgVersion = (pi == null ? 0 : pi.versionCode);
        final AppData data = getAppData();
        if (data != null && data.isUpgradeIgnored()) {
            upgradeable = false;
        } else {
            upgradeable = localPkgVersion < versionCode;
        }
        return upgradeable;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getRedownloadCount() {
        return redownloadCount;
    }

    public void markPreinstall() {
        id = -2;
    }

    public int getRemindUpdateVersion() {
        return remindUpdateVersion;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public int getStateValue() {
        // Returns 0 while no State has been set.
        return state != null ? state.getId() : 0;
    }

    public void setTempStateValue(int tempStateValue) {
        this.tempStateValue = tempStateValue;
    }

    public int getTempStateValue() {
        return tempStateValue;
    }

    public void setUpdateTips(List updateTips) {
        this.updateTips = updateTips;
    }

    public List getUpdateTips() {
        return updateTips;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Merges only when equals() holds. Local appData, filePath, percent and autoDownloadTime win
     * when already set. downloadId is copied only when the local value is still the unset -1.
     * Non-empty incoming strings and lists overwrite local ones. Version codes and update
     * thresholds only ever move upward.
     */
    public void mergeIfEqual(PkgData d) {
        if (d == null) {
            return;
        }
        // Nothing is merged unless equals holds, so records for different apps, channels or
        // multi-user copies are left untouched.
        if (this.equals(d)) {
            if (appData == null) {
                appData = d.appData;
            }
            if (downloadId == -1) {
                downloadId = d.downloadId;
            }
            if (!TextUtils.isEmpty(d.downloadUrl)) {
                downloadUrl = d.downloadUrl;
            }
            if (!TextUtils.isEmpty(d.md5)) {
                md5 = d.md5;
            }

            // versionName below is taken from any non-empty incoming value, even when versionCode
            // did not rise, so code and name may come from different records.
            if (d.versionCode > versionCode) {
                versionCode = d.versionCode;
            }
            if (!TextUtils.isEmpty(d.versionName)) {
                versionName = d.versionName;
            }
            if (filePath == null) {
                filePath = d.filePath;
            }
            if (percent == 0) {
                percent = d.percent;
            }
            if (!TextUtils.isEmpty(d.channelName)) {
                channelName = d.channelName;
            }
            if (!TextUtils.isEmpty(d.channelIcon)) {
                channelIcon = d.channelIcon;
            }
            // gifts and coupons are replaced by any non-null incoming list, even an empty one;
            // updateTips and relatedPkgs below need at least one entry.
            if (d.gifts != null) {
                gifts = d.gifts;
            }
            if (d.coupons != null) {
                coupons = d.coupons;
            }
            if (d.updateTips != null && d.updateTips.size() > 0) {
                updateTips = d.updateTips;
            }
            if (d.relatedPkgs != null && d.relatedPkgs.size() > 0) {
                relatedPkgs = d.relatedPkgs;
            }
            if (!TextUtils.isEmpty(d.qrcode)) {
                qrcode = d.qrcode;
            }
            if (d.size > 0) {
                size = d.size;
            }
            if (d.forceUpdateVersion > forceUpdateVersion) {
                forceUpdateVersion = d.forceUpdateVersion;
            }
            if (d.remindUpdateVersion > remindUpdateVersion) {
                remindUpdateVersion = d.remindUpdateVersion;
            }
            if (autoDownloadTime == 0) {
                autoDownloadTime = d.autoDownloadTime;
            }

            // 本地备用下载列表为空时才使用对方的列表
            if (downloadBackupUrls == null || downloadBackupUrls.size() == 0) {
                downloadBackupUrls = d.downloadBackupUrls;
            }
        }
    }

    public boolean hasBackupUrls() {
        return downloadBackupUrls != null && !downloadBackupUrls.isEmpty();
    }

    /**
     * Applies the same field rules as mergeIfEqual but skips the equals check, so any record is
     * merged in, whichever package it describes. It differs in three ways: gifts and coupons are
     * never taken, versionCode rises only when the local value is above 0, and versionName moves
     * only together with such a rise.
     */
    public void mergeFrom(PkgData d) {
        if (d == null) {
            return;
        }
        if (appData == null) {
            appData = d.appData;
        }
        if (downloadId == -1) {
            downloadId = d.downloadId;
        }
        if (!TextUtils.isEmpty(d.downloadUrl)) {
            downloadUrl = d.downloadUrl;
        }
        if (!TextUtils.isEmpty(d.md5)) {
            md5 = d.md5;
        }

        // A local versionCode of 0 is never raised, so local 0 with incoming 12 keeps 0. Because
        // versionName follows only a real increase, the code and name stay paired.
        if (versionCode > 0 && d.versionCode > versionCode) {
            versionCode = d.versionCode;
            if (!TextUtils.isEmpty(d.versionName)) {
                versionName = d.versionName;
            }
        }
        if (filePath == null) {
            filePath = d.filePath;
        }
        if (percent == 0) {
            percent = d.percent;
        }
        if (!TextUtils.isEmpty(d.channelName)) {
            channelName = d.channelName;
        }
        if (!TextUtils.isEmpty(d.channelIcon)) {
            channelIcon = d.channelIcon;
        }
        if (d.updateTips != null && d.updateTips.size() > 0) {
            updateTips = d.updateTips;
        }
        if (d.relatedPkgs != null && d.relatedPkgs.size() > 0) {
            relatedPkgs = d.relatedPkgs;
        }
        if (!TextUtils.isEmpty(d.qrcode)) {
            qrcode = d.qrcode;
        }
        if (d.size > 0) {
            size = d.size;
        }
        if (d.forceUpdateVersion > forceUpdateVersion) {
            forceUpdateVersion = d.forceUpdateVersion;
        }
        if (d.remindUpdateVersion > remindUpdateVersion) {
            remindUpdateVersion = d.remindUpdateVersion;
        }
        if (autoDownloadTime == 0) {
            autoDownloadTime = d.autoDownloadTime;
        }

        // 本地备用下载列表为空时才使用对方的列表
        if (downloadBackupUrls == null || downloadBackupUrls.size() == 0) {
            downloadBackupUrls = d.downloadBackupUrls;
        }
    }

    public void incrementRedownloadCount() {
        ++redownloadCount;
    }

    public boolean isMultiUser() {
        return multiUserId > 0;
    }

    public boolean isDefaultChannel() {
        return defaultChannel;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isPending() {
        return id == -1;
    }

    public boolean isPreinstall() {
        return id == -2;
    }

    /**
     * With two backup URLs the index runs -1, 0, 1. This answers true at -1 and 0, and false at 1,
     * since 1 is not below size - 1 = 1.
     */
    public boolean hasNextBackupUrl() {
        return (downloadBackupUrls != null) && downloadBackupUrls.size() > 0
                && (currentBackupUrlIndex < downloadBackupUrls.size() - 1);
    }

    /**
     * True only for an installed package whose server version is newer and whose upgrade is not
     * ignored.
     */
    public boolean isUpgradeable() {
        return installed && upgradeable;
    }

    public List getRelatedPkgs() {
        return relatedPkgs;
    }

    /**
     * Clears both timers, so updateDownloadCost adds nothing until a new start time is set.
     */
    public void resetDownloadTimes() {
        downloadStartTime = 0;
        downloadCostTime = 0;
    }

    public String getLocalPath() {
        return tempPath;
    }

    public void setRelatedPkgs(List pkgs) {
        relatedPkgs = pkgs;
    }

    public AppData getAppData() {
        return appData;
    }

    public void setLocalPath(String localPath) {
        tempPath = localPath;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppData(AppData owner) {
        appData = owner;
    }

    /**
     * This object's filePath, or "" when it is missing.
     */
    public String getFilePathOrEmpty() {
        String path = filePath;
        return path == null ? "" : path;
    }

    public void setAppId(int id) {
        appId = id;
    }

    public long getAutoDownloadTime() {
        return autoDownloadTime;
    }

    public void setAutoDownloadTime(long time) {
        autoDownloadTime = time;
    }

    public String getChannelIcon() {
        return channelIcon;
    }

    public void setChannelIcon(String icon) {
        channelIcon = icon;
    }

    /**
     * Pending and preinstalled records get fixed labels instead of a channel name. A null
     * channelName becomes "", so the result can be shown directly.
     */
    public String getDisplayChannelName() {
        if (isPending()) {
            return "拖包";
        } else if (isPreinstall()) {
            return "预安装";
        }
        return channelName == null ? "" : channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int type) {
        this.channelType = type;
    }

    public List getCoupons() {
        return coupons;
    }

    public void setCoupons(List coupons) {
        this.coupons = coupons;
    }

    /**
     * Returns "" rather than null when the index is -1 or past the end, for example after stepping
     * beyond the last backup entry.
     */
    public String getCurrentBackupUrl() {
        if (downloadBackupUrls != null && currentBackupUrlIndex >= 0
                && currentBackupUrlIndex < downloadBackupUrls.size()) {
            return (String) downloadBackupUrls.get(currentBackupUrlIndex);
        }
        return "";
    }

    /**
     * Has no bound check: the index can pass the list end, where getCurrentBackupUrl answers "".
     * hasNextBackupUrl tells whether another entry exists.
     */
    public void incrementCurrentBackupUrlIndex() {
        ++currentBackupUrlIndex;
    }

    public int getCurrentBackupUrlIndex() {
        return currentBackupUrlIndex;
    }

    public void setCurrentBackupUrlIndex(int index) {
        currentBackupUrlIndex = index;
    }

    public List getDownloadBackupUrlLists() {
        return downloadBackupUrls;
    }

    public void setDefaultChannel(boolean defaultChannel) {
        this.defaultChannel = defaultChannel;
    }

    public long getDownloadCostTime() {
        return downloadCostTime;
    }

    public void setDownloadBackupUrlLists(List list) {
        downloadBackupUrls = list;
    }

    public long getDownloadId() {
        return downloadId;
    }

    /**
     * Adds the time since downloadStartTime only when a start was recorded, that is, when it is
     * above 0. The argument must use the same clock and unit as downloadStartTime: start 1000 and
     * now 4000 add 3000.
     */
    public void updateDownloadCost(long currtimenano) {
        if (downloadStartTime > 0) {
            downloadCostTime += (currtimenano - downloadStartTime);
        }
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * Puts the package into the state its temp state value names, through AppStoreModel's state
     * machine.
     */
    public void init() {
        StoreManager.getConfigInfo().syncPkgState(this);
    }

    /**
     * The record this one was copied from.
     */
    public void setOriginal(PkgData pkg) {
        original = pkg;
    }

    public String getCoverPackageName() {
        return coverPackageName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getDownloadStartTime() {
        return downloadStartTime;
    }

    public void setDownloadStartTime(long time) {
        downloadStartTime = time;
    }

    /**
     * 2 for an installed, upgradeable package, and 1 in every other case, including a package that
     * is not installed.
     */
    public int getUpgradeType() {
        return isUpgradeable() ? 2 : 1;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String url) {
        downloadUrl = url;
    }

    /**
     * The URL the download really uses: the current backup URL once one is in use, else the main
     * download URL.
     */
    public String getRealDownloadUrl() {
        // Once the index has passed the list end, this returns "" and does not fall back to
        // downloadUrl.
        return currentBackupUrlIndex != -1 ? getCurrentBackupUrl() : downloadUrl;
    }

    /**
     * The file type at the end of the download URL's path ("apk", "xapk", "apks"), or null when
     * the path has none.
     */
    public String getExtension() {
        if (TextUtils.isEmpty(downloadUrl)) {
            return null;
        }
        // Only the URL path is inspected, so a query string such as ?v=2 never ends up in the
        // result.
        String path = android.net.Uri.parse(downloadUrl).getPath();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory: /a.b/c has its dot at 2 and its
        // slash at 4, so the result is null, while /a/b.apk yields "apk". A path ending in a dot
        // yields "".
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        return path.substring(dot + 1);
    }

    /**
     * The downloaded file's name without its type: package name, channel id and version code, so
     * two channels or versions of one app never share a file.
     */
    public String getFileBaseName() {
        // Pending and preinstalled records put -1 or -2 in the middle part, as in com.x_-1_5.
        return pkgName + "_" + id + "_" + versionCode;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String file) {
        filePath = file;
    }

    public int getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public void setGifts(List gifts) {
        this.gifts = gifts;
    }

    public List getGifts() {
        return gifts;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setInstallStartTime(long installStartTime) {
        this.installStartTime = installStartTime;
    }

    @Override
    public boolean equals(Object o) {
        // Different ids never match, which also keeps pending, preinstalled and server records
        // apart from one another.
        if (this == o) return true;

        if (o instanceof PkgData) {
            PkgData pd = ((PkgData) o);
            if (id != pd.getId()) {
                return false;
            }
            // Pending and preinstalled records are matched by package name instead of appId. In
            // debug builds versionName and filePath must match too, and a null field on this side
            // never matches.
            if (isPending() || isPreinstall()) {
                return debug
                        ? (pkgName != null && pkgName.equals(pd.getPkgName()))
                        && (versionName != null && versionName.equals(pd.getVersionName()))
                        && (filePath != null && filePath.equals(pd.getFilePath()))
                        : (pkgName != null && pkgName.equals(pd.getPkgName()));
            }

            // Server records match on appId plus multiUserId, so each multi-user copy of an app
            // stays a distinct record even when the ids agree.
            return (pd.getAppId() == appId) && (pd.multiUserId == multiUserId);
        }
        return false;
    }

    /**
     * Starts from appId, the id that equals compares. For id >= 0 the
     * result is (base << 7) | id, e.g. appId 5 and id 3 give 643. Negative ids hash the package
     * name, or the id itself when the name is null.
     */
    @Override
    public int hashCode() {
        int result = appId;
        // For id -1 or -2, equal records share pkgName, so hashing the name keeps hashCode in step
        // with equals for pending and preinstalled records.
        result = id >= 0
                ? ((result << 7) | id)
                : (pkgName != null
                ? pkgName.hashCode()
                : id);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out flags, alias, remark, extraInfo, progress, tempPath, relatedPkgs, original
        // and coverPackageName, among others.
        return "PkgData{" +
                "mId=" + id +
                ", mChannelName='" + channelName + '\'' +
                ", mChannelIcon='" + channelIcon + '\'' +
                ", mPkgName='" + pkgName + '\'' +
                ", mVersionCode=" + versionCode +
                ", mVersionName='" + versionName + '\'' +
                ", mDownloadUrl='" + downloadUrl + '\'' +
                ", mSize=" + size +
                ", mMd5='" + md5 + '\'' +
                ", mGifts=" + gifts +
                ", mCoupons=" + coupons +
                ", mUpdateTips=" + updateTips +
                ", defaultChnl=" + defaultChannel +
                ", mQrcode='" + qrcode + '\'' +
                ", mForceUpdateVersion=" + forceUpdateVersion +
                ", mRemindUpdateVersion=" + remindUpdateVersion +
                ", mAutoDownloadTime=" + autoDownloadTime +
                ", mDownloadBackupUrlLists=" + downloadBackupUrls +
                ", mAppId=" + appId +
                ", mAppData=" + appData +
                ", mState=" + state +
                ", mTempStateValue=" + tempStateValue +
                ", mUpgradeable=" + upgradeable +
                ", mInstalled=" + installed +
                ", mLocalPkgVersion=" + localPkgVersion +
                ", mDownloadId=" + downloadId +
                ", mPercent=" + percent +
                ", mFilePath='" + filePath + '\'' +
                ", mLocalIcon=" + localIcon +
                ", mDownloadStartTime=" + downloadStartTime +
                ", mDownloadCostTime=" + downloadCostTime +
                ", mInstallStartTime=" + installStartTime +
                ", mRedownloadCount=" + redownloadCount +
                ", mCurrentBackUpDownloadUrlIndex=" + currentBackupUrlIndex +
                ", mChannelType=" + channelType +
                ", multiUserId = " + multiUserId+"}";
    }

    /**
     * Holds the record rather than its id, so run uses whatever downloadId the record has when it
     * executes.
     */
    public static class RestartDownloadTask implements Runnable {
        private PkgData pkgData;

        public RestartDownloadTask(PkgData data) {
            pkgData = data;
        }

        @Override
        public void run() {
            long id = pkgData.getDownloadId();
            Log.d("RestartDownloadTask", "run: pkgname = " + pkgData.getPkgName() + "  download id = " + id);
            // An UnsupportedOperationException from restartDownload is only printed.
            // restartRequested then keeps its old value, which shows that the restart did not
            // take.
            try {
                DownloadManager.getInstance(StoreManager.getApplication()).restartDownload(id);
                pkgData.restartRequested = true;
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }
}
