/*
 * QR code login response holding a code, a message and an optional WechatQrcodeData, whose ticket
 * and url are exposed through getters that check for null.
 */
package com.obbedex.store.data;

import annotation.RawType;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@RawType
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class WechatQrcodeResult {
  int code;

  String msg;

  WechatQrcodeData data;

  public int getCode() {
    return code;
  }

  public WechatQrcodeData getData() {
    return data;
  }

  public String getMsg() {
    return msg;
  }

  /**
   * Returns null when no data object was parsed, and also when the ticket itself is missing.
   */
  public String getTicket() {
    if (data != null) {
      return data.ticket;
    }

    return null;
  }

  public String getUrl() {
    if (data != null) {
      return data.url;
    }

    return null;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setData(WechatQrcodeData data) {
    this.data = data;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  /**
   * The fields are package-private so that its mapper can set them directly.
   */
  @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
  public static class WechatQrcodeData {
    String ticket;
    String url;
  }
}
