/*
 * Checks how StoreConfig reads the tool/config switches. The switches are given as a number, a
 * numeric string and a boolean, and an absent memorial_day_switch key leaves that switch off. An
 * unknown key does not stop parsing.
 */
package com.obbedex.store.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bluelinelabs.logansquare.LoganSquare;
import org.junit.Test;

/** tool/config switches the grey memorial-day mode and the oversea tab. */
public class StoreConfigTest {

    @Test
    public void switchesFollowToolConfig() throws Exception {
        StoreConfig config = LoganSquare.parse(
                "{\"memorial_day_switch\":1,\"os_switch\":\"0\",\"exposure_sample_threshold\":30}", StoreConfig.class);
        assertTrue(config.isMemorialDaySwitch());
        assertFalse(config.isOsSwitch());
        assertEquals(30, config.getExposureSampleThreshold());
    }

    @Test
    public void missingKeysLeaveSwitchesOff() throws Exception {
        // The unknown key holds an object containing an array, so the parser has to skip a whole
        // nested value before it reaches os_switch.
        StoreConfig config = LoganSquare.parse("{\"unknown\":{\"a\":[1,2]},\"os_switch\":true}", StoreConfig.class);
        assertFalse(config.isMemorialDaySwitch());
        assertTrue(config.isOsSwitch());
    }
}
