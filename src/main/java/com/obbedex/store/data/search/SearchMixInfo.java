package com.obbedex.store.data.search;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import result.ResultWrapper;

/**
 * One mixed search entry: a type string plus its payload, which is read through the ResultWrapper
 * type converter.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class SearchMixInfo {

    private ResultWrapper data;
    private String type;

    public ResultWrapper getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public void setData(ResultWrapper data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }
}
