/*
 * Holds login data (user id, token, platform user id, account, ticket) plus an optional nested
 * UserExtraInfo carrying a VIP level, and is annotated for LoganSquare so its mapper can read and
 * write it as JSON. fromProfile builds one from a UserProfile and an optional Userinfo, passing
 * the token through EncryptionUtils.encrypt on the way.
 */
package com.obbedex.store.data.user;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.obbedex.store.data.UserProfile;
import com.obbedex.store.data.userinfo.UserVipInfo;
import com.obbedex.store.data.userinfo.Userinfo;
import com.obbedex.store.util.EncryptionUtils;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class UserLoginInfo {

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
    public static class UserExtraInfo {
        int vipLevel = 0;

        public int getVipLevel() {
            return vipLevel;
        }

        public void setVipLevel(int level) {
            vipLevel = level;
        }
    }

    /**
     * ticket and account start as empty strings, so a parsed object that lacks those keys keeps
     * them non-null, unlike token and userId.
     */
    String ticket = "";
    String token;
    int platformUserId;
    String userId;
    String account = "";
    UserExtraInfo extraInfo = null;
    /**
     * fromProfile keeps this in step with extraInfo, but setExtraInfo does not change it.
     */
    Boolean hasUserExtraInfo = false;

    /**
     * Returns null when the profile is null; a null userinfo still yields an object, with
     * hasUserExtraInfo false and no extraInfo.
     */
    public static UserLoginInfo fromProfile(UserProfile p, Userinfo userinfo) {
        if (p == null) {
            return null;
        }
        UserLoginInfo info = new UserLoginInfo();
        info.setUserId(p.getUserId());
        // If encrypt throws, the stack trace is printed and token stays null; the remaining fields
        // are still copied.
        try {
            info.setToken(EncryptionUtils.encrypt(p.getToken()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.setPlatformUserId(p.getPlatformUserId());
        info.setTicket(p.getTicket());
        info.setAccount(p.getAccount());
        info.setHasUserExtraInfo(userinfo != null);
        if (userinfo != null) {
            UserExtraInfo extra = new UserExtraInfo();
            UserVipInfo vipInfo = userinfo.getVipInfo();
            // Without VIP data the extra info is still attached, with vipLevel left at 0.
            if (vipInfo != null) {
                extra.setVipLevel(vipInfo.getLevel());
            }
            info.setExtraInfo(extra);
        }
        return info;
    }

    public String getAccount() {
        return account;
    }

    public String getUserId() {
        return userId;
    }

    public Boolean getHasUserExtraInfo() {
        return hasUserExtraInfo;
    }

    public int getPlatformUserId() {
        return platformUserId;
    }

    public String getTicket() {
        return ticket;
    }

    public String getToken() {
        return token;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setExtraInfo(UserExtraInfo vip) {
        extraInfo = vip;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHasUserExtraInfo(Boolean hasUserExtraInfo) {
        this.hasUserExtraInfo = hasUserExtraInfo;
    }

    public void setPlatformUserId(int platformUserId) {
        this.platformUserId = platformUserId;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
