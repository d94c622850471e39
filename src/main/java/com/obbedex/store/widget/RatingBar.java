package com.obbedex.store.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Star rating of the app detail dialog (applist/AppDetailDialog); setStar shows a score out of
 * five stars.
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStar(float star) {
        setRating(star);
    }
}
