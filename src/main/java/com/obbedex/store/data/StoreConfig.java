/*
 * Holds three integers read from JSON by its mapper. Two of them also have boolean views, and
 * those views count only the value 1 as on.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class StoreConfig {
    private int exposureSampleThreshold;
    private int memorialDaySwitch;
    private int osSwitch;

    public int getExposureSampleThreshold() {
        return exposureSampleThreshold;
    }

    public int getMemorialDaySwitch() {
        return memorialDaySwitch;
    }

    public int getOsSwitch() {
        return osSwitch;
    }

    /**
     * Only exactly 1 gives true, so 0, 2 and -1 all read as off. A config parsed without this key
     * holds 0 and therefore reads false.
     */
    public boolean isMemorialDaySwitch() {
        return memorialDaySwitch == 1;
    }

    /**
     * Works the same way as isMemorialDaySwitch: true only when osSwitch is exactly 1.
     */
    public boolean isOsSwitch() {
        return osSwitch == 1;
    }


    public void setExposureSampleThreshold(int exposureSampleThreshold) {
        this.exposureSampleThreshold = exposureSampleThreshold;
    }

    public void setMemorialDaySwitch(int memorialDaySwitch) {
        this.memorialDaySwitch = memorialDaySwitch;
    }

    public void setOsSwitch(int osSwitch) {
        this.osSwitch = osSwitch;
    }

}
