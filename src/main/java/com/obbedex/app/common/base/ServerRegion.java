package com.obbedex.app.common.base;

public enum ServerRegion {
    LOCAL,
    OVERSEA;

    public static P1.a_2 getEntries() {
        return entries;
    }

    private static final P1.a_2 entries = P1.b_2.a(values());
}
