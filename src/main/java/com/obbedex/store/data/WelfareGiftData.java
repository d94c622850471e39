/*
 * Titled list of WelfareGiftGroupData entries, which its JSON mapper reads and writes through the
 * accessors.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class WelfareGiftData {
  String title;

  String foreignTitle;

  /**
   * Starts as an empty list; after parsing it is null if gifts_info was present but not an array,
   * and it stays empty if the key was absent.
   */
  ArrayList giftsInfo = new ArrayList<WelfareGiftGroupData>();

  public String getForeignTitle() {
    return foreignTitle;
  }

  public ArrayList getGiftsInfo() {
    return giftsInfo;
  }

  public String getTitle() {
    return title;
  }

  public void setForeignTitle(String foreignTitle) {
    this.foreignTitle = foreignTitle;
  }

  public void setGiftsInfo(ArrayList giftsInfo) {
    this.giftsInfo = giftsInfo;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
