package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of desktop/config/1 (launcher search tips). No caller reads a field of it yet, so the
 * mapper keeps none.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class DesktopConfig {
}
