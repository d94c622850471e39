/*
 * A TextView subclass that adds no behaviour; its single constructor passes context, attributes
 * and default style straight through.
 */
package com.obbedex.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class StatusView extends TextView {
    public StatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
