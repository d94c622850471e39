/*
 * Login response holding a code, a message and an optional UserProfile, with helpers that read two
 * profile properties without a null check at the call site.
 */
package com.obbedex.store.data;

import annotation.RawType;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@RawType
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class WechatLoginResult {
  int code;

  String msg;

  UserProfile data;

  public String getProfileName() {
    if (data == null) {
      return null;
    } else {
      return data.ticket;
    }
  }

  public int getCode() {
    return code;
  }

  public UserProfile getData() {
    return data;
  }

  public String getMsg() {
    return msg;
  }

  /**
   * Returns 0 when data is null, which is the same value as a platformUserId of 0.
   */
  public int getProfileCode() {
    if (data == null) {
      return 0;
    } else {
      return data.platformUserId;
    }
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setData(UserProfile data) {
    this.data = data;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }
}
