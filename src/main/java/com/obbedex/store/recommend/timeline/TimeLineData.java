/*
 * Holds one timeline section, made up of a title, a foreign title and the upcoming games listed
 * under it, which TimeLineData$$JsonObjectMapper fills and writes.
 */
package com.obbedex.store.recommend.timeline;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class TimeLineData {
    /**
     * Empty strings and an empty list are the defaults kept when a key is missing from the JSON,
     * and a JSON null replaces them with null.
     */
    String title = "";
    String foreignTitle = "";

    List appList = new ArrayList();

    public List getAppList() {
        return appList;
    }

    public String getForeignTitle() {
        return foreignTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setAppList(List appList) {
        this.appList = appList;
    }

    public void setForeignTitle(String foreignTitle) {
        this.foreignTitle = foreignTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
