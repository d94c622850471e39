/*
 * Holds a user's account, two ids, a ticket and a token, filled either by its JSON mapper or by
 * the four-argument constructor. userId, ticket and token start as empty strings and
 * platformUserId starts at 0, while account starts null. The setters accept any value, null
 * included.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class UserProfile {

    String account;
    int platformUserId = 0;
    String ticket = "";
    String token = "";
    String userId = "";

    public UserProfile() {
    }

    /**
     * Sets everything except the ticket, which keeps its empty default. Null arguments replace the
     * empty-string defaults.
     */
    public UserProfile(String userId, String token, String account, int platformUserId) {
        this.userId = userId;
        this.token = token;
        this.account = account;
        this.platformUserId = platformUserId;
    }

    public String getAccount() {
        return this.account;
    }

    public int getPlatformUserId() {
        return this.platformUserId;
    }

    public String getTicket() {
        return this.ticket;
    }

    public String getToken() {
        return this.token;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Shows token, platform id, account and ticket, but not userId.
        return "UserProfile{, mToken='" + this.token + '\'' + ", mPlatformUserId='" + this.platformUserId + '\'' + ", mAccount='" + this.account + '\'' + ", mTicket='" + this.ticket + '\'' + '}';
    }
}
