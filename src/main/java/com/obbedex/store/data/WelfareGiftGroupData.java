/*
 * Holds one group of gifts together with numeric ids, a count and display strings, which the
 * mapper reads and writes through the plain getters and setters.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class WelfareGiftGroupData {
    /**
     * The ints default to 0, which is also what serialize writes when the JSON never set them.
     */
    int appId;
    int appType;
    int availableGiftCount;
    /**
     * Starts as an empty list rather than null, so an instance without a "gifts" key still
     * serializes an empty array; the mapper may replace it with null.
     */
    ArrayList<Gift> gifts = new ArrayList<Gift>();
    String icon;
    /**
     * Unlike icon and originName, this defaults to an empty string, so slogan is written even when
     * it was never set.
     */
    String slogan = "";
    String originName;

    public int getAppId() {
        return this.appId;
    }

    public int getAppType() {
        return this.appType;
    }

    public int getAvailableGiftCount() {
        return this.availableGiftCount;
    }

    public ArrayList<Gift> getGifts() {
        return this.gifts;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getSlogan() {
        return this.slogan;
    }

    public String getOriginName() {
        return this.originName;
    }

    public void setAppId(int aIntValue) {
        this.appId = aIntValue;
    }

    public void setAppType(int aIntValue) {
        this.appType = aIntValue;
    }

    public void setAvailableGiftCount(int aIntValue) {
        this.availableGiftCount = aIntValue;
    }

    /**
     * Takes an ArrayList, which is the type parseField builds.
     */
    public void setGifts(ArrayList<Gift> aGifts) {
        this.gifts = aGifts;
    }

    public void setIcon(String aStringValue) {
        this.icon = aStringValue;
    }

    public void setSlogan(String aStringValue) {
        this.slogan = aStringValue;
    }
    
    public void setOriginName(String aStringValue) {
        this.originName = aStringValue;
    }
}
