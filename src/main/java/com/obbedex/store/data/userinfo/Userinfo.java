/*
 * Holds profile details: an id, a mobile number, an avatar, two flags, VIP info and three
 * UserGoodItem entries for gifts, coupons and wallet, which its LoganSquare mapper fills and
 * writes. clearReddot picks one of those entries by a numeric type code and clears its state.
 */
package com.obbedex.store.data.userinfo;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Userinfo {

    String userId;
    String mobile;
    /**
     * bindMobile has no setter, so only direct field access, as the mapper uses, changes it.
     */
    boolean bindMobile = false;
    boolean realnameVerified;
    /**
     * avatar starts empty, not null, so serializing a fresh Userinfo still writes the avatar key.
     */
    String avatar = "";
    UserVipInfo vipInfo;
    UserGoodItem giftsInfo;
    UserGoodItem couponsInfo;
    UserGoodItem walletInfo;


    // 1010: gifts, 1020: coupons, 30: wallet
    public void clearReddot(int type) {
        // Any type code other than the three cases does nothing, and a missing entry is skipped
        // without an error. For example, 1020 with couponsInfo set changes its showReddot to 1.
        switch (type) {
            case 1010:
                if (giftsInfo != null) {
                    giftsInfo.clearReddot();
                }
                break;
            case 1020:
                if (couponsInfo != null) {
                    couponsInfo.clearReddot();
                }
                break;
            case 30:
                if (walletInfo != null) {
                    walletInfo.clearReddot();
                }
                break;
        }
    }

    public String getAvatar() {
        return avatar;
    }

    public UserGoodItem getCouponsInfo() {
        return couponsInfo;
    }

    public UserGoodItem getGiftsInfo() {
        return giftsInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public UserVipInfo getVipInfo() {
        return vipInfo;
    }

    public UserGoodItem getWalletInfo() {
        return walletInfo;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public boolean isRealnameVerified() {
        return realnameVerified;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCouponsInfo(UserGoodItem couponsInfo) {
        this.couponsInfo = couponsInfo;
    }

    public void setGiftsInfo(UserGoodItem giftsInfo) {
        this.giftsInfo = giftsInfo;
    }

    public void setRealnameVerified(boolean realnameVerified) {
        this.realnameVerified = realnameVerified;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setVipInfo(UserVipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    public void setWalletInfo(UserGoodItem walletInfo) {
        this.walletInfo = walletInfo;
    }

}
