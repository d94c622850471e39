package com.obbedex.store.util;

import com.obbedex.store.view.BannerView;

public final class ProgressStyleFactory {
    public static final ProgressStyleFactory instance;

    static {
        instance = new ProgressStyleFactory();
    }

    public static final BannerView createProgressStyle(int size) {
        BannerView drawable = new BannerView();
        // The stroke is 10% of size, rounded. For example, 24 gives 2.4, which becomes 2, and 25
        // gives 2.5, which becomes 3.
        drawable.setStrokeWidth(Math.round((float)size * 0.1F));
        drawable.setMax(99);
        drawable.setStyle(size);
        return drawable;
    }

    private ProgressStyleFactory() {}
}
