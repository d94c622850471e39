/*
 * A bean with two string fields that the LoganSquare mapper reads and writes as detail_call_entry
 * and detail_id; an unset field stays null and is left out when serialized.
 */
package com.obbedex.store.user.login;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class LogWebDetailEntry {

    private String detailCallEntry;
    private String detailId;

    public String getDetailCallEntry() {
        return detailCallEntry;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailCallEntry(String detailCallEntry) {
        this.detailCallEntry = detailCallEntry;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }
}
