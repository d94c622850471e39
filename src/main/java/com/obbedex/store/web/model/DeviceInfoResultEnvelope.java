/*
 * Carries the "from", "uuid" and "version" values, each marked for JsonHelper's reflection mapping
 * under that key.
 */
package com.obbedex.store.web.model;

public class DeviceInfoResultEnvelope extends Envelope {
    @Expose
    @SerializedName("from")
    public int from;
    @Expose
    @SerializedName("uuid")
    public String uuid;
    @Expose
    @SerializedName("version")
    public int version;

    public DeviceInfoResultEnvelope() {
    }
}
