/*
 * JSON envelope with an integer code, a message and an untyped data payload. code starts at -1, so
 * a body without a code field does not count as success.
 */
package com.obbedex.store.data.remote;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class MResponse<M> {
    int code = -1;
    String msg;
    Object data;
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Only code 0 or 3015 counts as success; MResponseConverter throws ApiError for any other
     * code.
     */
    public boolean isSuccess() {
        return code == 0 || code == 3015;
    }
}
