/*
 * Holds one gift record. It is filled from JSON through its accessors and the matching mapper, and
 * passed between Android components as a Parcelable. Several int fields act as flags that the
 * is-methods treat as true only when they equal 1. Equality and hashing rest on giftId alone, so
 * two records with the same giftId but different contents compare equal.
 */
package com.obbedex.store.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * NONPRIVATE_FIELDS_AND_ACCESSORS lets LoganSquare pick up these package-private fields and their
 * get/set pairs, including allPicked, which has no accessor.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Gift implements Parcelable {
    int appId;
    int chnId;
    String name;
    String content;
    int giftId;
    String code;
    String icon;
    String appName;
    String validTimeTo;
    /**
     * Stored as an int flag. isExpired() reads 1 as true and any other value, such as 0 or 2, as
     * false.
     */
    int isExpired;
    int expireIn;
    String pkgName;
    String intro;
    String validTimeFrom;
    int installRequire;
    int allPicked;
    int userPickGift;
    int remain;   // 剩余可领数量
    /**
     * Long timestamps kept alongside the string forms validTimeFrom and validTimeTo. Nothing in
     * this class keeps the two in step.
     */
    long validTimeFromTs;
    long validTimeToTs;

    public String getIcon() {
        return icon;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public int getChnId() {
        return chnId;
    }

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public String getValidTimeTo() {
        return validTimeTo;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getExpireIn() {
        return expireIn;
    }

    public int getInstallRequire() {
        return installRequire;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public int getUserPickGift() {
        return userPickGift;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getValidTimeFrom() {
        return validTimeFrom;
    }

    public long getValidTimeFromTs() {
        return validTimeFromTs;
    }

    public long getValidTimeToTs() {
        return validTimeToTs;
    }

    /**
     * Returns the raw int, unlike isExpired(), which reduces it to a boolean.
     */
    public int getIsExpired() {
        return isExpired;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    /**
     * Only exactly 1 counts as true. The same rule holds for isUserPickGift and isInstallRequire.
     */
    public boolean isExpired() {
        return isExpired == 1;
    }

    public boolean isUserPickGift() {
        return userPickGift == 1;
    }

    public boolean isInstallRequire() {
        return installRequire == 1;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setChnId(int chnId) {
        this.chnId = chnId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setValidTimeTo(String validTimeTo) {
        this.validTimeTo = validTimeTo;
    }

    public void setIsExpired(int isExpired) {
        this.isExpired = isExpired;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setExpireIn(int expireIn) {
        this.expireIn = expireIn;
    }

    public void setInstallRequire(int installRequire) {
        this.installRequire = installRequire;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserPickGift(int userPickGift) {
        this.userPickGift = userPickGift;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setValidTimeFrom(String validTimeFrom) {
        this.validTimeFrom = validTimeFrom;
    }

    public void setValidTimeFromTs(long validTimeFromTs) {
        this.validTimeFromTs = validTimeFromTs;
    }

    public void setValidTimeToTs(long validTimeToTs) {
        this.validTimeToTs = validTimeToTs;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only ints, longs and strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order differs from the field order and must match the read order in
        // Gift(Parcel) exactly. Reordering or adding a field on one side only shifts every later
        // value, e.g. name would be read into content.
        dest.writeInt(this.appId);
        dest.writeInt(this.chnId);
        dest.writeString(this.name);
        dest.writeString(this.content);
        dest.writeString(this.intro);
        dest.writeInt(this.giftId);
        dest.writeString(this.code);
        dest.writeInt(this.userPickGift);
        dest.writeString(this.icon);
        dest.writeString(this.appName);
        dest.writeString(this.validTimeFrom);
        dest.writeString(this.validTimeTo);
        dest.writeInt(this.isExpired);
        dest.writeInt(this.expireIn);
        dest.writeInt(this.allPicked);
        dest.writeInt(this.installRequire);
        dest.writeString(this.pkgName);
        dest.writeLong(this.validTimeFromTs);
        dest.writeLong(this.validTimeToTs);
        dest.writeInt(this.remain);
    }

    /**
     * The JSON mapper creates an empty Gift with this constructor and then fills it through
     * setters.
     */
    public Gift() {
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. A string written as null
     * comes back as null.
     */
    protected Gift(Parcel in) {
        this.appId = in.readInt();
        this.chnId = in.readInt();
        this.name = in.readString();
        this.content = in.readString();
        this.intro = in.readString();
        this.giftId = in.readInt();
        this.code = in.readString();
        this.userPickGift = in.readInt();
        this.icon = in.readString();
        this.appName = in.readString();
        this.validTimeFrom = in.readString();
        this.validTimeTo = in.readString();
        this.isExpired = in.readInt();
        this.expireIn = in.readInt();
        this.allPicked = in.readInt();
        this.installRequire = in.readInt();
        this.pkgName = in.readString();
        this.validTimeFromTs = in.readLong();
        this.validTimeToTs = in.readLong();
        this.remain = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild Gift objects and Gift arrays from a Parcel.
     */
    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel source) {
            return new Gift(source);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };

    /**
     * Two gifts are equal when they have the same class and share giftId, whatever their name,
     * code or remain. Because getClass is compared, a subclass instance never equals a plain Gift.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        if (o.getClass() != getClass()) {
            return false;
        }
        return ((Gift)o).giftId == giftId;
    }

    @Override
    public int hashCode() {
        // Returns giftId itself, which matches equals; e.g. gift 105 hashes to 105.
        return giftId;
    }
}
