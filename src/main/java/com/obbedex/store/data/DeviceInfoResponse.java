/*
 * Holds a device-info reply: an error code, a message and a DeviceInfo payload, with plain
 * accessors that its JSON mapper calls.
 */
package com.obbedex.store.data;

import androidx.annotation.Keep;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.google.gson.annotations.SerializedName;

@Keep
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class DeviceInfoResponse{
    private int errcode;
    private String message;
    /**
     * The JSON key is the Java keyword "return", which cannot be a field name, so Gson maps it
     * here.
     */
    @SerializedName("return")
    DeviceInfo deviceInfo;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getMessage() {
        return message;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
