/*
 * Gives the JSON key for a field; kept at runtime because JsonHelper reads value() by reflection.
 */
package com.obbedex.store.web.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD })
public @interface SerializedName {
    public abstract String value();
}
