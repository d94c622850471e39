package com.obbedex.store.web.model;

/**
 * Base of the JSON replies handed back to the page through the mumu_sdk prompt calls. JsonHelper
 * writes the "code" key; the error replies set it negative (-2 cookies, -4 unknown call, -5 bad
 * message), and 0 is a plain success.
 */
public class Envelope {
    @Expose
    @SerializedName("code")
    public int code;

    public Envelope() {
    }
}
