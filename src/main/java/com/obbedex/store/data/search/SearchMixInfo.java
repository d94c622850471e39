package com.obbedex.store.data.search;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One mixed search entry: a type string plus its payload, which is read through the SearchMixData
 * type converter.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class SearchMixInfo {

    private SearchMixData data;
    private String type;

    public SearchMixData getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public void setData(SearchMixData data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }
}
