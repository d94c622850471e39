/*
 * Holds one coupon's data, filled from JSON by its mapper and passed between Android components as
 * a Parcelable. Most state is raw ints and strings. isExpired, isUserPickCoupon, isInstallRequired
 * and hasValidTimeType turn the int flags into booleans. equals and hashCode rest only on
 * couponId. writeToParcel and the Parcel constructor must move the 29 fields in the same order.
 */
package com.obbedex.store.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Coupon implements Parcelable {

    int appId;
    int chnId;
    String name;
    String content;
    String intro;
    int couponId;
    String code;
    float value;
    int userPickCoupon;
    String icon;
    String appName;
    String validTimeFrom;
    String validTimeTo;
    int isExpired;
    int expireIn;
    String pickTimeTo;
    int pickTo;
    /**
     * Starts as an empty string, but a JSON null or a null read from a Parcel can still set it to
     * null.
     */
    String validTimeDesc = "";
    int validTimeType;
    /**
     * Parsed from a JSON double and narrowed to float, as is value.
     */
    float minimumCharges;
    int installRequire;
    String usableGame;
    String usableChannel;
    String pkgName;
    /**
     * Kept as long, separate from the string forms validTimeFrom and validTimeTo; nothing in this
     * class keeps the two forms in step.
     */
    long validTimeFromTs;
    long validTimeToTs;
    int validDays;
    int type;   // 券类型
    int remain;   // 剩余可领数量

    /**
     * No-argument constructor used by the JSON mapper, which creates an empty Coupon and then
     * calls the setters.
     */
    public Coupon() {

    }

    public String getPkgName() {
        return pkgName;
    }

    public String getValidTimeFrom() {
        return validTimeFrom;
    }

    public String getUsableChannel() {
        return usableChannel;
    }

    public String getUsableGame() {
        return usableGame;
    }

    public int getValidDays() {
        return validDays;
    }

    public String getValidTimeDesc() {
        return validTimeDesc;
    }

    public long getValidTimeFromTs() {
        return validTimeFromTs;
    }

    public long getValidTimeToTs() {
        return validTimeToTs;
    }

    public int getValidTimeType() {
        return validTimeType;
    }

    public float getValue() {
        return value;
    }

    /**
     * Only the value 1 counts as expired; 0, 2 or any other number returns false.
     */
    public boolean isExpired() {
        return isExpired == 1;
    }

    /**
     * Same rule as isExpired: userPickCoupon must be exactly 1.
     */
    public boolean isUserPickCoupon() {
        return userPickCoupon == 1;
    }

    public boolean isInstallRequired() {
        return installRequire == 1;
    }

    /**
     * Any nonzero type, negatives included, counts as having a valid time type; 0, the default
     * when JSON omits the key, does not.
     */
    public boolean hasValidTimeType() {
        return validTimeType != 0;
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

    public void setCouponId(int couponId) {
        this.couponId = couponId;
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

    public void setMinimumCharges(float minimumCharges) {
        this.minimumCharges = minimumCharges;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setPickTimeTo(String pickTimeTo) {
        this.pickTimeTo = pickTimeTo;
    }

    public int getAppId() {
        return appId;
    }

    public void setPickTo(int pickTo) {
        this.pickTo = pickTo;
    }

    public String getAppName() {
        return appName;
    }

    public void setUserPickCoupon(int userPickCoupon) {
        this.userPickCoupon = userPickCoupon;
    }


    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setValidTimeFrom(String validTimeFrom) {
        this.validTimeFrom = validTimeFrom;
    }

    public void setUsableChannel(String usableChannel) {
        this.usableChannel = usableChannel;
    }

    public void setUsableGame(String usableGame) {
        this.usableGame = usableGame;
    }

    public int getType() {
        return type;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValidDays(int validDays) {
        this.validDays = validDays;
    }

    public void setValidTimeDesc(String validTimeDesc) {
        this.validTimeDesc = validTimeDesc;
    }

    public void setValidTimeFromTs(long validTimeFromTs) {
        this.validTimeFromTs = validTimeFromTs;
    }

    public void setValidTimeToTs(long validTimeToTs) {
        this.validTimeToTs = validTimeToTs;
    }

    public void setValidTimeType(int validTimeType) {
        this.validTimeType = validTimeType;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * Two coupons are equal when their couponId values match, whatever their other fields, so two
     * coupons both left at id 0 are equal. A subclass instance never equals a Coupon because the
     * classes are compared exactly.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (other == this) return true;
        if (other.getClass() != getClass()) return false;
        Coupon c = (Coupon) other;
        return c.couponId == this.couponId;
    }

    /**
     * Returns couponId itself, consistent with equals, so coupons with the same id share a hash
     * bucket in sets and maps.
     */
    @Override
    public int hashCode() {
        return couponId;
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

    /**
     * Raw flag as received, used by the JSON mapper; isExpired() gives the boolean view.
     */
    public int getIsExpired() {
        return isExpired;
    }

    public int getCouponId() {
        return couponId;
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

    public float getMinimumCharges() {
        return minimumCharges;
    }

    public String getName() {
        return name;
    }

    public String getPickTimeTo() {
        return pickTimeTo;
    }

    public int getPickTo() {
        return pickTo;
    }

    public int getUserPickCoupon() {
        return userPickCoupon;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one.
     * Inserting, removing or reordering a line here without the same change there shifts every
     * later value, for example an int read where a string was written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.appId);
        dest.writeInt(this.chnId);
        dest.writeString(this.name);
        dest.writeString(this.content);
        dest.writeString(this.intro);
        dest.writeInt(this.couponId);
        dest.writeString(this.code);
        dest.writeFloat(this.value);
        dest.writeInt(this.userPickCoupon);
        dest.writeString(this.icon);
        dest.writeString(this.appName);
        dest.writeString(this.validTimeFrom);
        dest.writeString(this.validTimeTo);
        dest.writeInt(this.isExpired);
        dest.writeInt(this.expireIn);
        dest.writeString(this.pickTimeTo);
        dest.writeInt(this.pickTo);
        dest.writeString(this.validTimeDesc);
        dest.writeInt(this.validTimeType);
        dest.writeFloat(this.minimumCharges);
        dest.writeInt(this.installRequire);
        dest.writeString(this.usableGame);
        dest.writeString(this.usableChannel);
        dest.writeString(this.pkgName);
        dest.writeLong(this.validTimeFromTs);
        dest.writeLong(this.validTimeToTs);
        dest.writeInt(this.validDays);
        dest.writeInt(this.type);
        dest.writeInt(this.remain);
    }

    /**
     * Rebuilds a Coupon through the protected Parcel constructor and creates typed arrays, as
     * Parcelable requires.
     */
    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            // The new array holds size nulls.
            return new Coupon[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. readString returns null for
     * strings that were null when written, so validTimeDesc can come back null despite its ""
     * default.
     */
    protected Coupon(Parcel in) {
        this.appId = in.readInt();
        this.chnId = in.readInt();
        this.name = in.readString();
        this.content = in.readString();
        this.intro = in.readString();
        this.couponId = in.readInt();
        this.code = in.readString();
        this.value = in.readFloat();
        this.userPickCoupon = in.readInt();
        this.icon = in.readString();
        this.appName = in.readString();
        this.validTimeFrom = in.readString();
        this.validTimeTo = in.readString();
        this.isExpired = in.readInt();
        this.expireIn = in.readInt();
        this.pickTimeTo = in.readString();
        this.pickTo = in.readInt();
        this.validTimeDesc = in.readString();
        this.validTimeType = in.readInt();
        this.minimumCharges = in.readFloat();
        this.installRequire = in.readInt();
        this.usableGame = in.readString();
        this.usableChannel = in.readString();
        this.pkgName = in.readString();
        this.validTimeFromTs = in.readLong();
        this.validTimeToTs = in.readLong();
        this.validDays = in.readInt();
        this.type = in.readInt();
        this.remain = in.readInt();
    }
}
