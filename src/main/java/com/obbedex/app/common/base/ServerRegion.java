/*
 * Two server region constants, with a Kotlin EnumEntries list built once from values() and
 * returned by getEntries.
 */
package com.obbedex.app.common.base;

public enum ServerRegion {
    LOCAL,
    OVERSEA;

    public static kotlin.enums.EnumEntries<ServerRegion> getEntries() {
        return entries;
    }

    private static final kotlin.enums.EnumEntries<ServerRegion> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
