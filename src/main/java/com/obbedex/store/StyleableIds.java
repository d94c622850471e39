package com.obbedex.store;

/**
 * Attribute arrays read by custom views, by the names their readers use; the index constants of each array are the
 * positions the readers pass to TypedArray (res/values/attrs_p2.xml declares them in that order).
 */
public final class StyleableIds {
    public static final int[] labelViewStyle = R.styleable.LabelView;
    public static final int[] flowLayoutAttrs = R.styleable.StoreFlowLayout;
    public static final int[] progressWheelAttrs = R.styleable.ProgressWheel;
    public static final int[] flexRadioGroup = R.styleable.FlexRadioGroup;

    private StyleableIds() {
    }
}
