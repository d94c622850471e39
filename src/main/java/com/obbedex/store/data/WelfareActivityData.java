/*
 * Titled group of Activity entries, which its JSON mapper reads and writes through the accessors.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class WelfareActivityData {
  String title;

  String foreignTitle;

  /**
   * Starts empty but can become null after parsing; the getter returns this same list, so changes
   * made through it alter the object.
   */
  ArrayList activitiesInfo = new ArrayList<Activity>();

  public ArrayList getActivitiesInfo() {
    return activitiesInfo;
  }

  public String getForeignTitle() {
    return foreignTitle;
  }

  public String getTitle() {
    return title;
  }

  public void setActivitiesInfo(ArrayList activitiesInfo) {
    this.activitiesInfo = activitiesInfo;
  }

  public void setForeignTitle(String foreignTitle) {
    this.foreignTitle = foreignTitle;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
