/*
 * Titled group of Coupon entries, which its JSON mapper reads and writes through the accessors.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class WelfareCouponsData {
  String title;

  String foreignTitle;

  /**
   * Defaults to an empty list; the mapper replaces it with null when coupons_info is present and
   * is not an array.
   */
  ArrayList couponsInfo = new ArrayList<Coupon>();

  public ArrayList getCouponsInfo() {
    return couponsInfo;
  }

  public String getForeignTitle() {
    return foreignTitle;
  }

  public String getTitle() {
    return title;
  }

  public void setCouponsInfo(ArrayList couponsInfo) {
    this.couponsInfo = couponsInfo;
  }

  public void setForeignTitle(String foreignTitle) {
    this.foreignTitle = foreignTitle;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
