/*
 * Holds an integer action type and a URL string; both start unset (0 and null) and are filled by
 * the JSON mapper through the setters.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class CommonPackageInfo {

    private int actionType;
    private String url;

    public int getActionType() {
        return actionType;
    }

    public String getUrl() {
        return url;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
