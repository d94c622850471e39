/*
 * Declares an empty abstract type with no members.
 */
package com.obbedex.store.util;

public abstract class UtilBase {
}
