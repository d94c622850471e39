/*
 * Lists four platform constants and exposes them as a Kotlin EnumEntries list that is built once
 * from values().
 */
package com.obbedex.app.common.base;

public enum NemuPlatform {
    NEMUX,
    MAC,
    WOA,
    NX;

    private static final kotlin.enums.EnumEntries<NemuPlatform> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries<NemuPlatform> getEntries() {
        return entries;
    }
}
