/*
 * Holds a response made of a numeric code, a message and a list of SystemAppInfo entries, filled
 * by its mapper through the setters. setApps stores the list it is given as is, and the list is
 * null until set.
 */
package com.obbedex.store.data;

import annotation.RawType;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@RawType
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class SystemAppResponse {

    private List<SystemAppInfo> apps;

    private int code;

    private String msg;

    public List<SystemAppInfo> getApps() {
        return this.apps;
    }

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setApps(List<SystemAppInfo> apps) {
        this.apps = apps;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
