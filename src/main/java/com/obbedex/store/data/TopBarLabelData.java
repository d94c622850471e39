/*
 * Holds a list of Banner entries that starts out empty. The setter stores whatever list it is
 * given, null included, as is.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class TopBarLabelData {
    private List<Banner> labels = new ArrayList<>();

    public List<Banner> getLabels() {
        return this.labels;
    }

    public void setLabels(List<Banner> labels) {
        this.labels = labels;
    }
}
