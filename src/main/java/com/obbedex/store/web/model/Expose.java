/*
 * Marks a field for JsonHelper, which maps a field only when it also has SerializedName; runtime
 * retention lets reflection see it.
 */
package com.obbedex.store.web.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD })
public @interface Expose {
    public abstract boolean serialize() default true;
    public abstract boolean deserialize() default true;
}
