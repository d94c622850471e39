/*
 * Plain holder for a package's id, name, status code, download percentage and an optional detail
 * entry string, with accessors that its JSON mapper uses for each property.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class WebMuMuPkgStatus {

  private String detailCallEntry = null;

  private int appId;

  private String packageName;

  private int pkgStatus;

  private int downloadPercent;

  /**
   * The mapper builds instances through this constructor and then sets the properties one by one.
   */
  public WebMuMuPkgStatus() {
  }

  /**
   * Leaves detailCallEntry null; it has to be set separately when needed.
   */
  public WebMuMuPkgStatus(int appId, String packageName, int pkgStatus, int downloadPercent) {
    this.appId = appId;
    this.packageName = packageName;
    this.pkgStatus = pkgStatus;
    this.downloadPercent = downloadPercent;
  }

  public int getAppId() {
    return appId;
  }

  public String getDetailCallEntry() {
    return detailCallEntry;
  }

  public int getDownloadPercent() {
    return downloadPercent;
  }

  public String getPackageName() {
    return packageName;
  }

  public int getPkgStatus() {
    return pkgStatus;
  }

  public void setAppId(int appId) {
    this.appId = appId;
  }

  public void setDetailCallEntry(String detailCallEntry) {
    this.detailCallEntry = detailCallEntry;
  }

  public void setDownloadPercent(int downloadPercent) {
    this.downloadPercent = downloadPercent;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public void setPkgStatus(int pkgStatus) {
    this.pkgStatus = pkgStatus;
  }

  /**
   * packageName is wrapped in single quotes and detailCallEntry is not; an unset name prints as
   * packageName='null'.
   */
  @Override public String toString() {
    return "WebMuMuPkgStatus{" +
        "appId=" + appId +
        ", packageName='" + packageName + '\'' +
        ", pkgStatus=" + pkgStatus +
        ", downloadPercent=" + downloadPercent +
        ", detailCallEntry=" + detailCallEntry +
        '}';
  }
}
