/*
 * Holds one raw list that its JSON mapper fills with AppData items from "app_list", or sets to
 * null when the key's value is not an array.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class SearchEmptyRecommendResult {

    List appList;


    public List getAppList() {
        return appList;
    }

    public void setAppList(List appList) {
        this.appList = appList;
    }


}
