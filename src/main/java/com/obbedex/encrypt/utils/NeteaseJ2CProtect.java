/*
 * Declares an empty annotation type with no members and no retention policy, so by default it is
 * kept in class files but is not visible at runtime.
 */
package com.obbedex.encrypt.utils;

public @interface NeteaseJ2CProtect {
}
