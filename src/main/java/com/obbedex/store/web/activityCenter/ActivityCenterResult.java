/*
 * Holds the activity-center items read from the "labels" key. The field is private, so the mapper
 * reaches it through the getter and setter, which the accessor detection policy allows.
 */
package com.obbedex.store.web.activityCenter;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class ActivityCenterResult {
    @JsonField(name = "labels")
    private List<ActivityCenterItem> activityCenterItems;

    public List<ActivityCenterItem> getActivityCenterItems() {
        return activityCenterItems;
    }

    public void setActivityCenterItems(List<ActivityCenterItem> activityCenterItems) {
        this.activityCenterItems = activityCenterItems;
    }


}
