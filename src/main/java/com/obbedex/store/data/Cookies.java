/*
 * Wraps a raw list of cookies that the JSON mapper fills and writes under the key cookies; the
 * list may be null.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Cookies {

    private List cookies;

    public List getCookies() {
        return cookies;
    }

    public void setCookies(List cookies) {
        this.cookies = cookies;
    }
}
