package com.obbedex.app.common.base;

public enum NemuPlatform {
    NEMUX,
    MAC,
    WOA,
    NX;

    private static final P1.a_2 entries = P1.b_2.a(values());

    public static P1.a_2 getEntries() {
        return entries;
    }
}
