/*
 * Holds two raw lists that its JSON mapper fills with AppData items from "hot" and "result". A
 * list stays null when its key is absent, and becomes null when its value is not an array.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class SearchResult {

    List hot;

    List result;

    public List getHot() {
        return hot;
    }

    public List getResult() {
        return result;
    }

    public void setHot(List hot) {
        this.hot = hot;
    }

    public void setResult(List result) {
        this.result = result;
    }
}
