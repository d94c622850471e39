package com.obbedex.store.data;

import annotation.RawType;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Result of the SMS-code, logout and real-name requests: whether it succeeded and the server's
 * message. It is the whole reply (RawType), read by the Gson converter.
 */
@RawType
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class SmsResult {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
