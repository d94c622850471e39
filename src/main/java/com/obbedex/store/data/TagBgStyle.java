/*
 * Holds a tag's raw background string, which Tag.parseGradient reads as a linear-gradient.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class TagBgStyle {
    String background;
}
