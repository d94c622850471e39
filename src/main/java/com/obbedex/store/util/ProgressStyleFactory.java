/*
 * Builds the badge drawable used as a progress style, scaled to a given pixel size.
 */
package com.obbedex.store.util;

import com.obbedex.store.view.BadgeDrawable;

public final class ProgressStyleFactory {
    public static final ProgressStyleFactory instance;

    static {
        instance = new ProgressStyleFactory();
    }

    /**
     * The inner padding is 10% of the size, rounded: a size of 36 gives 3.6, which rounds to 4.
     * The count is capped at 99.
     */
    public static final BadgeDrawable createProgressStyle(int size) {
        BadgeDrawable drawable = new BadgeDrawable();
        drawable.setInnerPadding(Math.round((float)size * 0.1F));
        drawable.setMaxCount(99);
        drawable.setSize(size);
        return drawable;
    }

    private ProgressStyleFactory() {}
}
