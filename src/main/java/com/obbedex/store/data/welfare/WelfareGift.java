/*
 * Plain data holder for a gift entry, which its JSON mapper reads and fills through these getters
 * and setters.
 */
package com.obbedex.store.data.welfare;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy= JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class WelfareGift {

    int appId;
    /**
     * Strings start empty, not null, so a gift whose JSON lacks name or icon still returns a
     * non-null value and serializes it as an empty string.
     */
    String name = "";
    int availableGiftCount = 0;
    String icon = "";

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId){
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public int getAvailableGiftCount() {
        return availableGiftCount;
    }

    public void setAvailableGiftCount(int availableGiftCount){
        this.availableGiftCount = availableGiftCount;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon){
        this.icon = icon;
    }
}
