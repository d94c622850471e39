/*
 * Holds an app entry for a banner, filled and read by BannerAppInfo$$JsonObjectMapper through its
 * getters and setters; int fields stay 0 and object fields stay null until set.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class BannerAppInfo {
    int appId;
    /**
     * Raw list expected to hold PkgData elements, since the mapper casts each one on output; null
     * when the JSON value was null or not an array, or when the key never appeared.
     */
    ArrayList channelsPackageInfo;
    int createType;
    String icon;
    String name;
    /**
     * Raw list expected to hold Tag elements, with the same cast and null rules as
     * channelsPackageInfo.
     */
    ArrayList tagList;
    int userMakeReservation;

    public int getAppId() {
        return this.appId;
    }

    public ArrayList getChannelsPackageInfo() {
        return this.channelsPackageInfo;
    }

    public int getCreateType() {
        return this.createType;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getName() {
        return this.name;
    }

    public ArrayList getTagList() {
        return this.tagList;
    }

    public int getUserMakeReservation() {
        return this.userMakeReservation;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show through
     * getChannelsPackageInfo.
     */
    public void setChannelsPackageInfo(ArrayList channelsPackageInfo) {
        this.channelsPackageInfo = channelsPackageInfo;
    }

    public void setCreateType(int createType) {
        this.createType = createType;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTagList(ArrayList tagList) {
        this.tagList = tagList;
    }

    public void setUserMakeReservation(int userMakeReservation) {
        this.userMakeReservation = userMakeReservation;
    }
}
