/*
 * Holds the parsed "result" array as a raw List that its mapper fills with SearchMixInfo elements,
 * which may include nulls.
 */
package com.obbedex.store.data.search;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class SearchMixResult {

    List results;

    public List getResults() {
        return results;
    }

    public void setResults(List results) {
        this.results = results;
    }
}
