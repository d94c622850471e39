package com.obbedex.store.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Gift is read from and written to JSON by Gift$$JsonObjectMapper and passed between components as
 * a Parcelable. Equality depends only on giftId.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Gift implements Parcelable {
    /**
     * Fields stay package-private because the mapper in this package reads isExpired and allPicked
     * directly. allPicked has no getter or setter at all.
     */
    int appId;
    int chnId;
    String name;
    String content;
    int giftId;
    String code;
    String icon;
    String appName;
    String validTimeTo;
    int isExpired;
    int expireIn;
    String pkgName;
    String intro;
    String validTimeFrom;
    int installRequire;
    int allPicked;
    int userPickGift;
    long validTimeFromTs;
    long validTimeToTs;

    public String c() {
        return icon;
    }

    public int d() {
        return appId;
    }

    public String e() {
        return appName;
    }

    public int i() {
        return chnId;
    }

    public String m() {
        return code;
    }

    public String n() {
        return content;
    }

    public String p() {
        return validTimeTo;
    }

    public int q() {
        return giftId;
    }

    public int r() {
        return expireIn;
    }

    public int s() {
        return installRequire;
    }

    public String t() {
        return intro;
    }

    public String u() {
        return name;
    }

    public int v() {
        return userPickGift;
    }

    public String w() {
        return pkgName;
    }

    public String x() {
        return validTimeFrom;
    }

    public long y() {
        return validTimeFromTs;
    }

    public long z() {
        return validTimeToTs;
    }

    /**
     * True only for exactly 1, so 0, 2 or -1 all read as false. B and C follow the same rule.
     */
    public boolean A() {
        return isExpired == 1;
    }

    public boolean B() {
        return userPickGift == 1;
    }

    public boolean C() {
        return installRequire == 1;
    }

    public void D(String s) {
        this.icon = s;
    }

    public void E(int i) {
        this.appId = i;
    }

    public void F(String s) {
        this.appName = s;
    }

    public void G(int i) {
        this.chnId = i;
    }

    public void H(String s) {
        this.code = s;
    }

    public void I(String s) {
        this.content = s;
    }

    public void J(String s) {
        this.validTimeTo = s;
    }

    public void K(int i) {
        this.isExpired = i;
    }

    public void L(int i) {
        this.giftId = i;
    }

    public void M(int i) {
        this.expireIn = i;
    }

    public void N(int i) {
        this.installRequire = i;
    }

    public void O(String s) {
        this.intro = s;
    }

    public void P(String s) {
        this.name = s;
    }

    public void Q(int i) {
        this.userPickGift = i;
    }

    public void R(String s) {
        this.pkgName = s;
    }

    public void S(String s) {
        this.validTimeFrom = s;
    }

    public void T(long j) {
        this.validTimeFromTs = j;
    }

    public void U(long j) {
        this.validTimeToTs = j;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in Gift(Parcel) field for field. It differs
     * from the declaration order: intro follows content, and userPickGift follows code. Add any
     * new field at the same position in both, or every later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
    }

    public Gift() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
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
    }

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
     * Two gifts with the same giftId are equal even if code, name or dates differ. The getClass
     * comparison means a subclass instance is never equal to a Gift.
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

    /**
     * Hashes only giftId, matching equals.
     */
    @Override
    public int hashCode() {
        return giftId;
    }
}
