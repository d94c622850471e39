/*
 * Holds two raw lists that its JSON mapper fills with AppData items from "discover" and "hot". A
 * list stays null when its key is missing, and becomes null when its value is not an array.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class SearchRecommendResult {

    List discover;

    List hot;

    public List getDiscover() {
        return discover;
    }

    public List getHot() {
        return hot;
    }

    public void setDiscover(List discover) {
        this.discover = discover;
    }

    public void setHot(List hot) {
        this.hot = hot;
    }
}
