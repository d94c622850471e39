package com.obbedex.store;

/**
 * Attribute arrays read by custom views, by the names their readers use; the index constants of each array are the
 * positions the readers pass to TypedArray (res/values/attrs_p2.xml declares them in that order).
 */
public final class StyleableAttrs {
    public static final int[] AppButton = R.styleable.AppButton;
    public static final int[] CommonTabLayout = R.styleable.CommonTabLayout;
    public static final int[] foldButtonAttrs = R.styleable.FoldButton;

    private StyleableAttrs() {
    }
}
