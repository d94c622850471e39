/*
 * Holds a download address and a list of backup addresses, which its JSON mapper fills and reads
 * through the accessors.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class WankaDownloadInfo {
  String apkUrl = null;

  /**
   * Starts empty, but the mapper sets it to null when the JSON value is present and is not an
   * array.
   */
  ArrayList downloadUrlBackups = new ArrayList<String>();

  public ArrayList getDownloadUrlBackups() {
    return downloadUrlBackups;
  }

  public String getApkUrl() {
    return apkUrl;
  }

  public void setDownloadUrlBackups(ArrayList downloadUrlBackups) {
    this.downloadUrlBackups = downloadUrlBackups;
  }

  public void setApkUrl(String downloadUrl) {
    this.apkUrl = downloadUrl;
  }
}
