/*
 * Holds a "cookies" array of domain and value pairs; each pair's "value" key lands in the field
 * all, and JsonHelper parses each element recursively.
 */
package com.obbedex.store.web.model;

import java.util.ArrayList;

public class WebTokenListEnvelope extends Envelope {

    @SerializedName("cookies")
    @Expose
    public ArrayList<WebTokenEnvelope> web_tokens;

    public static class WebTokenEnvelope {
        @SerializedName("domain")
        @Expose
        public String domain;

        @SerializedName("value")
        @Expose
        public String all;
    }
}
