package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Icon set of an app list (icons). No caller reads a field of it yet, so it keeps none.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class RangeIcon {
}
